/*
 * Describes how one payment type applies to an order type: status, channel, a charge mode and a
 * charge, plus free and minimum amounts. All fields are stored as set; this class defines no
 * meaning for the int codes and applies none of the amounts.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;

public class PaymentMethod {

	private String status;
	private String orderType;
	private String paymentType;
	private int channel;
	private int chargeMode;
	/**
	 * Money values are nullable BigDecimals; compare with compareTo, since equals treats 5.0 and
	 * 5.00 as different.
	 */
	private BigDecimal charge;
	private BigDecimal freeAmount;
	private BigDecimal minimumAmount;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getChargeMode() {
		return chargeMode;
	}

	public void setChargeMode(int chargeMode) {
		this.chargeMode = chargeMode;
	}

	public BigDecimal getCharge() {
		return charge;
	}

	public void setCharge(BigDecimal charge) {
		this.charge = charge;
	}

	public BigDecimal getFreeAmount() {
		return freeAmount;
	}

	public void setFreeAmount(BigDecimal freeAmount) {
		this.freeAmount = freeAmount;
	}

	public BigDecimal getMinimumAmount() {
		return minimumAmount;
	}

	public void setMinimumAmount(BigDecimal minimumAmount) {
		this.minimumAmount = minimumAmount;
	}
}
