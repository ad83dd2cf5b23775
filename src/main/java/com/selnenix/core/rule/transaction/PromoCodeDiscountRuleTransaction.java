/*
 * Declares an empty class with no fields or methods, so instances carry no data.
 */
package com.selnenix.core.rule.transaction;

public class PromoCodeDiscountRuleTransaction {
}
