/*
 * Holds one branch's menu: an id, the branch id, three name slots, two language strings and its
 * categories, all stored as set with no checks. Nothing here ties language2 or language3 to a
 * particular name slot.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class Menu {

	private Integer id;
	private Integer branchId;
	private String name1;
	private String name2;
	private String name3;
	private String language2;
	private String language3;
	/**
	 * The collection is kept by reference, so changes made through getCategories show in this
	 * menu.
	 */
	private Collection<Category> categories;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getBranchId() {
		return branchId;
	}

	public void setBranchId(Integer branchId) {
		this.branchId = branchId;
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

	public String getLanguage2() {
		return language2;
	}

	public void setLanguage2(String language2) {
		this.language2 = language2;
	}

	public String getLanguage3() {
		return language3;
	}

	public void setLanguage3(String language3) {
		this.language3 = language3;
	}

	public Collection<Category> getCategories() {
		return categories;
	}

	public void setCategories(Collection<Category> categories) {
		this.categories = categories;
	}
}
