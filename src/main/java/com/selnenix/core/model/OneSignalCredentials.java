/*
 * Pairs a player id with a customer id; both are nullable and stored as set.
 */
package com.selnenix.core.model;

public class OneSignalCredentials {

	private String playerID;
	private Integer customerID;

	public String getPlayerID() {
		return playerID;
	}

	public void setPlayerID(String playerID) {
		this.playerID = playerID;
	}

	public Integer getCustomerID() {
		return customerID;
	}

	public void setCustomerID(Integer customerID) {
		this.customerID = customerID;
	}
}
