package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Service;
import com.selnenix.core.util.APIURL_V1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class ServiceService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * The branch's services (of one order type, or all for null), each telling whether it is
	 * serving now in the given time zone.
	 */
	public Collection<Service> findServices(int page, int size, Integer branchId, String orderType, String timeZone) throws Exception {
		String url = APIURL_V1.REST_SERVICE_WS_URL + "?page=" + page + "&size=" + size + "&branchId=" + branchId
				+ (orderType != null ? "&orderType=" + orderType : "") + (timeZone != null ? "&timeZone=" + timeZone : "");
		return new ArrayList<>(Arrays.asList(restTemplate.getForObject(url, Service[].class)));
	}
}
