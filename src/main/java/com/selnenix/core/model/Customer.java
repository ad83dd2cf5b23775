/*
 * Models a customer: id, name, contact and language strings, a push-notification switch, saved
 * addresses and credentials. It is a mutable holder with no logic. Collections are returned as the
 * same references that were set.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class Customer {

	/**
	 * Nullable Integer; CustomerOrder refers to a customer by a separate customerId Integer, and
	 * nothing here keeps the two equal.
	 */
	private Integer id;
	private String firstName;
	private String lastName;
	private String email;
	private String phone;
	/**
	 * A free String, not a java.util.Locale; the send DTOs carry Locale objects separately, and
	 * this class does no conversion.
	 */
	private String language;
	private String country;
	/**
	 * Primitive, so it defaults to false and a customer who never set it reads as opted out.
	 */
	private boolean receivePushNotification;
	/**
	 * Starts null, not empty; a customer with no saved addresses may read back null, and iterating
	 * that throws a NullPointerException.
	 */
	private Collection<Address> addresses;
	/**
	 * Stored and returned by reference like addresses, so edits through the getter change this
	 * customer.
	 */
	private Collection<OneSignalCredentials> oneSignalCredentials;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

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

	public boolean isReceivePushNotification() {
		return receivePushNotification;
	}

	public void setReceivePushNotification(boolean receivePushNotification) {
		this.receivePushNotification = receivePushNotification;
	}

	public Collection<Address> getAddresses() {
		return addresses;
	}

	public void setAddresses(Collection<Address> addresses) {
		this.addresses = addresses;
	}

	public Collection<OneSignalCredentials> getOneSignalCredentials() {
		return oneSignalCredentials;
	}

	public void setOneSignalCredentials(Collection<OneSignalCredentials> oneSignalCredentials) {
		this.oneSignalCredentials = oneSignalCredentials;
	}
}
