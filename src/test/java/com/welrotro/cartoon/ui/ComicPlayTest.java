package com.welrotro.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.welrotro.cartoon.R;
import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.bean.BeanLookHistory;
import com.welrotro.cartoon.db.DBHelperLookHistory;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ComicPlayTest {

	@Before
	public void setUp() {
		ApiServer.start();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done.getAsBoolean());
	}

	/** 漫画详情页，等选集加载完 */
	private ActivityComicInfo openInfo(String id, int parts) throws Exception {
		BeanComic comic = ApiPublic.readJson("{\"dx_id\":\"" + id + "\",\"product_id\":" + id + ",\"name\":\"n\",\"part_end\":"
				+ parts + ",\"part_free\":3}", BeanComic.class);
		ActivityComicInfo info = Robolectric.buildActivity(ActivityComicInfo.class, new Intent().putExtra("ComicData", comic)).setup().get();
		Fragment_Choose_Selection frag = (Fragment_Choose_Selection) info.getSupportFragmentManager().findFragmentByTag(Fragment_Choose_Selection.TAG);
		waitFor(() -> frag.getComicSerialData() != null && frag.getComicSerialData().size() == parts);
		return info;
	}

	/** 点阅读按钮，打开启动的阅读页，等图片出来 */
	private ListView read(ActivityComicInfo info, Intent[] started) throws Exception {
		info.findViewById(R.id.btn_read).performClick();
		started[0] = shadowOf(info).getNextStartedActivity();
		ActivityComicPlay play = Robolectric.buildActivity(ActivityComicPlay.class, started[0]).setup().get();
		ListView lv = (ListView) play.findViewById(R.id.listView_pic);
		waitFor(() -> lv.getAdapter().getCount() == 4 && lv.getChildCount() > 0);
		return lv;
	}

	private static BeanLookHistory history(String id) {
		return DBHelperLookHistory.getInstance().selectBySerialId(id);
	}

	@Test
	public void readingShowsPagesAndWritesHistory() throws Exception {
		Intent[] started = new Intent[1];
		ListView lv = read(openInfo("103", 8), started);
		assertEquals(0, started[0].getIntExtra("position", -1));
		assertTrue(lv.getChildAt(0) instanceof ImageView);
		lv.setSelection(2);
		waitFor(() -> history("103").getPage_current() == 2);
		assertEquals(1, history("103").getSelection_current());

		// 点图片显示选集，选第2集
		View panel = ((View) lv.getParent()).findViewById(R.id.selection_layout);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, panel.getVisibility());
		GridView grid = (GridView) panel.findViewById(R.id.listView_set);
		grid.performItemClick(null, 1, 0);
		waitFor(() -> history("103").getSelection_current() == 2 && lv.getAdapter().getCount() == 4);
		assertEquals(0, history("103").getPage_current());
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void resumesFromHistory() throws Exception {
		DBHelperLookHistory.getInstance().addOrUpdate("101", 2, 2);
		ActivityComicInfo info = openInfo("101", 12);
		assertEquals("续看2集", ((Button) info.findViewById(R.id.btn_read)).getText().toString());
		Intent[] started = new Intent[1];
		ListView lv = read(info, started);
		assertEquals(1, started[0].getIntExtra("position", -1));
		assertEquals(2, started[0].getIntExtra("pageHistory", -1));
		assertEquals(2, lv.getFirstVisiblePosition());
	}
}
