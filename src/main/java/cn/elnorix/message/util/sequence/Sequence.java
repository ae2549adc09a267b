/*
 * Makes ids from random UUIDs with the hyphens removed, leaving 32 hex digits.
 */
package cn.elnorix.message.util.sequence;

import java.util.UUID;

public class Sequence {

	/**
	 * 生成唯一的编号
	 */
	public static String getSequence() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
