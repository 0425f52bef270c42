/*
 * Holds the fixed server addresses used to build request, page and image URLs across two hosts.
 * The picture and head-photo prefixes end in "/", so callers append a relative path directly.
 * STORYURL_STRING ends in "qrcodeid=", so the appended value becomes that query parameter's value,
 * as StoryWebViewActivity does with its "url" extra.
 */
package com.calranex.ubuilder.constant;

public class Constant {
	// 升级GNote
	public static final String GNOTE ="http://www.scenes.example/rest/web/model/update/";
	// 相对路径
	public static final String relativePathsForPic = "http://www.scenes.example/";
	// 我的头像相对路径
	public static final String relativePathsForHead = "http://www.vendor.example/";
	// 空的故事
	public static final String NO_DATA_STORY ="http://www.scenes.example/page/mobile-story-mini.html";
	// 空的场景
	public static final String NO_DATA_SCENES ="http://www.scenes.example/page/mobile-scene-mini.html";
	// 注册协议
	public static final String POLICY = "http://www.scenes.example/page/agreement-mini.html";
	// 注册用户
	public static final String REGISTERED = "http://www.scenes.example/rest/web/register";
	// 更新用户信息
	public static final String UPDATE_INFO = "http://www.scenes.example/rest/web/updateuserinfo";
	// 上传图片
	public static final String UPLOAD_HEAD_PHOTO = "http://media.vendor.example/imgUpload4Phone";
	// 分享地址
	public static final String STORYURL_STRING = "http://www.scenes.example/qrshare.jsp?qrcodeid=";
}
