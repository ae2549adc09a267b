package cn.elnorix.message.notification.service;

import cn.elnorix.common.auth.IUser;
import cn.elnorix.message.comment.model.Comment;
import cn.elnorix.message.message.model.Message;

/**
 * 为留言、公告和评论的接收人创建通知
 */
public interface NotificationProcess {

    /**
     * 公告的通知
     */
    void doCreateMessagesNotification(Message message, String domainId, IUser user) throws Exception;

    /**
     * 留言的通知
     */
    void doCreateNotification4PersonalMessage(Message message, String domainId, IUser user) throws Exception;

    /**
     * 评论的通知，发给被回复人
     */
    void doCreateCommentNotification(Comment comment, String domainId, IUser user) throws Exception;

    /**
     * 删除留言的通知
     */
    void doRemove(String messageId) throws Exception;
}
