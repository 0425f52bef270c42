package com.calranex.ubuilder.obj;

import org.json.JSONObject;

public class SceneResult {
	JSONObject sceneResultContents;
	Boolean state;

	public JSONObject getSceneResultContents() {
		return sceneResultContents;
	}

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
