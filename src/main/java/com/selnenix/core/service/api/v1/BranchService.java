/*
 * Reads branches from the REST backend through an injected RestTemplate, either one branch by id
 * or every branch of a company, and maps each response straight onto the model types.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Branch;
import com.selnenix.core.util.APIURL_V1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class BranchService {

	private RestTemplate restTemplate;

	/**
	 * Must be called before either lookup, because both use the template directly.
	 */
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * The branch as the server has it now; lazy leaves out its menus.
	 */
	public Branch findBranchByID(boolean lazy, Integer id) throws Exception {
		return restTemplate.getForObject(APIURL_V1.REST_BRANCH_WS_URL + "/" + id + "?lazy=" + lazy, Branch.class);
	}

	public Collection<Branch> findBranches(Integer companyId) throws Exception {
		// The server's array is copied into an ArrayList, so callers may add or remove entries.
		return new ArrayList<>(Arrays.asList(restTemplate.getForObject(APIURL_V1.REST_BRANCH_WS_URL + "?companyId=" + companyId, Branch[].class)));
	}
}
