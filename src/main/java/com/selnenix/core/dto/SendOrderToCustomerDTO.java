/*
 * Carries an order's cart, company, branch, customer and order record, plus two separate locales,
 * as one mutable argument. Fields start null and are stored and returned by reference, without
 * copying. It holds no payment method or last-order date, which SendOrderToClientDTO does carry.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.ShoppingCart;

import java.util.Locale;

public class SendOrderToCustomerDTO {

	private ShoppingCart shoppingCart;
	private Company company;
	private Branch branch;
	private Customer customer;
	private CustomerOrder customerOrder;
	/**
	 * The two locales are independent fields; nothing derives one from the other or from
	 * Customer.language, so a caller must set both, or the unset one stays null.
	 */
	private Locale customerLocale;
	private Locale companyLocale;

	public ShoppingCart getShoppingCart() {
		return shoppingCart;
	}

	public void setShoppingCart(ShoppingCart shoppingCart) {
		this.shoppingCart = shoppingCart;
	}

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

	public CustomerOrder getCustomerOrder() {
		return customerOrder;
	}

	public void setCustomerOrder(CustomerOrder customerOrder) {
		this.customerOrder = customerOrder;
	}

	public Locale getCustomerLocale() {
		return customerLocale;
	}

	public void setCustomerLocale(Locale customerLocale) {
		this.customerLocale = customerLocale;
	}

	public Locale getCompanyLocale() {
		return companyLocale;
	}

	public void setCompanyLocale(Locale companyLocale) {
		this.companyLocale = companyLocale;
	}
}
