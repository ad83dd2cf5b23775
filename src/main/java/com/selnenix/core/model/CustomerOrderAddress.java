/*
 * Pairs an Integer id with the address field entries recorded on an order. It mirrors Address, but
 * the field type also carries a label.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class CustomerOrderAddress {

	private Integer id;
	/**
	 * Starts null and is kept by reference, so later edits to the caller's collection show here.
	 */
	private Collection<CustomerOrderAddressField> customerOrderAddressFields;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Collection<CustomerOrderAddressField> getCustomerOrderAddressFields() {
		return customerOrderAddressFields;
	}

	public void setCustomerOrderAddressFields(Collection<CustomerOrderAddressField> customerOrderAddressFields) {
		this.customerOrderAddressFields = customerOrderAddressFields;
	}
}
