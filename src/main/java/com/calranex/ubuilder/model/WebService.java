/*
 * Static helpers that send one HTTP request to the scene-hub server, read the JSON reply and map
 * it into the app's model objects (SceneResult, SceneResultContent, Story, UserInfo, Account) or
 * into a plain Boolean, String or List. Most methods use a fresh DefaultHttpClient per call, while
 * postFile writes its request by hand on an HttpURLConnection, and no static state is kept between
 * calls. Login state moves through cookies: userLogin copies the cookies the server set into the
 * returned Account, and methods taking a Context attach a PersistentCookieStore built from it, so
 * the request carries whatever cookies that store holds. Most replies are objects with a boolean
 * "state" and a "content" payload. Some methods print and swallow errors and return a default,
 * while others declare and throw them.
 */
package com.calranex.ubuilder.model;

import android.content.Context;
import android.util.Log;

import com.calranex.ubuilder.obj.Account;
import com.calranex.ubuilder.obj.PersistentCookieStore;
import com.calranex.ubuilder.obj.SceneResult;
import com.calranex.ubuilder.obj.SceneResultContent;
import com.calranex.ubuilder.obj.Story;
import com.calranex.ubuilder.obj.UserInfo;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * 网络连接类，区分get和post请求
 * 
 */

public class WebService {

	/**
	 * Posts a paging query to the model query endpoint, with key, order, page and pagesize copied
	 * into the JSON body as given. When the reply's "state" is true, its "content" object goes
	 * into the SceneResult together with the state; when false, only the state is set. Network and
	 * JSON errors are printed and swallowed, so the caller then gets the SceneResult as far as it
	 * was filled and has to tell failure apart by its fields.
	 */
	public static SceneResult getScenes(String key, String order, int page,
			int pagesize) {
		SceneResult sceneResults = new SceneResult();
		String url = "http://www.scenehub.example/rest/web/model/query";
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("key", key);
			jsonObject.put("order", order);
			jsonObject.put("page", page);
			jsonObject.put("pagesize", pagesize);
			StringEntity entity = new StringEntity(jsonObject.toString());
			httpPost.setEntity(entity);

			HttpResponse httpResponse = httpClient.execute(httpPost);

			String result = "";
			// Only a 200 reply's body is read; for any other status the server's body is ignored
			// before parsing.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
			JSONTokener jsonTokener = new JSONTokener(result);
			// The cast assumes the reply's top level is a JSON object; any other top-level value
			// raises ClassCastException, which none of the catch blocks below handle, so it
			// reaches the caller.
			JSONObject jsonObjectResult = (JSONObject) jsonTokener.nextValue();
			Boolean state = jsonObjectResult.getBoolean("state");
			// The state is recorded in both branches, so the result holds a false state as well as
			// a true one; "content" is only read on success, so a failed reply need not contain
			// it.
			if (state) {
				JSONObject jsonObject2 = jsonObjectResult
						.getJSONObject("content");
				sceneResults.setSceneResultContents(jsonObject2);
				sceneResults.setState(state);
			} else {
				sceneResults.setState(state);
			}

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sceneResults;
	}

	/**
	 * Uses the same endpoint as getScenes but writes the body text by hand so that the key reaches
	 * the server as UTF-8 bytes. The order argument is used as a property name whose value is the
	 * fixed string "createtime": for order "desc", page 1 and pagesize 10 the body is
	 * {"key":"…","desc":"createtime","page":1,"pagesize":10}.
	 */
	public static SceneResult getQueryScenes(String key, String order,
			int page, int pagesize) {
		SceneResult sceneResults = new SceneResult();
		String url = "http://www.scenehub.example/rest/web/model/query";
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		try {
			// The key is encoded to UTF-8 bytes, and those bytes are re-read as ISO-8859-1, one
			// character per byte. The entity is then written as ISO-8859-1, which turns each
			// character back into its original byte: "é" gives bytes C3 A9, then two characters,
			// then the same two bytes on the wire. JSONObject.quote adds the quotes and escapes,
			// but order is inserted raw, so it must not contain characters that need JSON
			// escaping.
			StringEntity queryEntity = new StringEntity("{\"key\":"
					+ JSONObject.quote(new String(key.getBytes("UTF-8"), "ISO-8859-1"))
					+ ",\"" + order + "\":\"createtime\"" + ",\"page\":" + page
					+ ",\"pagesize\":" + pagesize + "}", "ISO-8859-1");
			httpPost.setEntity(queryEntity);

			HttpResponse httpResponse = httpClient.execute(httpPost);

			String result = "";
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
			// Reply handling matches getScenes: the state is set in both branches, and content is
			// stored only on success.
			JSONTokener jsonTokener = new JSONTokener(result);
			JSONObject jsonObjectResult = (JSONObject) jsonTokener.nextValue();
			Boolean state = jsonObjectResult.getBoolean("state");
			if (state) {
				JSONObject jsonObject2 = jsonObjectResult
						.getJSONObject("content");
				sceneResults.setSceneResultContents(jsonObject2);
				sceneResults.setState(state);
			} else {
				sceneResults.setState(state);
			}

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sceneResults;
	}

	/**
	 * Fetches a static JSON document with a body-less POST and wraps its "list" array as the
	 * scenes of a SceneResultContent. The paging fields are not read from the reply but fixed at
	 * 1, with an empty current time.
	 */
	public static SceneResultContent getMapScenes() {
		Log.i("getM", "getM");
		SceneResultContent sceneResultContent = new SceneResultContent();
		String url = "http://www.scenehub.example/app/mapdemodata.json";
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		try {

			HttpResponse httpResponse = httpClient.execute(httpPost);

			String result = "";
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// Decoded explicitly as UTF-8 here, whereas the query methods call toString
				// without a charset.
				result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			}
			JSONTokener jsonTokener = new JSONTokener(result);
			JSONObject jsonObjectResult = (JSONObject) jsonTokener.nextValue();
			// These setters run after parsing but before "list" is read, so if "list" is missing
			// the JSONException is printed and the caller gets this metadata with no scenes set.
			sceneResultContent.setCount(1);
			sceneResultContent.setCurrenttime("");
			sceneResultContent.setPage(1);
			sceneResultContent.setPagesize(1);
			sceneResultContent.setPagecount(1);
			sceneResultContent.setScenes(jsonObjectResult.getJSONArray("list"));

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sceneResultContent;
	}

	/**
	 * Same query as the four-argument getScenes, plus userid and an empty isopen field. The
	 * request is sent with the cookies held by a PersistentCookieStore built on the given Context,
	 * and the reply is handled the same way.
	 */
	public static SceneResult getScenes(String key, String order, int page,
			int pagesize, String userid, Context context) {
		SceneResult sceneResults = new SceneResult();
		String url = "http://www.scenehub.example/rest/web/model/query";
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		// The store is attached before execute, so its cookies go out with the request and the
		// client adds any cookies the server sets back into that store.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		httpClient.setCookieStore(myCookieStore);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("key", key);
			jsonObject.put("order", order);
			jsonObject.put("page", page);
			jsonObject.put("pagesize", pagesize);
			jsonObject.put("userid", userid);
			jsonObject.put("isopen", "");
			StringEntity entity = new StringEntity(jsonObject.toString());
			httpPost.setEntity(entity);

			HttpResponse httpResponse = httpClient.execute(httpPost);

			String result = "";
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
			JSONTokener jsonTokener = new JSONTokener(result);
			JSONObject jsonObjectResult = (JSONObject) jsonTokener.nextValue();
			Boolean state = jsonObjectResult.getBoolean("state");
			if (state) {
				JSONObject jsonObject2 = jsonObjectResult
						.getJSONObject("content");
				sceneResults.setSceneResultContents(jsonObject2);
				sceneResults.setState(state);
			} else {
				sceneResults.setState(state);
			}

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sceneResults;
	}

	/**
	 * Runs the model query with the user id sent under the "collector" field instead of "userid",
	 * and without any cookie store; reply and error handling match getScenes.
	 */
	public static SceneResult getMyShoucangScenes(String key, String order,
			int page, int pagesize, String userid) {
		SceneResult sceneResults = new SceneResult();
		String url = "http://www.scenehub.example/rest/web/model/query";
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("key", key);
			jsonObject.put("order", order);
			jsonObject.put("page", page);
			jsonObject.put("pagesize", pagesize);
			jsonObject.put("collector", userid);
			StringEntity entity = new StringEntity(jsonObject.toString());
			httpPost.setEntity(entity);

			HttpResponse httpResponse = httpClient.execute(httpPost);

			String result = "";
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
			JSONTokener jsonTokener = new JSONTokener(result);
			JSONObject jsonObjectResult = (JSONObject) jsonTokener.nextValue();
			Boolean state = jsonObjectResult.getBoolean("state");
			if (state) {
				JSONObject jsonObject2 = jsonObjectResult
						.getJSONObject("content");
				sceneResults.setSceneResultContents(jsonObject2);
				sceneResults.setState(state);
			} else {
				sceneResults.setState(state);
			}

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sceneResults;
	}

	/**
	 * Logs in with a GET whose query string carries username and password, URL-encoded as UTF-8.
	 * Success is recognised only when the 200 body equals a fixed literal exactly; the cookies
	 * this client gathered during the request are then copied into the Account, and its state is
	 * set true. Any other 200 body sets state false, a non-200 status sets no state at all, and
	 * network errors are thrown to the caller.
	 */
	public static Account userLogin(String userName, String passWord)
			throws ClientProtocolException, IOException {
		Account account = new Account();
		account.setUserName(userName);
		account.setPassWord(passWord);
		String url = "http://www.scenehub.example/rest/web/login";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("username", userName));
		params.add(new BasicNameValuePair("password", passWord));
		String param = URLEncodedUtils.format(params, "UTF-8");
		String baseUrl = url + "?" + param;
		HttpGet getMethod = new HttpGet(baseUrl);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		getMethod.addHeader("Content-type", "text/html; charset=utf-8");
		HttpResponse httpResponse = httpClient.execute(getMethod);
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			String result = EntityUtils.toString(httpResponse.getEntity(),
					"utf-8");
			if (result.equals("//验证sso登录，不要删除")) {
				// This client has no PersistentCookieStore attached, so these cookies leave the
				// method only through the returned Account.
				List<Cookie> list = httpClient.getCookieStore().getCookies();
				account.setList(list);
				account.setState(true);
			} else {
				account.setState(false);
			}
		}
		return account;
	}

	/**
	 * Reads the current user's profile with the stored session cookies, parsing the body whatever
	 * the status code. company, headphoto and phone are optional and default to an empty string.
	 * userid, username, email, usertype and the five counters are required, and a missing one
	 * throws JSONException to the caller. isLogin becomes the string "true" once parsing gets that
	 * far.
	 */
	public static UserInfo getUserInfo(Context context)
			throws ClientProtocolException, IOException, JSONException {
		UserInfo info = new UserInfo();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		httpClient.setCookieStore(myCookieStore);
		String url = "http://www.scenehub.example/rest/web/user/current";
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpResponse = httpClient.execute(httpGet);
		String result = EntityUtils.toString(httpResponse.getEntity());
		JSONTokener jsonTokener = new JSONTokener(result);
		JSONObject jsonObjectResult = (JSONObject) jsonTokener.nextValue();
		Boolean state = jsonObjectResult.getBoolean("state");
		JSONObject userJsonObject = jsonObjectResult.getJSONObject("content");
		if (userJsonObject.has("company")) {
			info.setCompany(userJsonObject.getString("company"));
		} else {
			info.setCompany("");
		}
		info.setUserId(userJsonObject.getString("userid"));
		if (userJsonObject.has("headphoto")) {
			info.setHeadPhoto(userJsonObject.getString("headphoto"));
		} else {
			info.setHeadPhoto("");
		}
		if (userJsonObject.has("phone")) {
			info.setPhone(userJsonObject.getString("phone"));
		} else {
			info.setPhone("");
		}
		info.setIsLogin("true");
		info.setUserName(userJsonObject.getString("username"));
		info.setEmail(userJsonObject.getString("email"));
		info.setUserType(userJsonObject.getString("usertype"));
		info.setScreenCount(userJsonObject.getInt("screencount"));
		info.setShoucangcount(userJsonObject.getInt("shoucangcount"));
		info.setQrshareCount(userJsonObject.getInt("qrsharecount"));
		info.setZuoPinCount(userJsonObject.getInt("zuopincount"));
		info.setPrivateCount(userJsonObject.getInt("privatecount"));
		Log.i("new", info.getUserType() + "+" + info.getScreenCount() + "+"
				+ info.getShoucangcount());
		return info;
	}

	/**
	 * Posts a paging query to the shared-story endpoint and turns each entry of content.list into
	 * a Story whose URL is the first image's path. Entries with an empty "imgs" array are skipped,
	 * so the list can be shorter than the page. On a false state or any caught error the list is
	 * returned as it stands; after a mid-loop error, it holds the stories parsed before the
	 * failing entry.
	 */
	public static List<Story> getStory(String key, String order, int page,
			int pagesize) {
		List<Story> storys = new ArrayList<Story>();
		String url = "http://www.scenehub.example/rest/web/qrshare/query/page";
		Log.i("story", url);
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("key", key);
			jsonObject.put("order", order);
			jsonObject.put("page", page);
			jsonObject.put("pagesize", pagesize);
			StringEntity entity = new StringEntity(jsonObject.toString());
			httpPost.setEntity(entity);

			HttpResponse httpResponse = httpClient.execute(httpPost);

			String result = "";
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
			JSONTokener jsonTokener = new JSONTokener(result);
			JSONObject jsonObjectResult = (JSONObject) jsonTokener.nextValue();
			Boolean state = jsonObjectResult.getBoolean("state");
			Log.i("story", state + "");
			if (state) {
				JSONObject jsonObject2 = jsonObjectResult
						.getJSONObject("content");
				JSONArray jsonArray = jsonObject2.getJSONArray("list");
				Log.i("story", jsonArray.length() + "");
				for (int i = 0; i < jsonArray.length(); i++) {
					Story story = new Story();
					JSONObject secondJsonObject = jsonArray.getJSONObject(i);
					story.setState(state);
					story.setStoryID(secondJsonObject.getString("id"));
					story.setAuthor(secondJsonObject.getString("username"));
					story.setBrowse(secondJsonObject.getInt("browse"));
					story.setName(secondJsonObject.getString("name"));
					story.setUserId(secondJsonObject.getString("userid"));
					story.setDateTime(secondJsonObject.getString("datetime"));
					// There are three head-photo cases: a present but empty value gives null, a
					// present non-empty value is copied, and an absent key gives an empty string.
					// queryStory instead passes an empty value through unchanged.
					if (secondJsonObject.has("headphoto")) {
						if (secondJsonObject.getString("headphoto").equals("")) {
							story.setHeadPic(null);
						} else {
							story.setHeadPic(secondJsonObject
									.getString("headphoto"));
						}
					} else {
						story.setHeadPic("");
					}
					// "imgs" is required; an entry without it throws JSONException, which ends the
					// loop and keeps only the stories already added.
					JSONArray json = secondJsonObject.getJSONArray("imgs");
					int length = json.length();
					if (length > 0) {
						story.setStoryURL(json.getJSONObject(0).getString(
								"path"));
						for (int j = 0; j < json.length(); j++) {
							List<String> urls = new ArrayList<String>();
							List<String> names = new ArrayList<String>();
							urls.add(json.getJSONObject(j).getString("path"));
							names.add(json.getJSONObject(j).getString("desc"));
						}
						Log.i("story", jsonArray.length() + "");
						storys.add(story);
					}
				}
				return storys;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return storys;
	}

	/**
	 * Same story query as getStory but with the hand-built body of getQueryScenes: the key travels
	 * as UTF-8 bytes, and order becomes a property name with the value "createtime". Entry parsing
	 * matches getStory, except that the head photo is copied as given, including an empty value.
	 */
	public static List<Story> queryStory(String key, String order, int page,
			int pagesize) {
		List<Story> storys = new ArrayList<Story>();
		String url = "http://www.scenehub.example/rest/web/qrshare/query/page";
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		try {
			StringEntity queryEntity = new StringEntity("{\"key\":"
					+ JSONObject.quote(new String(key.getBytes("UTF-8"), "ISO-8859-1"))
					+ ",\"" + order + "\":\"createtime\""
					+ ",\"page\":" + page + ",\"pagesize\":" + pagesize + "}", "ISO-8859-1");
			httpPost.setEntity(queryEntity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			String result = "";
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
			JSONTokener jsonTokener = new JSONTokener(result);
			JSONObject jsonObjectResult = (JSONObject) jsonTokener.nextValue();
			Boolean state = jsonObjectResult.getBoolean("state");
			if (state) {
				JSONObject jsonObject2 = jsonObjectResult
						.getJSONObject("content");
				JSONArray jsonArray = jsonObject2.getJSONArray("list");

				for (int i = 0; i < jsonArray.length(); i++) {
					Story story = new Story();
					JSONObject secondJsonObject = jsonArray.getJSONObject(i);
					story.setState(state);
					story.setStoryID(secondJsonObject.getString("id"));
					story.setAuthor(secondJsonObject.getString("username"));
					story.setBrowse(secondJsonObject.getInt("browse"));
					story.setName(secondJsonObject.getString("name"));
					story.setUserId(secondJsonObject.getString("userid"));
					story.setDateTime(secondJsonObject.getString("datetime"));
					if (secondJsonObject.has("headphoto")) {

						story.setHeadPic(secondJsonObject
								.getString("headphoto"));
					} else {
						story.setHeadPic("");
					}
					JSONArray json = secondJsonObject.getJSONArray("imgs");
					int length = json.length();
					if (length > 0) {
						story.setStoryURL(json.getJSONObject(0).getString(
								"path"));
						for (int j = 0; j < json.length(); j++) {
							List<String> urls = new ArrayList<String>();
							List<String> names = new ArrayList<String>();
							urls.add(json.getJSONObject(j).getString("path"));
							names.add(json.getJSONObject(j).getString("desc"));
						}
						storys.add(story);
					}
				}
				return storys;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return storys;
	}

	/**
	 * Fetches the current user's stories with the stored session cookies, without checking the
	 * status code. Here "content" is the array itself rather than an object holding "list", and no
	 * head photo is read. As in getStory, entries without images are skipped, and a caught error
	 * returns the stories added so far.
	 */
	public static List<Story> getMyStory(Context context) {
		List<Story> storys = new ArrayList<Story>();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		httpClient.setCookieStore(myCookieStore);
		String url = "http://www.scenehub.example/rest/web/qrshare/user/current";
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			String result = EntityUtils.toString(httpResponse.getEntity());
			JSONTokener jsonTokener = new JSONTokener(result);
			JSONObject jsonObjectResult = (JSONObject) jsonTokener.nextValue();
			Boolean state = jsonObjectResult.getBoolean("state");
			if (state) {
				JSONArray jsonArray = jsonObjectResult.getJSONArray("content");

				for (int i = 0; i < jsonArray.length(); i++) {
					Story story = new Story();
					JSONObject secondJsonObject = jsonArray.getJSONObject(i);
					story.setState(state);
					story.setStoryID(secondJsonObject.getString("id"));
					story.setAuthor(secondJsonObject.getString("username"));
					story.setBrowse(secondJsonObject.getInt("browse"));
					story.setName(secondJsonObject.getString("name"));
					story.setUserId(secondJsonObject.getString("userid"));
					story.setDateTime(secondJsonObject.getString("datetime"));
					JSONArray json = secondJsonObject.getJSONArray("imgs");
					int length = json.length();
					if (length > 0) {
						story.setStoryURL(json.getJSONObject(0).getString(
								"path"));
						for (int j = 0; j < json.length(); j++) {
							List<String> urls = new ArrayList<String>();
							List<String> names = new ArrayList<String>();
							urls.add(json.getJSONObject(j).getString("path"));
							names.add(json.getJSONObject(j).getString("desc"));
						}
						storys.add(story);
					}
				}
				return storys;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return storys;
	}

	/**
	 * Sends a GET to the favour endpoint for the scene with the stored session cookies and returns
	 * true only when the reply's state is true. False covers both a false state and any printed
	 * network or JSON error. The scene id is appended to the path without escaping.
	 */
	public static Boolean recommend(Context context, String SceneId) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		httpClient.setCookieStore(myCookieStore);
		String url = "http://www.scenehub.example/rest/web/model/favour/"
				+ SceneId;
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			String result = EntityUtils.toString(httpResponse.getEntity());
			JSONTokener jsonTokener = new JSONTokener(result);
			JSONObject jsonObjectResult = (JSONObject) jsonTokener.nextValue();
			Boolean state = jsonObjectResult.getBoolean("state");
			if (state) {
				return true;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Same pattern as recommend against the collect endpoint: true only on a true state, and false
	 * otherwise, including after a printed error.
	 */
	public static Boolean collectScenes(Context context, String SceneId) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		httpClient.setCookieStore(myCookieStore);
		String url = "http://www.scenehub.example/rest/web/model/collect/"
				+ SceneId;
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			String result = EntityUtils.toString(httpResponse.getEntity());
			JSONTokener jsonTokener = new JSONTokener(result);
			JSONObject jsonObjectResult = (JSONObject) jsonTokener.nextValue();
			Boolean state = jsonObjectResult.getBoolean("state");
			if (state) {
				return true;
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Registers an account with a GET carrying username, email and password as a UTF-8 query
	 * string, parsing the body whatever the status. Returns a two-element list in fixed order:
	 * index 0 is the Boolean state and index 1 the "content" string, for example [false, message].
	 * Errors, including a missing "content", are thrown.
	 */
	public static List<Object> Registered(String userName, String passWord,
			String email) throws ClientProtocolException, IOException,
			JSONException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String url = "http://www.scenehub.example/rest/web/register";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("username", userName));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", passWord));
		// encodes the strings into a url query string
		String param = URLEncodedUtils.format(params, "UTF-8");
		String baseUrl = url + "?" + param;
		HttpGet getMethod = new HttpGet(baseUrl);
		HttpResponse httpResponse = httpClient.execute(getMethod);
		String result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
		JSONTokener jsonTokener = new JSONTokener(result);
		JSONObject jsonObjectResult = (JSONObject) jsonTokener.nextValue();
		Boolean state = jsonObjectResult.getBoolean("state");
		List<Object> messageList = new ArrayList<Object>();
		messageList.add(state);
		messageList.add(jsonObjectResult.getString("content"));
		return messageList;
	}

	/**
	 * Returns content.resource from the scene's model reply when state is true, and null when it
	 * is false; network and JSON errors are thrown to the caller.
	 */
	public static String previewSence(String id) throws ParseException,
			IOException, JSONException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String url = "http://www.scenehub.example/rest/web/model/" + id;
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpResponse = httpClient.execute(httpGet);
		String result = EntityUtils.toString(httpResponse.getEntity());
		JSONTokener jsonTokener = new JSONTokener(result);
		JSONObject jsonObjectResult = (JSONObject) jsonTokener.nextValue();
		Boolean state = jsonObjectResult.getBoolean("state");
		if (state == true) {
			JSONObject dataJson = jsonObjectResult.getJSONObject("content");
			String sceneData = dataJson.getString("resource");
			return sceneData;
		}
		return null;
	}

	/**
	 * Sends the profile fields as a UTF-8 query string on a GET with the stored session cookies
	 * and returns the reply's state. Errors are thrown rather than mapped to false.
	 */
	public static Boolean updatePersonalInfo(Context context, String userid,
			String username, String company, String phone)
			throws ClientProtocolException, IOException, JSONException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		httpClient.setCookieStore(myCookieStore);
		String url = "http://www.scenehub.example/rest/web/updateuserinfo";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("company", company));
		params.add(new BasicNameValuePair("phone", phone));
		String param = URLEncodedUtils.format(params, "UTF-8");
		String baseUrl = url + "?" + param;
		HttpGet getMethod = new HttpGet(baseUrl);
		getMethod.addHeader("Content-type", "text/html; charset=utf-8");
		HttpResponse httpResponse = httpClient.execute(getMethod);
		String result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
		JSONTokener jsonTokener = new JSONTokener(result);
		JSONObject jsonObjectResult = (JSONObject) jsonTokener.nextValue();
		Boolean state = jsonObjectResult.getBoolean("state");
		if (state) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uploads one file as a hand-written multipart/form-data POST and returns the reply's state,
	 * with the user id in the query string rather than in the form. Any exception, from a missing
	 * file to an unparseable reply, yields false.
	 */
	public static Boolean postFile(String filepath, String userid) {
		Boolean state = false;
		try {
			String end = "\r\n";
			String twoHyphens = "--";
			// Each part opens with "--" plus the boundary, and the body ends with "--" plus the
			// boundary plus "--". Every line ends in CRLF as multipart framing requires.
			String boundary = "*****";
			String urlString = "http://upload.scenehub.example/imgUpload4Phone"
					+ "?client=phone" + "&userid=" + userid;
			URL url = new URL(urlString);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + boundary);
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			ds.writeBytes(twoHyphens + boundary + end);
			// The filename sent is the whole path given, not just its last segment. writeBytes
			// keeps only the low byte of each character, so non-Latin characters in the path are
			// not sent as UTF-8.
			ds.writeBytes("Content-Disposition: form-data; "
					+ "name=\"file\";filename=\""
					+ filepath
					+ "\""
					+ end);
			// This empty line separates the part headers from the file bytes.
			ds.writeBytes(end);
			FileInputStream fStream = new FileInputStream(filepath);
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			// Copies the file in 1024-byte chunks, writing only the count each read returned, so a
			// short last chunk adds no stray bytes.
			while ((length = fStream.read(buffer)) != -1) {
				ds.write(buffer, 0, length);
			}
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			fStream.close();
			ds.flush();
			// getInputStream completes the request and waits for the reply. Each reply byte is
			// appended as one char, so only ASCII text comes through unchanged.
			InputStream is = con.getInputStream();
			int ch;
			StringBuffer b = new StringBuffer();
			while ((ch = is.read()) != -1) {
				b.append((char) ch);
			}
			ds.close();
			is.close();

			JSONTokener jsonTokener = new JSONTokener(b.toString().trim());
			JSONObject jsonObjectResult = (JSONObject) jsonTokener.nextValue();
			state = jsonObjectResult.getBoolean("state");
		} catch (Exception e) {
			state = false;
		}

		return state;
	}

	/**
	 * Sends a scene's coordinates in the URL path. Each coordinate is split at its dots, the first
	 * two pieces are joined with a dash, and the pair is joined with a comma: jd "116.39" and wd
	 * "39.90" give /116-39,39-90, and "-116.39" keeps its sign as "-116-39". A value without a dot
	 * throws ArrayIndexOutOfBoundsException, and pieces after the second are dropped, so "1.2.3"
	 * becomes "1-2". Returns the reply's state, and other errors are thrown.
	 */
	public static Boolean setJwd(Context context, String sceneId, String jd,
			String wd) throws ClientProtocolException, IOException,
			JSONException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		httpClient.setCookieStore(myCookieStore);
		String[] tJing = jd.split("\\.");
		String[] tWei = wd.split("\\.");
		Log.i("xxxxx", tJing + "+" + tWei);
		String jwd = tJing[0] + "-" + tJing[1] + "," + tWei[0] + "-" + tWei[1];
		Log.i("jwd", jwd);
		String url = "http://www.scenehub.example/rest/web/model/update/" + sceneId
				+ "/" + jwd;
		Log.i("urlString", url);
		HttpGet getMethod = new HttpGet(url);
		getMethod.addHeader("Content-type", "text/html; charset=utf-8");
		HttpResponse httpResponse = httpClient.execute(getMethod);
		String result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
		Log.i("Jwdresult", result);
		JSONTokener jsonTokener = new JSONTokener(result);
		JSONObject jsonObjectResult = (JSONObject) jsonTokener.nextValue();
		Boolean state = jsonObjectResult.getBoolean("state");
		if (state) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the "content" array of the scene's screen query as strings, in reply order, without
	 * cookies and without consulting the state, so a reply whose content is not an array throws
	 * JSONException.
	 */
	public static List<String> getScreenPic(String sceneId)
			throws ClientProtocolException, IOException, JSONException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String url = "http://www.scenehub.example/rest/web/model/queryModelScreen/"
				+ sceneId;
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpResponse = httpClient.execute(httpGet);
		String result = EntityUtils.toString(httpResponse.getEntity());
		Log.i("ModelScreenresult", result);
		JSONTokener jsonTokener = new JSONTokener(result);
		JSONObject jsonObjectResult = (JSONObject) jsonTokener.nextValue();
		Boolean state = jsonObjectResult.getBoolean("state");
		JSONArray jsonArray = jsonObjectResult.getJSONArray("content");
		List<String> screenList = new ArrayList<String>();
		for (int j = 0; j < jsonArray.length(); j++) {
			screenList.add(jsonArray.getString(j));
		}
		return screenList;
	}

	/**
	 * 调用场景的 setopen 接口，返回响应中的 content 字段。
	 */
	public static String setOpen(Context context, String sceneId)
			throws ClientProtocolException, IOException, JSONException {
		String url = "http://www.scenehub.example/rest/web/model/setopen/"
				+ sceneId;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		// The cookie store only needs to be attached before execute for the session cookies to go
		// out with this request.
		httpClient.setCookieStore(myCookieStore);
		HttpResponse httpResponse = httpClient.execute(httpGet);
		String result = EntityUtils.toString(httpResponse.getEntity());
		JSONTokener jsonTokener = new JSONTokener(result);
		JSONObject jsonObjectResult = (JSONObject) jsonTokener.nextValue();
		Boolean state = jsonObjectResult.getBoolean("state");
		// "content" is returned whether state is true or false, so the caller has to interpret it;
		// a reply without "content" throws JSONException.
		String content = jsonObjectResult.getString("content");
		Log.i("setOpen", result);
		return content;
	}

}
