/*
 * Tests the reader. Each test builds ActivityComicInfo or ActivityComicPlay from an Intent
 * carrying a BeanComic parsed from JSON, waits for pages from the ApiServer or from local files,
 * and checks the per-serial rows that DBHelperLookHistory keeps. read() follows the read button,
 * so openInfo must have finished loading the episode list first. One test stops the ApiServer to
 * force local files and then the error path. It restarts the server in finally so it is running
 * again after that test.
 */
package com.welrotro.cartoon.ui;

import static com.welrotro.cartoon.TestSupport.waitForClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.Gson;
import com.welrotro.cartoon.R;
import com.welrotro.cartoon.TestSupport;
import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.bean.BeanComicSerial;
import com.welrotro.cartoon.bean.BeanComicSet;
import com.welrotro.cartoon.bean.BeanLookHistory;
import com.welrotro.cartoon.db.DBHelperComicPic;
import com.welrotro.cartoon.db.DBHelperDownloadSelection;
import com.welrotro.cartoon.db.DBHelperLookHistory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ComicPlayTest {

	@Before
	public void setUp() {
		TestSupport.online();
	}


	/**
	 * id fills both dx_id and product_id, and product_id is written without quotes, so id must be
	 * numeric. Every comic built here has part_free 3.
	 */
	private static BeanComic comic(String id, int parts) {
		return new Gson().fromJson("{\"dx_id\":\"" + id + "\",\"product_id\":" + id + ",\"name\":\"n\",\"part_end\":" + parts
				+ ",\"part_free\":3}", BeanComic.class);
	}

	private ActivityComicInfo openInfo(String id, int parts) throws Exception {
		ActivityComicInfo info = Robolectric.buildActivity(ActivityComicInfo.class, new Intent().putExtra("ComicData", comic(id, parts))).setup().get();
		Fragment_Choose_Selection frag = (Fragment_Choose_Selection) info.getSupportFragmentManager().findFragmentByTag(Fragment_Choose_Selection.TAG);
		// Waits until the choose-selection fragment holds all parts episodes, so the read button
		// acts on a loaded list.
		waitForClock(() -> frag.getComicSerialData() != null && frag.getComicSerialData().size() == parts);
		return info;
	}

	private ListView read(ActivityComicInfo info, Intent[] started) throws Exception {
		// Clicks read, keeps the started Intent in started[0] for the caller, and builds the
		// reader from it. The wait expects 4 pages and at least one laid-out child.
		info.findViewById(R.id.btn_read).performClick();
		started[0] = shadowOf(info).getNextStartedActivity();
		ActivityComicPlay play = Robolectric.buildActivity(ActivityComicPlay.class, started[0]).setup().get();
		ListView lv = (ListView) play.findViewById(R.id.listView_pic);
		waitForClock(() -> lv.getAdapter().getCount() == 4 && lv.getChildCount() > 0);
		return lv;
	}

	private static BeanLookHistory history(String id) {
		return DBHelperLookHistory.getInstance().selectBySerialId(id);
	}

	@Test
	public void readingShowsPagesAndWritesHistory() throws Exception {
		// Comic 103 with 8 episodes. The fourth page of episode 1 has a URL ending in
		// /103001/4.png.
		ListView lv = read(openInfo("103", 8), new Intent[1]);
		assertTrue(lv.getChildAt(0) instanceof ImageView);
		assertTrue(((BeanComicSet) lv.getAdapter().getItem(3)).getUrl().endsWith("/103001/4.png"));
		// Scrolling to page index 2 is written to history as page_current 2, with
		// selection_current still 1.
		lv.setSelection(2);
		waitForClock(() -> history("103").getPage_current() == 2);
		assertEquals(1, history("103").getSelection_current());

		// 点图片显示选集，选第2集
		View panel = lv.getRootView().findViewById(R.id.selection_layout);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, panel.getVisibility());
		((GridView) panel.findViewById(R.id.listView_set)).performItemClick(null, 1, 0);
		// Choosing episode 2 resets page_current to 0 and hides the panel once the new 4 pages
		// load.
		waitForClock(() -> history("103").getSelection_current() == 2 && lv.getAdapter().getCount() == 4);
		assertEquals(0, history("103").getPage_current());
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void resumesFromHistory() throws Exception {
		// History for comic 101 with both stored values 2, so the read button offers to resume
		// episode 2.
		DBHelperLookHistory.getInstance().addOrUpdate("101", 2, 2);
		ActivityComicInfo info = openInfo("101", 12);
		assertEquals("续看2集", ((Button) info.findViewById(R.id.btn_read)).getText().toString());
		info.findViewById(R.id.btn_order).performClick(); // 倒序：第2集在倒数第2位
		Intent[] started = new Intent[1];
		ListView lv = read(info, started);
		// With 12 episodes reversed, episode 2 sits at index 10 (12 - 2). The Intent passes that
		// index as position and page 2 as pageHistory, and the reader opens scrolled to page 2.
		assertEquals(10, started[0].getIntExtra("position", -1));
		assertEquals(2, started[0].getIntExtra("pageHistory", -1));
		assertEquals(2, lv.getFirstVisiblePosition());
	}

	@Test
	public void savedFilesThenErrorRetry() throws Exception {
		// Parses two episodes of comic 105. Only the first is entered as a download, marked with
		// status 3, and given 2 saved page rows.
		ArrayList<BeanComicSerial> sets = ApiPublic.readJsonList(new JSONArray("[{set_id:'105001',sort:1},{set_id:'105002',sort:2}]"), BeanComicSerial.class);
		DBHelperDownloadSelection.getInstance().addTask("105", new ArrayList<>(sets.subList(0, 1)));
		DBHelperDownloadSelection.getInstance().updateSelectionStatus("105", "105001", 3);
		for (int i = 1; i <= 2; i++) DBHelperComicPic.getInstance().addComicPic("105", "105001", new BeanComicSet(i, 60, 80, 10, null));
		// Only page 1 gets a real image file, copied from stubs.dir. Page 2's URL is still its
		// local file path, as the assertion below shows.
		File saved = DBHelperComicPic.getPicFile("105", "105001", 1);
		saved.getParentFile().mkdirs();
		Files.copy(Paths.get(System.getProperty("stubs.dir"), "server", "placeholder.png"), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// With the server down, anything shown can only come from the saved rows and files.
		ApiServer.stop();
		try {
			ActivityComicPlay play = Robolectric.buildActivity(ActivityComicPlay.class,
					new Intent().putExtra("ComicData", comic("105", 2)).putExtra("ComicSerialData", sets)).setup().get();
			ListView lv = (ListView) play.findViewById(R.id.listView_pic);
			waitForClock(() -> lv.getAdapter().getCount() == 2);
			waitForClock(() -> ((ImageView) lv.getChildAt(0)).getDrawable() instanceof GlideBitmapDrawable); // 存储的图片，不是default_loadimage
			assertEquals(DBHelperComicPic.getPicFile("105", "105001", 2).getPath(), ((BeanComicSet) lv.getAdapter().getItem(1)).getUrl());
			// Episode index 1 has no saved pages, so it needs the network and shows the retry
			// button. After the restart, retry loads its 4 pages.
			play.onSelectionItemClick(1);
			View retry = play.findViewById(R.id.empty_btn_reply);
			waitForClock(() -> retry.getVisibility() == View.VISIBLE);
			ApiServer.start();
			retry.performClick();
			waitForClock(() -> lv.getAdapter().getCount() == 4);
		} finally {
			// Restarts the server even when an assertion above failed.
			ApiServer.start();
		}
	}
}
