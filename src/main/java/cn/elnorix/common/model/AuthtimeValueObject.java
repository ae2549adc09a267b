/*
 * Shared JPA mapping of id, domain, creation time, sender and content, which each subclass's own
 * table gets as columns.
 */
package cn.elnorix.common.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * 留言与评论的公共属性
 */
@MappedSuperclass
public abstract class AuthtimeValueObject {

	/**
	 * No generator is declared, so the id must be set before the entity is saved.
	 */
	@Id
	private String id;

	@Column(name = "DOMAIN_ID")
	private String domainid;

	private Date createTime;

	/**
	 * sender holds the display name, which the comment tests expect to match the author's name in
	 * USERS, and senderId holds the user id.
	 */
	private String sender;

	private String senderId;

	@Column(length = 4000)
	private String content;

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

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
