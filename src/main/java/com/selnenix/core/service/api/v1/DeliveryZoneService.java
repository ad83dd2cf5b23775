/*
 * Searches delivery zones with a GET whose query is built from optional filters. Each filter is
 * kept only when non-null and is URL-encoded as UTF-8, and the server's array comes back as a list
 * the caller may modify.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.DeliveryZone;
import com.selnenix.core.util.APIURL_V1;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class DeliveryZoneService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * The branch's delivery zones that match every filter given; a null filter is left out.
	 */
	public Collection<DeliveryZone> findDeliveryZones(Integer page, Integer size, String deliveryZoneType, Integer branchId,
			String zipCode, String latitude, String longitude, String city, String cityId, String country, String countryId,
			String area, String areaId, String street, String secondPartZipCode, String firstPartZipCode) throws Exception {
		// Names and values alternate, so the array must keep an even length, and each new filter
		// needs both entries in that order.
		Object[] filters = {"page", page, "size", size, "deliveryZoneType", deliveryZoneType, "branchId", branchId,
				"zipCode", zipCode, "latitude", latitude, "longitude", longitude, "city", city, "cityId", cityId,
				"country", country, "countryId", countryId, "area", area, "areaId", areaId, "street", street,
				"secondPartZipCode", secondPartZipCode, "firstPartZipCode", firstPartZipCode};
		StringBuilder url = new StringBuilder(APIURL_V1.REST_DELIVERYZONE_WS_URL);
		for (int i = 0; i < filters.length; i += 2) {
			if (filters[i + 1] != null) {
				// The first kept pair opens the query with ? unless the base URL already holds
				// one, and later pairs join with &. For example, page 0, branchId 5 and street
				// "High St" give ?page=0&branchId=5&street=High+St.
				url.append(url.indexOf("?") < 0 ? "?" : "&").append(filters[i]).append("=").append(URLEncoder.encode(filters[i + 1].toString(), "UTF-8"));
			}
		}
		return new ArrayList<>(Arrays.asList(restTemplate.getForObject(url.toString(), DeliveryZone[].class)));
	}
}
