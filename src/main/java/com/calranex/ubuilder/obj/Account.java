/*
 * Holds one login account: name and password, whether the login succeeded, and the cookies the
 * server returned. The cookies are kept both as a list and as the two values JSESSIONID and
 * CASTGC. It has only plain getters and setters and checks nothing.
 */
package com.calranex.ubuilder.obj;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * 登录账号：用户名、密码、登录结果与服务端返回的cookie
 */
public class Account {
	String userName;
	String passWord;
	/**
	 * Starts false, so a new account counts as not logged in until setState is called.
	 */
	Boolean state = false;
	List<Cookie> list;
	String JSESSIONID;
	String CASTGC;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public Boolean getState() {
		return state;
	}

	public void setState(Boolean state) {
		this.state = state;
	}

	public List<Cookie> getList() {
		return list;
	}

	public void setList(List<Cookie> list) {
		this.list = list;
	}

	public String getJSESSIONID() {
		return JSESSIONID;
	}

	public void setJSESSIONID(String jSESSIONID) {
		JSESSIONID = jSESSIONID;
	}

	public String getCASTGC() {
		return CASTGC;
	}

	public void setCASTGC(String cASTGC) {
		CASTGC = cASTGC;
	}
}
