/*
 * Stores the Spring context in a static field when the container creates this component, so
 * objects created with new can fetch beans.
 */
package cn.elnorix.common.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 静态获取Spring容器中的Bean
 */
@Component
public class SpringApplicationContextUtil implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static <T> T getBean(Class<T> type) {
		// Until Spring has called setApplicationContext, context is null and this call throws
		// NullPointerException.
		return context.getBean(type);
	}
}
