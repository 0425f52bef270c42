/*
 * Holds one page of a scene query result: total count, server time, page number, page size, page
 * count, and the scenes as a JSON array. Only the scenes can be read back.
 */
package com.calranex.ubuilder.obj;

import org.json.JSONArray;

/**
 * 场景查询结果的内容：分页信息和场景列表
 */
public class SceneResultContent {
	int count;
	String currenttime;
	int page;
	int pagesize;
	int pagecount;
	/**
	 * Starts as an empty array, so getScenes returns null only after setScenes(null).
	 */
	JSONArray scenes = new JSONArray();

	public void setCount(int count) {
		this.count = count;
	}

	public void setCurrenttime(String currenttime) {
		this.currenttime = currenttime;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}

	public JSONArray getScenes() {
		return scenes;
	}

	public void setScenes(JSONArray scenes) {
		this.scenes = scenes;
	}
}
