/*
 * Groups the pre-order time slots offered on one date with its day label; date and day are free
 * text with no parsing or check that they agree.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class PreOrderSession {

	private String date;
	private String day;
	private Collection<PreOrderTimeSlot> preOrderTimeSlots;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public Collection<PreOrderTimeSlot> getPreOrderTimeSlots() {
		return preOrderTimeSlots;
	}

	public void setPreOrderTimeSlots(Collection<PreOrderTimeSlot> preOrderTimeSlots) {
		this.preOrderTimeSlots = preOrderTimeSlots;
	}
}
