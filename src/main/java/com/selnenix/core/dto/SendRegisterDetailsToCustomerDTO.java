/*
 * Bundles a company, a branch, a customer and a locale into one mutable carrier. It declares the
 * same fields as SendPasswordDTO without sharing a type with it. Setters keep the caller's
 * references and getters return them unchanged.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;

import java.util.Locale;

public class SendRegisterDetailsToCustomerDTO {

	private Company company;
	private Branch branch;
	private Customer customer;
	/**
	 * Null until setLocale is called; nothing here reads the customer's language string to fill
	 * it.
	 */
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

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
}
