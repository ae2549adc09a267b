/*
 * Spring Data JPA repository for Comment entities with string ids, supporting CRUD, paging, and
 * Specification-based queries and counts.
 */
package cn.elnorix.message.comment.dao;

import cn.elnorix.message.comment.model.Comment;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository
public interface CommentDAO extends JpaRepository<Comment,String>, JpaSpecificationExecutor<Comment> {
}
