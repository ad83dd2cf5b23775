package com.selnenix.core.service;

import com.selnenix.core.model.Customer;
import com.selnenix.core.util.APIURL_V1;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public class CustomerService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * Saves the customer's changed details and answers the customer as the server keeps it.
	 */
	public Customer update(Customer customer) throws Exception {
		return restTemplate.exchange(APIURL_V1.REST_CUSTOMER_WS_URL + "/" + customer.getId(), HttpMethod.PUT,
				new HttpEntity<>(customer), Customer.class).getBody();
	}
}
