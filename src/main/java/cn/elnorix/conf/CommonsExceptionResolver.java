/*
 * Turns any exception raised while a request is handled into an HTTP 500 response with a JSON
 * Resource body.
 */
package cn.elnorix.conf;

import cn.elnorix.common.controller.Resource;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

/**
 * 将处理请求时的异常写成JSON错误
 */
public class CommonsExceptionResolver implements HandlerExceptionResolver {

    @Override
    public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        try {
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
            response.setContentType(MediaType.APPLICATION_JSON_UTF8_VALUE);
            // errcode repeats the 500 status, and message is ex.toString(): the exception class
            // name, followed by its message if it has one.
            new ObjectMapper().writeValue(response.getWriter(), new Resource(HttpStatus.INTERNAL_SERVER_ERROR.value(), ex.toString(), null));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returning an empty ModelAndView tells Spring the exception is handled and that no view
        // should be rendered, because the body is already written.
        return new ModelAndView();
    }
}
