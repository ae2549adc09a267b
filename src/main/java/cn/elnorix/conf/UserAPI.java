/*
 * Declares a Feign client for the obpm-runtime service. Every path is prefixed by the
 * myapps.feign-path property, and FeignConfig decorates each request with its cookie headers. Each
 * method maps to a GET endpoint that returns either a Resource wrapper or a raw Collection of
 * users for a domain or department.
 */
package cn.elnorix.conf;

import cn.elnorix.common.controller.Resource;

import java.util.Collection;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Because required is false on getUserById, a null id is accepted and the request goes out without
 * a value for that parameter.
 */
@FeignClient(value = "obpm-runtime", path = "${myapps.feign-path}", configuration = FeignConfig.class)
@Component
public interface UserAPI {

    /**
     * 获取我的个人资料
     *
     * @return
     * @throws Exception
     */
    @GetMapping(value = "/api/runtime/users/myprofile")
    Resource getLoginUser() throws Exception;

    /**
     * 获取个人资料
     *
     * @param id
     * @return
     * @throws Exception
     */
    @GetMapping(value = "/api/runtime/users/profile")
    Resource getUserById(@RequestParam(required = false) String id) throws Exception;

    /**
     * 获取域下的用户
     *
     * @param domainid
     *            域ID
     * @return
     */
    @GetMapping(value = "/api/runtime/users/domain/{domainid}/users")
    Collection getDomainUsers(@PathVariable String domainid);

    /**
     * 获取部门下用户
     *
     * @param departmentid
     * @return
     */
    @GetMapping(value = "/api/runtime/users/department/{departmentid}/users")
    Collection getDepartmentUsers(@PathVariable String departmentid);

    /**
     * 获取所有部门列表
     *
     * @return
     */
    @GetMapping(value = "/api/runtime/department/list")
    Resource getAllDepartmentUsers();

}
