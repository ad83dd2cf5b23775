/*
 * Loads one company by id with a GET that puts the id in the path; the template must be set before
 * the call.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Company;
import com.selnenix.core.util.APIURL_V1;

import org.springframework.web.client.RestTemplate;

public class CompanyService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Company findById(Integer id) throws Exception {
		return restTemplate.getForObject(APIURL_V1.REST_COMPANY_WS_URL + "/" + id, Company.class);
	}
}
