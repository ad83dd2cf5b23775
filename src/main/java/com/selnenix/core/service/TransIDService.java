package com.selnenix.core.service;

import com.selnenix.core.util.APIURL_V1;

import org.springframework.web.client.RestTemplate;

public class TransIDService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * A new transaction id, made from the date and time in the branch's time zone.
	 */
	public String insertNewTransaction(String timeZone) throws Exception {
		return restTemplate.postForObject(APIURL_V1.STOREFRONT_WS_URL + "/rest/transid?timeZone=" + timeZone, null, String.class);
	}
}
