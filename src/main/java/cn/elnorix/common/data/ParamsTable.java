/*
 * Request parameter map whose string getter returns null for an absent or null value and
 * toString() of anything else, e.g. 3 becomes "3".
 */
package cn.elnorix.common.data;

import java.util.HashMap;

/**
 * 请求参数表
 */
public class ParamsTable extends HashMap<String, Object> {

	public String getParameterAsString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}
}
