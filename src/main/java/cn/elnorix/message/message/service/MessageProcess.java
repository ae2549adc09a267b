/*
 * Declares the message service contract: publishing personal messages and announcements, paged
 * lookups of the messages a user may see, deleting a message together with its notifications, and
 * creating messages on behalf of a user known only by id. It extends BaseProcess for Message and
 * narrows its view operation to return a Message.
 */
package cn.elnorix.message.message.service;

import cn.elnorix.common.auth.IUser;
import cn.elnorix.common.data.DataPackage;
import cn.elnorix.common.data.ParamsTable;
import cn.elnorix.message.base.service.BaseProcess;
import cn.elnorix.message.message.model.Message;

import org.springframework.stereotype.Service;

@Service
public interface MessageProcess extends BaseProcess<Message> {

	/**
	 * Narrows the inherited view operation so callers get a Message, looked up by its id, without
	 * a cast.
	 */
	@Override
	Message doView(String msid) throws Exception;

	Message doSaveMessage(ParamsTable params , Message vo, IUser user) throws Exception ;
	
	/*
	 * 发布留言
	 */
	Message doPublicMessage(ParamsTable params ,Message vo, IUser user) throws Exception;
	
	/*
	 * 发布公告
	 */
	Message doPublicAnnouncement(ParamsTable params , Message vo, IUser user) throws Exception ;
	
	/**
	 * In the implementation, page is one-based and lines is the page size, so page 2 with 10 lines
	 * returns rows 11 to 20.
	 */
	DataPackage<Message> queryMessages(String content , int page , int lines , IUser user)  throws Exception;

	DataPackage<Message> queryMessagesISend(String content , int page , int lines , IUser user)  throws Exception;

	DataPackage<Message> queryMessage4Announcement(String content , int page , int lines , IUser user)  throws Exception;
	
	DataPackage<Message> queryMessage4Department(String content , Integer page , Integer lines , IUser user)  throws Exception;
	
	/*
	 * 删除消息同时删除消息对应的消息通知
	 */
	void doDeleteMessageAndNotification(String messageId, String applicationId) throws Exception;

	
	void doCancelMessageTop(String messageId, IUser user) throws Exception;
	/*
	 * 创建person by userId
	 */
	void doCreateMessage(String receiverid,String title, String content, String userId) throws Exception;
	
	/*
	 * 创建dept by userId
	 */
	void doCreateMessageByDept(String deptid, String title, String content, String userId) throws Exception;
	
	/*
	 * 创建role by userId
	 */
	void doCreateMessageByRole(String roleid, String title, String content, String userId) throws Exception;
	
}
