/*
 * Defines a single order type constant, ALL, and nothing more.
 */
package com.selnenix.core.model;

public enum OrderType {
	ALL
}
