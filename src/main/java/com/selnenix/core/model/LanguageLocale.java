/*
 * Holds a language and country pair plus a default flag, stored exactly as set with no checks.
 */
package com.selnenix.core.model;

public class LanguageLocale {

	private String language;
	private String country;
	private boolean isDefault;

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * By JavaBeans naming this getter exposes a property called isDefault.
	 */
	public boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
