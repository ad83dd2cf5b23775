/*
 * Holds company-wide settings: an id, type strings, a logo URL, a push-notification switch,
 * address field rules and language locales. It is a mutable holder whose collections are kept and
 * returned by reference. The send DTOs carry a Company next to a Branch, so code can read these
 * company settings alongside branch-level ones.
 */
package com.selnenix.core.model;

import com.selnenix.core.rule.AddressFieldRule;

import java.util.Collection;

public class Company {

	/**
	 * Nullable Integer; unboxing it before it is set throws a NullPointerException.
	 */
	private Integer id;
	/**
	 * Both type fields are free strings; no allowed values are enforced here, and DeliveryZone
	 * stores no matching type field.
	 */
	private String companyType;
	private String deliveryZoneType;
	private String locationWebLogoUrl;
	/**
	 * A primitive that defaults to false. Its getter uses the is prefix, unlike Branch's
	 * get-prefixed boolean getters.
	 */
	private boolean clientSendPushNotification;
	/**
	 * Null until set, and shared by reference, so rules added through the getter alter this
	 * company.
	 */
	private Collection<AddressFieldRule> addressFieldRules;
	/**
	 * This collection is separate from the Locale objects the send DTOs carry; nothing here
	 * converts between them.
	 */
	private Collection<LanguageLocale> languageLocales;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCompanyType() {
		return companyType;
	}

	public void setCompanyType(String companyType) {
		this.companyType = companyType;
	}

	public String getDeliveryZoneType() {
		return deliveryZoneType;
	}

	public void setDeliveryZoneType(String deliveryZoneType) {
		this.deliveryZoneType = deliveryZoneType;
	}

	public String getLocationWebLogoUrl() {
		return locationWebLogoUrl;
	}

	public void setLocationWebLogoUrl(String locationWebLogoUrl) {
		this.locationWebLogoUrl = locationWebLogoUrl;
	}

	public boolean isClientSendPushNotification() {
		return clientSendPushNotification;
	}

	public void setClientSendPushNotification(boolean clientSendPushNotification) {
		this.clientSendPushNotification = clientSendPushNotification;
	}

	public Collection<AddressFieldRule> getAddressFieldRules() {
		return addressFieldRules;
	}

	public void setAddressFieldRules(Collection<AddressFieldRule> addressFieldRules) {
		this.addressFieldRules = addressFieldRules;
	}

	public Collection<LanguageLocale> getLanguageLocales() {
		return languageLocales;
	}

	public void setLanguageLocales(Collection<LanguageLocale> languageLocales) {
		this.languageLocales = languageLocales;
	}
}
