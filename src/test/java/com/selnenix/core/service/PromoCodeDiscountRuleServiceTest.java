/*
 * Checks both calculatePromoCodeDiscounts overloads against branch 1, fetched from
 * REST_BRANCH_WS_URL. The (branch, order) form returns an object read through
 * getPromoCodeDiscount, and the (order, branch) form returns a double.
 */
package com.selnenix.core.service;

import static org.junit.Assert.assertEquals;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.util.APIURL_V1;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.springframework.web.client.RestTemplate;

@RunWith(RobolectricTestRunner.class)
public class PromoCodeDiscountRuleServiceTest {

    private final RestTemplate restTemplate = new RestTemplate();
    /**
     * JUnit makes a new instance for each test method, so the branch is fetched again for every
     * test.
     */
    private final Branch branch = restTemplate.getForObject(APIURL_V1.REST_BRANCH_WS_URL + "/1", Branch.class);

    private static CustomerOrder order(String promoCode) {
        CustomerOrder order = new CustomerOrder();
        order.setPaymentType("CASH");
        // With an amount of 50, the expected 5.0 discount for the matching code is a tenth of the
        // order.
        order.setAmount(new BigDecimal("50"));
        order.setPromoCode(promoCode);
        return order;
    }

    private PromoCodeDiscountRuleService service() {
        PromoCodeDiscountRuleService service = new PromoCodeDiscountRuleService();
        service.setRestTemplate(restTemplate);
        return service;
    }

    @Test
    public void matchingCodeGetsTheRateRemotelyAndLocally() {
        // The code is padded and in lower case, yet the test expects it to match, so surrounding
        // spaces and case must not matter to the service.
        assertEquals(5.0, service().calculatePromoCodeDiscounts(branch, order(" save 10 ")).getPromoCodeDiscount().doubleValue(), 1e-9);
        assertEquals(5.0, service().calculatePromoCodeDiscounts(order(" save 10 "), branch), 1e-9);
    }

    @Test
    public void codeThatDoesNotMatchGivesNothing() {
        assertEquals(0.0, service().calculatePromoCodeDiscounts(branch, order("SAVE 20")).getPromoCodeDiscount().doubleValue(), 1e-9);
        assertEquals(0.0, service().calculatePromoCodeDiscounts(order("SAVE 20"), branch), 1e-9);
    }
}
