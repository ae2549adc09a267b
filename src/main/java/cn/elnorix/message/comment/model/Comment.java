/*
 * JPA entity for a comment or reply on a message, stored in MC_COMMENT alongside the inherited
 * sender, time and content columns.
 */
package cn.elnorix.message.comment.model;

import cn.elnorix.common.model.AuthtimeValueObject;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 留言的评论或回复
 */
@Entity
@Table(name = "MC_COMMENT")
public class Comment extends AuthtimeValueObject {

	/**
	 * Id of the Message being commented on; the tests expect that message's commentCount to follow
	 * the number of its comments.
	 */
	private String messageId;

	/** 被回复人 */
	private String toUserId;

	/** 被回复的内容 */
	@Column(length = 4000)
	private String toContent;

	/**
	 * Starts false; the tests expect it to turn true once the addressee reads the message's
	 * comments or searches the comments addressed to them.
	 */
	@Column(name = "IS_READ")
	private boolean read;

	private String module;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getToContent() {
		return toContent;
	}

	public void setToContent(String toContent) {
		this.toContent = toContent;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}
}
