/*
 * Fetches scene listings through WebService and turns the paged JSON reply into model objects.
 * Callers get a SceneResult from one of the wrappers, pass it to getSceneContent to read the
 * paging fields and the "list" array, and pass that to getScene to build Scene objects. The
 * no-argument getSceneData already returns the unpacked content. JSONException is printed and
 * swallowed rather than thrown, so callers receive partly filled results.
 */
package com.calranex.ubuilder.util;

import android.content.Context;
import android.util.Log;

import com.calranex.ubuilder.model.WebService;
import com.calranex.ubuilder.obj.Scene;
import com.calranex.ubuilder.obj.SceneResult;
import com.calranex.ubuilder.obj.SceneResultContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllData {

    public static SceneResult getSceneData(String key, String order,
                                           int page, int pagesize) {
        return WebService.getScenes(key, order, page, pagesize);
    }

    /**
     * Returns SceneResultContent directly, so there is no getSceneContent step for map scenes.
     */
    public static SceneResultContent getSceneData() {
        Log.i("get", "getmap1");
        return WebService.getMapScenes();
    }

    public static SceneResult getQuerySceneData(String key, String order,
                                                int page, int pagesize) {
        return WebService.getQueryScenes(key, order, page, pagesize);
    }

    public static SceneResult getSceneData(String key, String order,
                                           int page, int pagesize, String useId, Context context) {
        return WebService.getScenes(key, order, page, pagesize,
                useId, context);
    }

    public static SceneResult getMyShoucangSceneData(String key, String order,
                                                     int page, int pagesize, String useId) {
        return WebService.getMyShoucangScenes(key, order, page, pagesize,
                useId);
    }

    /**
     * Fields are read in order, and a missing key throws at that point. Every field after it,
     * including the scene list, stays as a freshly constructed SceneResultContent leaves it.
     */
    public static SceneResultContent getSceneContent(SceneResult sceneResult) {

        SceneResultContent sceneResultContent = new SceneResultContent();
        JSONObject jsonObject = sceneResult.getSceneResultContents();

        try {
            sceneResultContent.setCount(jsonObject.getInt("count"));
            sceneResultContent.setCurrenttime(jsonObject
                    .getString("currenttime"));
            sceneResultContent.setPage(jsonObject.getInt("page"));
            sceneResultContent.setPagesize(jsonObject.getInt("pagesize"));
            sceneResultContent.setPagecount(jsonObject.getInt("pagecount"));
            sceneResultContent.setScenes(jsonObject.getJSONArray("list"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sceneResultContent;
    }

    public static List<Scene> getScene(SceneResultContent sceneResultContent) {
        Log.i("get", "getmap2");
        List<Scene> sceneList = new ArrayList<Scene>();

        JSONArray scenes = sceneResultContent.getScenes();

        // Each element is parsed on its own: a JSONException drops only that scene and the loop
        // goes on.
        for (int i = 0; i < scenes.length(); i++) {
            Scene scene = new Scene();
            // This empty object is a placeholder that getJSONObject replaces on the next line.
            JSONObject sceneJSonObject = new JSONObject();
            try {
                sceneJSonObject = scenes.getJSONObject(i);
                scene.setName(sceneJSonObject.getString("name"));
                scene.setAuthor(sceneJSonObject.getString("nick"));
                scene.setSceneID(sceneJSonObject.getString("id"));
                scene.setSceneURL(sceneJSonObject.getString("thumb"));

                // These keys are required, and any one missing throws before sceneList.add, so the
                // whole scene is omitted.
                scene.setBrowse(sceneJSonObject.getInt("browse"));
                scene.setFavour(sceneJSonObject.getInt("favour"));
                scene.setUserID(sceneJSonObject.getString("userid"));
                scene.setCollect(sceneJSonObject.getInt("collect"));
                scene.setCreatetime(sceneJSonObject.getString("createtime"));
                scene.setIsOpen(sceneJSonObject.getBoolean("isopen"));
                scene.setPoint(sceneJSonObject.getDouble("point"));
                scene.setScreencout(sceneJSonObject.getInt("screencout"));

                // headphoto is optional, and an empty string is stored as null so callers have a
                // single "no photo" case.
                if (sceneJSonObject.has("headphoto")) {
                    if (sceneJSonObject.getString("headphoto").equals("")) {
                        scene.setHeadPhoto(null);
                    } else {
                        scene.setHeadPhoto(sceneJSonObject
                                .getString("headphoto"));
                    }

                }

                // gnote is optional: when it is absent the coordinates are never set, and when it
                // is empty they become 0.0, 0.0.
                if (sceneJSonObject.has("gnote")) {
                    if (sceneJSonObject.getString("gnote").equals("")) {

                        scene.setSlatitude(0.0);
                        scene.setSlongitude(0.0);
                    } else {

                        // Splits on '-' or ','. For example, "30-5,120-3" gives [30, 5, 120, 3],
                        // which becomes latitude 30.5 and longitude 120.3. Fewer than four parts,
                        // or non-numeric parts, throw an exception that the JSONException catch
                        // does not handle.
                        String prefex[] = sceneJSonObject.getString("gnote")
                                .split("-|,");

                        String lat = prefex[0] + "." + prefex[1];
                        String lon = prefex[2] + "." + prefex[3];
                        scene.setSlatitude(Double.parseDouble(lat));
                        scene.setSlongitude(Double.parseDouble(lon));

                    }
                }

                sceneList.add(scene);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return sceneList;

    }
}
