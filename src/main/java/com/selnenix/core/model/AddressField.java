/*
 * Holds one name/value string pair for an address. Both strings start null, and nothing here
 * restricts which names are allowed.
 */
package com.selnenix.core.model;

public class AddressField {

	private String fieldName;
	private String fieldValue;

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
}
