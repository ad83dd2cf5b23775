/*
 * Carries one customer review: who wrote it, a status, a comment, the order date as text and three
 * ratings. Ratings are nullable Integers with no range check, so an unrated score stays null
 * rather than 0.
 */
package com.selnenix.core.model;

public class Review {

	/**
	 * customerId and nameCustomer are separate and never checked against each other.
	 */
	private Integer customerId;
	private String nameCustomer;
	private String status;
	private String comment;
	/**
	 * Kept as a string; nothing here parses it, so its format is whatever the caller supplies.
	 */
	private String orderDate;
	private Integer deliveryService;
	private Integer foodQuality;
	private Integer valueForMoney;

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public String getNameCustomer() {
		return nameCustomer;
	}

	public void setNameCustomer(String nameCustomer) {
		this.nameCustomer = nameCustomer;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public Integer getDeliveryService() {
		return deliveryService;
	}

	public void setDeliveryService(Integer deliveryService) {
		this.deliveryService = deliveryService;
	}

	public Integer getFoodQuality() {
		return foodQuality;
	}

	public void setFoodQuality(Integer foodQuality) {
		this.foodQuality = foodQuality;
	}

	public Integer getValueForMoney() {
		return valueForMoney;
	}

	public void setValueForMoney(Integer valueForMoney) {
		this.valueForMoney = valueForMoney;
	}
}
