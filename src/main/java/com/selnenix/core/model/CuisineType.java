/*
 * Holds a single name string, null until setName is called.
 */
package com.selnenix.core.model;

public class CuisineType {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
