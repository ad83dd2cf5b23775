/*
 * Declares an empty class; instances hold no fields and offer no methods.
 */
package com.selnenix.core.response;

public class PayPalPaymentResponse {
}
