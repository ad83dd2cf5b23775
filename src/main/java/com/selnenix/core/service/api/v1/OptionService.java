/*
 * Fetches one option with a GET that puts the id in the path and maps the body to Option; the
 * template must be set first.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Option;
import com.selnenix.core.util.APIURL_V1;

import org.springframework.web.client.RestTemplate;

public class OptionService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * The option with its own option groups and their options.
	 */
	public Option findOptionByID(int id) throws Exception {
		return restTemplate.getForObject(APIURL_V1.REST_OPTION_WS_URL + "/" + id, Option.class);
	}
}
