/*
 * An empty class that declares no fields or methods, so its instances carry only their type.
 */
package com.selnenix.core.model;

public class BecomeADriverSignUpDetails {
}
