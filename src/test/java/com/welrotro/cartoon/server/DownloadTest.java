/*
 * Tests the download queue for episodes of comic 103. Episodes are queued in
 * DBHelperDownloadSelection, with an entry in DBHelperDownloadSerial, either through the selection
 * mode of ActivityComicInfo or through queue(). DownComicServer then downloads their pictures from
 * the stub server until it stops itself. The tests expect status 0 just after queuing, 3 for a
 * finished episode and 1 for one whose download failed. waitForClock moves the looper clock
 * forward so that delayed posts run.
 */
package com.welrotro.cartoon.server;

import static com.welrotro.cartoon.TestSupport.waitForClock;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welrotro.cartoon.R;
import com.welrotro.cartoon.TestSupport;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.bean.BeanComicSerial;
import com.welrotro.cartoon.bean.BeanComicSet;
import com.welrotro.cartoon.controller.DownloadEventHandle;
import com.welrotro.cartoon.db.DBHelperComicPic;
import com.welrotro.cartoon.db.DBHelperDownloadSelection;
import com.welrotro.cartoon.db.DBHelperDownloadSerial;
import com.welrotro.cartoon.db.DBHelperSerial;
import com.welrotro.cartoon.ui.*;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private DBHelperDownloadSelection sel;

	@Before
	public void setUp() throws Exception {
		TestSupport.online();
		sel = DBHelperDownloadSelection.getInstance();
	}


	/**
	 * Status of one episode row of comic 103; a missing row makes selectSelectionSet return null,
	 * so this call would then throw.
	 */
	private int status(String set) {
		return sel.selectSelectionSet("103", set).getStatus();
	}

	/** 漫画103按顺序加入队列，如应用的缓存按钮所做 */
	private void queue(String... sets) {
		// Builds episodes from JSON whose sort runs 1, 2, … in argument order, registers comic 103
		// in the serial table, then adds the episodes in that order.
		ArrayList<BeanComicSerial> list = new ArrayList<>();
		for (int i = 0; i < sets.length; i++)
			list.add(new Gson().fromJson("{\"set_id\":\"" + sets[i] + "\",\"sort\":" + (i + 1) + "}", BeanComicSerial.class));
		DBHelperDownloadSerial.getInstance().addTask(1, "103");
		sel.addTask("103", list);
	}

	/**
	 * Creates the service and delivers one start command, returning the instance so the test can
	 * wait for it to stop itself.
	 */
	private DownComicServer start() {
		return Robolectric.buildService(DownComicServer.class).create().startCommand(0, 1).get();
	}

	/** 漫画103的详情页，8集全免费 */
	private ActivityComicInfo page() throws Exception {
		// Opens the detail page for a comic with eight free episodes and waits, with the clock
		// moving, until the grid adapter holds all eight.
		BeanComic comic = new Gson().fromJson("{\"dx_id\":\"103\",\"type\":1,\"name\":\"小狐仙\",\"part_end\":8,\"part_free\":8}", BeanComic.class);
		ActivityComicInfo info = Robolectric.buildActivity(ActivityComicInfo.class, new Intent().putExtra("ComicData", comic)).setup().get();
		GridView grid = (GridView) info.findViewById(R.id.listView_set);
		waitForClock(() -> grid.getAdapter().getCount() == 8);
		return info;
	}

	@Test
	public void downloadsQueuedEpisodesToDone() throws Exception {
		ActivityComicInfo info = page();
		GridView grid = (GridView) info.findViewById(R.id.listView_set);
		// ev holds the sum of n from entity events, the finished pictures and the finished
		// episodes; two episodes of four pictures each give {8, 8, 2}.
		int[] ev = new int[3];
		DownloadEventHandle.getInstance().regDownloadEventListener(new DownloadEventHandle.InterfaceDownloadEvent() {
			public void onDownloadComicEntity(String s, String set, int n) { ev[0] += n; }
			public void onDownloadComicPicOver(String s, String set, int size) { ev[1]++; }
			public void onDownloadSelectionOver(String s, String set) { ev[2]++; }
		});
		// 选择模式下选第1、2集，开始缓存
		info.findViewById(R.id.btn_menu_download).performClick();
		// In default order, items 0 and 1 are episodes 103001 and 103002; the right button then
		// queues them with status 0 and starts DownComicServer.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 0);
		info.findViewById(R.id.control_btn_right).performClick();
		assertEquals(0, status("103002"));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownComicServer.class.getName(), service.getComponent().getClassName());

		DownComicServer server = start();
		// Once the service stops itself, both episodes are done, picture 4 of 103002 holds data,
		// 103001 has four picture rows, and the serial's selection_current is 2.
		waitForClock(() -> shadowOf(server).isStoppedBySelf());
		assertEquals(3, status("103001"));
		assertEquals(3, status("103002"));
		assertTrue(DBHelperComicPic.getPicFile("103", "103002", 4).length() > 0);
		assertEquals(4, DBHelperComicPic.getInstance().selectComicPic("103", "103001").size());
		assertArrayEquals(new int[]{8, 8, 2}, ev);
		assertEquals(2, DBHelperDownloadSerial.getInstance().selectList().get(0).getSelection_current());
	}

	@Test
	public void selectAllInReverseOrderQueuesTheUncached() throws Exception {
		// Episode 103001 is marked done beforehand. Reversing the order, selecting all and
		// starting must queue the uncached 103008 with status 0 while 103001 keeps status 3.
		queue("103001");
		sel.updateSelectionStatus("103", "103001", 3);
		ActivityComicInfo info = page();
		info.findViewById(R.id.btn_order).performClick(); // 倒序
		info.findViewById(R.id.btn_menu_download).performClick();
		info.findViewById(R.id.control_btn_left).performClick(); // 全选
		info.findViewById(R.id.control_btn_right).performClick(); // 开始缓存
		assertEquals(0, status("103008"));
		assertEquals(3, status("103001"));
	}

	@Test
	public void mineListsDownloadsAndOpensThem() throws Exception {
		// The "mine" tab must list the stored comic once, with one of its two queued episodes
		// counted as cached.
		DBHelperSerial.getInstance().addTask(new Gson().fromJson("{\"dx_id\":\"103\",\"name\":\"小狐仙\"}", BeanComic.class));
		queue("103001", "103002");
		sel.updateSelectionStatus("103", "103001", 3);
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		main.findViewById(R.id.main_tab_message).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) main.getSupportFragmentManager().findFragmentByTag(Fragment_Home_Mine.TAG).getView().findViewById(R.id.mlistview);
		waitForClock(() -> lv.getChildCount() == 1);
		assertEquals("小狐仙", ((TextView) lv.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals("已缓存 1/2 集", ((TextView) lv.getChildAt(0).findViewById(R.id.dec)).getText().toString());

		// Opening the entry passes on a BeanComic whose part_free is 8, which the stored comic did
		// not have. Choosing the first episode there opens ActivityComicPlay at position 0.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		waitForClock(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(8, ((BeanComic) intent.getSerializableExtra("ComicData")).getPart_free()); // 补全的漫画
		ActivityChooseSelection choose = Robolectric.buildActivity(ActivityChooseSelection.class, intent).setup().get();
		GridView grid = (GridView) choose.findViewById(R.id.listView_set);
		waitForClock(() -> grid.getChildCount() == 8);
		grid.performItemClick(null, 0, 0);
		Intent play = shadowOf(choose).getNextStartedActivity();
		assertEquals(ActivityComicPlay.class.getName(), play.getComponent().getClassName());
		assertEquals(0, play.getIntExtra("position", -1));
	}

	@Test
	public void quotedOrSpacedIdsDeleteTheirRows() throws Exception {
		// A quoted set id and a serial id with a space and a trailing comma must still match and
		// delete their rows; the picture table keeps the same rule for deleteBySetId and
		// deleteByMoreId.
		queue("103001", "103002");
		sel.deleteBySetId("103", "'103001'");
		assertNull(sel.selectSelectionSet("103", "103001"));
		sel.deleteBySerialId(" 103,");
		assertNull(sel.selectSelectionSet("103", "103002"));
		DBHelperComicPic pics = DBHelperComicPic.getInstance();
		for (String set : new String[]{"103001", "103002"})
			pics.addComicPic("103", set, new Gson().fromJson("{\"sort\":1,\"filesize\":1}", BeanComicSet.class));
		pics.deleteBySetId("103", "'103001'");
		assertNull(pics.selectComicPic("103", "103001"));
		pics.deleteByMoreId("103,");
		assertNull(pics.selectComicPic("103", "103002"));
	}

	@Test
	public void failedPictureOrRequestStaysQueued() throws Exception {
		// A folder created at the path of picture 2 makes that write fail, so 103001 stays at
		// status 1 and remains the next task. The "none" episode is queued behind it.
		queue("103001", "none");
		File blocked = DBHelperComicPic.getPicFile("103", "103001", 2);
		assertTrue(blocked.mkdirs());
		DownComicServer server = start();
		waitForClock(() -> shadowOf(server).isStoppedBySelf());
		assertEquals(1, status("103001"));
		assertEquals("103001", sel.selectSingleTask().getSet_id());
		assertTrue(blocked.delete());

		// 下次启动：第1集重下且不重复计数，"none"请求失败，仍在队列中
		DownComicServer again = start();
		waitForClock(() -> shadowOf(again).isStoppedBySelf());
		// size_over equal to size, together with exactly four picture rows, shows that pictures
		// finished before the failure were not added a second time.
		assertEquals(3, status("103001"));
		assertEquals(sel.selectSelectionSet("103", "103001").getSize(), sel.selectSelectionSet("103", "103001").getSize_over());
		assertEquals(4, DBHelperComicPic.getInstance().selectComicPic("103", "103001").size());
		// The failed "none" request leaves that episode at status 1, and it is now the next task.
		assertEquals(1, status("none"));
		assertEquals("none", sel.selectSingleTask().getSet_id());
	}
}
