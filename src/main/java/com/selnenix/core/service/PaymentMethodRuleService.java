package com.selnenix.core.service;

import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.util.APIURL_V1;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.client.RestTemplate;

public class PaymentMethodRuleService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * Posts (order, payment method) and gets the order back with the method's surcharge set and
	 * added to its subtotal.
	 */
	public CustomerOrder chargeSurcharge(CustomerOrder customerOrder, PaymentMethod paymentMethod) {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("customerOrder", customerOrder);
		request.put("paymentMethod", paymentMethod);
		return restTemplate.postForObject(APIURL_V1.STOREFRONT_WS_URL + "/rest/paymentmethod-rule/charge-surcharge",
				request, CustomerOrder.class);
	}
}
