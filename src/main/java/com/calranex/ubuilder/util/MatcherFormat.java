/*
 * Checks a string against an email pattern: local part, @, dot-separated domain labels, and a last
 * label of at least two letters.
 */
package com.calranex.ubuilder.util;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class MatcherFormat {
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * 是否为email地址
	 */
	public static boolean matcherEmail(String email) {
		return EMAIL.matcher(email).matches();
	}
}
