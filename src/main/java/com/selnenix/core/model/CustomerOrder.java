/*
 * Models one order: identifiers, status and timing strings, customer contact details, monetary
 * amounts, notification flags, a delivery address, line items, tax lines and an optional review.
 * It is a mutable holder with no logic, so nothing here derives amount from subTotal, charges or
 * discounts. The send DTOs and CalculatePromoCodeDiscountsDTO carry it alongside Branch and
 * Customer objects, but the order links to those only through the customerId and branchId numbers.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;
import java.util.Collection;

public class CustomerOrder {

	/**
	 * Nullable Integer, null until the order is given an id; CustomerOrderTax points back to an
	 * order with its own customerOrderId.
	 */
	private Integer id;
	/**
	 * These are plain ids, not object references, so nothing keeps them in step with the Customer
	 * and Branch objects held in the DTOs.
	 */
	private Integer customerId;
	private Integer branchId;
	private String transId;
	/**
	 * Status strings are free text; no allowed values or transitions are enforced here.
	 */
	private String orderStatus;
	private String orderConfirmationStatus;
	private String orderConfirmationStatusMessage;
	/**
	 * Date and time are two separate strings, with no parsing or time zone applied, so the
	 * branch's timeZone is not consulted in this class.
	 */
	private String orderDate;
	private String orderTime;
	private String orderType;
	private String paymentType;
	/**
	 * These contact strings sit on the order itself. Strings are immutable, so later changes to a
	 * Customer's fields never alter them.
	 */
	private String customerFirstName;
	private String customerLastName;
	private String customerPhone;
	private String specialInstructions;
	private String ipAddress;
	/**
	 * Kept separate from promoCodeDiscount; setting a code computes no discount in this class.
	 */
	private String promoCode;
	/**
	 * Money fields are BigDecimal and start null. BigDecimal.equals counts scale, so 5.0 and 5.00
	 * are unequal, while compareTo returns 0 for them.
	 */
	private BigDecimal amount;
	private BigDecimal subTotal;
	private BigDecimal deliveryCharge;
	private BigDecimal surCharge;
	/**
	 * Order-level and promo-code discounts are held apart, and this class never subtracts either
	 * one from any total.
	 */
	private BigDecimal orderDiscount;
	private BigDecimal promoCodeDiscount;
	/**
	 * These primitive flags default to false. sendFax, sendSms and phoneNotify share names with
	 * Branch's clientSend flags, but nothing here copies values between them.
	 */
	private boolean preOrdered;
	private boolean sendFax;
	private boolean sendSms;
	private boolean phoneNotify;
	private boolean firstCustomerOrder;
	/**
	 * Null until set; this class does not read the customer's saved Address entries.
	 */
	private CustomerOrderAddress customerOrderAddress;
	/**
	 * Both collections start null and are shared by reference with the caller.
	 */
	private Collection<OrderItem> orderItems;
	private Collection<CustomerOrderTax> customerOrderTaxes;
	/**
	 * Null until setReview is called.
	 */
	private Review review;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public Integer getBranchId() {
		return branchId;
	}

	public void setBranchId(Integer branchId) {
		this.branchId = branchId;
	}

	public String getTransId() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderConfirmationStatus() {
		return orderConfirmationStatus;
	}

	public void setOrderConfirmationStatus(String orderConfirmationStatus) {
		this.orderConfirmationStatus = orderConfirmationStatus;
	}

	public String getOrderConfirmationStatusMessage() {
		return orderConfirmationStatusMessage;
	}

	public void setOrderConfirmationStatusMessage(String orderConfirmationStatusMessage) {
		this.orderConfirmationStatusMessage = orderConfirmationStatusMessage;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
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

	public String getCustomerFirstName() {
		return customerFirstName;
	}

	public void setCustomerFirstName(String customerFirstName) {
		this.customerFirstName = customerFirstName;
	}

	public String getCustomerLastName() {
		return customerLastName;
	}

	public void setCustomerLastName(String customerLastName) {
		this.customerLastName = customerLastName;
	}

	public String getCustomerPhone() {
		return customerPhone;
	}

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}

	public String getSpecialInstructions() {
		return specialInstructions;
	}

	public void setSpecialInstructions(String specialInstructions) {
		this.specialInstructions = specialInstructions;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getPromoCode() {
		return promoCode;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	/**
	 * BigDecimal is immutable, so a caller holding the returned value cannot change the amount
	 * stored here.
	 */
	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(BigDecimal subTotal) {
		this.subTotal = subTotal;
	}

	public BigDecimal getDeliveryCharge() {
		return deliveryCharge;
	}

	public void setDeliveryCharge(BigDecimal deliveryCharge) {
		this.deliveryCharge = deliveryCharge;
	}

	public BigDecimal getSurCharge() {
		return surCharge;
	}

	public void setSurCharge(BigDecimal surCharge) {
		this.surCharge = surCharge;
	}

	public BigDecimal getOrderDiscount() {
		return orderDiscount;
	}

	public void setOrderDiscount(BigDecimal orderDiscount) {
		this.orderDiscount = orderDiscount;
	}

	public BigDecimal getPromoCodeDiscount() {
		return promoCodeDiscount;
	}

	public void setPromoCodeDiscount(BigDecimal promoCodeDiscount) {
		this.promoCodeDiscount = promoCodeDiscount;
	}

	public boolean isPreOrdered() {
		return preOrdered;
	}

	public void setPreOrdered(boolean preOrdered) {
		this.preOrdered = preOrdered;
	}

	public boolean isSendFax() {
		return sendFax;
	}

	public void setSendFax(boolean sendFax) {
		this.sendFax = sendFax;
	}

	public boolean isSendSms() {
		return sendSms;
	}

	public void setSendSms(boolean sendSms) {
		this.sendSms = sendSms;
	}

	public boolean isPhoneNotify() {
		return phoneNotify;
	}

	public void setPhoneNotify(boolean phoneNotify) {
		this.phoneNotify = phoneNotify;
	}

	public boolean isFirstCustomerOrder() {
		return firstCustomerOrder;
	}

	public void setFirstCustomerOrder(boolean firstCustomerOrder) {
		this.firstCustomerOrder = firstCustomerOrder;
	}

	public CustomerOrderAddress getCustomerOrderAddress() {
		return customerOrderAddress;
	}

	public void setCustomerOrderAddress(CustomerOrderAddress customerOrderAddress) {
		this.customerOrderAddress = customerOrderAddress;
	}

	public Collection<OrderItem> getOrderItems() {
		return orderItems;
	}

	public void setOrderItems(Collection<OrderItem> orderItems) {
		this.orderItems = orderItems;
	}

	public Collection<CustomerOrderTax> getCustomerOrderTaxes() {
		return customerOrderTaxes;
	}

	public void setCustomerOrderTaxes(Collection<CustomerOrderTax> customerOrderTaxes) {
		this.customerOrderTaxes = customerOrderTaxes;
	}

	public Review getReview() {
		return review;
	}

	public void setReview(Review review) {
		this.review = review;
	}
}
