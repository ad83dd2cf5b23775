/*
 * Models a branch: identity, contact and address strings, notification switches, and collections
 * of services, payment methods, cuisine types, delivery zones, taxes and discount rules. It is a
 * plain mutable holder with no logic, so nothing here keeps its fields consistent with each other
 * or with Company. Object fields start null and booleans start false. Collections are stored and
 * returned by reference, so a caller that edits a returned collection edits this branch's data.
 */
package com.selnenix.core.model;

import com.selnenix.core.rule.OrderDiscountRule;
import com.selnenix.core.rule.PromoCodeDiscountRule;

import java.util.Collection;

public class Branch {

	/**
	 * An Integer, so an unsaved branch can have a null id; unboxing it into an int would throw a
	 * NullPointerException.
	 */
	private Integer id;
	private String name;
	/**
	 * Kept as a raw String; nothing here checks that it names a valid time zone, so an invalid
	 * value only fails wherever it is later parsed.
	 */
	private String timeZone;
	private String addressLine1;
	private String addressLine2;
	private String postCode;
	private String city;
	private String country;
	private String phone;
	/**
	 * Separate from Company.locationWebLogoUrl; nothing links the two, so each must be set on its
	 * own object.
	 */
	private String locationWebLogoUrl;
	/**
	 * Free text: no set of allowed values is enforced in this class.
	 */
	private String orderConfirmationSetting;
	/**
	 * These four switches are primitive booleans, so they default to false and can never be null.
	 * Their getters use the get prefix, not is.
	 */
	private boolean hasReviews;
	private boolean clientSendFax;
	private boolean clientSendSms;
	private boolean clientPhoneNotify;
	/**
	 * Every collection below starts null rather than empty; iterating one before its setter has
	 * run throws a NullPointerException.
	 */
	private Collection<Service> services;
	private Collection<PaymentMethod> paymentMethods;
	private Collection<CuisineType> cuisineTypes;
	private Collection<DeliveryZone> deliveryZones;
	private Collection<Tax> taxes;
	/**
	 * The discount rule collections live on the branch, so code that receives a
	 * CalculatePromoCodeDiscountsDTO can reach the promo rules through its getBranch.
	 */
	private Collection<OrderDiscountRule> orderDiscountRules;
	private Collection<PromoCodeDiscountRule> promoCodeDiscountRules;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public void setAddressLine2(String addressLine2) {
		this.addressLine2 = addressLine2;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLocationWebLogoUrl() {
		return locationWebLogoUrl;
	}

	public void setLocationWebLogoUrl(String locationWebLogoUrl) {
		this.locationWebLogoUrl = locationWebLogoUrl;
	}

	public String getOrderConfirmationSetting() {
		return orderConfirmationSetting;
	}

	public void setOrderConfirmationSetting(String orderConfirmationSetting) {
		this.orderConfirmationSetting = orderConfirmationSetting;
	}

	/**
	 * Returns the primitive directly, giving false when the flag was never set.
	 */
	public boolean getHasReviews() {
		return hasReviews;
	}

	public void setHasReviews(boolean hasReviews) {
		this.hasReviews = hasReviews;
	}

	public boolean getClientSendFax() {
		return clientSendFax;
	}

	public void setClientSendFax(boolean clientSendFax) {
		this.clientSendFax = clientSendFax;
	}

	public boolean getClientSendSms() {
		return clientSendSms;
	}

	public void setClientSendSms(boolean clientSendSms) {
		this.clientSendSms = clientSendSms;
	}

	public boolean getClientPhoneNotify() {
		return clientPhoneNotify;
	}

	public void setClientPhoneNotify(boolean clientPhoneNotify) {
		this.clientPhoneNotify = clientPhoneNotify;
	}

	/**
	 * Returns the live collection reference, or null if setServices was never called; no defensive
	 * copy is made.
	 */
	public Collection<Service> getServices() {
		return services;
	}

	/**
	 * Stores the caller's collection as is, so later changes the caller makes to that collection
	 * appear in this branch.
	 */
	public void setServices(Collection<Service> services) {
		this.services = services;
	}

	public Collection<PaymentMethod> getPaymentMethods() {
		return paymentMethods;
	}

	public void setPaymentMethods(Collection<PaymentMethod> paymentMethods) {
		this.paymentMethods = paymentMethods;
	}

	public Collection<CuisineType> getCuisineTypes() {
		return cuisineTypes;
	}

	public void setCuisineTypes(Collection<CuisineType> cuisineTypes) {
		this.cuisineTypes = cuisineTypes;
	}

	public Collection<DeliveryZone> getDeliveryZones() {
		return deliveryZones;
	}

	public void setDeliveryZones(Collection<DeliveryZone> deliveryZones) {
		this.deliveryZones = deliveryZones;
	}

	public Collection<Tax> getTaxes() {
		return taxes;
	}

	public void setTaxes(Collection<Tax> taxes) {
		this.taxes = taxes;
	}

	public Collection<OrderDiscountRule> getOrderDiscountRules() {
		return orderDiscountRules;
	}

	public void setOrderDiscountRules(Collection<OrderDiscountRule> orderDiscountRules) {
		this.orderDiscountRules = orderDiscountRules;
	}

	/**
	 * Returns the same reference passed to setPromoCodeDiscountRules, so rules added through it
	 * become visible to every holder of this branch.
	 */
	public Collection<PromoCodeDiscountRule> getPromoCodeDiscountRules() {
		return promoCodeDiscountRules;
	}

	public void setPromoCodeDiscountRules(Collection<PromoCodeDiscountRule> promoCodeDiscountRules) {
		this.promoCodeDiscountRules = promoCodeDiscountRules;
	}
}
