/*
 * Registers push-notification credentials with one POST of the given object and returns the object
 * the server sends back.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.OneSignalCredentials;
import com.selnenix.core.util.APIURL_V1;

import org.springframework.web.client.RestTemplate;

public class OneSignalCredentialsService {

	private RestTemplate restTemplate;

	/**
	 * Must be called before createOneSignalCredentials, which uses the template directly.
	 */
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * Registers a device's push player id for a customer.
	 */
	public OneSignalCredentials createOneSignalCredentials(OneSignalCredentials oneSignalCredentials) {
		return restTemplate.postForObject(APIURL_V1.REST_ONESIGNALCREDENTIALS_WS_URL, oneSignalCredentials, OneSignalCredentials.class);
	}
}
