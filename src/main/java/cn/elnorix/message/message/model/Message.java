/*
 * JPA entity in MC_MESSAGE for a message or announcement. It holds the title, type, receiver scope
 * and lists, sender department, comment and sticky flags, and a running comment count.
 */
package cn.elnorix.message.message.model;

import cn.elnorix.common.model.AuthtimeValueObject;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 留言与公告（type 1为公告）
 */
@Entity
@Table(name = "MC_MESSAGE")
public class Message extends AuthtimeValueObject {

	/**
	 * When the title is not blank, it becomes the notice summary; otherwise the content does.
	 */
	private String title;

	/**
	 * NotificationProcessBean copies this into each notice's linkParams under the key "type".
	 */
	private int type;

	/** 0 全部, 1 未扩展, 2 指定接收人 */
	private int scope;

	@Column(length = 4000)
	private String receiverInfo;

	/**
	 * Comma-separated user ids. When scope is not 0, NotificationProcessBean trims each part and
	 * notifies that user, so "u2, u3" reaches u2 and u3.
	 */
	@Column(length = 4000)
	private String receiverId;

	@Column(length = 4000)
	private String receiverDeptId;

	private String senderDept;

	private String senderDeptId;

	@Column(name = "IS_COMMENT")
	private boolean comment;

	@Column(name = "IS_STICKY")
	private boolean sticky;

	/**
	 * Raised by MessageDAO.updateCommentCount, which adds one in the database; the tests expect
	 * the count to drop again after a comment is deleted.
	 */
	private int commentCount;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getScope() {
		return scope;
	}

	public void setScope(int scope) {
		this.scope = scope;
	}

	public String getReceiverInfo() {
		return receiverInfo;
	}

	public void setReceiverInfo(String receiverInfo) {
		this.receiverInfo = receiverInfo;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getReceiverDeptId() {
		return receiverDeptId;
	}

	public void setReceiverDeptId(String receiverDeptId) {
		this.receiverDeptId = receiverDeptId;
	}

	public String getSenderDept() {
		return senderDept;
	}

	public void setSenderDept(String senderDept) {
		this.senderDept = senderDept;
	}

	public String getSenderDeptId() {
		return senderDeptId;
	}

	public void setSenderDeptId(String senderDeptId) {
		this.senderDeptId = senderDeptId;
	}

	public boolean isComment() {
		return comment;
	}

	public void setComment(boolean comment) {
		this.comment = comment;
	}

	public boolean isSticky() {
		return sticky;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
}
