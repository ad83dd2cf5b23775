/*
 * Groups driver sign-up details, a Company and a Locale so they can be passed together as one
 * argument. Every field starts null. Each setter stores the caller's reference and each getter
 * returns it unchanged, so a change made through a getter reaches the shared object.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.BecomeADriverSignUpDetails;
import com.selnenix.core.model.Company;

import java.util.Locale;

public class SendBecomeADriverSignUpDetailsToClientDTO {

	private BecomeADriverSignUpDetails becomeADriverSignUpDetails;
	private Company company;
	/**
	 * No default is supplied here, so the locale stays null until setLocale is called.
	 */
	private Locale locale;

	public BecomeADriverSignUpDetails getBecomeADriverSignUpDetails() {
		return becomeADriverSignUpDetails;
	}

	public void setBecomeADriverSignUpDetails(BecomeADriverSignUpDetails becomeADriverSignUpDetails) {
		this.becomeADriverSignUpDetails = becomeADriverSignUpDetails;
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
