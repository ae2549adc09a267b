/*
 * JPA entity in MC_NOTICE for one notice to one user. NotificationProcessBean creates these, and
 * NoticeProcessBean queries them, marks them read and deletes them.
 */
package cn.elnorix.message.notice.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 通知：发给一个用户的留言、公告或评论提醒
 */
@Entity
@Table(name = "MC_NOTICE")
public class Notice {

	@Id
	private String id;

	@Column(name = "DOMAIN_ID")
	private String domainid;

	/**
	 * NoticeProcessBean sorts notices newest first by this time.
	 */
	private Date createTime;

	private boolean lazyLoad;

	/**
	 * JSON text built with net.sf.json: messageId and type for messages, or messageId and
	 * commentId for comments.
	 */
	@Column(length = 4000)
	private String linkParams;

	private String module;

	/**
	 * False when created; it can be set true for one notice at a time or for all of a user's
	 * notices at once.
	 */
	@Column(name = "IS_READ")
	private boolean read;

	/**
	 * One of "announcement", "message" or "comment" when NotificationProcessBean creates the
	 * notice; queries can filter by a list of these values.
	 */
	private String subjectType;

	/**
	 * For messages, the title or, if that is blank, the content; for comments, the sender name
	 * followed by ": " and the content. Searched by substring match.
	 */
	@Column(length = 4000)
	private String summary;

	private String toUserId;

	private int version;

	/** 通知所属的留言或评论 */
	private String messageId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDomainid() {
		return domainid;
	}

	public void setDomainid(String domainid) {
		this.domainid = domainid;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public boolean isLazyLoad() {
		return lazyLoad;
	}

	public String getLinkParams() {
		return linkParams;
	}

	public void setLinkParams(String linkParams) {
		this.linkParams = linkParams;
	}

	public String getModule() {
		return module;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getSubjectType() {
		return subjectType;
	}

	public void setSubjectType(String subjectType) {
		this.subjectType = subjectType;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public int getVersion() {
		return version;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
}
