/*
 * Covers start-up and the home screen: the splash, the home list with banners, the current comic
 * and channel sections, pull-to-refresh, the error view with retry, and the tab bar with back
 * pressed twice to exit. Expected sections come from the ApiServer's data.json under the stubs.dir
 * property, so assertions follow that file rather than fixed counts. setUp blanks the cached home
 * answer so each home load goes to the server. Tests wait for asynchronous loads with waitFor and
 * idle the main looper for posted or delayed work.
 */
package com.welrotro.cartoon.ui;

import static com.welrotro.cartoon.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrotro.cartoon.R;
import com.welrotro.cartoon.TestSupport;
import com.welrotro.cartoon.bean.BeanAppContent;
import com.welrotro.cartoon.db.DBHelperSerial;
import com.welrotro.cartoon.storage.ConfigPrefrences;
import com.welrotro.cartoon.storage.UserPrefrences;
import com.welrotro.cartoon.util.ACache;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		TestSupport.online();
		// queryMain(false) reads a cache first: none here
		ACache.getInstance().put(ApiServer.HOST + "/service/api/v1/app_005", "", -1);
	}

	/** the catalog's comics in the serial table (locked as its writer) */
	private static long serials() {
		// Seven catalog ids, so a fully stored catalog counts 7.
		DBHelperSerial h = DBHelperSerial.getInstance();
		synchronized (h) {
			return DatabaseUtils.queryNumEntries(h.getDBWrite(), "serial", "serial_id in ('101','102','103','104','105','106','107')");
		}
	}

	@Test
	public void splashStoresUserSwitchesCatalogThenOpensMain() throws Exception {
		// Clears the user id, the last read time and the ad switches so that the splash's own
		// requests must set them again, as the wait below checks.
		UserPrefrences.setUserId("");
		UserPrefrences.pref.setLongValue("readCartoonsDataTime", 0);
		ConfigPrefrences.setADSSDKSwitch(new JSONObject());
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		// The user id must be five digits beginning with 1.
		waitFor(() -> UserPrefrences.getUserId().matches("1\\d{4}") && ConfigPrefrences.isSwitchGdtBanner()
				&& serials() == 7);
		// Main is not started yet; advancing the looper clock by 1800 ms lets the delayed start
		// run and finish the splash.
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
		assertEquals(ActivityMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	private static ActivityMain main() {
		return Robolectric.buildActivity(ActivityMain.class).setup().get();
	}

	private static View homeView(ActivityMain main) {
		return main.getSupportFragmentManager().findFragmentByTag(Fragment_Home_Main.TAG).getView();
	}

	/** the server's sections: its data's channels */
	private static JsonArray channels() throws Exception {
		// Reads data.json as UTF-8 and returns its channels array.
		return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.dir"), "server",
				"data.json")), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("channels");
	}

	private static ListAdapter sections(ListView lv) {
		// The list wraps its section adapter with header rows; the wrapped adapter indexes
		// sections from 0.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void homeShowsBannersComicAndSections() throws Exception {
		ConfigPrefrences.setAppContent(new BeanAppContent());
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a phone's touch screen
		ActivityMain main = main();
		ListView lv = (ListView) homeView(main).findViewById(R.id.mlistview);
		JsonArray chs = channels();
		// Waits until there is one section per channel in data.json.
		waitFor(() -> sections(lv).getCount() == chs.size());
		View head = lv.getAdapter().getView(1, null, lv);
		ViewGroup slider = (ViewGroup) head.findViewById(R.id.slider);
		// The slider's pager holds two banner pages.
		assertEquals(2, ((ViewPager) slider.getChildAt(0)).getAdapter().getCount());
		View comic = head.findViewById(R.id.current_cartoon_info);
		assertEquals(View.VISIBLE, comic.getVisibility());
		assertEquals("星河少年", ((TextView) comic.findViewById(R.id.name)).getText().toString());
		assertEquals("更新至12集", ((TextView) comic.findViewById(R.id.dec1)).getText().toString());

		for (int i = 0; i < chs.size(); i++) {
			JsonObject ch = chs.get(i).getAsJsonObject();
			String name = ch.get("name").getAsString();
			View row = sections(lv).getView(i, null, lv);
			assertEquals(name, ((TextView) row.findViewById(R.id.title)).getText().toString());
			// Each section's grid shows at most 6 of its channel's comics; a channel with 4 shows
			// all 4.
			assertEquals(Math.min(6, ch.getAsJsonArray("comics").size()),
					((GridView) row.findViewById(R.id.mgridview)).getAdapter().getCount());
			row.findViewById(R.id.btn_more).performClick();
			Intent more = shadowOf(main).getNextStartedActivity();
			assertEquals(ActivityRecommMore.class.getName(), more.getComponent().getClassName());
			// The more page receives the channel's id and name as extras.
			assertEquals(ch.get("channel_id").getAsInt(), more.getIntExtra("channel_id", 0));
			assertEquals(name, more.getStringExtra("title"));
		}
		// The GDT banner id was stored by the home load, replacing the empty content set above.
		assertEquals("2000000001", ConfigPrefrences.getGdt_bannerid());
	}

	@Test
	public void refreshShowsNewComicAndReleasesOldBanner() throws Exception {
		String key = ApiServer.HOST + "/service/api/v1/app_005";
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		main();
		// The first load writes the cache; the next start then reads the altered copy, kept for
		// 3600.
		waitFor(() -> ACache.getInstance().getAsString(key) != null);
		// the next start reads a cached answer whose current comic has since changed
		ACache.getInstance().put(key, ACache.getInstance().getAsString(key).replace("星河少年", "旧漫画"), 3600);
		// A second ActivityMain reads the altered cached answer, so the old name shows first.
		ListView lv = (ListView) homeView(main()).findViewById(R.id.mlistview);
		View head = lv.getAdapter().getView(1, null, lv);
		TextView name = (TextView) head.findViewById(R.id.current_cartoon_info).findViewById(R.id.name);
		waitFor(() -> name.getText().toString().equals("旧漫画"));
		ViewGroup banners = (ViewGroup) head.findViewById(R.id.bannerContainer);
		ViewGroup banner = (ViewGroup) banners.getChildAt(0);
		// The first banner container child gets its one ad view once loading finishes.
		waitFor(() -> banner.getChildCount() == 1);

		// 下拉刷新：重新请求（缓存被重新写入）
		ACache.getInstance().put(key, "", -1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: layout
		long t = SystemClock.uptimeMillis();
		// Down at y 10, then move and up at y 300 with the same timestamps: a 290 px downward drag
		// that triggers the list's pull-to-refresh.
		for (int[] a : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
			lv.onTouchEvent(MotionEvent.obtain(t, t, a[0], 10, a[1], 0));
		}
		waitFor(() -> ACache.getInstance().getAsString(key) != null);
		assertEquals("星河少年", name.getText().toString());
		// The old banner view is emptied and a new one with one child takes first place.
		assertEquals(0, banner.getChildCount()); // the old banner destroyed
		assertEquals(1, ((ViewGroup) banners.getChildAt(0)).getChildCount());
	}

	@Test
	public void failedHomeShowsErrorAndRetryLoads() throws Exception {
		// With the server down the home load fails and the error view shows.
		ApiServer.stop();
		// the banner switched on by an earlier run's settings
		ConfigPrefrences.setAppContent(new Gson().fromJson("{\"banner_switch\":1,\"gdt_appid\":\"g-app\",\"gdt_bannerid\":\"g-ban\"}", BeanAppContent.class));
		ActivityMain main = main();
		View home = homeView(main);
		TextView tips = (TextView) home.findViewById(R.id.empty_tips);
		waitFor(() -> tips.getVisibility() == View.VISIBLE);
		assertTrue(tips.getText().toString().startsWith("接口异常"));
		ListView lv = (ListView) home.findViewById(R.id.mlistview);
		assertEquals(View.GONE, lv.getVisibility());
		// its ad tapped with no current comic loaded
		ViewGroup banner = (ViewGroup) ((ViewGroup) lv.getAdapter().getView(1, null, lv).findViewById(R.id.bannerContainer)).getChildAt(0);
		banner.getChildAt(0).performClick();

		ApiServer.start();
		// After restarting the server, retry reloads every section and shows the list again.
		home.findViewById(R.id.empty_btn_reply).performClick();
		int n = channels().size();
		waitFor(() -> sections(lv).getCount() == n && lv.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.findViewById(R.id.mViewEmpty).getVisibility());
	}

	@Test
	public void tabsSwitchAndBackTwiceCloses() throws Exception {
		ActivityMain main = main();
		// tabs and frags pair by index. Idling commits each fragment transaction before the
		// content fragment is checked.
		int[] tabs = {R.id.main_tab_message, R.id.main_tab_send, R.id.main_tab_my, R.id.main_tab_home};
		Class<?>[] frags = {Fragment_Home_Mine.class, Fragment_Home_Discover.class, Fragment_Home_Setting.class, Fragment_Home_Main.class};
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(frags[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.tabcontent)));
		}
		// The first back press only shows the press-again toast; the second finishes the activity.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再点一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}
}
