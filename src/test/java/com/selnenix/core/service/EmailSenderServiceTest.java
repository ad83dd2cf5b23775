/*
 * Sends an order email through EmailSenderService with a plain RestTemplate. It then reads back
 * what the storefront endpoint recorded and checks that the customer's email, the transaction id,
 * the branch id and the last-order date arrived under the expected JSON keys.
 */
package com.selnenix.core.service;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.util.APIURL_V1;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.springframework.web.client.RestTemplate;

@RunWith(RobolectricTestRunner.class)
public class EmailSenderServiceTest {

    @Test
    public void sentEmailIsReadBackFromTheStorefront() {
        RestTemplate restTemplate = new RestTemplate();
        EmailSenderService service = new EmailSenderService();
        service.setRestTemplate(restTemplate);
        Company company = new Company();
        company.setId(100);
        Branch branch = new Branch();
        branch.setId(1);
        Customer customer = new Customer();
        customer.setEmail("ayesha@example.com");
        CustomerOrder order = new CustomerOrder();
        order.setTransId("T-42");
        PaymentMethod paymentMethod = new PaymentMethod();

        // Only the customer, order, branch and date values are checked, so the cart and payment
        // method can stay empty.
        service.sendOrderToClient(new ShoppingCart(), company, branch, customer, order, paymentMethod, "2026-12-17", Locale.UK);

        JsonArray received = JsonParser.parseString(restTemplate.getForObject(
                APIURL_V1.STOREFRONT_WS_URL + "/rest/email-sender/send-order-to-client", String.class)).getAsJsonArray();
        // The GET returns a JSON array; its last entry is taken as the email this test just sent,
        // so earlier sends in the run do not matter.
        JsonObject email = received.get(received.size() - 1).getAsJsonObject();
        assertEquals("ayesha@example.com", email.getAsJsonObject("customer").get("email").getAsString());
        assertEquals("T-42", email.getAsJsonObject("customerOrder").get("transId").getAsString());
        assertEquals(1, email.getAsJsonObject("branch").get("id").getAsInt());
        assertEquals("2026-12-17", email.get("lastOrderDate").getAsString());
    }
}
