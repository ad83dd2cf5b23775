/*
 * Pairs an Integer id with a collection of AddressField entries. The id is null until set, and the
 * collection is the caller's own reference, so adding to it elsewhere changes this address.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class Address {

	private Integer id;
	private Collection<AddressField> addressFields;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Collection<AddressField> getAddressFields() {
		return addressFields;
	}

	public void setAddressFields(Collection<AddressField> addressFields) {
		this.addressFields = addressFields;
	}
}
