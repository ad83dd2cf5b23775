/*
 * Fetches pre-order days for a branch and books time slots. The four public getters differ only in
 * the path segment they hand to one private helper, so a new kind needs only a new getter with its
 * segment. Booking is a separate POST that carries the slot in the body and the customer id in the
 * query. The setter must run before any of these calls.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.PreOrderSession;
import com.selnenix.core.model.PreOrderTimeSlot;
import com.selnenix.core.util.APIURL_V1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class PreOrderingService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Collection<PreOrderSession> getDeliveryPreOrderingTimes(Integer branchId, String language) throws Exception {
		return getPreOrderingTimes("delivery", branchId, language);
	}

	public Collection<PreOrderSession> getCollectionPreOrderingTimes(Integer branchId, String language) throws Exception {
		return getPreOrderingTimes("collection", branchId, language);
	}

	public Collection<PreOrderSession> getCurbsidePreOrderingTimes(Integer branchId, String language) throws Exception {
		return getPreOrderingTimes("curbside", branchId, language);
	}

	public Collection<PreOrderSession> getCateringPreOrderingTimes(Integer branchId, String language) throws Exception {
		return getPreOrderingTimes("catering", branchId, language);
	}

	/**
	 * The days ahead on which the branch takes pre-orders of a kind, each with its free time
	 * slots.
	 */
	private Collection<PreOrderSession> getPreOrderingTimes(String kind, Integer branchId, String language) throws Exception {
		// e.g. kind "delivery", branch 2 and language "en" request
		// base/delivery?branchId=2&language=en.
		return new ArrayList<>(Arrays.asList(restTemplate.getForObject(APIURL_V1.REST_PREORDERING_WS_URL + "/" + kind
				+ "?branchId=" + branchId + "&language=" + language, PreOrderSession[].class)));
	}

	/**
	 * Books the slot for the customer: true when booked, false when it is taken.
	 */
	public Boolean bookPreOrderTimeSlot(Integer customerId, PreOrderTimeSlot preOrderTimeSlot) throws Exception {
		// The slot is sent as the request body and the reply is mapped to a Boolean.
		return restTemplate.postForObject(APIURL_V1.REST_PREORDERING_WS_URL + "/book?customerId=" + customerId, preOrderTimeSlot, Boolean.class);
	}
}
