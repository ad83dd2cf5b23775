/*
 * Calls the storefront server's PayPal endpoints to verify a payment, fetch a client token for a
 * store branch, and post a checkout charge. The two checkout variants send to the same URL.
 * createTransaction2 goes through the shared RestTemplate with the bare request. createTransaction
 * wraps it in NewPayPalChargeRequest, posts it with its own Apache HttpClient and returns the
 * reply as a generic map.
 */
package com.selnenix.core.service;

import com.selnenix.core.paymentgateway.request.paypal.NewPayPalChargeRequest;
import com.selnenix.core.paymentgateway.request.paypal.PayPalChargeRequest;
import com.selnenix.core.request.CreatePayPalPaymentRequest;
import com.selnenix.core.response.PayPalPaymentResponse;
import com.selnenix.core.util.APIURL_V1;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.springframework.web.client.RestTemplate;

public class PayPalService {
	
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public PayPalPaymentResponse verifyPayPalPayment(CreatePayPalPaymentRequest createPayPalPaymentRequest) throws Exception{
		return restTemplate.postForObject(APIURL_V1.STOREFRONT_WS_URL + "/api/v1/paypal", createPayPalPaymentRequest, PayPalPaymentResponse.class);
	}
	
	/**
	 * Builds .../api/v1/paypal/{storeId}/client-token/{branchId}; for store 5 and branch 12 that
	 * is .../api/v1/paypal/5/client-token/12, and a null id becomes the text null in the path. The
	 * reply body comes back as a raw String.
	 */
	public String getClientTokenWithBranchID(Integer storeId, Integer branchId, Integer customerId, String sslCommerz_id, String sslCommerz_password) throws Exception{
		String url = APIURL_V1.STOREFRONT_WS_URL + "/api/v1/paypal/" + storeId + "/" + "client-token" + "/" + branchId;
		return restTemplate.getForObject(url, String.class);
	}

	public String createTransaction2(PayPalChargeRequest payPalChargeRequest) throws Exception{
		Gson gson = new Gson();
		String json = gson.toJson(payPalChargeRequest);
		System.out.println("//////////////////////////");
		System.out.println(json);
		// The printed JSON is Gson's, but the posted body is written by RestTemplate's own message
		// converters, so the two can differ.
		return restTemplate.postForObject(APIURL_V1.STOREFRONT_WS_URL + "/api/v1/paypal/checkout", payPalChargeRequest, String.class);
	}
	
	public Map<String, Object> createTransaction(PayPalChargeRequest payPalChargeRequest) throws Exception{
		NewPayPalChargeRequest newPayPalChargeRequest = new NewPayPalChargeRequest();
		newPayPalChargeRequest.setPayPalChargeRequest(payPalChargeRequest);
		
		Gson gson = new Gson();
		String json = gson.toJson(newPayPalChargeRequest);
		
		// A new client is built for each call and closed after the body is read; the injected
		// RestTemplate is not used here.
		CloseableHttpClient httpClient = HttpClientBuilder.create().build();
        HttpPost httpPost = new HttpPost(APIURL_V1.STOREFRONT_WS_URL + "/api/v1/paypal/checkout");
         
        httpPost.setHeader("Content-Type", "application/json");
        
        StringEntity entity = new StringEntity(json, "UTF-8");
        httpPost.setEntity(entity);
        
        // The HTTP status is not checked, so an error reply is read and parsed like a success.
        HttpResponse response = httpClient.execute(httpPost);
        BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
         
        StringBuffer buffer = new StringBuffer();
        String output;
        // readLine drops line breaks; the joined text still parses, since newlines between JSON
        // tokens are only whitespace.
        while((output = br.readLine()) != null) {
            buffer.append(output);
        }
        httpClient.close();
        
        System.out.println(buffer);
        
        // Gson turns JSON numbers in an untyped Map into Double. An empty body gives an empty map,
        // with no success, and non-object JSON throws.
        Map map = new Gson().fromJson(String.valueOf(buffer), Map.class);
        if (map == null) {
            map = new HashMap();
        }
        
        Boolean status = (Boolean) map.get("success");
        
        // Callers read the success key themselves; if the reply lacks it, the map has no such
        // entry.
        return map;
	}
}
