/*
 * Before each handled request, copies the value of the accessToken cookie into
 * FeignConfig.ACCESS_TOKEN.
 */
package cn.elnorix.runtime.message.util;

import cn.elnorix.conf.FeignConfig;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.util.WebUtils;

/**
 * 把请求的accessToken交给FeignConfig，调用运行时服务时带上当前用户的令牌
 */
public class PersistenceHandlerInterceptor implements HandlerInterceptor {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        Cookie accessToken = WebUtils.getCookie(request, "accessToken");
        // Set to null when the cookie is absent, so a value from an earlier request is replaced;
        // returning true lets handling continue.
        FeignConfig.ACCESS_TOKEN.set(accessToken == null ? null : accessToken.getValue());
        return true;
    }
}
