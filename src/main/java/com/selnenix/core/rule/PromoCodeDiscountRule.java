/*
 * Describes a discount unlocked by a promo code, with the same fields as OrderDiscountRule plus
 * the code itself: target order and payment types, charge mode, discount and subtotal amounts, an
 * expiry date as text and active, archive and use-once flags. Nothing here validates or applies
 * any of them.
 */
package com.selnenix.core.rule;

import java.math.BigDecimal;

public class PromoCodeDiscountRule {

	private Integer id;
	/**
	 * Stored exactly as given; nothing here trims it or changes its case, so how it is matched
	 * depends on the code that compares it.
	 */
	private String promoCode;
	private String orderType;
	private String paymentType;
	private int chargeMode;
	private BigDecimal discount;
	private BigDecimal subTotal;
	/**
	 * Unparsed text; this class never compares it with the current date.
	 */
	private String expiryDate;
	private boolean active;
	private boolean archive;
	private boolean useOnceOnly;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPromoCode() {
		return promoCode;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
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

	public int getChargeMode() {
		return chargeMode;
	}

	public void setChargeMode(int chargeMode) {
		this.chargeMode = chargeMode;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public BigDecimal getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(BigDecimal subTotal) {
		this.subTotal = subTotal;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public boolean getActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean getArchive() {
		return archive;
	}

	public void setArchive(boolean archive) {
		this.archive = archive;
	}

	public boolean isUseOnceOnly() {
		return useOnceOnly;
	}

	public void setUseOnceOnly(boolean useOnceOnly) {
		this.useOnceOnly = useOnceOnly;
	}
}
