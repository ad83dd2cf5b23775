/*
 * Records one cart line: a product, how many, who it is for, instructions, a subtotal and the
 * options picked for it. Values are stored as set; nothing here computes the subtotal from price
 * and quantity.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;
import java.util.Collection;

public class OrderItem {

	private String orderItemId;
	private Product product;
	/**
	 * Primitive, so an unset quantity reads as 0 rather than null.
	 */
	private int quantity;
	private String forWho;
	private String instructions;
	private BigDecimal purchaseSubTotal;
	/**
	 * OrderItemOption equals compares option id and parent group id, so contains or remove on this
	 * collection finds a pick by those ids alone.
	 */
	private Collection<OrderItemOption> orderItemOptions;

	public String getOrderItemId() {
		return orderItemId;
	}

	public void setOrderItemId(String orderItemId) {
		this.orderItemId = orderItemId;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getForWho() {
		return forWho;
	}

	public void setForWho(String forWho) {
		this.forWho = forWho;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public BigDecimal getPurchaseSubTotal() {
		return purchaseSubTotal;
	}

	public void setPurchaseSubTotal(BigDecimal purchaseSubTotal) {
		this.purchaseSubTotal = purchaseSubTotal;
	}

	public Collection<OrderItemOption> getOrderItemOptions() {
		return orderItemOptions;
	}

	public void setOrderItemOptions(Collection<OrderItemOption> orderItemOptions) {
		this.orderItemOptions = orderItemOptions;
	}
}
