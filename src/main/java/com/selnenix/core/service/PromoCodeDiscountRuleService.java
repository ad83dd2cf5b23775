/*
 * Works out promo-code discounts for an order in two ways. One overload posts the branch and order
 * to the storefront server and gets back the order it computed. The other applies the branch's
 * PromoCodeDiscountRule list locally and returns only a discount amount.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.CalculatePromoCodeDiscountsDTO;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.rule.PromoCodeDiscountRule;
import com.selnenix.core.util.APIURL_V1;
import com.google.gson.Gson;

import java.math.BigDecimal;

import org.springframework.web.client.RestTemplate;

public class PromoCodeDiscountRuleService {
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public CustomerOrder calculatePromoCodeDiscounts(Branch branch, CustomerOrder customerOrder) {
		CalculatePromoCodeDiscountsDTO calculatePromoCodeDiscountsDTO = new CalculatePromoCodeDiscountsDTO();
		calculatePromoCodeDiscountsDTO.setBranch(branch);
		calculatePromoCodeDiscountsDTO.setCustomerOrder(customerOrder);

		Gson gson = new Gson();
		String json = gson.toJson(calculatePromoCodeDiscountsDTO);
		System.out.println("//////////////////////////");
		System.out.println(json);

		// The returned CustomerOrder is a new object read from the reply; the order passed in is
		// not updated by this call.
		return restTemplate.postForObject(
				APIURL_V1.STOREFRONT_WS_URL + "/rest/promocodediscount-rule/calculate-promocode-discount",
				calculatePromoCodeDiscountsDTO, CustomerOrder.class);
	}

	/**
	 * Rules are checked in list order and the first that fits wins. Mode 1 returns the rule's
	 * discount as a flat amount once the order amount reaches the subtotal. Mode 2 also needs the
	 * promo code to match, ignoring whitespace and case, and returns amount times discount: 40.00
	 * with 0.10 gives 4.0. Other modes never match, and no match gives 0.0.
	 */
	public double calculatePromoCodeDiscounts(final CustomerOrder customerOrder, final Branch branch) {
		if (branch.getPromoCodeDiscountRules() != null && branch.getPromoCodeDiscountRules().size() > 0) {
			String paymentType = customerOrder.getPaymentType();
			BigDecimal amount = customerOrder.getAmount();
			for (PromoCodeDiscountRule promoCodeDiscountRule : branch.getPromoCodeDiscountRules()) {
				String paymentType_pc = promoCodeDiscountRule.getPaymentType();
				BigDecimal subTotal_pc = promoCodeDiscountRule.getSubTotal();
				int chargeMode = promoCodeDiscountRule.getChargeMode();
				BigDecimal discount_pc = promoCodeDiscountRule.getDiscount();
				String promoCode_pc = promoCodeDiscountRule.getPromoCode();

				// A rule missing any of these four fields is skipped, even in mode 1, where the
				// promo code is not compared.
				if (paymentType_pc != null && subTotal_pc != null && discount_pc != null && promoCode_pc != null) {
					if (paymentType_pc.equals(paymentType)) {
						if (chargeMode == 1) {
							if (amount.doubleValue() >= subTotal_pc.doubleValue()) {
								return discount_pc.doubleValue();
							}
						} else if (chargeMode == 2) {
							if (amount.doubleValue() >= subTotal_pc.doubleValue()
									&& customerOrder.getPromoCode() != null) {
								// Writes the whitespace-stripped code back onto the order, so the
								// caller's order is changed even when no rule matches.
								customerOrder.setPromoCode(customerOrder.getPromoCode().replaceAll("\\s",""));
								promoCode_pc = promoCode_pc.replaceAll("\\s","");
								if (customerOrder.getPromoCode().toUpperCase().equals(promoCode_pc.toUpperCase())) {
									return amount.doubleValue() * discount_pc.doubleValue();
								}
							}
						}
					}
				}
			}
		} else if (branch.getPromoCodeDiscountRules() == null) {
			return 0.00;
		} else if (branch.getPromoCodeDiscountRules().size() == 0) {
			return 0.00;
		}

		return 0.00;
	}
}
