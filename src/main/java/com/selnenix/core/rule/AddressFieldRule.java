/*
 * Says whether one address field, named by fieldName, is displayed; isDisplay exposes the flag as
 * the bean property display.
 */
package com.selnenix.core.rule;

public class AddressFieldRule {

	private String fieldName;
	private boolean display;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public boolean isDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}
}
