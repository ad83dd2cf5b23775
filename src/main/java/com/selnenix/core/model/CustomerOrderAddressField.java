/*
 * Holds one name, value and label triple for an order's address. All three start null and are
 * independent, so setting the name fills in no label.
 */
package com.selnenix.core.model;

public class CustomerOrderAddressField {

	private String fieldName;
	private String fieldValue;
	/**
	 * AddressField has no such field, so a label must be supplied separately when building these
	 * entries.
	 */
	private String label;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
