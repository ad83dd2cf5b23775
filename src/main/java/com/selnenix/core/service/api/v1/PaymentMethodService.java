/*
 * Lists a branch's payment methods with a GET. The query always carries branchId and adds
 * paymentType, orderType and status only when each one is non-null.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.util.APIURL_V1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class PaymentMethodService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * The branch's payment methods, of one payment type, order type and status where given.
	 */
	public Collection<PaymentMethod> findPaymentMethods(Integer branchId, String paymentType, String orderType, String status) throws Exception {
		// e.g. branchId 3 with only orderType "DELIVERY" gives ?branchId=3&orderType=DELIVERY.
		String url = APIURL_V1.REST_PAYMENTMETHOD_WS_URL + "?branchId=" + branchId + (paymentType != null ? "&paymentType=" + paymentType : "")
				+ (orderType != null ? "&orderType=" + orderType : "") + (status != null ? "&status=" + status : "");
		// The server's array is copied into an ArrayList the caller may modify.
		return new ArrayList<>(Arrays.asList(restTemplate.getForObject(url, PaymentMethod[].class)));
	}
}
