/*
 * Declares an empty class; instances hold no fields and offer no methods.
 */
package com.selnenix.core.request;

public class CreatePayPalPaymentRequest {
}
