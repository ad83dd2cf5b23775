/*
 * Forwards each email event of the shop, from passwords and reset links to order status changes
 * and driver or store sign-ups, to the storefront server as a typed request body built from the
 * caller's own model objects. No mail text, address or template is chosen here: every method
 * copies its arguments into a new DTO without reading, checking or changing them, then sends one
 * PUT. The only state is the RestTemplate shared by all methods. Once it is set, the methods are
 * independent and may be called in any order.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.SendBecomeADriverSignUpDetailsToClientDTO;
import com.selnenix.core.dto.SendCustomerResetPasswordDTO;
import com.selnenix.core.dto.SendOrderToBluePlusDTO;
import com.selnenix.core.dto.SendOrderToClientDTO;
import com.selnenix.core.dto.SendOrderToCustomerDTO;
import com.selnenix.core.dto.SendPasswordDTO;
import com.selnenix.core.dto.SendRegisterDetailsToCustomerDTO;
import com.selnenix.core.dto.SendStoreSignUpDetailsToClientDTO;
import com.selnenix.core.dto.SendUserResetPasswordDTO;
import com.selnenix.core.model.BecomeADriverSignUpDetails;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.model.StoreSignUpDetails;
import com.selnenix.core.model.User;
import com.selnenix.core.util.APIURL_V1;

import java.util.Locale;

import org.springframework.web.client.RestTemplate;

/**
 * Each method packs its arguments into a DTO and sends it with an HTTP PUT to an email-sender
 * URL of the storefront server (APIURL_V1.STOREFRONT_WS_URL). The setter must be called first,
 * otherwise every method throws a NullPointerException.
 * RestTemplate.put returns nothing, so callers learn of a failure only through the
 * RestClientException it throws.
 */
public class EmailSenderService {

	/**
	 * Shared by every send method and null until setRestTemplate runs; each call builds a fresh
	 * DTO, so nothing else carries over between calls.
	 */
	private RestTemplate restTemplate;

	/**
	 * Has no null check, so passing null puts the service back into the state where every send
	 * fails; a later call replaces the template for all following sends.
	 */
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * Builds the same four-field body (company, branch, customer, locale) as
	 * sendRegisterDetailsToCustomer; only the DTO type and the endpoint tell the server which mail
	 * to send.
	 */
	public void sendPassword(Customer customer, Company company, Branch branch, Locale locale) {
		SendPasswordDTO sendPasswordDTO = new SendPasswordDTO();
		sendPasswordDTO.setCompany(company);
		sendPasswordDTO.setBranch(branch);
		sendPasswordDTO.setCustomer(customer);
		sendPasswordDTO.setLocale(locale);

		// The URL is plain string concatenation, so STOREFRONT_WS_URL must not end with a slash or
		// the path gets a doubled one; the same holds for every endpoint in this class.
		restTemplate.put(APIURL_V1.STOREFRONT_WS_URL + "/rest/email-sender/send-password", sendPasswordDTO);
	}

	/**
	 * Declares throws Exception although its body raises no checked exception, so callers must
	 * still catch or declare Exception; failures surface the same way as in the other methods.
	 */
	public void sendCustomerResetPassword(final Customer customer, final Company company, final Branch branch,
			String resetPasswordUrl, Locale locale) throws Exception {
		SendCustomerResetPasswordDTO sendCustomerResetPasswordDTO = new SendCustomerResetPasswordDTO();
		sendCustomerResetPasswordDTO.setCompany(company);
		sendCustomerResetPasswordDTO.setBranch(branch);
		sendCustomerResetPasswordDTO.setCustomer(customer);
		// The reset link is sent exactly as passed; building and encoding it are left to the
		// caller.
		sendCustomerResetPasswordDTO.setResetPasswordUrl(resetPasswordUrl);
		sendCustomerResetPasswordDTO.setLocale(locale);

		restTemplate.put(APIURL_V1.STOREFRONT_WS_URL + "/rest/email-sender/send-customer-reset-password",
				sendCustomerResetPasswordDTO);
	}

	/**
	 * Unlike the customer variant, the body has no company or branch, only the user, the link and
	 * the locale.
	 */
	public void sendUserResetPassword(final User user, String resetPasswordUrl, Locale locale) {
		SendUserResetPasswordDTO sendUserResetPasswordDTO = new SendUserResetPasswordDTO();
		sendUserResetPasswordDTO.setUser(user);
		sendUserResetPasswordDTO.setResetPasswordUrl(resetPasswordUrl);
		sendUserResetPasswordDTO.setLocale(locale);

		restTemplate.put(APIURL_V1.STOREFRONT_WS_URL + "/rest/email-sender/send-user-reset-password",
				sendUserResetPasswordDTO);
	}

	public void sendRegisterDetailsToCustomer(Customer customer, Company company, Branch branch, Locale locale) {
		SendRegisterDetailsToCustomerDTO sendRegisterDetailsToCustomerDTO = new SendRegisterDetailsToCustomerDTO();
		sendRegisterDetailsToCustomerDTO.setCompany(company);
		sendRegisterDetailsToCustomerDTO.setBranch(branch);
		sendRegisterDetailsToCustomerDTO.setCustomer(customer);
		sendRegisterDetailsToCustomerDTO.setLocale(locale);

		// This path is spelled registrationdetails with no hyphen, unlike the other endpoints, and
		// must match the server's mapping exactly.
		restTemplate.put(APIURL_V1.STOREFRONT_WS_URL + "/rest/email-sender/send-registrationdetails",
				sendRegisterDetailsToCustomerDTO);
	}

	/**
	 * Carries both the customer's and the company's locale next to the cart and the order; which
	 * locale is used for what is not decided here.
	 */
	public void sendOrderToCustomer(ShoppingCart shoppingCart, Company company, Branch branch, Customer customer,
			CustomerOrder customerOrder, Locale customerLocale, Locale companyLocale) {
		SendOrderToCustomerDTO sendOrderToCustomerDTO = new SendOrderToCustomerDTO();
		sendOrderToCustomerDTO.setShoppingCart(shoppingCart);
		sendOrderToCustomerDTO.setCompany(company);
		sendOrderToCustomerDTO.setBranch(branch);
		sendOrderToCustomerDTO.setCustomer(customer);
		sendOrderToCustomerDTO.setCustomerOrder(customerOrder);
		sendOrderToCustomerDTO.setCustomerLocale(customerLocale);
		sendOrderToCustomerDTO.setCompanyLocale(companyLocale);

		restTemplate.put(APIURL_V1.STOREFRONT_WS_URL + "/rest/email-sender/send-order-to-customer",
				sendOrderToCustomerDTO);
	}

	/**
	 * Fills exactly the same SendOrderToCustomerDTO fields as sendOrderToCustomer; the order state
	 * reaches the server only through the endpoint path, so a wrong path sends the wrong kind of
	 * mail with no error here.
	 */
	public void sendPendingOrderToCustomer(final ShoppingCart shoppingCart, final Company company, Branch branch,
			Customer customer, CustomerOrder customerOrder, Locale customerLocale, Locale companyLocale) {
		SendOrderToCustomerDTO sendOrderToCustomerDTO = new SendOrderToCustomerDTO();
		sendOrderToCustomerDTO.setShoppingCart(shoppingCart);
		sendOrderToCustomerDTO.setCompany(company);
		sendOrderToCustomerDTO.setBranch(branch);
		sendOrderToCustomerDTO.setCustomer(customer);
		sendOrderToCustomerDTO.setCustomerOrder(customerOrder);
		sendOrderToCustomerDTO.setCustomerLocale(customerLocale);
		sendOrderToCustomerDTO.setCompanyLocale(companyLocale);

		restTemplate.put(APIURL_V1.STOREFRONT_WS_URL + "/rest/email-sender/send-pending-order-to-customer",
				sendOrderToCustomerDTO);
	}
	
	/**
	 * Same body as sendPendingOrderToCustomer; only the path marks the order as accepted.
	 */
	public void sendAcceptedOrderToCustomer(final ShoppingCart shoppingCart, final Company company, Branch branch,
			Customer customer, CustomerOrder customerOrder, Locale customerLocale, Locale companyLocale) {
		SendOrderToCustomerDTO sendOrderToCustomerDTO = new SendOrderToCustomerDTO();
		sendOrderToCustomerDTO.setShoppingCart(shoppingCart);
		sendOrderToCustomerDTO.setCompany(company);
		sendOrderToCustomerDTO.setBranch(branch);
		sendOrderToCustomerDTO.setCustomer(customer);
		sendOrderToCustomerDTO.setCustomerOrder(customerOrder);
		sendOrderToCustomerDTO.setCustomerLocale(customerLocale);
		sendOrderToCustomerDTO.setCompanyLocale(companyLocale);

		restTemplate.put(APIURL_V1.STOREFRONT_WS_URL + "/rest/email-sender/send-accepted-order-to-customer",
				sendOrderToCustomerDTO);
	}
	
	/**
	 * Same body again; the DTO gets no extra field, so any adjusted time can only travel inside
	 * the passed objects.
	 */
	public void sendAcceptedOrderTimeAdjustedToCustomer(final ShoppingCart shoppingCart, final Company company, Branch branch,
			Customer customer, CustomerOrder customerOrder, Locale customerLocale, Locale companyLocale) {
		SendOrderToCustomerDTO sendOrderToCustomerDTO = new SendOrderToCustomerDTO();
		sendOrderToCustomerDTO.setShoppingCart(shoppingCart);
		sendOrderToCustomerDTO.setCompany(company);
		sendOrderToCustomerDTO.setBranch(branch);
		sendOrderToCustomerDTO.setCustomer(customer);
		sendOrderToCustomerDTO.setCustomerOrder(customerOrder);
		sendOrderToCustomerDTO.setCustomerLocale(customerLocale);
		sendOrderToCustomerDTO.setCompanyLocale(companyLocale);

		restTemplate.put(APIURL_V1.STOREFRONT_WS_URL + "/rest/email-sender/send-accepted-order-time-adjusted-to-customer",
				sendOrderToCustomerDTO);
	}
	
	/**
	 * Same body; the path alone marks the order as rejected, and no reason field is sent.
	 */
	public void sendRejectedOrderToCustomer(final ShoppingCart shoppingCart, final Company company, Branch branch,
			Customer customer, CustomerOrder customerOrder, Locale customerLocale, Locale companyLocale) {
		SendOrderToCustomerDTO sendOrderToCustomerDTO = new SendOrderToCustomerDTO();
		sendOrderToCustomerDTO.setShoppingCart(shoppingCart);
		sendOrderToCustomerDTO.setCompany(company);
		sendOrderToCustomerDTO.setBranch(branch);
		sendOrderToCustomerDTO.setCustomer(customer);
		sendOrderToCustomerDTO.setCustomerOrder(customerOrder);
		sendOrderToCustomerDTO.setCustomerLocale(customerLocale);
		sendOrderToCustomerDTO.setCompanyLocale(companyLocale);

		restTemplate.put(APIURL_V1.STOREFRONT_WS_URL + "/rest/email-sender/send-rejected-order-to-customer",
				sendOrderToCustomerDTO);
	}

	/**
	 * Adds the payment method and a last-order date to the order fields, with a single locale
	 * instead of the customer and company pair used by the customer mails.
	 */
	public void sendOrderToBluePlus(ShoppingCart shoppingCart, Company company, Branch branch, Customer customer,
			CustomerOrder customerOrder, PaymentMethod paymentMethod, String lastOrderDate, Locale locale) {
		SendOrderToBluePlusDTO sendOrderToBluePlusDTO = new SendOrderToBluePlusDTO();
		sendOrderToBluePlusDTO.setShoppingCart(shoppingCart);
		sendOrderToBluePlusDTO.setCompany(company);
		sendOrderToBluePlusDTO.setBranch(branch);
		sendOrderToBluePlusDTO.setCustomer(customer);
		sendOrderToBluePlusDTO.setCustomerOrder(customerOrder);
		sendOrderToBluePlusDTO.setPaymentMethod(paymentMethod);
		// The date is a String forwarded unparsed, so its format is whatever the caller produced.
		sendOrderToBluePlusDTO.setLastOrderDate(lastOrderDate);
		sendOrderToBluePlusDTO.setLocale(locale);

		restTemplate.put(APIURL_V1.STOREFRONT_WS_URL + "/rest/email-sender/send-order-to-blueplus",
				sendOrderToBluePlusDTO);
	}

	/**
	 * Sets the same eight fields as sendOrderToBluePlus, but into SendOrderToClientDTO and to a
	 * different path, so changing one leaves the other untouched.
	 */
	public void sendOrderToClient(ShoppingCart shoppingCart, Company company, Branch branch, Customer customer,
			CustomerOrder customerOrder, PaymentMethod paymentMethod, String lastOrderDate, Locale locale) {
		SendOrderToClientDTO sendOrderToClientDTO = new SendOrderToClientDTO();
		sendOrderToClientDTO.setShoppingCart(shoppingCart);
		sendOrderToClientDTO.setCompany(company);
		sendOrderToClientDTO.setBranch(branch);
		sendOrderToClientDTO.setCustomer(customer);
		sendOrderToClientDTO.setCustomerOrder(customerOrder);
		sendOrderToClientDTO.setPaymentMethod(paymentMethod);
		sendOrderToClientDTO.setLastOrderDate(lastOrderDate);
		sendOrderToClientDTO.setLocale(locale);

		restTemplate.put(APIURL_V1.STOREFRONT_WS_URL + "/rest/email-sender/send-order-to-client", sendOrderToClientDTO);
	}

	/**
	 * Sends the driver sign-up form with only the company and a locale; there is no branch or
	 * customer in this body.
	 */
	public void sendBecomeADriverSignUpDetailsToClient(BecomeADriverSignUpDetails becomeADriverSignUpDetails,
			Company company, Locale locale) {
		SendBecomeADriverSignUpDetailsToClientDTO sendBecomeADriverSignUpDetailsToClientDTO = new SendBecomeADriverSignUpDetailsToClientDTO();
		sendBecomeADriverSignUpDetailsToClientDTO.setBecomeADriverSignUpDetails(becomeADriverSignUpDetails);
		sendBecomeADriverSignUpDetailsToClientDTO.setCompany(company);
		sendBecomeADriverSignUpDetailsToClientDTO.setLocale(locale);

		restTemplate.put(APIURL_V1.STOREFRONT_WS_URL + "/rest/email-sender/send-become-a-driver-details-to-client",
				sendBecomeADriverSignUpDetailsToClientDTO);
	}

	/**
	 * Mirrors the driver sign-up method for store sign-ups: the details object, the company and a
	 * locale.
	 */
	public void sendStoreSignUpDetailsToClient(StoreSignUpDetails storeSignUpDetails, Company company, Locale locale) {
		SendStoreSignUpDetailsToClientDTO sendStoreSignUpDetailsToClientDTO = new SendStoreSignUpDetailsToClientDTO();
		sendStoreSignUpDetailsToClientDTO.setStoreSignUpDetails(storeSignUpDetails);
		sendStoreSignUpDetailsToClientDTO.setCompany(company);
		sendStoreSignUpDetailsToClientDTO.setLocale(locale);

		restTemplate.put(APIURL_V1.STOREFRONT_WS_URL + "/rest/email-sender/send-store-signup-details-to-client",
				sendStoreSignUpDetailsToClientDTO);
	}

}
