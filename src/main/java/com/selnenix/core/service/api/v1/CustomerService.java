/*
 * Wraps two customer endpoints, a GET by id and a login POST, both through a RestTemplate that the
 * setter must supply before use.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Customer;
import com.selnenix.core.util.APIURL_V1;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class CustomerService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Customer findCustomerByID(Integer id) throws Exception {
		return restTemplate.getForObject(APIURL_V1.REST_CUSTOMER_WS_URL + "/" + id, Customer.class);
	}

	/**
	 * The customer with this email and password, or null when the server refuses them.
	 */
	public Customer login(String email, String password) throws Exception {
		// The credentials travel in the request body as a two-key map, not in the URL.
		Map<String, String> credentials = new HashMap<String, String>();
		credentials.put("email", email);
		credentials.put("password", password);
		try {
			return restTemplate.postForObject(APIURL_V1.REST_CUSTOMER_WS_URL + "/login", credentials, Customer.class);
		} catch (HttpClientErrorException e) {
			return null;
		}
	}
}
