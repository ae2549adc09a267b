/*
 * Drives the /runtime/messages notice endpoints and the upload servlet over HTTP with
 * TestRestTemplate, identifying the caller by an accessToken cookie. Messages are seeded through
 * MessageProcess, then listed, marked read or deleted through REST, and checked with JSON paths
 * against the response and through notificationDAO. It also covers the error answers for an
 * unknown caller and a failing user lookup, and that uploaded files land on disk.
 */
package cn.elnorix.runtime.message.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.doThrow;

import cn.elnorix.MessageCenterTest;
import cn.elnorix.message.message.service.MessageProcess;
import cn.elnorix.message.notice.model.Notice;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

class MessageControllerTest extends MessageCenterTest {

    @Autowired
    TestRestTemplate rest;

    @Autowired
    MessageProcess messageProcess;

    /**
     * Paths are relative to /runtime/messages; a null user sends no cookie, which is how an
     * anonymous request is made.
     */
    private ResponseEntity<String> call(HttpMethod method, String path, String user, String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (user != null) {
            headers.add(HttpHeaders.COOKIE, "accessToken=" + user);
        }
        return rest.exchange("/runtime/messages" + path, method, new HttpEntity<>(body, headers), String.class);
    }

    /**
     * Asserts status 200 before parsing, so a failed listing stops the test here rather than at a
     * confusing JSON path.
     */
    private DocumentContext notices(String user, String query) {
        ResponseEntity<String> response = call(HttpMethod.GET, "/notices" + query, user, null);
        assertThat(response.getStatusCodeValue()).isEqualTo(200);
        return JsonPath.parse(response.getBody());
    }

    /**
     * Every message comes from u1; the 5 ms pause gives each later notice a later time for the
     * newest-first checks.
     */
    private void messagesTo(String receiver, String... titles) throws Exception {
        for (String title : titles) {
            messageProcess.doCreateMessage(receiver, title, "text", "u1");
            Thread.sleep(5);
        }
    }

    @Test
    void listsMyNoticesNewestFirstAndPaged() throws Exception {
        messagesTo("u2", "first", "second", "third");
        messagesTo("u3", "other");

        // u2 has 3 notices, so 2 per page gives 2 pages with third and second on page 1; u3's
        // notice is not counted.
        DocumentContext page = notices("u2", "?pageNo=1&linesPerPage=2");
        assertThat(page.read("$.errcode", Integer.class)).isZero();
        assertThat(page.read("$.data.datas[*].summary", List.class)).containsExactly("third", "second");
        assertThat(page.read("$.data.datas[0].toUserId", String.class)).isEqualTo("u2");
        assertThat(page.read("$.data.datas[0].read", Boolean.class)).isFalse();
        assertThat(page.read("$.data.datas[0].linkParams.messageId", String.class)).isNotBlank();
        assertThat(page.read("$.data.rowCount", Integer.class)).isEqualTo(3);
        assertThat(page.read("$.data.pageCount", Integer.class)).isEqualTo(2);

        // Page 0 and a negative page size fall back to page 1 and 30 lines, so all 3 notices fit
        // on one page.
        DocumentContext fallback = notices("u2", "?pageNo=0&linesPerPage=-1");
        assertThat(fallback.read("$.data.pageNo", Integer.class)).isEqualTo(1);
        assertThat(fallback.read("$.data.linesPerPage", Integer.class)).isEqualTo(30);
        assertThat(fallback.read("$.data.datas.length()", Integer.class)).isEqualTo(3);
    }

    @Test
    void marksOneNoticeRead() throws Exception {
        messagesTo("u2", "a", "b");
        // With no query the first entry is the newest notice.
        String id = notices("u2", "").read("$.data.datas[0].id");

        assertThat(call(HttpMethod.PUT, "/notices/" + id + "/read", "u2", null).getBody()).contains("\"ok\"");
        assertThat(notificationDAO.findById(id).get().isRead()).isTrue();
        // Only the addressed notice may change; the other stays unread.
        assertThat(notificationDAO.findAll()).filteredOn(Notice::isRead).hasSize(1);
    }

    @Test
    void marksAllMyNoticesRead() throws Exception {
        messagesTo("u2", "a", "b");
        messagesTo("u3", "c");

        // Marks only the caller's notices: u3's notice must remain unread.
        assertThat(call(HttpMethod.PUT, "/notices/read", "u2", null).getStatusCodeValue()).isEqualTo(200);
        assertThat(notices("u2", "").read("$.data.datas[*].read", List.class)).containsOnly(true);
        assertThat(notices("u3", "").read("$.data.datas[*].read", List.class)).containsOnly(false);
    }

    @Test
    void deletesTheGivenNotices() throws Exception {
        messagesTo("u2", "a", "b", "c");
        List<String> ids = notices("u2", "").read("$.data.datas[*].id");

        // The body is a JSON array of the first and third ids, so only the middle notice may
        // remain.
        String body = "[\"" + ids.get(0) + "\",\"" + ids.get(2) + "\"]";
        assertThat(call(HttpMethod.DELETE, "/notices/delete", "u2", body).getStatusCodeValue()).isEqualTo(200);
        assertThat(notices("u2", "").read("$.data.datas[*].id", List.class)).containsExactly(ids.get(1));
    }

    @Test
    void answersAJsonErrorWhenTheCallerIsUnknown() throws Exception {
        // A successful call as u2 first, so any caller state left from it exists before the
        // token-less request.
        assertThat(call(HttpMethod.GET, "/notices", "u2", null).getStatusCodeValue()).isEqualTo(200);

        // a request without a token must not run as the previous caller
        ResponseEntity<String> noToken = call(HttpMethod.GET, "/notices", null, null);
        // The error must come back as JSON with a non-zero errcode, not as an HTML error page.
        assertThat(noToken.getHeaders().getContentType().isCompatibleWith(MediaType.APPLICATION_JSON)).isTrue();
        assertThat(JsonPath.parse(noToken.getBody()).read("$.errcode", Integer.class)).isNotZero();

        // When the login-user lookup throws, the endpoint answers 500 and puts the exception
        // message in the body's message field.
        doThrow(new IllegalStateException("runtime is down")).when(userAPI).getLoginUser();
        ResponseEntity<String> down = call(HttpMethod.PUT, "/notices/read", "u2", null);
        assertThat(down.getStatusCodeValue()).isEqualTo(500);
        assertThat(JsonPath.parse(down.getBody()).read("$.message", String.class)).contains("runtime is down");
    }

    @Test
    void storesUploadedFiles(@TempDir Path dir) throws Exception {
        // Both parts use the field name file; the response lists them in sending order with
        // original name and a stored path under uploads/ keeping the extension.
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("file", new FileSystemResource(Files.writeString(dir.resolve("notes.txt"), "hello")));
        form.add("file", new FileSystemResource(Files.writeString(dir.resolve("plan.md"), "# plan")));

        ResponseEntity<String> response = rest.postForEntity("/api/message/servlet/upload", form, String.class);

        DocumentContext json = JsonPath.parse(response.getBody());
        assertThat(json.read("$.data[*].name", List.class)).containsExactly("notes.txt", "plan.md");
        List<String> paths = json.read("$.data[*].path");
        assertThat(paths.get(1)).startsWith("uploads/").endsWith(".md");
        assertThat(Files.readString(Path.of(paths.get(0)))).isEqualTo("hello");
        assertThat(Files.readString(Path.of(paths.get(1)))).isEqualTo("# plan");
        // The stored files are relative to the working directory and are deleted so they do not
        // survive the test.
        for (String path : paths) {
            Files.delete(Path.of(path));
        }
    }
}
