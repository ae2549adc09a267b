/*
 * Issues a JWT whose subject is the given value, signed with HMAC-SHA256 and keyed by the
 * myapps.token-secret property.
 */
package cn.elnorix.common.util;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;

import org.springframework.core.env.Environment;

public class Security {

	/**
	 * 生成以subject为主题、用myapps.token-secret签名的JWT
	 */
	public static String getToken(String subject) {
		// getRequiredProperty throws IllegalStateException when the property is missing, and this
		// call needs the Spring context to be set.
		String secret = SpringApplicationContextUtil.getBean(Environment.class).getRequiredProperty("myapps.token-secret");
		return JWT.create().withSubject(subject).sign(Algorithm.HMAC256(secret));
	}
}
