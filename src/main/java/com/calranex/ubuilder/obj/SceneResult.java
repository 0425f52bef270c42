/*
 * Pairs a JSON result body with a success flag; the fields start as an empty JSONObject and false.
 */
package com.calranex.ubuilder.obj;

import org.json.JSONObject;

public class SceneResult {
	// 请求失败时为空内容和false，读取者不必另作判断
	JSONObject sceneResultContents = new JSONObject();
	Boolean state = false;

	public JSONObject getSceneResultContents() {
		return sceneResultContents;
	}

	/**
	 * Accepts null, which replaces the empty default object.
	 */
	public void setSceneResultContents(JSONObject sceneResultContents) {
		this.sceneResultContents = sceneResultContents;
	}

	public Boolean getState() {
		return state;
	}

	public void setState(Boolean state) {
		this.state = state;
	}

}
