/*
 * Holds one story: id, name, author, view count, creation time, user id, first-picture path and
 * URL, plus a state flag. userId and headPic can be set but have no getter.
 */
package com.calranex.ubuilder.obj;

/**
 * 故事：名称、作者、浏览数、创建时间和第一张图片的路径
 */
public class Story {
	/**
	 * A Boolean object rather than a boolean, so it is null until setState is called.
	 */
	Boolean state;
	String storyID;
	String author;
	/**
	 * The view count; as an int it reads 0 until it is set.
	 */
	int browse;
	String name;
	String userId;
	String dateTime;
	String headPic;
	String storyURL;

	public Boolean getState() {
		return state;
	}

	public void setState(Boolean state) {
		this.state = state;
	}

	public String getStoryID() {
		return storyID;
	}

	public void setStoryID(String storyID) {
		this.storyID = storyID;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getBrowse() {
		return browse;
	}

	public void setBrowse(int browse) {
		this.browse = browse;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getStoryURL() {
		return storyURL;
	}

	public void setStoryURL(String storyURL) {
		this.storyURL = storyURL;
	}
}
