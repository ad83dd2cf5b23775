package com.selnenix.core.service;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.util.APIURL_V1;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.client.RestTemplate;

public class OrderDiscountRuleService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * Posts (branch, order) and gets the order back with the order discount that the branch's
	 * rules give it.
	 */
	public CustomerOrder calculateDiscounts(Branch branch, CustomerOrder customerOrder) {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("branch", branch);
		request.put("customerOrder", customerOrder);
		return restTemplate.postForObject(APIURL_V1.STOREFRONT_WS_URL + "/rest/orderdiscount-rule/calculate-discount",
				request, CustomerOrder.class);
	}
}
