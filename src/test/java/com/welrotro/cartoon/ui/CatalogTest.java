/*
 * Drives the catalog screens in Robolectric against the ApiServer. Most tests build ActivityMain
 * through home(), click a control, then use open() to take the Intent that activity asked to start
 * and build the target activity from it. Loads are asynchronous, so each check on adapter rows or
 * tip text first waits through waitForClock for the expected count or text. Error cases blank an
 * ACache entry and call TestSupport.offline(). setUp puts every test back online, while database
 * rows written in a test stay for that test's later steps.
 */
package com.welrotro.cartoon.ui;

import static com.welrotro.cartoon.TestSupport.waitForClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrotro.cartoon.R;
import com.welrotro.cartoon.TestSupport;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.db.DBHelperDownloadSerial;
import com.welrotro.cartoon.db.DBHelperSerial;
import com.welrotro.cartoon.db.DBHelperValidity;
import com.welrotro.cartoon.util.ACache;
import com.welrotro.ui.web.ActivityWeb;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

	@Before
	public void setUp() {
		// Error cases go offline partway through, so each test starts online again here.
		TestSupport.online();
	}


	/**
	 * Works on any view, including an adapter row built with getView that is not attached to the
	 * screen.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Takes the Intent that from last asked to start and checks its target class. It then builds
	 * that activity from the same Intent so its extras reach onCreate. If nothing was started, the
	 * Intent is null and the test fails here.
	 */
	private static <T extends Activity> T open(Class<T> cls, Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** 首页，等栏目加载完 */
	private ListView home(ActivityMain[] main) throws Exception {
		// main is an out-parameter: the caller gets the activity through main[0] while the list
		// itself is returned.
		main[0] = Robolectric.buildActivity(ActivityMain.class).setup().get();
		ListView lv = (ListView) main[0].findViewById(R.id.mlistview);
		// more() reads section i at row 2 + i, so the first two rows come before the sections; the
		// wait needs the full 2 + 4 + 1 rows.
		waitForClock(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2 + 4 + 1);
		return lv;
	}

	/** 首页第i个栏目的"更多"打开的更多页 */
	private ActivityRecommMore more(ListView lv, Activity main, int i) {
		// Builds a fresh row for section i rather than the row on screen, and clicks its more
		// button; that row's listener starts the activity from main.
		lv.getAdapter().getView(2 + i, null, lv).findViewById(R.id.btn_more).performClick();
		return open(ActivityRecommMore.class, main);
	}

	private ActivityComicInfo info(Activity from, int parts) throws Exception {
		ActivityComicInfo info = open(ActivityComicInfo.class, from);
		// The fragment must hold exactly parts episodes, so callers pass the count the ApiServer
		// has for that comic; with a wrong count the condition never holds.
		waitForClock(() -> frag(info).getComicSerialData() != null && frag(info).getComicSerialData().size() == parts);
		return info;
	}

	/**
	 * Looks the fragment up by TAG on each call, so waiting lambdas always read the current
	 * instance.
	 */
	private static Fragment_Choose_Selection frag(ActivityComicInfo info) {
		return (Fragment_Choose_Selection) info.getSupportFragmentManager().findFragmentByTag(Fragment_Choose_Selection.TAG);
	}

	/** 选集里有收费标记的集数 */
	private static String paidSorts(ActivityComicInfo info) {
		// Builds every grid cell through getView and collects the set label of each cell whose
		// tag_free marker is visible. For a 12-episode comic with episodes 1 to 3 unmarked, this
		// gives "4 5 6 7 8 9 10 11 12". When no cell is marked, it gives "".
		GridView grid = (GridView) info.findViewById(R.id.listView_set);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View v = grid.getAdapter().getView(i, null, grid);
			if (v.findViewById(R.id.tag_free).getVisibility() == View.VISIBLE)
				sb.append(text(v, R.id.set)).append(' ');
		}
		// trim drops the space appended after the last label.
		return sb.toString().trim();
	}

	@Test
	public void moreListsChannelComicsAndShowsErrors() throws Exception {
		// A one-element array lets home() hand back the activity alongside the list it returns.
		ActivityMain[] main = new ActivityMain[1];
		ListView lv = home(main);
		ActivityRecommMore more = more(lv, main[0], 0);
		GridView grid = (GridView) more.findViewById(R.id.mgridview);
		waitForClock(() -> grid.getAdapter().getCount() == 4);
		assertEquals("热门推荐", text(more, R.id.actionbar_title));
		assertEquals("龙城传说", text(grid.getAdapter().getView(1, null, grid), R.id.name));
		// Clicks position 1 with no view. The started Intent carries the comic shown second in the
		// grid as its ComicData extra, and that comic's id must be 102.
		grid.performItemClick(null, 1, 0);
		assertEquals("102", ((BeanComic) shadowOf(more).getNextStartedActivity().getSerializableExtra("ComicData")).getDx_id());

		// 没有漫画的栏目：空列表
		ActivityRecommMore empty = more(lv, main[0], 3);
		// mViewEmpty goes GONE when the load ends even with no comics, so this waits for the end
		// of the load, not for an error.
		waitForClock(() -> empty.findViewById(R.id.mViewEmpty).getVisibility() == View.GONE);
		assertEquals(0, ((GridView) empty.findViewById(R.id.mgridview)).getAdapter().getCount());

		// 请求出错
		ACache.getInstance().put(ApiServer.HOST + "/service/api/v1/app/getCXProList_2", "", -1);
		TestSupport.offline();
		ActivityRecommMore err = more(lv, main[0], 1);
		// The network-unavailable tip replaces the grid, which is hidden.
		waitForClock(() -> text(err, R.id.empty_tips).equals("网络不可用，请检查网络设置"));
		assertEquals(View.GONE, err.findViewById(R.id.mgridview).getVisibility());
	}

	@Test
	public void searchListsMatches() throws Exception {
		ActivityMain[] main = new ActivityMain[1];
		ListView lv = home(main);
		// Row 1 is the header row that holds the search button.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.btn_search).performClick();
		ActivitySearch search = open(ActivitySearch.class, main[0]);
		EditText et = (EditText) search.findViewById(R.id.actionbar_et_search);
		GridView grid = (GridView) search.findViewById(R.id.mgridview);
		View empty = search.findViewById(R.id.mViewEmpty);
		// 空内容：不请求（不显示加载），清空列表
		ime(et, "");
		assertEquals(View.GONE, empty.getVisibility());

		// A query matching one comic; the grid fills once the response arrives.
		ime(et, "四格");
		waitForClock(() -> grid.getAdapter().getCount() == 1);
		assertEquals("四格日常", text(grid.getAdapter().getView(0, null, grid), R.id.name));
		grid.performItemClick(null, 0, 0);
		assertEquals("108", ((BeanComic) shadowOf(search).getNextStartedActivity().getSerializableExtra("ComicData")).getDx_id());
		// Opening a search result also stores that comic in the serial table, checked here with a
		// raw query for id 108.
		assertTrue(DBHelperSerial.getInstance().getDBWrite().rawQuery("select title from serial where serial_id=?",
				new String[] { "108" }).moveToFirst());

		// An empty query clears the earlier results at once, without a wait and without showing
		// the empty view.
		ime(et, "");
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(View.GONE, empty.getVisibility());

		ime(et, "不存在的漫画");
		// A query with no match shows the not-found tip in the empty view and hides the grid.
		waitForClock(() -> text(search, R.id.empty_tips).equals("没有找到哦~") && empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, grid.getVisibility());
	}

	/**
	 * Sets the text, then fires the IME search action, the same path the keyboard's search key
	 * takes.
	 */
	private static void ime(EditText et, String s) {
		et.setText(s);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void comicPage() throws Exception {
		ActivityMain[] main = new ActivityMain[1];
		ListView lv = home(main);
		// Row 2 is the first section; items in its inner grid open the comic page.
		GridView row = (GridView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.mgridview);
		row.performItemClick(null, 1, 0);
		// The second item is a 10-episode comic, so the page reports all 10 episodes and offers a
		// free trial.
		ActivityComicInfo info = info(main[0], 10);
		assertEquals("全10集", text(info, R.id.dec2));
		assertEquals("免费试看", text(info, R.id.btn_read));

		// Clicks the same row again. info() pops the newer Intent, which is for the first item: a
		// 12-episode serial.
		row.performItemClick(null, 0, 0);
		info = info(main[0], 12);
		assertEquals("星河少年", text(info, R.id.name));
		assertEquals("作者：林一舟", text(info, R.id.dec1));
		assertEquals("更新至12集", text(info, R.id.dec2));

		// The description starts clamped to 2 lines and one click expands it. The main looper is
		// idled before the second click so posted UI work settles, and that click collapses it
		// again.
		TextView des = (TextView) info.findViewById(R.id.info_tv_des);
		assertEquals(2, des.getMaxLines());
		des.performClick();
		assertTrue(des.getMaxLines() > 2);
		shadowOf(Looper.getMainLooper()).idle();
		des.performClick();
		assertEquals(2, des.getMaxLines());

		// The order button toggles the fragment's data. After one click the first entry is episode
		// 12, and after another it is episode 1 again.
		info.findViewById(R.id.btn_order).performClick();
		assertEquals("倒序", text(info, R.id.btn_order));
		assertEquals(12, frag(info).getComicSerialData().get(0).getSort());
		info.findViewById(R.id.btn_order).performClick();
		assertEquals(1, frag(info).getComicSerialData().get(0).getSort());

		// The download controls stay hidden until the download menu button is pressed.
		View btns = info.findViewById(R.id.mViewControlBtns);
		assertEquals(View.GONE, btns.getVisibility());
		info.findViewById(R.id.btn_menu_download).performClick();
		assertEquals(View.VISIBLE, btns.getVisibility());
	}

	@Test
	public void episodesPastFreePartArePaidUntilOrdered() throws Exception {
		ActivityMain[] main = new ActivityMain[1];
		ListView lv = home(main);
		// Row 1 is the header. Clicking its current comic opens comic 101 with 12 episodes, of
		// which episodes 4 to 12 carry the paid marker.
		View head = lv.getAdapter().getView(1, null, lv);
		head.findViewById(R.id.current_cartoon_info).performClick();
		assertEquals("4 5 6 7 8 9 10 11 12", paidSorts(info(main[0], 12)));
		// 订购状态为0时全部免费
		DBHelperValidity.getInstance().addTask("101", 0);
		head.findViewById(R.id.current_cartoon_info).performClick();
		assertEquals("", paidSorts(info(main[0], 12)));
		DBHelperValidity.getInstance().getDBWrite().delete("validity", "serial_id=?", new String[] { "101" });
	}

	@Test
	public void discoverGridRetriesAndOpensComicWithThirtyPercentFree() throws Exception {
		// Blanks the cached answer for the discover tab's request and cuts the network, so the
		// first load fails.
		ACache.getInstance().put(ApiServer.HOST + "/service/api/v1/app_004", "", -1);
		TestSupport.offline();
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		main.findViewById(R.id.main_tab_send).performClick();
		// Idling commits the tab's fragment transaction before findFragmentByTag looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		View v = main.getSupportFragmentManager().findFragmentByTag(Fragment_Home_Discover.TAG).getView();
		GridView grid = (GridView) v.findViewById(R.id.mgridview);
		waitForClock(() -> text(v, R.id.empty_tips).equals("网络不可用，请检查网络设置"));
		TestSupport.online();
		// After going online, the retry button reloads the grid, which must show five comics and
		// be visible again.
		v.findViewById(R.id.empty_btn_reply).performClick();
		waitForClock(() -> grid.getAdapter().getCount() == 5 && grid.getVisibility() == View.VISIBLE);
		assertEquals("猫咪咖啡馆", text(grid.getAdapter().getView(0, null, grid), R.id.name));
		// 发现的漫画已存到本地：缓存后我的页有名称
		DBHelperDownloadSerial.getInstance().addTask(1, "108");
		assertTrue(DBHelperDownloadSerial.getInstance().selectList().stream().anyMatch(s -> "四格日常".equals(s.getTitle())));
		// Position 4 opens the comic that info(main, 2) waits for, with two episodes.
		grid.performItemClick(null, 4, 0);
		// 2集、part_free为0：30%不足1集时免费1集
		assertEquals("2", paidSorts(info(main, 2)));
	}

	@Test
	public void bannersOpenWebPageAndComic() throws Exception {
		ActivityMain[] main = new ActivityMain[1];
		ListView lv = home(main);
		// The slider's first child is the pager, with one child per banner; two banners are
		// expected.
		ViewGroup pager = (ViewGroup) ((ViewGroup) main[0].findViewById(R.id.slider)).getChildAt(0);
		waitForClock(() -> pager.getChildCount() == 2);
		int webs = 0;
		// The order of the web and comic banners is not assumed. webs counts web pages, so exactly
		// one of the two banners must be a web banner.
		for (int i = 0; i < 2; i++) {
			pager.getChildAt(i).performClick();
			// The click may start its activity only after asynchronous work; peek leaves the
			// Intent in place for the get that follows.
			waitForClock(() -> shadowOf(main[0]).peekNextStartedActivity() != null);
			Intent intent = shadowOf(main[0]).getNextStartedActivity();
			if (intent.getComponent().getClassName().equals(ActivityWeb.class.getName())) {
				webs++;
				ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, intent).setup().get();
				assertEquals("新人活动", text(web, R.id.actionbar_title));
				assertEquals("http://api.backend.example:8080/web/event.html",
						shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
			} else {
				// 横幅只有id、名称、封面，补全后带价格和免费集数
				BeanComic comic = (BeanComic) intent.getSerializableExtra("ComicData");
				assertEquals("101", comic.getDx_id());
				assertEquals(5.0, comic.getPrice(), 0);
				ActivityComicInfo info = Robolectric.buildActivity(ActivityComicInfo.class, intent).setup().get();
				// Same wait as info(), used here because this Intent came from a banner rather
				// than from open().
				waitForClock(() -> frag(info).getComicSerialData() != null && frag(info).getComicSerialData().size() == 12);
				assertEquals("作者：林一舟", text(info, R.id.dec1));
				assertEquals("4 5 6 7 8 9 10 11 12", paidSorts(info));
			}
		}
		assertEquals(1, webs);
	}
}
