/*
 * Repository for notices that supports Specification queries, plus bulk removal by message and a
 * bulk mark-as-read.
 */
package cn.elnorix.message.notification.dao;

import cn.elnorix.message.notice.model.Notice;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface NotificationDAO extends JpaRepository<Notice,String>, JpaSpecificationExecutor<Notice> {

    /**
     * 删除留言或评论的全部通知
     */
    @Transactional
    void deleteAllByMessageId(String messageId);

    /**
     * 将用户的全部通知标记为已读
     */
    @Transactional
    @Modifying
    @Query("UPDATE Notice n SET n.read = true WHERE n.toUserId = ?1")
    void markAllAsRead(String userId);
}
