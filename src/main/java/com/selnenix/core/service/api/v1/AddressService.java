/*
 * Lists, deletes and saves a customer's addresses over REST with a RestTemplate set beforehand.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Address;
import com.selnenix.core.util.APIURL_V1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.springframework.http.HttpMethod;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

public class AddressService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Collection<Address> findAddresses(int page, int size, Integer customerId) throws Exception {
		// Values are joined as text, so a null customerId is sent as customerId=null.
		return new ArrayList<>(Arrays.asList(restTemplate.getForObject(APIURL_V1.REST_ADDRESS_WS_URL + "?page=" + page
				+ "&size=" + size + "&customerId=" + customerId, Address[].class)));
	}

	/**
	 * Deletes the address; the answer is the HTTP status, 204 when it is gone.
	 */
	public Integer deleteAddressByID(Integer id) throws Exception {
		try {
			// Only HttpStatusCodeException, raised for error statuses such as 404, is turned into
			// its status; connection failures still throw.
			return restTemplate.exchange(APIURL_V1.REST_ADDRESS_WS_URL + "/" + id, HttpMethod.DELETE, null, Void.class).getStatusCodeValue();
		} catch (HttpStatusCodeException e) {
			return e.getRawStatusCode();
		}
	}

	/**
	 * Saves a new address of the customer, or the changes of one that has an id.
	 */
	public Address save(Integer customerId, Address address) throws Exception {
		// A null id chooses POST and returns the server's body; otherwise PUT runs, its reply is
		// ignored, the same object comes back unchanged and customerId goes unused.
		if (address.getId() == null) {
			return restTemplate.postForObject(APIURL_V1.REST_ADDRESS_WS_URL + "?customerId=" + customerId, address, Address.class);
		}
		restTemplate.put(APIURL_V1.REST_ADDRESS_WS_URL + "/" + address.getId(), address);
		return address;
	}
}
