/*
 * Holds one pre-order time slot as an id and an unparsed text label.
 */
package com.selnenix.core.model;

public class PreOrderTimeSlot {

	private Integer id;
	private String timeSlot;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTimeSlot() {
		return timeSlot;
	}

	public void setTimeSlot(String timeSlot) {
		this.timeSlot = timeSlot;
	}
}
