/*
 * Lists a branch's menus with a GET carrying branchId as a query parameter, then copies the
 * returned array into a modifiable ArrayList; setRestTemplate must run first.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Menu;
import com.selnenix.core.util.APIURL_V1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class MenuService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Collection<Menu> findMenuByBranchId(Integer branchId) throws Exception {
		return new ArrayList<>(Arrays.asList(restTemplate.getForObject(APIURL_V1.REST_MENU_WS_URL + "?branchId=" + branchId, Menu[].class)));
	}
}
