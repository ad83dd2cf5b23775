/*
 * Describes one delivery zone: a radius, fee and minimum amounts, postcode strings, and area and
 * city strings. It is a mutable holder with no logic, so nothing here decides whether an order
 * falls inside the zone or which fee applies.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;

public class DeliveryZone {

	/**
	 * A Double wrapper that starts null; unboxing it, for example in a comparison with a primitive
	 * double, throws a NullPointerException.
	 */
	private Double radius;
	/**
	 * The four money fields are BigDecimal and start null. Nothing here orders them; for example,
	 * minimumFreeDelivery is not checked against minimumDelivery.
	 */
	private BigDecimal deliveryFee;
	private BigDecimal lessThanFreeDeliveryCharge;
	private BigDecimal minimumDelivery;
	private BigDecimal minimumFreeDelivery;
	/**
	 * The full code and its two parts are stored separately, and nothing keeps them consistent
	 * with each other.
	 */
	private String zipCode;
	private String firstPartZipCode;
	private String secondPartZipCode;
	/**
	 * Plain strings, not Area or City objects, so they hold no id or names.
	 */
	private String area;
	private String city;

	public Double getRadius() {
		return radius;
	}

	public void setRadius(Double radius) {
		this.radius = radius;
	}

	public BigDecimal getDeliveryFee() {
		return deliveryFee;
	}

	public void setDeliveryFee(BigDecimal deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

	public BigDecimal getLessThanFreeDeliveryCharge() {
		return lessThanFreeDeliveryCharge;
	}

	public void setLessThanFreeDeliveryCharge(BigDecimal lessThanFreeDeliveryCharge) {
		this.lessThanFreeDeliveryCharge = lessThanFreeDeliveryCharge;
	}

	public BigDecimal getMinimumDelivery() {
		return minimumDelivery;
	}

	public void setMinimumDelivery(BigDecimal minimumDelivery) {
		this.minimumDelivery = minimumDelivery;
	}

	public BigDecimal getMinimumFreeDelivery() {
		return minimumFreeDelivery;
	}

	public void setMinimumFreeDelivery(BigDecimal minimumFreeDelivery) {
		this.minimumFreeDelivery = minimumFreeDelivery;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getFirstPartZipCode() {
		return firstPartZipCode;
	}

	public void setFirstPartZipCode(String firstPartZipCode) {
		this.firstPartZipCode = firstPartZipCode;
	}

	public String getSecondPartZipCode() {
		return secondPartZipCode;
	}

	public void setSecondPartZipCode(String secondPartZipCode) {
		this.secondPartZipCode = secondPartZipCode;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
