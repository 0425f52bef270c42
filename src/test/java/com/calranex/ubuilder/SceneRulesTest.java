/*
 * Checks two conversions on their own: FormatTime's relative-time text and GetAllData.getScene's
 * reading of scene JSON. The time test builds dates a set span before now and compares the text
 * for each unit. The scene test fills a content object with three JSON entries and inspects the
 * Scene list that comes back.
 */
package com.calranex.ubuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calranex.ubuilder.obj.Scene;
import com.calranex.ubuilder.obj.SceneResultContent;
import com.calranex.ubuilder.util.FormatTime;
import com.calranex.ubuilder.util.GetAllData;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneRulesTest {

	/**
	 * The date is taken from the current clock, so by the time FormatTime reads the clock itself
	 * the span it sees is slightly larger than millis.
	 */
	private static String ago(long millis) {
		return FormatTime.getTimeFormatText(new Date(System.currentTimeMillis() - millis));
	}

	@Test
	public void timesReadAsTheLargestWholeUnitAgo() {
		long minute = 60 * 1000L;
		long day = 24 * 60 * minute;
		assertNull(FormatTime.getTimeFormatText(null));
		assertEquals("刚刚", ago(30 * 1000L));
		// The extra second on each span keeps it clear of the exact boundary of its unit.
		assertEquals("5分钟前", ago(5 * minute + 1000));
		assertEquals("3小时前", ago(3 * 60 * minute + 1000));
		assertEquals("2天前", ago(2 * day + 1000));
		// Months are given here as 31-day blocks and years as twelve such blocks.
		assertEquals("2个月前", ago(2 * 31 * day + 1000));
		assertEquals("2年前", ago(2 * 12 * 31 * day + 1000));
	}

	/**
	 * Builds one scene with every field filled; gnote carries a location as two numbers, each with
	 * a hyphen where the decimal point goes, separated by a comma.
	 */
	private static JSONObject scene(String gnote, String headphoto) throws Exception {
		return new JSONObject().put("name", "n").put("nick", "a").put("id", "7").put("thumb", "thumb/x.png")
				.put("browse", 1).put("favour", 2).put("userid", "9").put("collect", 3)
				.put("createtime", "2014-01-01 10:00:00").put("isopen", true).put("point", 5.5)
				.put("screencout", 1).put("gnote", gnote).put("headphoto", headphoto);
	}

	@Test
	public void locationsAndHeadPhotosAreReadFromTheirServerForms() throws Exception {
		SceneResultContent content = new SceneResultContent();
		// The third entry has only a name, and the size check below shows it yields no Scene.
		content.setScenes(new JSONArray().put(scene("31-2304,121-4737", "head/a.png")).put(scene("", ""))
				.put(new JSONObject().put("name", "missing fields")));
		List<Scene> scenes = GetAllData.getScene(content);
		assertEquals(2, scenes.size());
		assertEquals(31.2304, scenes.get(0).getSlatitude(), 1e-9);
		assertEquals(121.4737, scenes.get(0).getSlongitude(), 1e-9);
		assertEquals("head/a.png", scenes.get(0).getHeadPhoto());
		// An empty gnote reads as 0,0 and an empty headphoto reads as null.
		assertEquals(0.0, scenes.get(1).getSlatitude(), 0);
		assertEquals(0.0, scenes.get(1).getSlongitude(), 0);
		assertNull(scenes.get(1).getHeadPhoto());
	}
}
