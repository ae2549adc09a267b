/*
 * Each test starts from empty message, comment and notice tables, and every UserAPI call the
 * services make is answered from USERS. Subclasses get the repositories, plus user(id) to build a
 * caller without an HTTP request.
 */
package cn.elnorix;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.when;

import cn.elnorix.base.web.WebUser;
import cn.elnorix.common.controller.Resource;
import cn.elnorix.conf.FeignConfig;
import cn.elnorix.conf.UserAPI;
import cn.elnorix.message.comment.dao.CommentDAO;
import cn.elnorix.message.message.dao.MessageDAO;
import cn.elnorix.message.notification.dao.NotificationDAO;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;

/**
 * The whole application on an in-memory H2, with the runtime service answered by a mock:
 * domain "dom" with the root department d0 and d1, d2 under it, and users u1 (d0), u2 (d1), u3 and u4 (d2).
 * The caller of an HTTP request is the user whose id is its accessToken cookie.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "spring.datasource.url=jdbc:h2:mem:message-center;MODE=MySQL;DB_CLOSE_DELAY=-1")
public abstract class MessageCenterTest {

    /**
     * Each map carries the keys that getUser reads from the login answer: id, name, domainId and
     * deptId.
     */
    protected static final List<Map<String, Object>> USERS = List.of(
            Map.of("id", "u1", "name", "Ann", "domainId", "dom", "deptId", "d0"),
            Map.of("id", "u2", "name", "Ben", "domainId", "dom", "deptId", "d1"),
            Map.of("id", "u3", "name", "Cal", "domainId", "dom", "deptId", "d2"),
            Map.of("id", "u4", "name", "Dee", "domainId", "dom", "deptId", "d2"));

    @MockBean
    protected UserAPI userAPI;

    @Autowired
    protected MessageDAO messageDAO;

    @Autowired
    protected CommentDAO commentDAO;

    @Autowired
    protected NotificationDAO notificationDAO;

    @BeforeEach
    void runtime() throws Exception {
        messageDAO.deleteAll();
        commentDAO.deleteAll();
        notificationDAO.deleteAll();
        when(userAPI.getAllDepartmentUsers()).thenReturn(new Resource(0, "ok", List.of(
                Map.of("id", "d0", "name", "Head", "level", 0),
                Map.of("id", "d1", "name", "Sales", "level", 1),
                Map.of("id", "d2", "name", "Dev", "level", 1))));
        when(userAPI.getDomainUsers("dom")).thenReturn(USERS);
        // Filters by department id: "d2" gives u3 and u4, and "d0" gives only u1.
        when(userAPI.getDepartmentUsers(anyString())).thenAnswer(call -> USERS.stream()
                .filter(u -> u.get("deptId").equals(call.getArgument(0))).collect(Collectors.toList()));
        when(userAPI.getUserById(anyString())).thenAnswer(call -> profile(call.getArgument(0)));
        // Resolved at call time from FeignConfig.ACCESS_TOKEN, which the interceptor fills from
        // the accessToken cookie, so the cookie's user id decides the logged-in user.
        when(userAPI.getLoginUser()).thenAnswer(call -> profile(FeignConfig.ACCESS_TOKEN.get()));
    }

    private static Resource profile(String id) {
        // An unknown or null id fails at once; for example, a request without the cookie gets "no
        // such user: null".
        Map<String, Object> user = USERS.stream().filter(u -> u.get("id").equals(id)).findFirst()
                .orElseThrow(() -> new IllegalStateException("no such user: " + id));
        return new Resource(0, "ok", user);
    }

    /**
     * Builds the same WebUser that AbstractRuntimeController.getUser builds, for calling services
     * directly.
     */
    protected static WebUser user(String id) {
        Map<String, Object> fields = (Map<String, Object>) profile(id).getData();
        WebUser user = new WebUser();
        user.setId(id);
        user.setName((String) fields.get("name"));
        user.setDomainid((String) fields.get("domainId"));
        user.setDefaultDepartment((String) fields.get("deptId"));
        return user;
    }
}
