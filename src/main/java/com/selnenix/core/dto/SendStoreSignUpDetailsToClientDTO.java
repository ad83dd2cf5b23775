/*
 * Groups store sign-up details with a Company and a Locale as one mutable argument. Every field
 * starts null, and the getters return exactly the references the setters stored.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.Company;
import com.selnenix.core.model.StoreSignUpDetails;

import java.util.Locale;

public class SendStoreSignUpDetailsToClientDTO {

	/**
	 * Holds the StoreSignUpDetails reference as given, so later changes to that object show
	 * through this DTO.
	 */
	private StoreSignUpDetails storeSignUpDetails;
	private Company company;
	private Locale locale;

	public StoreSignUpDetails getStoreSignUpDetails() {
		return storeSignUpDetails;
	}

	public void setStoreSignUpDetails(StoreSignUpDetails storeSignUpDetails) {
		this.storeSignUpDetails = storeSignUpDetails;
	}

	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
}
