/*
 * Creates one unread Notice per recipient for messages, announcements and comments, and removes a
 * message's notices. Messages and announcements share createMessageNotices, which takes recipients
 * from the runtime service's domain user list or from the message's receiverId and passes each to
 * createNotice. Comments go straight to createNotice with their addressee.
 */
package cn.elnorix.message.notification.service;

import cn.elnorix.common.auth.IUser;
import cn.elnorix.common.util.StringUtil;
import cn.elnorix.conf.UserAPI;
import cn.elnorix.message.comment.model.Comment;
import cn.elnorix.message.message.model.Message;
import cn.elnorix.message.notice.model.Notice;
import cn.elnorix.message.notification.dao.NotificationDAO;
import cn.elnorix.message.util.sequence.Sequence;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NotificationProcessBean implements NotificationProcess {

    @Autowired
    private NotificationDAO notificationDAO;

    @Autowired
    private UserAPI userAPI;

    @Override
    public void doCreateMessagesNotification(Message message, String domainId, IUser user) throws Exception {
        // The two message entry points differ only in the subjectType stored on the notices.
        createMessageNotices(message, domainId, "announcement");
    }

    @Override
    public void doCreateNotification4PersonalMessage(Message message, String domainId, IUser user) throws Exception {
        createMessageNotices(message, domainId, "message");
    }

    @Override
    public void doCreateCommentNotification(Comment comment, String domainId, IUser user) throws Exception {
        JSONObject linkParams = new JSONObject();
        linkParams.put("messageId", comment.getMessageId());
        linkParams.put("commentId", comment.getId());
        // The notice's messageId holds the comment's id rather than the message's, and the tests
        // look up a comment's notice by that id.
        createNotice(comment.getToUserId(), comment.getId(), domainId, "comment",
                comment.getSender() + ": " + comment.getContent(), linkParams);
    }

    @Override
    public void doRemove(String messageId) throws Exception {
        notificationDAO.deleteAllByMessageId(messageId);
    }

    /**
     * 范围为0时通知域下全部用户，否则通知receiverId中的接收人
     */
    private void createMessageNotices(Message message, String domainId, String subjectType) {
        // A LinkedHashSet drops repeated ids and keeps first-seen order, so receiverId "u2,u3, u2"
        // yields notices for u2 and u3 only.
        Set<String> receivers = new LinkedHashSet<>();
        if (message.getScope() == 0) {
            // Scope 0 takes every user the runtime service lists for the domain, the sender
            // included if listed; each entry must be a map with an "id".
            for (Object user : userAPI.getDomainUsers(domainId)) {
                receivers.add((String) ((Map<?, ?>) user).get("id"));
            }
        } else if (!StringUtil.isBlank(message.getReceiverId())) {
            for (String receiver : message.getReceiverId().split(",")) {
                receivers.add(receiver.trim());
            }
        }
        JSONObject linkParams = new JSONObject();
        linkParams.put("messageId", message.getId());
        linkParams.put("type", message.getType());
        String summary = StringUtil.isBlank(message.getTitle()) ? message.getContent() : message.getTitle();
        for (String receiver : receivers) {
            // The same linkParams object is passed on every pass; createNotice serialises it to
            // text, so every notice stores identical JSON.
            createNotice(receiver, message.getId(), domainId, subjectType, summary, linkParams);
        }
    }

    private void createNotice(String toUserId, String messageId, String domainId, String subjectType, String summary, JSONObject linkParams) {
        Notice notice = new Notice();
        // Ids come from Sequence, not from the database.
        notice.setId(Sequence.getSequence());
        notice.setToUserId(toUserId);
        notice.setMessageId(messageId);
        notice.setDomainid(domainId);
        notice.setSubjectType(subjectType);
        notice.setSummary(summary);
        notice.setLinkParams(linkParams.toString());
        notice.setCreateTime(new Date());
        notificationDAO.save(notice);
    }
}
