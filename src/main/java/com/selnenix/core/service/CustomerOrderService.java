/*
 * Reads and places customer orders over REST through a RestTemplate that must be set before any
 * call. findCustomerOrders builds a filtered query URL and turns the returned array into a
 * modifiable list; findByTransId reuses it with limit 1 and takes the first hit, while
 * createCustomerOrder posts and findById reads by path.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.util.APIURL_V1;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class CustomerOrderService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * A page of the orders that match every filter given, newest first; a null filter is left
	 * out. include names the parts to send with each order, such as "orderitems".
	 */
	public Collection<CustomerOrder> findCustomerOrders(Integer offset, Integer limit, Integer companyId, Integer branchId,
			Integer customerId, String orderType, String paymentType, String orderConfirmationStatus, String orderStatus,
			String transId, String fromDate, String toDate, String customerEmail, String customerPhone, String postCode,
			String include) throws Exception {
		// Names and values alternate in one array, so each pair must stay adjacent and the length
		// even, or the loop below reads past the end.
		Object[] filters = {"offset", offset, "limit", limit, "companyId", companyId, "branchId", branchId,
				"customerId", customerId, "orderType", orderType, "paymentType", paymentType,
				"orderConfirmationStatus", orderConfirmationStatus, "orderStatus", orderStatus, "transId", transId,
				"fromDate", fromDate, "toDate", toDate, "customerEmail", customerEmail, "customerPhone", customerPhone,
				"postCode", postCode, "include", include};
		StringBuilder url = new StringBuilder(APIURL_V1.REST_CUSTOMERORDER_WS_URL);
		for (int i = 0; i < filters.length; i += 2) {
			if (filters[i + 1] != null) {
				// The first pair present gets ? and later ones &; values go through URLEncoder, so
				// offset 0, limit 1 and transId "A B" give ?offset=0&limit=1&transId=A+B.
				url.append(url.indexOf("?") < 0 ? "?" : "&").append(filters[i]).append("=").append(URLEncoder.encode(filters[i + 1].toString(), "UTF-8"));
			}
		}
		// Copying into an ArrayList lets callers add or remove, which the fixed-size Arrays.asList
		// view refuses.
		return new ArrayList<>(Arrays.asList(restTemplate.getForObject(url.toString(), CustomerOrder[].class)));
	}

	/**
	 * Places the order; the answer is the order as the server keeps it, with its id.
	 */
	public CustomerOrder createCustomerOrder(CustomerOrder customerOrder) throws Exception {
		return restTemplate.postForObject(APIURL_V1.REST_CUSTOMERORDER_WS_URL, customerOrder, CustomerOrder.class);
	}

	public CustomerOrder findById(Integer id) throws Exception {
		return restTemplate.getForObject(APIURL_V1.REST_CUSTOMERORDER_WS_URL + "/" + id, CustomerOrder.class);
	}

	public CustomerOrder findByTransId(String transId) throws Exception {
		// iterator().next() throws NoSuchElementException when no order has this transId.
		return findCustomerOrders(0, 1, null, null, null, null, null, null, null, transId, null, null, null, null, null, "orderitems")
				.iterator().next();
	}
}
