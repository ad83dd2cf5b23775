package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Review;
import com.selnenix.core.util.APIURL_V1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class ReviewService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * Posts the customer's review of an order; the server keeps it on the order and among the
	 * branch's reviews.
	 */
	public Review save(Integer customerOrderId, Review review) throws Exception {
		return restTemplate.postForObject(APIURL_V1.REST_REVIEW_WS_URL + "?customerOrderId=" + customerOrderId, review, Review.class);
	}

	public Collection<Review> findReviews(Integer branchId) throws Exception {
		return new ArrayList<>(Arrays.asList(restTemplate.getForObject(APIURL_V1.REST_REVIEW_WS_URL + "?branchId=" + branchId, Review[].class)));
	}
}
