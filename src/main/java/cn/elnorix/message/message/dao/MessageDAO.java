/*
 * Spring Data repository for messages that adds an in-database increment of a message's comment
 * count.
 */
package cn.elnorix.message.message.dao;

import cn.elnorix.message.message.model.Message;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface MessageDAO extends JpaRepository<Message,String> {

    /**
     * 留言的评论数加一
     */
    @Transactional
    @Modifying
    @Query("UPDATE Message m SET m.commentCount = m.commentCount + 1 WHERE m.id = ?1")
    void updateCommentCount(String messageId);
}
