/*
 * Base for controllers that rebuild the current user from the runtime service's login answer as a
 * WebUser and wrap results in a Resource with errcode 0.
 */
package cn.elnorix;

import cn.elnorix.base.web.WebUser;
import cn.elnorix.common.controller.Resource;
import cn.elnorix.conf.UserAPI;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 运行时控制器基类：返回值写成JSON
 */
@ResponseBody
public abstract class AbstractRuntimeController {

    @Autowired
    private UserAPI userAPI;

    /**
     * 向运行时服务查询当前请求的用户
     */
    public WebUser getUser() throws Exception {
        // The login answer's data must be a map: its id, name, domainId and deptId keys fill the
        // user, and a missing key leaves that field null.
        Map<String, Object> userMap = (Map<String, Object>) userAPI.getLoginUser().getData();
        WebUser user = new WebUser();
        user.setId((String) userMap.get("id"));
        user.setName((String) userMap.get("name"));
        user.setDomainid((String) userMap.get("domainId"));
        user.setDefaultDepartment((String) userMap.get("deptId"));
        return user;
    }

    public Resource success(String message, Object data) {
        return new Resource(0, message, data);
    }
}
