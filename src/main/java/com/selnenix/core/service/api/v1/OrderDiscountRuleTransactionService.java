/*
 * Looks up order-discount rule transactions for one rule and one customer, sending both ids as
 * query parameters. The server's array comes back as a list the caller may modify.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.rule.transaction.OrderDiscountRuleTransaction;
import com.selnenix.core.util.APIURL_V1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class OrderDiscountRuleTransactionService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * The customer's past uses of the rule.
	 */
	public Collection<OrderDiscountRuleTransaction> findOrderDiscountRuleTransactions(Integer orderDiscountRuleId, Integer customerId) throws Exception {
		// e.g. rule 4 and customer 12 give ?orderDiscountRuleId=4&customerId=12.
		return new ArrayList<>(Arrays.asList(restTemplate.getForObject(APIURL_V1.REST_ORDERRULETRANSACTION_WS_URL + "?orderDiscountRuleId=" + orderDiscountRuleId
				+ "&customerId=" + customerId, OrderDiscountRuleTransaction[].class)));
	}
}
