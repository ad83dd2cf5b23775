/*
 * Holds one PayPalChargeRequest under the property payPalChargeRequest; the wrapped class declares
 * no fields of its own.
 */
package com.selnenix.core.paymentgateway.request.paypal;

/** Wrapper body for the PayPal checkout call. */
public class NewPayPalChargeRequest {

	private PayPalChargeRequest payPalChargeRequest;

	public PayPalChargeRequest getPayPalChargeRequest() {
		return payPalChargeRequest;
	}

	public void setPayPalChargeRequest(PayPalChargeRequest payPalChargeRequest) {
		this.payPalChargeRequest = payPalChargeRequest;
	}
}
