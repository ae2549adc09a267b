/*
 * Exercises CommentProcess against a single message. Each test starts with that message and no
 * notices, then posts comments through a helper that resolves the author from USERS. The tests
 * check comment counts, read flags, paging, text search and the notices of addressed comments.
 */
package cn.elnorix.message.comment.service;

import static org.assertj.core.api.Assertions.assertThat;

import cn.elnorix.MessageCenterTest;
import cn.elnorix.common.data.DataPackage;
import cn.elnorix.common.data.ParamsTable;
import cn.elnorix.message.comment.model.Comment;
import cn.elnorix.message.message.service.MessageProcess;
import cn.elnorix.message.notice.model.Notice;

import java.util.Optional;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class CommentProcessTest extends MessageCenterTest {

    @Autowired
    CommentProcess commentProcess;

    @Autowired
    MessageProcess messageProcess;

    String messageId;

    @BeforeEach
    void message() throws Exception {
        messageProcess.doCreateMessage("u2", "Plan", "the plan", "u1");
        // The message created just above is the only row, so findAll().get(0) is its id.
        messageId = messageDAO.findAll().get(0).getId();
        // Drops the notices the new message produced, so each test sees only comment notices.
        notificationDAO.deleteAll();
    }

    private Comment comment(String from, String to, String content) throws Exception {
        Comment vo = new Comment();
        vo.setMessageId(messageId);
        vo.setToUserId(to);
        vo.setContent(content);
        ParamsTable params = new ParamsTable();
        // toContent is supplied through the params table, and the first test checks that it ends
        // up on the comment.
        params.put("toContent", "the plan");
        return commentProcess.doComment(params, vo, user(from));
    }

    private Optional<Notice> notice(Comment comment) {
        // Comment notices store the comment id in messageId, so this finds the notice for one
        // comment, or nothing once that notice has been removed.
        return notificationDAO.findAll().stream().filter(n -> n.getMessageId().equals(comment.getId())).findFirst();
    }

    @Test
    void commentingCountsAndNotifiesTheAddressee() throws Exception {
        Comment comment = comment("u2", "u1", "agreed");
        comment("u3", "u1", "me too");

        assertThat(messageDAO.findById(messageId).get().getCommentCount()).isEqualTo(2);
        // The sender name comes from the author's profile in USERS, here u2's.
        assertThat(comment.getSender()).isEqualTo("Ben");
        assertThat(comment.getToContent()).isEqualTo("the plan");
        Notice notice = notice(comment).get();
        assertThat(notice.getToUserId()).isEqualTo("u1");
        assertThat(notice.isRead()).isFalse();
    }

    @Test
    void deletingACommentCountsTheCommentsAgain() throws Exception {
        Comment first = comment("u2", "u1", "agreed");
        comment("u3", "u1", "me too");

        // Deleting one of the two comments brings the count from 2 down to 1.
        commentProcess.doDeleteCommon(first.getId(), messageId, "dom");

        assertThat(commentDAO.findAll()).extracting(Comment::getContent).containsExactly("me too");
        assertThat(messageDAO.findById(messageId).get().getCommentCount()).isEqualTo(1);
    }

    @Test
    void readingAMessagesCommentsMarksThoseToMeRead() throws Exception {
        comment("u3", null, "to no one");
        Comment toMe = comment("u2", "u1", "agreed");
        comment("u3", "u1", "me too");
        Comment toOther = comment("u1", "u2", "thanks");

        // Four comments in all, including one with no addressee: page 1 of size 2 reports 4 rows
        // but holds only 2.
        DataPackage<Comment> page = commentProcess.queryComments4Message(messageId, 1, 2, user("u1"));
        assertThat(page.getRowCount()).isEqualTo(4);
        assertThat(page.datas).hasSize(2);

        // A page of 10 covers all four comments, so both comments to u1 become read and lose their
        // notices, while the one to u2 keeps its notice.
        commentProcess.queryComments4Message(messageId, 1, 10, user("u1"));
        assertThat(commentDAO.findById(toMe.getId()).get().isRead()).isTrue();
        assertThat(notice(toMe)).isEmpty();
        assertThat(commentDAO.findById(toOther.getId()).get().isRead()).isFalse();
        assertThat(notice(toOther)).isPresent();
    }

    @Test
    void searchesTheCommentsIWrote() throws Exception {
        comment("u2", "u1", "nice work");
        comment("u2", "u1", "see you");
        comment("u1", "u2", "nice");

        // Only u2's comments are searched: "nice" matches "nice work" but not "see you", and u1's
        // "nice" is excluded, leaving one row.
        DataPackage<Comment> found = commentProcess.queryCommentIReply("nice", 1, 10, user("u2"));
        assertThat(found.getRowCount()).isEqualTo(1);
        assertThat(found.datas).extracting(Comment::getContent).containsExactly("nice work");
    }

    @Test
    void searchesTheCommentsToMeAndMarksThemRead() throws Exception {
        Comment match = comment("u2", "u1", "nice work");
        Comment other = comment("u3", "u1", "see you");
        comment("u1", "u2", "nice");

        // Searches the comments addressed to u1: "nice work" matches, "see you" does not and stays
        // unread, and u1's own "nice" went to u2.
        DataPackage<Comment> found = commentProcess.queryCommentIReceive("nice", 1, 10, user("u1"));

        assertThat(found.datas).extracting(Comment::getContent).containsExactly("nice work");
        assertThat(commentDAO.findById(match.getId()).get().isRead()).isTrue();
        assertThat(notice(match)).isEmpty();
        assertThat(commentDAO.findById(other.getId()).get().isRead()).isFalse();
    }
}
