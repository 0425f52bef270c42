/*
 * Holds the logged-in user's profile, counters and login state as plain fields with getters and
 * setters. In EditInfoActivity an instance comes from WebService.getUserInfo. That code then sets
 * the password and cookie from the stored info and passes the object to LoginInfo.save. The tests
 * read the saved values back by index through LoginInfo.getInfo.
 */
package com.calranex.ubuilder.obj;

/**
 * 当前登录用户的信息，由WebService.getUserInfo填充，LoginInfo.save保存
 */
public class UserInfo {
	String userName;
	String company;
	String headPhoto;
	String phone;
	String userId;
	/**
	 * The login state is held as text, not as a boolean.
	 */
	String isLogin;
	/**
	 * Set by EditInfoActivity from the stored info after the user is fetched from the server, so
	 * saving again keeps it.
	 */
	String password;
	/**
	 * The session cookies as one string; LoginTest expects the stored form to match
	 * JSESSIONID=...;CASTGC=....
	 */
	String myCookie;
	/**
	 * The counters are ints, so each reads 0 until it is set.
	 */
	int screenCount;
	int shoucangcount;
	int qrshareCount;
	int zuoPinCount;
	int privateCount;
	String userType;
	String email;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getHeadPhoto() {
		return headPhoto;
	}

	public void setHeadPhoto(String headPhoto) {
		this.headPhoto = headPhoto;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(String isLogin) {
		this.isLogin = isLogin;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMyCookie() {
		return myCookie;
	}

	public void setMyCookie(String myCookie) {
		this.myCookie = myCookie;
	}

	public int getScreenCount() {
		return screenCount;
	}

	public void setScreenCount(int screenCount) {
		this.screenCount = screenCount;
	}

	public int getShoucangcount() {
		return shoucangcount;
	}

	public void setShoucangcount(int shoucangcount) {
		this.shoucangcount = shoucangcount;
	}

	public int getQrshareCount() {
		return qrshareCount;
	}

	public void setQrshareCount(int qrshareCount) {
		this.qrshareCount = qrshareCount;
	}

	public int getZuoPinCount() {
		return zuoPinCount;
	}

	public void setZuoPinCount(int zuoPinCount) {
		this.zuoPinCount = zuoPinCount;
	}

	public int getPrivateCount() {
		return privateCount;
	}

	public void setPrivateCount(int privateCount) {
		this.privateCount = privateCount;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
