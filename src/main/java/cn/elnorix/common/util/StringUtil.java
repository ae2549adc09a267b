/*
 * Treats null, empty and whitespace-only strings as blank.
 */
package cn.elnorix.common.util;

public class StringUtil {

	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}
}
