/*
 * Implements the message service on top of MessageDAO, a native-SQL EntityManager and the remote
 * UserAPI, which is fetched from the Spring context on each use. The two publish methods stamp
 * sender data from the current user and its department, and turn the receiverInfo JSON into
 * comma-space separated receiver and department id strings. They then save the message and hand it
 * to NotificationProcess. The query methods find a user in those receiver strings with LOCATE, so
 * the ", " separator written on save and the SQL patterns must stay in step. doCreateMessage
 * builds the sender itself from a user id before the same save-then-notify sequence.
 */
package cn.elnorix.message.message.service;

import cn.elnorix.base.web.WebUser;
import cn.elnorix.common.auth.IUser;
import cn.elnorix.common.controller.Resource;
import cn.elnorix.common.data.DataPackage;
import cn.elnorix.common.data.ParamsTable;
import cn.elnorix.common.model.AuthtimeValueObject;
import cn.elnorix.common.util.Security;
import cn.elnorix.common.util.SpringApplicationContextUtil;
import cn.elnorix.common.util.StringUtil;
import cn.elnorix.conf.FeignConfig;
import cn.elnorix.conf.UserAPI;
import cn.elnorix.message.message.dao.MessageDAO;
import cn.elnorix.message.message.model.Message;
import cn.elnorix.message.notification.service.NotificationProcess;
import cn.elnorix.message.util.sequence.Sequence;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MessageProcessBean implements MessageProcess {
	/**
	 * Persists and loads Message rows; save, deleteById and findById are the operations used here.
	 */
	@Autowired
	private MessageDAO messageDAO;
	
	/**
	 * Optional bean; every call to it here sits inside its own catch of Exception, so a failure
	 * there still lets the method return or finish its own work.
	 */
	@Autowired(required = false)
	private NotificationProcess notificationProcess;
	
	/**
	 * Used for the paged native queries; each query method clears it first so rows come from the
	 * database rather than from entities already held in the context.
	 */
	@PersistenceContext
	private EntityManager entityManager;
	
	
	
	@Override
	public Message doSaveMessage(ParamsTable params, Message vo, IUser user) throws Exception {
		return null;
		
	}

	/**
	 * Fills sender, department, domain and receiver fields on vo, saves it, then creates
	 * personal-message notifications; a null vo skips all of this and returns null.
	 */
	@Override
	public Message doPublicMessage(ParamsTable params,Message vo, IUser user) throws Exception {
		Message message = vo;
		try {
			params.getParameterAsString("application");
			String domainId = user.getDomainid();
			// The raw receiverInfo JSON is stored on the message as given, in addition to being
			// parsed into id lists below.
			String info = params.getParameterAsString("receiverInfo");
			HashSet<String> receiverId = null;
			HashSet<String> receiverDeptId = null;
			if(vo != null){
				if(StringUtil.isBlank(vo.getId())){
			         vo.setId(Sequence.getSequence());
			    }
				vo.setCreateTime(new Date());//创建留言时间
				vo.setSender(user.getName());//留言发送人
				vo.setSenderId(user.getId());
				String defaultDepartmentId = user.getDefaultDepartment();
				// An unknown or null department id yields an empty JSONObject, so both sender
				// department fields are then set to null.
				JSONObject department = getDepartmentById(defaultDepartmentId);
				vo.setSenderDept((String)department.get("name"));//发送人部门
				vo.setSenderDeptId((String)department.get("id"));//发送人部门ID
				vo.setComment(true);//是否允许评论
				vo.setSticky(false);//是否顶置
				vo.setReceiverInfo(info);
				vo.setDomainid(domainId);//域ID
				// Scope 0 is matched by the queries as domain-wide; scope 2 resolves explicit
				// receivers from receiverInfo; scope 1 takes neither branch, so it is saved with
				// no receiver ids set.
				if(vo.getScope() != 0){
					
					if(vo.getScope() == 2){
						 
						// Expects an object with a "user" array of {userId, deptId} entries and a
						// "dept" array of {deptId} entries.
						JSONObject  receiverInfo = JSONObject.fromObject(info);
						JSONArray users = receiverInfo.getJSONArray("user");
						JSONArray depts = receiverInfo.getJSONArray("dept");
						if(!users.isEmpty()){
							if(receiverId == null ){
								receiverId = new HashSet<>();
								receiverDeptId = new HashSet<>();
							}
							for (int index = 0; index < users.size(); index++) {
								JSONObject  Juser = users.getJSONObject(index);
								String userId = Juser.getString("userId");
								String deptId = Juser.getString("deptId");
								// Blank and repeated user ids are skipped; department ids go into
								// a set, so users A and B both in d1 give receivers "A, B" but
								// departments just "d1", and the two strings are not aligned by
								// position.
								if(!StringUtil.isBlank(userId) && !receiverId.contains(userId)){
									receiverId.add(userId);
									receiverDeptId.add(deptId);
								}
							}
						}
						
						if(!depts.isEmpty()){
							if(receiverId == null ){
								receiverId = new HashSet<>();
								receiverDeptId = new HashSet<>();
							}
							// The root department is the entry with level 0, fetched once before
							// the loop.
							JSONObject departmentById = getRootDepartment();
							for (int index = 0; index < depts.size(); index++) {
								JSONObject  Jdept = depts.getJSONObject(index);
								String deptId = Jdept.getString("deptId");
								String rootid = (String)departmentById.get("id");
								
								// Choosing the root department means everyone in the domain: the
								// collected receivers are dropped, scope becomes 0 (message still
								// references vo here), and the remaining departments are not
								// expanded.
								if(rootid.equals(deptId)){
									receiverId.clear();
									receiverDeptId.clear();
									message.setScope(0);
									break;
								}
								// Expands the department into its member users; each new user id
								// records this department id.
								JSONArray array = getUsersByDepartment(deptId);
								
								if(!array.isEmpty()){
									for (Object obj : array) {
										  JSONObject json = JSONObject.fromObject(obj);   
										  String id = (String)json.get("id");
										  if(!receiverId.contains(id)){
											  receiverId.add(id);
											  receiverDeptId.add(deptId);
										  }
									}
								}
							}
						}
						
						
						String _receiverId = null;
						String _receiverDeptId = null; 
						if(receiverId != null && !receiverId.isEmpty()){
							// HashSet.toString gives "[u1, u2]"; stripping the brackets leaves
							// "u1, u2", the ", " separated form the queries search by wrapping
							// both sides in ", ".
							_receiverId = receiverId.toString().substring(1,receiverId.toString().length()-1);
							_receiverDeptId = receiverDeptId.toString().substring(1,receiverDeptId.toString().length()-1);
						}else{
							// With no receivers, for example after the root department was chosen,
							// empty strings are stored instead of null.
							_receiverId = "";
							_receiverDeptId = "";
						}
						vo.setReceiverId(_receiverId);
						vo.setReceiverDeptId(_receiverDeptId);
					
					}else if(vo.getScope() == 1){
						/*
						 * 未扩展
						 * 
						 */
					}
				}
				// The instance returned by save is what gets notified and returned to the caller.
				message = messageDAO.save(vo);
				createNotification4PersonalMessage(message,domainId,user);
			}
			return message;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Same receiver resolution as doPublicMessage. Here receiverInfo is read only for scope 2, the
	 * comment, sticky and receiverInfo fields are left as the caller set them, and a different
	 * notification call is used.
	 */
	@Override
	public Message doPublicAnnouncement(ParamsTable params , Message vo, IUser user) throws Exception {
		Message message = vo;
		try {
			params.getParameterAsString("application");
			String domainId = user.getDomainid();
			Set<String> receiverId = null;
			Set<String> receiverDeptId = null;
			if(vo != null){
				if(StringUtil.isBlank(vo.getId())){
			         vo.setId(Sequence.getSequence());
			    }
				vo.setCreateTime(new Date());//创建留言时间
				vo.setSender(user.getName());//留言发送人
				vo.setSenderId(user.getId());
				String defaultDepartmentId = user.getDefaultDepartment();
				JSONObject department = getDepartmentById(defaultDepartmentId);
				vo.setSenderDept((String)department.get("name"));//发送人部门
				vo.setSenderDeptId((String)department.get("id"));//发送人部门ID
				vo.setDomainid(domainId);//域ID
				if(vo.getScope() != 0){
					if(vo.getScope() == 2){
						String info = params.getParameterAsString("receiverInfo");
						JSONObject  receiverInfo = JSONObject.fromObject(info);
						JSONArray users = receiverInfo.getJSONArray("user");
						JSONArray depts = receiverInfo.getJSONArray("dept");
						if(!users.isEmpty()){
							if(receiverId == null ){
								receiverId = new HashSet<>();
								receiverDeptId = new HashSet<>();
							}
							for (int index = 0; index < users.size(); index++) {
								JSONObject  Juser = users.getJSONObject(index);
								String userId = Juser.getString("userId");
								String deptId = Juser.getString("deptId");
								if(!StringUtil.isBlank(userId) && !receiverId.contains(userId)){
									receiverId.add(userId);
									receiverDeptId.add(deptId);
								}
							}
						}
						
						if(!depts.isEmpty()){
							if(receiverId == null ){
								receiverId = new HashSet<>();
								receiverDeptId = new HashSet<>();
							}
							JSONObject departmentById = getRootDepartment();
							for (int index = 0; index < depts.size(); index++) {
								JSONObject  Jdept = depts.getJSONObject(index);
								String deptId = Jdept.getString("deptId");
								String rootid = (String)departmentById.get("id");
								
								if(rootid.equals(deptId)){
									receiverId.clear();
									receiverDeptId.clear();
									message.setScope(0);
									break;
								}
								JSONArray array = getUsersByDepartment(deptId);
								
								if(!array.isEmpty()){
									for (Object obj : array) {
										  JSONObject json = JSONObject.fromObject(obj);   
										  String id = (String)json.get("id");
										  if(!receiverId.contains(id)){
											  receiverId.add(id);
											  receiverDeptId.add(deptId);
										  }
									}
								}
							}
						}
						
						
						String _receiverId = null;
						String _receiverDeptId = null; 
						if(receiverId != null && !receiverId.isEmpty()){
							_receiverId = receiverId.toString().substring(1,receiverId.toString().length()-1);
							_receiverDeptId = receiverDeptId.toString().substring(1,receiverDeptId.toString().length()-1);
						}else{
							_receiverId = "";
							_receiverDeptId = "";
						}
						vo.setReceiverId(_receiverId);
						vo.setReceiverDeptId(_receiverDeptId);
					
					}else if(vo.getScope() == 1){
						/*
						 * 未扩展
						 * 
						 */
					}
				}
				message = messageDAO.save(vo);
				try {
					// Any notification failure is discarded without logging; the saved
					// announcement is still returned.
					notificationProcess.doCreateMessagesNotification(message,domainId,user);
				} catch (Exception e) {
				}
			}
			return message;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Returns messages the user sent, lists as a receiver, or that have scope 0 in the user's
	 * domain, newest first. A non-blank content adds a prefix match on content, sender and title.
	 */
	@Override
	public DataPackage<Message> queryMessages(String content , int page, int lines, IUser user) throws Exception{
		entityManager.clear();
		DataPackage<Message> data= new DataPackage<>();
		data.setPageNo(page);
		data.setLinesPerPage(lines);
		String condition = "";
		//条件
		if(!StringUtil.isBlank(content)){
			condition += " AND (me.CONTENT like ? OR me.SENDER like ? OR me.title like ?)";
		}
		//sql
		String sql = "SELECT * FROM MC_MESSAGE me WHERE (me.SENDER_ID=? OR LOCATE(CONCAT(', ',?,', '),CONCAT(', ',me.RECEIVER_ID,', '))>0 OR (me.SCOPE=0 AND me.DOMAIN_ID=?)) "+condition;
		// The count wraps the unordered query so both share the same placeholders and receive
		// identical positional parameters.
		String countSql = "SELECT COUNT(*) FROM ("+sql+") as xt";
		//排序
		sql = "select * from ("+sql+") AS TB ORDER BY CREATE_TIME desc";
		// Keys are positional parameter indexes, so insertion order must follow the placeholders:
		// sender id, receiver id, domain id, then the three search patterns.
		Map<Integer , String> map = new HashMap<>();
		int index = 1;
		//where参数
		map.put(index++ , user.getId());
		map.put(index++ , user.getId());
		map.put(index++ , user.getDomainid());
		if(!StringUtil.isBlank(content)){
			String pattern = content + "%";
			map.put(index++ , pattern);
			map.put(index++ , pattern);
			map.put(index++ , pattern);
		}
		Query query = entityManager.createNativeQuery(sql,Message.class);
		Query countQuery = entityManager.createNativeQuery(countSql);
		for (Integer key : map.keySet()) {
			query.setParameter(key, map.get(key));
			countQuery.setParameter(key, map.get(key));
		}
		
		// One-based paging: page 3 with 10 lines skips 20 rows and returns rows 21 to 30.
		query.setFirstResult((page -1) * lines);
		query.setMaxResults(lines);
		
		// The cast expects the driver to return COUNT(*) as a BigInteger; the total is narrowed to
		// int for DataPackage.
		long total = ((BigInteger)countQuery.getSingleResult()).longValue();
		List<Message> list = query.getResultList();
		data.setRowCount((int)total);
		data.setDatas(list);
		return data;
	}

	@Override
	public DataPackage<Message> queryMessagesISend(String content, int page, int lines, IUser user)
			throws Exception {
		return null;
	}

	/**
	 * Announcement list: the domain must match and the user must be the sender, a listed receiver,
	 * or the message must be scope 0. Only TYPE 1 rows are returned, sticky ones first, then
	 * newest.
	 */
	@Override
	public DataPackage<Message> queryMessage4Announcement(String content, int page, int lines, IUser user)
			throws Exception {
		entityManager.clear();
		DataPackage<Message> data= new DataPackage<>();
		data.setPageNo(page);
		data.setLinesPerPage(lines);
		//sql
		String sql = "SELECT * FROM MC_MESSAGE me WHERE me.DOMAIN_ID=? AND (me.SENDER_ID=? OR LOCATE(CONCAT(', ',?,', '),CONCAT(', ',me.RECEIVER_ID,', '))>0 OR me.SCOPE=0)";
		
		String countSql = "SELECT COUNT(*) FROM  MC_MESSAGE me WHERE me.DOMAIN_ID=? AND (me.SENDER_ID=? OR LOCATE(CONCAT(', ',?,', '),CONCAT(', ',me.RECEIVER_ID,', '))>0 OR me.SCOPE=0)";

		
		// No leading space is needed because the clause follows a closing parenthesis.
		sql += "AND me.TYPE = 1";
		countSql += "AND me.TYPE = 1";
		if(!StringUtil.isBlank(content)){
			sql += " AND (me.CONTENT like ? OR me.SENDER like ? OR me.title like ?)";
			countSql += " AND (me.CONTENT like ? OR me.SENDER like ? OR me.title like ?)";
		}

		sql = "select * from ("+sql+") AS TB ORDER BY IS_STICKY desc,CREATE_TIME desc";
		Map<Integer , String> map = new HashMap<>();
		int index = 1;
		// Placeholder order differs from queryMessages: domain id comes first here, then the
		// sender and receiver ids.
		map.put(index++ , user.getDomainid());
		map.put(index++ , user.getId());
		map.put(index++ , user.getId());
		if(!StringUtil.isBlank(content)){
			// Unlike queryMessages, this is a substring match, so "report" also finds "monthly
			// report".
			String pattern = "%" + content + "%";
			map.put(index++ , pattern);
			map.put(index++ , pattern);
			map.put(index++ , pattern);
		}
		Query query = entityManager.createNativeQuery(sql,Message.class);
		Query countQuery = entityManager.createNativeQuery(countSql);
		for (Integer key : map.keySet()) {
			query.setParameter(key, map.get(key));
			countQuery.setParameter(key, map.get(key));
		}
		
		query.setFirstResult((page -1) * lines);
		query.setMaxResults(lines);
		
		long total = ((BigInteger)countQuery.getSingleResult()).longValue();
		List<Message> list = query.getResultList();
		data.setRowCount((int)total);
		data.setDatas(list);
		return data;
		
	}

	@Override
	public DataPackage<Message> queryMessage4Department(String content, Integer page, Integer lines, IUser user)
			throws Exception {
		return null;
	}

	/**
	 * The message row is deleted first. A failure removing its notifications is only logged, while
	 * a failure deleting the message is logged and rethrown.
	 */
	@Override
	public void doDeleteMessageAndNotification(String messageId,String applicationId)
			throws Exception {
		try {
			messageDAO.deleteById(messageId);
			try {
				notificationProcess.doRemove(messageId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public void doCancelMessageTop(String mid, IUser user) throws Exception {
		
	}

	/**
	 * Loads the sender from userId, fills fixed personal-message fields, stores receiverid as
	 * given, saves, then notifies. To be found by the queries, several receivers must be passed in
	 * the same ", " separated form.
	 */
	@Override
	public void doCreateMessage(String receiverid, String title, String content, String userId) throws Exception {
		Message message = new Message();
		try {
			WebUser user = getUserById(userId);
			setBasicProperties4PersonMessage( message, content, title,user);//设置基本属性
			message.setReceiverId(receiverid);//设置接收人ID
			message = messageDAO.save(message);
			createNotification4PersonalMessage(message,user.getDomainid(),user);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
	}

	@Override
	public void doCreateMessageByDept(String departmentid, String title, String content, String userId)
			throws Exception {
		
	}

	@Override
	public void doCreateMessageByRole(String roleid, String title, String content, String userId) throws Exception {
		
		
	}
	
	
	/*
	 * 未使用公共行为
	 * 
	 */
	@Override
	public AuthtimeValueObject doCreate(AuthtimeValueObject vo) throws Exception {
		return null;
		
		
	}

	@Override
	public AuthtimeValueObject doUpdate(AuthtimeValueObject vo) throws Exception {
		return null;
	}

	@Override
	public Message doView(String id) throws Exception {
		// A missing id makes Optional.get throw NoSuchElementException rather than return null.
		return messageDAO.findById(id).get();
	}

	@Override
	public void doRemove(String id) throws Exception {
		
	}

	@Override
	public void doRemove(String[] id) throws Exception {
		
	}

	@Override
	public DataPackage<Message> doQuery(ParamsTable params, IUser user) throws Exception {
		return null;
	}
	
	
	/**
	 * Fetches every department from UserAPI on each call and scans them linearly. A null id or no
	 * match gives an empty JSONObject, so callers reading "name" or "id" get null.
	 */
	private JSONObject getDepartmentById(String id){
		
		UserAPI departmentAPI = SpringApplicationContextUtil.getBean(UserAPI.class);
		Resource departmentUsers = departmentAPI.getAllDepartmentUsers();
		JSONArray array = JSONArray.fromObject(departmentUsers.getData());
		for (Object obj : array) {
			  JSONObject json = JSONObject.fromObject(obj); 
			  if(id != null && id.equals(json.get("id"))){
				  return json;
			  }
		}
		return new JSONObject();
	}
	
	
	
	/**
	 * Returns the first department whose level is 0, or an empty JSONObject if none is found. Each
	 * entry scanned before the root must carry an integer level for the cast to succeed.
	 */
	private JSONObject getRootDepartment(){
		UserAPI departmentAPI = SpringApplicationContextUtil.getBean(UserAPI.class);
		Resource departmentUsers = departmentAPI.getAllDepartmentUsers();
		JSONArray array = JSONArray.fromObject(departmentUsers.getData());
		for (Object obj : array) {
			JSONObject json = JSONObject.fromObject(obj);
			int level = (int) json.get("level");
			if( 0 == level){
				return json;
			}
		}
		return new JSONObject();
	}
	
	/**
	 * Callers read each element's "id" as a user id.
	 */
	private JSONArray getUsersByDepartment(String deptid){
		UserAPI userAPI = SpringApplicationContextUtil.getBean(UserAPI.class);
		Collection departmentUsers = userAPI.getDepartmentUsers(deptid);
		return JSONArray.fromObject(departmentUsers);
	}
	
	private JSONArray getUsersByDomain(String domainid){
		UserAPI userAPI = SpringApplicationContextUtil.getBean(UserAPI.class);
		Collection domainUsers = userAPI.getDomainUsers(domainid);
		return JSONArray.fromObject(domainUsers);
	}

	/**
	 * Puts the token from Security.getToken for this user into FeignConfig.ACCESS_TOKEN before the
	 * remote call, then copies name, domainId and deptId from the response map into a new WebUser.
	 */
	private WebUser getUserById(String userId) throws Exception {
		WebUser user = new WebUser();
		UserAPI userAPI = SpringApplicationContextUtil.getBean(UserAPI.class);
		FeignConfig.ACCESS_TOKEN.set(Security.getToken(userId));
		Map<String,Object> userMap = (Map<String, Object>)userAPI.getUserById(userId).getData();
		user.setId(userId);
		user.setName((String)userMap.get("name"));
		user.setDomainid((String)userMap.get("domainId"));
		user.setDefaultDepartment((String)userMap.get("deptId"));
		return user;
	}

	
	/**
	 * Failures are printed and swallowed, so the message already saved stays saved and the caller
	 * continues.
	 */
	private void createNotification4PersonalMessage(Message message,String domainId, IUser user) {
		try {
			notificationProcess.doCreateNotification4PersonalMessage(message,domainId,user);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Type 0 keeps these messages out of the announcement query, which filters on TYPE 1. Scope 2
	 * means the receivers come from the receiver id the caller sets afterwards.
	 */
	private void setBasicProperties4PersonMessage(Message msg, String content, String title, IUser user) throws Exception{
		if (StringUtil.isBlank(msg.getId())) {
			msg.setId(Sequence.getSequence());
		}
		String defaultDepartmentId = user.getDefaultDepartment();
		msg.setCreateTime(new Date());//创建留言时间
		msg.setSender(user.getName());//留言发送人
		msg.setSenderId(user.getId());
		JSONObject department = getDepartmentById(defaultDepartmentId);
		msg.setSenderDept((String)department.get("name"));//发送人部门
		msg.setSenderDeptId((String)department.get("id"));//发送人部门ID
		msg.setDomainid( user.getDomainid());//域ID
		msg.setComment(true);//是否允许评论
		msg.setSticky(false);//是否顶置
		msg.setTitle(title);
		msg.setContent(content);
		msg.setType(0);
		msg.setScope(2);
	}

}
