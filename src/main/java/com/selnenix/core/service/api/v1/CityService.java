/*
 * Fetches the cities offered for a country within a company. Both ids go into the query, and the
 * server's array comes back as a list the caller may modify.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.City;
import com.selnenix.core.util.APIURL_V1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class CityService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Collection<City> getCitiesFromCountryAndCompany(int countryId, int companyId) throws Exception {
		// e.g. countryId 1 and companyId 7 add ?countryId=1&companyId=7 to the base URL.
		return new ArrayList<>(Arrays.asList(restTemplate.getForObject(APIURL_V1.APIV1_CITY_WS_URL_NEW + "?countryId=" + countryId
				+ "&companyId=" + companyId, City[].class)));
	}
}
