/*
 * Contract for a platform user: identity and domain, department and role lookups (some of which
 * may throw), and setters for login password, email, signs and telephone.
 */
package cn.elnorix.common.auth;

/**
 * 平台用户
 */
public interface IUser {

	String getId();

	String getDomainid();

	String getName();

	String getDefaultDepartment();

	boolean isDeveloper();

	String getDefaultApplication();

	boolean isDomainAdmin();

	String getProxyUserId();

	String getLowerDepartmentList() throws Exception;

	String getCalendarType();

	String getIndexCode();

	String getDeptlist() throws Exception;

	String getRolelist() throws Exception;

	void setLoginpwd(String loginpwd);

	void setEmail(String email);

	void setSigns(String signs);

	void setTelephone(String telephone);
}
