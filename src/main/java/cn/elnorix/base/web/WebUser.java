/*
 * Holds a web-layer user identity that satisfies IUser while keeping only four values: id, domain
 * id, name and default department, each set through its setter. Every other accessor returns a
 * fixed null, false or 0. Role checks such as isDeveloper, isDomainAdmin and isSuperAdmin report
 * false, and lookups such as getDeptlist and getRolelist return null. The setters for login
 * password, email, signs, telephone and the record-log flag discard their argument.
 */
package cn.elnorix.base.web;

import cn.elnorix.common.auth.IUser;

public class WebUser implements IUser{

	/**
	 * These four fields are the only state; each stays null until its setter is called.
	 */
	private String id;
	private String domainid;
	private String name;
	private String defaultDepartment;


	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getDomainid() {
		return this.domainid;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getDefaultDepartment() {
		return this.defaultDepartment;
	}

	@Override
	public boolean isDeveloper() {
		return false;
	}

	@Override
	public String getDefaultApplication() {
		return null;
	}

	/**
	 * 判断用户是否为所在域的管理员
	 *
	 * @return true 是 false 否
	 */
	@Override
	public boolean isDomainAdmin() {
		return false;
	}

	/**
	 * 判断用户是否为超级管理员
	 *
	 * @return true 是 false 否
	 */
	public boolean isSuperAdmin() {
		return false;
	}

	public String getAvatarUri() {
		return null;
	}

	public String getTelephone() {
		return null;
	}

	public String getLoginno() {
		return null;
	}

	public IUser getSuperior() {
		return null;
	}

	public int getStatus() {
		return 0;
	}

	@Override
	public String getProxyUserId() {
		return null;
	}

	public String getSessionid() {
		return null;
	};

	/**
	 * 判断用户在指定的环节上是否为代理人
	 *
	 * @param actorid
	 * @param flowid
	 *
	 * @return true 代理 false 非代理
	 */
	public boolean isAgent(String actorid, String flowid) throws Exception {
        // Returns false for every actor and flow id and never throws, despite the declared
        // Exception.
        return false;
    }

	public int getEquipment(){
		return 0;
	}

	/**
	 * 获取下级部门列表
	 * @return
	 * @throws Exception
	 */
	@Override
	public String getLowerDepartmentList() throws Exception{
		return null;
	};

	@Override
	public String getCalendarType() {
		return null;
	};

	@Override
	public String getIndexCode() {
		return null;
	}

	public void setDomainid(String domainid) {
		this.domainid = domainid;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** WebUser没有这些逻辑属性 */
	public String getEmail() { return null; }

	public String getType() { return null; }

	/**
	 * 获取部门列表
	 *
	 * @return
	 * @throws Exception
	 */
	@Override
	public String getDeptlist() throws Exception {
		return null;
	}

	@Override
	public String getRolelist() throws Exception {
		return null;
	}

	public String getRolelist(String applicationid) throws Exception {
		return null;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * This setter and the three after it discard their value, so getLoginpwd, getEmail, getSigns
	 * and getTelephone keep returning null afterwards.
	 */
	@Override
	public void setLoginpwd(String loginpwd) {
	}

	@Override
	public void setEmail(String email) {
	}

	@Override
	public void setSigns(String signs) {
	}

	@Override
	public void setTelephone(String telephone) {
	}

	public String getLoginpwd() { return null; }

	public String getSigns() { return null; }

	public String getDdUserId(){
		return null;
	};

	public boolean isRecordLog() {
		return false;
	}

	/**
	 * The flag is dropped, so isRecordLog keeps returning false.
	 */
	public void setRecordLog(boolean recordLog) {

	}

	public void setDefaultDepartment(String defaultDepartment) {
		this.defaultDepartment = defaultDepartment;
	}
}
