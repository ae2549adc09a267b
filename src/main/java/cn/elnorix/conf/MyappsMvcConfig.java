/*
 * Configures Spring MVC for the application. It installs a multipart resolver for uploads and a
 * custom exception resolver, adds an interceptor on every non-static path, and maps an upload
 * servlet at its own URL.
 */
package cn.elnorix.conf;

import cn.elnorix.message.base.action.MessageUploadServlet;
import cn.elnorix.runtime.message.util.PersistenceHandlerInterceptor;

import java.util.List;

import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
public class MyappsMvcConfig extends WebMvcConfigurerAdapter {

    @Bean
    public CommonsMultipartResolver multipartResolver() {
        CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver();
        // A maximum of -1 means commons-fileupload applies no size limit to multipart uploads.
        multipartResolver.setMaxUploadSize(-1);
        return multipartResolver;
    }

    @Override
    public void configureHandlerExceptionResolvers(List<HandlerExceptionResolver> resolvers) {
        // Once a resolver is added to this list, Spring no longer installs its default exception
        // resolvers.
        resolvers.add(new CommonsExceptionResolver());
    }

    /**
     * 重写addInterceptor方法，将自定义的拦截器添加进去
     */
    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        super.addInterceptors(registry);
        registry.addInterceptor(new PersistenceHandlerInterceptor()).addPathPatterns("/**").excludePathPatterns("/static/**");
    }

    @Bean
    public ServletRegistrationBean messageUploadServletRegistrationBean(){
        // This servlet is registered beside the DispatcherServlet, so MVC interceptors such as the
        // one above do not run for this URL.
        ServletRegistrationBean bean = new ServletRegistrationBean(new MessageUploadServlet());
        bean.addUrlMappings("/api/message/servlet/upload");
        return bean;
    }
}
