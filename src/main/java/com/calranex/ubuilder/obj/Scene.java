/*
 * A data holder for one scene: its name, id, author, URL, creation time, point value, a map
 * bitmap, slatitude and slongitude, the owner's id and head photo, four counters and an open flag.
 * It is Serializable, and every accessor reads or writes its field directly, with no checks.
 */
package com.calranex.ubuilder.obj;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Scene implements Serializable {
	String name;
	String sceneID;
	String author;
	String sceneURL;
	String createtime;
	/**
	 * The doubles point, slatitude and slongitude default to 0.0 until they are set.
	 */
	double point;
	/**
	 * Holds the bitmap reference itself; the getter and setter pass that same object through
	 * without copying it.
	 */
	Bitmap mapBitmap;
	double slatitude;
	double slongitude;
	String userID;
	String headPhoto;
	/**
	 * browse, favour, collect and screencout are plain ints that default to 0; no setter keeps
	 * them non-negative.
	 */
	int browse;
	int favour;
	int collect;
	int screencout;
	/**
	 * A Boolean object that is null until setIsOpen is called, so unboxing getIsOpen() into a
	 * boolean before then throws NullPointerException.
	 */
	Boolean isOpen;

	public Bitmap getMapBitmap() {
		return mapBitmap;
	}

	public void setMapBitmap(Bitmap mapBitmap) {
		this.mapBitmap = mapBitmap;
	}

	public int getScreencout() {
		return screencout;
	}

	public void setScreencout(int screencout) {
		this.screencout = screencout;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public Boolean getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(Boolean isOpen) {
		this.isOpen = isOpen;
	}

	public double getSlatitude() {
		return slatitude;
	}

	public void setSlatitude(double slatitude) {
		this.slatitude = slatitude;
	}

	public double getSlongitude() {
		return slongitude;
	}

	public void setSlongitude(double slongitude) {
		this.slongitude = slongitude;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getHeadPhoto() {
		return headPhoto;
	}

	public void setHeadPhoto(String headPhoto) {
		this.headPhoto = headPhoto;
	}

	public int getBrowse() {
		return browse;
	}

	public void setBrowse(int browse) {
		this.browse = browse;
	}

	public int getFavour() {
		return favour;
	}

	public void setFavour(int favour) {
		this.favour = favour;
	}

	public int getCollect() {
		return collect;
	}

	public void setCollect(int collect) {
		this.collect = collect;
	}

	public String getSceneID() {
		return sceneID;
	}

	public void setSceneID(String sceneID) {
		this.sceneID = sceneID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSceneURL() {
		return sceneURL;
	}

	public void setSceneURL(String sceneURL) {
		this.sceneURL = sceneURL;
	}

	public double getPoint() {
		return point;
	}

	public void setPoint(double point) {
		this.point = point;
	}
}
