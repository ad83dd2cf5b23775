package com.selnenix.core.util;

/**
 * This interface use for all REST webservice urls; 
 * When you stats or stops any REST webservce activity ; 
 * you need create new entry or edit old entry in this interface 
 * 
 */

public interface APIURL_V1 {

	/**
	 * Every URL below is built from this base. It is read once, when the interface is first used,
	 * from the system property "api.platform.url", with the platform's address as the default.
	 */
	String REST_WS_URL 			= 		System.getProperty("api.platform.url", "https://api.platform.example/api/v1");
	/**
	 * Base of the storefront server that the core services call, from the system property
	 * "api.storefront.url".
	 */
	String STOREFRONT_WS_URL	=		System.getProperty("api.storefront.url", "https://api.storefront.example");
	/**
	 * Alias of REST_WS_URL, so the _NEW URLs and the REST_ ones share one base.
	 */
	String APIV1_WS_URL_NEW		=		REST_WS_URL;
	
	/**
	 * Paths carry no trailing slash, so anything appended must start with a slash.
	 */
	String APIV1_AREA_WS_URL_NEW 		= 		APIV1_WS_URL_NEW	+	"/areas";
	String APIV1_CITY_WS_URL_NEW		=		APIV1_WS_URL_NEW	+	"/cities";
	/**
	 * Resolves to the same string as REST_BRANCH_WS_URL.
	 */
	String APIV1_BRANCH_WS_URL_NEW		=		APIV1_WS_URL_NEW	+	"/branches";

	String REST_COMPANY_WS_URL = REST_WS_URL	+	"/companies";
	String REST_BRANCH_WS_URL = REST_WS_URL	+	"/branches";
	String REST_ADDRESS_WS_URL = REST_WS_URL	+	"/addresses";
	String REST_OPENINGTIME_WS_URL = REST_WS_URL	+	"/openingtimes";
	String REST_DAYOPENINGTIME_WS_URL = REST_WS_URL	+	"/dayopeningtimes";
	String REST_MENU_WS_URL = REST_WS_URL	+	"/menus";
	String REST_CATAGORY_WS_URL = REST_WS_URL	+	"/categories";
	String REST_PRODUCT_WS_URL = REST_WS_URL	+	"/products";
	String REST_OPTION_WS_URL = REST_WS_URL	+	"/options";
	String REST_REVIEW_WS_URL = REST_WS_URL	+	"/reviews";
	String REST_CUSTOMER_WS_URL = REST_WS_URL	+	"/customers";
	String REST_APP_WS_URL = REST_WS_URL	+	"/apps";
	String REST_CUSTOMERORDER_WS_URL = REST_WS_URL	+	"/customerorders";
	String REST_PAYMENTMETHOD_WS_URL = REST_WS_URL	+	"/paymentmethods";
	String REST_PREORDERING_WS_URL = REST_WS_URL	+	"/preorderings";
	String REST_IDEMPOTENCYKEY_WS_URL = REST_WS_URL	+	"/idempotencykeys";
	String REST_PAYPALPAYMENT_WS_URL = REST_WS_URL	+	"/paypal";
 
	String REST_CUSTOMERPASSWORDRESETTOKEN_WS_URL = REST_WS_URL	+	"/customerpasswordresettokens";
	String REST_ONESIGNALCREDENTIALS_WS_URL = REST_WS_URL + "/onesignalcredentials";
	String REST_SERVICE_WS_URL = REST_WS_URL + "/services";
	String REST_ALLERGY_WS_URL = REST_WS_URL + "/allergies";	
	String REST_STRIPE_WS_URL = REST_WS_URL + "/stripe";
	String REST_STRIPEUSER_WS_URL = REST_WS_URL + "/stripeuser";
	String REST_ORDERRULE_WS_URL = REST_WS_URL + "/orderdiscountrules";
	String REST_ORDERRULETRANSACTION_WS_URL = REST_WS_URL + "/orderdiscountruletransactions";
	String REST_PROMOCODERULETRANSACTION_WS_URL = REST_WS_URL + "/promocodediscountruletransactions";
	String REST_DELIVERYZONE_WS_URL = REST_WS_URL + "/deliveryzones";
}
