/*
 * Holds three name strings and the products in the category. Each field starts null, and the
 * product collection is kept by reference, not copied.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class Category {

	private String name1;
	private String name2;
	private String name3;
	/**
	 * Null until setProducts runs. Because the reference is shared, editing the caller's
	 * collection changes this category's products.
	 */
	private Collection<Product> products;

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

	public Collection<Product> getProducts() {
		return products;
	}

	public void setProducts(Collection<Product> products) {
		this.products = products;
	}
}
