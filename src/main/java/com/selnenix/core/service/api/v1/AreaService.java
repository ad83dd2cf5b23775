/*
 * Lists the areas of one company and city with a GET carrying companyId and cityId as query
 * parameters, copying the returned array into a modifiable list; the RestTemplate must be set
 * first.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Area;
import com.selnenix.core.util.APIURL_V1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class AreaService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Collection<Area> getAreasFromCompanyAndCity(int companyId, int cityId) throws Exception {
		return new ArrayList<>(Arrays.asList(restTemplate.getForObject(APIURL_V1.APIV1_AREA_WS_URL_NEW + "?companyId=" + companyId
				+ "&cityId=" + cityId, Area[].class)));
	}
}
