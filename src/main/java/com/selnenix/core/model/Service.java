/*
 * Describes one ordering service: its id, the order type as text, an order time and flags for
 * being active, serving now, pre-ordering and ordering for now. The flags are independent
 * booleans; none is derived from or checked against another.
 */
package com.selnenix.core.model;

public class Service {

	private int id;
	private String orderType;
	private int orderTime;
	private boolean active;
	private boolean servingNow;
	private boolean hasPreOrdering;
	private boolean hasPreOrderSettings;
	private boolean orderForNow;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public int getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(int orderTime) {
		this.orderTime = orderTime;
	}

	/**
	 * Bean names differ by getter: isActive and isServingNow give active and servingNow, while
	 * getHasPreOrdering gives hasPreOrdering.
	 */
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isServingNow() {
		return servingNow;
	}

	public void setServingNow(boolean servingNow) {
		this.servingNow = servingNow;
	}

	public boolean getHasPreOrdering() {
		return hasPreOrdering;
	}

	public void setHasPreOrdering(boolean hasPreOrdering) {
		this.hasPreOrdering = hasPreOrdering;
	}

	public boolean getHasPreOrderSettings() {
		return hasPreOrderSettings;
	}

	public void setHasPreOrderSettings(boolean hasPreOrderSettings) {
		this.hasPreOrderSettings = hasPreOrderSettings;
	}

	public boolean getOrderForNow() {
		return orderForNow;
	}

	public void setOrderForNow(boolean orderForNow) {
		this.orderForNow = orderForNow;
	}
}
