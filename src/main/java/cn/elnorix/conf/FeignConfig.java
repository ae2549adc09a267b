/*
 * Adds headers to each outgoing Feign request from clients that use this interceptor: a Cookie
 * carrying an admin token and the calling thread's access token, plus a feignApi=true marker.
 */
package cn.elnorix.conf;

import cn.elnorix.common.util.Security;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class FeignConfig implements RequestInterceptor {

    public static String ADMIN_TOKEN;
    public static final ThreadLocal<String> ACCESS_TOKEN = new ThreadLocal<>();
    public static String DESIGNER_TOKEN;

    @Override
    public void apply(RequestTemplate requestTemplate) {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        attributes.getRequest();

        ADMIN_TOKEN = Security.getToken("ADMIN_SECRET_PLACEHOLDER");
        // ADMIN_TOKEN is static and reassigned on every request, while ACCESS_TOKEN is per thread;
        // if the thread never set it, get() returns null and the cookie holds the text null.
        requestTemplate.header("Cookie" , "adminToken=" + ADMIN_TOKEN + "; accessToken=" + ACCESS_TOKEN.get());
		requestTemplate.header("feignApi" , "true");
    }
}
