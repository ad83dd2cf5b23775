/*
 * Fetches one product by its int id with a GET to the product endpoint plus /id; the RestTemplate
 * must be set first.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Product;
import com.selnenix.core.util.APIURL_V1;

import org.springframework.web.client.RestTemplate;

public class ProductService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Product findProductByProductId(int productId) throws Exception {
		return restTemplate.getForObject(APIURL_V1.REST_PRODUCT_WS_URL + "/" + productId, Product.class);
	}
}
