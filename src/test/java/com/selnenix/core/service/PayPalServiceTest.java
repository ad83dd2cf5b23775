/*
 * Calls PayPalService against the backend at APIURL_V1. Verification must fail with HTTP 402, the
 * client token must carry the company and branch ids, and both transaction calls must report
 * success false. A charge's extra name field must also reach the checkout endpoint unchanged. A
 * custom runner is used so createTransaction gets Apache httpclient's own classes.
 */
package com.selnenix.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.selnenix.core.paymentgateway.request.paypal.PayPalChargeRequest;
import com.selnenix.core.request.CreatePayPalPaymentRequest;
import com.selnenix.core.util.APIURL_V1;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

@RunWith(PayPalServiceTest.Runner.class)
public class PayPalServiceTest {

    /** android-all holds a few old org.apache.http classes; createTransaction needs httpclient's own. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // doNotAcquirePackage stops the sandbox class loader from taking org.apache.http, so
            // the classes on the test classpath load instead of android-all's copies.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http.").build();
        }
    }

    @Test
    public void eachPayPalCallReachesTheStandInAndComesBackUnpaid() throws Exception {
        PayPalService service = new PayPalService();
        service.setRestTemplate(new RestTemplate());
        PayPalChargeRequest charge = new PayPalChargeRequest();

        // If no exception is thrown, fail raises an AssertionError, which this catch does not
        // trap, so the test fails.
        try {
            service.verifyPayPalPayment(new CreatePayPalPaymentRequest());
            fail("an unpaid payment was verified");
        } catch (HttpClientErrorException e) {
            assertEquals(402, e.getRawStatusCode());
        }
        // The expected prefix holds the first two arguments, 100 and 1; the rest of the token is
        // not checked.
        assertTrue(service.getClientTokenWithBranchID(100, 1, 7, null, null).startsWith("client-token-100-1-"));
        assertTrue(service.createTransaction2(charge).contains("\"success\":false"));
        Map<String, Object> answer = service.createTransaction(charge);
        assertEquals(Boolean.FALSE, answer.get("success"));
    }

    /** A charge carrying its customer's name. */
    static class NamedCharge extends PayPalChargeRequest {
        /**
         * A name in Arabic script, so the check below also covers non-ASCII text getting through
         * serialisation and transport intact.
         */
        String name = "عائشہ خان";
    }

    @Test
    public void aChargeReachesTheStandInWithItsCustomerNameIntact() throws Exception {
        new PayPalService().createTransaction(new NamedCharge());

        // The newest entry in the endpoint's JSON array is taken as this test's charge.
        JsonArray received = JsonParser.parseString(new RestTemplate().getForObject(
                APIURL_V1.STOREFRONT_WS_URL + "/api/v1/paypal/checkout", String.class)).getAsJsonArray();
        assertEquals("عائشہ خان", received.get(received.size() - 1).getAsJsonObject()
                .getAsJsonObject("payPalChargeRequest").get("name").getAsString());
    }
}
