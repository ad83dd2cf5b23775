/*
 * Parses the post code once, in the constructor, into two final parts. When the compact form
 * matches the full pattern, its two groups become the parts. Otherwise the text splits at its
 * first whitespace run, and with no whitespace the whole compact text becomes the outward part and
 * the inward part is empty. Null input leaves both parts null.
 */
package com.selnenix.core.util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Splits a UK post code ("AB1 2CD") into outward "AB1" and inward "2CD", upper case, no spaces.
public class PostCodeSplitterUtil {

	/**
	 * e.g. "sw1a 1aa" compacts to "SW1A1AA", and the groups give SW1A and 1AA.
	 */
	private static final Pattern FULL_POST_CODE = Pattern.compile("^([A-Z0-9]{2,4})([0-9][A-Z]{2})$");

	private final String outCode;
	private final String inCode;

	public PostCodeSplitterUtil(String postCode) {
		if (postCode == null) {
			outCode = null;
			inCode = null;
			return;
		}
		String trimmed = postCode.trim().toUpperCase(Locale.UK);
		String compact = trimmed.replaceAll("\\s+", "");
		Matcher matcher = FULL_POST_CODE.matcher(compact);
		if (matcher.matches()) {
			outCode = matcher.group(1);
			inCode = matcher.group(2);
		} else {
			String[] parts = trimmed.split("\\s+", 2);
			if (parts.length == 2) {
				outCode = parts[0];
				inCode = parts[1].replaceAll("\\s+", "");
			} else {
				// e.g. "SW1A" alone fails the pattern and has no space, so it gives out "SW1A" and
				// in "".
				outCode = compact;
				inCode = "";
			}
		}
	}

	public String getOutCode() {
		return outCode;
	}

	public String getInCode() {
		return inCode;
	}
}
