/*
 * Describes one selectable option with three name slots and a price, which can itself contain
 * option groups whose options can contain groups again, so options and groups form a tree of any
 * depth.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;
import java.util.Collection;

public class Option {

	private Integer id;
	private String name1;
	private String name2;
	private String name3;
	/**
	 * BigDecimal equals counts scale, so 1.0 and 1.00 differ; compare prices with compareTo.
	 */
	private BigDecimal price;
	/**
	 * Stored apart from optionGroups; setting one never updates the other, so they can disagree.
	 */
	private boolean hasOptionGroups;
	private Collection<OptionGroup> optionGroups;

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

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public boolean getHasOptionGroups() {
		return hasOptionGroups;
	}

	public void setHasOptionGroups(boolean hasOptionGroups) {
		this.hasOptionGroups = hasOptionGroups;
	}

	public Collection<OptionGroup> getOptionGroups() {
		return optionGroups;
	}

	public void setOptionGroups(Collection<OptionGroup> optionGroups) {
		this.optionGroups = optionGroups;
	}
}
