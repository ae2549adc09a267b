/*
 * Tests MessageProcess inside the Spring context: publishing to named users and departments,
 * announcements, paged and keyword queries, personal messages, concurrent creation and deletion.
 * Each test creates messages through MessageProcess, then checks the stored messages and notices
 * through the DAOs, the query methods or, once, the /runtime/messages/notices endpoint. Short
 * sleeps between creations give later messages later creation times, so the newest-first order the
 * assertions expect is unambiguous.
 */
package cn.elnorix.message.message.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.when;

import cn.elnorix.MessageCenterTest;
import cn.elnorix.common.controller.Resource;
import cn.elnorix.common.data.DataPackage;
import cn.elnorix.common.data.ParamsTable;
import cn.elnorix.conf.FeignConfig;
import cn.elnorix.message.message.model.Message;
import cn.elnorix.message.notice.model.Notice;

import com.auth0.jwt.JWT;
import com.jayway.jsonpath.JsonPath;

import feign.RequestTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class MessageProcessTest extends MessageCenterTest {

    @Autowired
    MessageProcess messageProcess;

    @Autowired
    TestRestTemplate rest;

    @Autowired
    FeignConfig feignConfig;

    /**
     * Builds an unsaved Message whose content is the title plus " text"; the tests pass scope 2
     * when receivers are named and 0 for messages to everyone.
     */
    private static Message message(String title, int scope) {
        Message vo = new Message();
        vo.setTitle(title);
        vo.setContent(title + " text");
        vo.setScope(scope);
        return vo;
    }

    /**
     * Wraps already-formatted JSON objects into the receiverInfo parameter, e.g.
     * receivers("{\"deptId\":\"d2\"}", "") puts {"user":[],"dept":[]} with that object in the user
     * array; an empty argument yields an empty array.
     */
    private static ParamsTable receivers(String users, String depts) {
        ParamsTable params = new ParamsTable();
        params.put("receiverInfo", "{\"user\":[" + users + "],\"dept\":[" + depts + "]}");
        return params;
    }

    @Test
    void publishesAMessageToNamedUsersAndDepartmentsOnce() throws Exception {
        // u3 is named both directly and through department d2, and u4 only through d2, so the
        // expected receivers u2, u3, u4 prove that department members are added and that
        // duplicates collapse to one notice.
        ParamsTable params = receivers("{\"userId\":\"u2\",\"deptId\":\"d1\"},{\"userId\":\"u3\",\"deptId\":\"d2\"}", "{\"deptId\":\"d2\"}");

        Message message = messageProcess.doPublicMessage(params, message("Meeting", 2), user("u1"));

        // The sender's department is looked up from u1, not taken from the Message passed in.
        assertThat(message.getSenderDept()).isEqualTo("Head");
        // The receiver list is stored as one string joined by ", ".
        assertThat(message.getReceiverId().split(", ")).containsExactlyInAnyOrder("u2", "u3", "u4");
        List<Notice> notices = notificationDAO.findAll();
        assertThat(notices).extracting(Notice::getToUserId).containsExactlyInAnyOrder("u2", "u3", "u4");
        // Each notice must start unread and point back to the message both in its own field and
        // inside its linkParams JSON.
        for (Notice notice : notices) {
            assertThat(notice.isRead()).isFalse();
            assertThat(notice.getMessageId()).isEqualTo(message.getId());
            assertThat(JSONObject.fromObject(notice.getLinkParams()).getString("messageId")).isEqualTo(message.getId());
        }

        // The accessToken cookie picks the caller, so the endpoint must list u4's notice, whose
        // summary is the message title.
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.COOKIE, "accessToken=u4");
        String listed = rest.exchange("/runtime/messages/notices", HttpMethod.GET, new HttpEntity<>(headers), String.class).getBody();
        assertThat(JsonPath.parse(listed).read("$.data.datas[*].summary", List.class)).containsExactly("Meeting");
        assertThat(messageProcess.queryMessages("", 1, 10, user("u4")).datas).extracting(Message::getTitle).containsExactly("Meeting");
    }

    @Test
    void namingTheRootDepartmentSendsToTheWholeDomain() throws Exception {
        // Naming the root department d0 widens the message to the whole domain: scope drops to 0,
        // the receiver string is cleared and even the sender u1 gets a notice.
        ParamsTable params = receivers("{\"userId\":\"u2\",\"deptId\":\"d1\"}", "{\"deptId\":\"d0\"}");

        Message message = messageProcess.doPublicMessage(params, message("All hands", 2), user("u1"));

        assertThat(message.getScope()).isZero();
        assertThat(message.getReceiverId()).isEmpty();
        assertThat(notificationDAO.findAll()).extracting(Notice::getToUserId).containsExactlyInAnyOrder("u1", "u2", "u3", "u4");
        assertThat(messageProcess.queryMessages("", 1, 10, user("u3")).datas).extracting(Message::getTitle).containsExactly("All hands");
    }

    @Test
    void publishesAnnouncementsAndListsThemStickyFirst() throws Exception {
        // The sticky announcement is published first, so only the sticky flag can put it ahead of
        // the two newer ones.
        Message sticky = message("Holiday", 0);
        sticky.setType(1);
        sticky.setSticky(true);
        messageProcess.doPublicAnnouncement(new ParamsTable(), sticky, user("u1"));
        Thread.sleep(5);
        for (String title : new String[] {"Canteen", "Holiday hours"}) {
            Message announcement = message(title, 0);
            announcement.setType(1);
            messageProcess.doPublicAnnouncement(new ParamsTable(), announcement, user("u1"));
            Thread.sleep(5);
        }
        // A personal message from the same sender must not be counted among announcements, which
        // is why the total below is 3 and not 4.
        messageProcess.doCreateMessage("u2", "Private", "not an announcement", "u1");

        // An announcement with empty parameters notifies every user in USERS.
        assertThat(notificationDAO.findAll()).filteredOn(n -> n.getMessageId().equals(sticky.getId())).hasSize(USERS.size());
        // Page size 2 with 3 rows: the sticky Holiday comes first, then the newest non-sticky,
        // Holiday hours, leaving Canteen for page 2.
        DataPackage<Message> all = messageProcess.queryMessage4Announcement("", 1, 2, user("u1"));
        assertThat(all.getRowCount()).isEqualTo(3);
        assertThat(all.datas).extracting(Message::getTitle).containsExactly("Holiday", "Holiday hours");
        // Only Holiday hours contains "hours" in its title or content, so the search returns one
        // row.
        DataPackage<Message> found = messageProcess.queryMessage4Announcement("hours", 1, 10, user("u1"));
        assertThat(found.datas).extracting(Message::getTitle).containsExactly("Holiday hours");

        Message team = message("Team lunch", 2);
        team.setType(1);
        // A scoped announcement to u2 and u3 adds to their counts only: u3 sees 3 + 1 = 4, u4
        // still sees 3.
        messageProcess.doPublicAnnouncement(receivers("{\"userId\":\"u2\",\"deptId\":\"d1\"},{\"userId\":\"u3\",\"deptId\":\"d2\"}", ""), team, user("u1"));
        assertThat(messageProcess.queryMessage4Announcement("", 1, 10, user("u3")).getRowCount()).isEqualTo(4);
        assertThat(messageProcess.queryMessage4Announcement("", 1, 10, user("u4")).getRowCount()).isEqualTo(3);
    }

    @Test
    void queriesMessagesISentOrReceivedNewestFirst() throws Exception {
        // For u2 the messages are One (received), Two (sent) and Three (received); Four, from u3
        // to u4, is not u2's.
        messageProcess.doCreateMessage("u2", "One", "alpha", "u1");
        Thread.sleep(5);
        messageProcess.doCreateMessage("u3", "Two", "beta", "u2");
        Thread.sleep(5);
        messageProcess.doCreateMessage("u2", "Three", "beta too", "u3");
        messageProcess.doCreateMessage("u4", "Four", "gamma", "u3");

        // 3 rows at 2 per page give 2 pages, with Three then Two as the newest first.
        DataPackage<Message> page = messageProcess.queryMessages("", 1, 2, user("u2"));
        assertThat(page.getRowCount()).isEqualTo(3);
        assertThat(page.getPageCount()).isEqualTo(2);
        assertThat(page.datas).extracting(Message::getTitle).containsExactly("Three", "Two");
        // "beta" matches the content of Two ("beta") and of Three ("beta too").
        assertThat(messageProcess.queryMessages("beta", 1, 10, user("u2")).datas)
                .extracting(Message::getTitle).containsExactlyInAnyOrder("Two", "Three");
    }

    @Test
    void createsAPersonalMessageFromTheRuntimesUser() throws Exception {
        // Only the sender's id is passed; name, domain and department must be filled in from the
        // lookup of u3.
        messageProcess.doCreateMessage("u2", "Hello", "how are you", "u3");

        Message message = messageProcess.doView(messageDAO.findAll().get(0).getId());
        assertThat(message.getSender()).isEqualTo("Cal");
        assertThat(message.getSenderId()).isEqualTo("u3");
        assertThat(message.getDomainid()).isEqualTo("dom");
        assertThat(message.getSenderDept()).isEqualTo("Dev");
        assertThat(message.getContent()).isEqualTo("how are you");
        assertThat(notificationDAO.findAll()).extracting(Notice::getToUserId).containsExactly("u2");
    }

    @Test
    void concurrentPersonalMessagesAskTheRuntimeWithTheirOwnSendersToken() throws Exception {
        // The second argument makes the request attributes inheritable, so the executor thread
        // started later in this test sees the same request.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest()), true);
        // The current departments answer is captured before re-stubbing so the new answer can
        // still return it.
        Resource departments = userAPI.getAllDepartmentUsers();
        List<String> tokenSubjects = new ArrayList<>();
        // Each department lookup records the JWT subject that FeignConfig puts in the Cookie
        // header; the 12 skipped characters are the length of "accessToken=".
        when(userAPI.getAllDepartmentUsers()).thenAnswer(call -> {
            RequestTemplate template = new RequestTemplate();
            feignConfig.apply(template);
            String cookie = template.headers().get("Cookie").iterator().next();
            tokenSubjects.add(JWT.decode(cookie.substring(cookie.indexOf("accessToken=") + 12)).getSubject());
            return departments;
        });
        // while u3's message looks up its sender, u2's message is created on another thread
        when(userAPI.getUserById("u3")).thenAnswer(call -> {
            // Looking up u3 runs u2's whole message creation on another thread and waits for it,
            // so u2's send happens in the middle of u3's.
            ExecutorService other = Executors.newSingleThreadExecutor();
            other.submit(() -> {
                messageProcess.doCreateMessage("u3", "Hi", "from Ben", "u2");
                return null;
            }).get();
            other.shutdown();
            // The third entry of USERS is returned as u3's record.
            return new Resource(0, "ok", USERS.get(2));
        });
        // Expected subjects u2 then u3: the nested send queries first, and each send must carry
        // its own sender's token rather than the other's.
        try {
            messageProcess.doCreateMessage("u2", "Hello", "from Cal", "u3");
        } finally {
            // Reset in finally so the bound request does not leak into later tests even if the
            // send throws.
            RequestContextHolder.resetRequestAttributes();
        }

        assertThat(tokenSubjects).containsExactly("u2", "u3");
    }

    @Test
    void deletesAMessageWithItsNotices() throws Exception {
        messageProcess.doCreateMessage("u2", "Gone", "soon", "u1");
        messageProcess.doCreateMessage("u3", "Kept", "stays", "u1");
        // The keyword "soon" finds only the Gone message among u2's.
        Message gone = messageProcess.queryMessages("soon", 1, 10, user("u2")).datas.iterator().next();

        messageProcess.doDeleteMessageAndNotification(gone.getId(), null);

        // Deleting Gone must remove its notice to u2 as well, leaving Kept and u3's notice
        // untouched.
        assertThat(messageDAO.findAll()).extracting(Message::getTitle).containsExactly("Kept");
        assertThat(notificationDAO.findAll()).extracting(Notice::getToUserId).containsExactly("u3");
    }
}
