/*
 * Fetches one branch by id with a GET to the branch endpoint plus /id, through a RestTemplate that
 * setRestTemplate must supply before any call.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Branch;
import com.selnenix.core.util.APIURL_V1;

import org.springframework.web.client.RestTemplate;

public class BranchService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Branch findById(Integer id) throws Exception {
		return restTemplate.getForObject(APIURL_V1.REST_BRANCH_WS_URL + "/" + id, Branch.class);
	}
}
