/*
 * Groups options under three name slots with a minimum and maximum choice count; its options may
 * hold further groups, as Option shows.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class OptionGroup {

	private Integer id;
	private String name1;
	private String name2;
	private String name3;
	/**
	 * Both bounds are plain ints that default to zero; nothing here checks that minChoice is at
	 * most maxChoice or counts picks against them.
	 */
	private int minChoice;
	private int maxChoice;
	private Collection<Option> options;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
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

	public int getMinChoice() {
		return minChoice;
	}

	public void setMinChoice(int minChoice) {
		this.minChoice = minChoice;
	}

	public int getMaxChoice() {
		return maxChoice;
	}

	public void setMaxChoice(int maxChoice) {
		this.maxChoice = maxChoice;
	}

	public Collection<Option> getOptions() {
		return options;
	}

	public void setOptions(Collection<Option> options) {
		this.options = options;
	}
}
