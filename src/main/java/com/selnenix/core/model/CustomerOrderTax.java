/*
 * Records one tax line of an order: a back-reference id, order type, tax rule and label strings, a
 * charge mode, a rate and a tax amount. It is a plain mutable holder, and nothing in it computes
 * taxAmount from rate or checks that the fields agree.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;

public class CustomerOrderTax {

	/**
	 * Links this line to its order by id only. Nothing checks that the id matches the
	 * CustomerOrder whose collection holds this line.
	 */
	private Integer customerOrderId;
	private String orderType;
	private String taxRule;
	private String taxLabel;
	/**
	 * A primitive int, so it defaults to 0 and is never null, unlike the Integer and BigDecimal
	 * fields.
	 */
	private int chargeMode;
	/**
	 * Rate and tax amount are set independently. Both start null, and neither is derived from the
	 * other.
	 */
	private BigDecimal rate;
	private BigDecimal taxAmount;

	public Integer getCustomerOrderId() {
		return customerOrderId;
	}

	public void setCustomerOrderId(Integer customerOrderId) {
		this.customerOrderId = customerOrderId;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getTaxRule() {
		return taxRule;
	}

	public void setTaxRule(String taxRule) {
		this.taxRule = taxRule;
	}

	public String getTaxLabel() {
		return taxLabel;
	}

	public void setTaxLabel(String taxLabel) {
		this.taxLabel = taxLabel;
	}

	public int getChargeMode() {
		return chargeMode;
	}

	public void setChargeMode(int chargeMode) {
		this.chargeMode = chargeMode;
	}

	public BigDecimal getRate() {
		return rate;
	}

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}

	public BigDecimal getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(BigDecimal taxAmount) {
		this.taxAmount = taxAmount;
	}
}
