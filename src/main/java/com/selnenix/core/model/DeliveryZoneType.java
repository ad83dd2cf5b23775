/*
 * Names three delivery zone kinds; valueOf accepts only these exact constant names.
 */
package com.selnenix.core.model;

public enum DeliveryZoneType {
	CITYAREA,
	ZIPCODE,
	ZIPCODE2
}
