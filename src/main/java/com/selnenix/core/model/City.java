/*
 * Holds an Integer id, a city string and three name strings. All start null and nothing in the
 * class validates them or chooses which name to show.
 */
package com.selnenix.core.model;

public class City {

	private Integer id;
	/**
	 * Distinct from the three name fields; setting one does not fill the others.
	 */
	private String city;
	private String name1;
	private String name2;
	private String name3;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getName1() {
		return name1;
	}

	public void setName1(String name1) {
		this.name1 = name1;
	}

	public String getName2() {
		return name2;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public String getName3() {
		return name3;
	}

	public void setName3(String name3) {
		this.name3 = name3;
	}
}
