/*
 * Holds fixed settings for one restaurant app as public static finals, with no logic: company and
 * country ids, support contacts, locale, menu flags and policy links.
 */
package com.selnenix.evnelia.util;

import java.util.Locale;

public class Constants {
	
	/* Application Constants */
	
	public static final boolean NO_BANNER_BOTTOM = false;
	
	public static final int COMPANY_ID = 100;
	public static final String COMPANY_TYPE = "RESTAURANT";

	public static final String APP_NAME = "SAMPLE EATERY";
	public static final String CALL_SUPPORT = "000-0000000";
	public static final String EMAIL_SUPPORT = "customercare@menuhub.example"; 
	
	public static final int COUNTRY_ID = 7;
	public static final String COUNTRY_CODE = "gb";
	public static final boolean IS_HIDE_POSTCODE = false;
	public static final String DELIVERY_ZONE_TYPE = "CITYAREA";
	
	/**
	 * Pairs the English language with Great Britain, matching COUNTRY_CODE above.
	 */
	public static final Locale LOCALE = new Locale("en","GB");
	
	/**
	 * Boxed Boolean rather than boolean, unlike NO_BANNER_BOTTOM above.
	 */
	public static final Boolean MENU_ACTIVE  = true;
	public static final Boolean MENU_ARCHIVE = false;
	 
	public static final String PRIVACY_POLICY    =   "http://www.menuhub.example/privacypolicy";
	public static final String TERMS_AND_CONDITIONS    =   "http://www.menuhub.example/termsandconditions";
 
	/* Application Constants End*/

}
