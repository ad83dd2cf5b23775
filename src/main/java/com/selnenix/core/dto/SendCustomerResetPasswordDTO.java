/*
 * Bundles a company, a branch, a customer, a reset-password URL and a locale into one mutable
 * object. Each field is a plain reference that starts null, is set through its setter and is
 * returned unchanged by its getter. No field depends on another, so setting one never fills or
 * clears the rest.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;

import java.util.Locale;

public class SendCustomerResetPasswordDTO {

	private Company company;
	private Branch branch;
	private Customer customer;
	/**
	 * Kept as a plain String; nothing in this class checks that it is non-empty or a well-formed
	 * URL.
	 */
	private String resetPasswordUrl;
	private Locale locale;

	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	public Branch getBranch() {
		return branch;
	}

	public void setBranch(Branch branch) {
		this.branch = branch;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getResetPasswordUrl() {
		return resetPasswordUrl;
	}

	public void setResetPasswordUrl(String resetPasswordUrl) {
		this.resetPasswordUrl = resetPasswordUrl;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
}
