/*
 * Tests ordering paid episodes on the comic page. open() builds ActivityComicInfo for a 6-episode
 * comic with 2 free episodes, and tapPaid clicks episode 5 to reach DialogPay. From there the
 * tests follow SMS, Alipay and ad routes. They read results from ShadowDialog, ShadowToast, the
 * orders and clicks the ApiServer records, and the validity table behind DBHelperValidity.isValid.
 * setUp clears the InterstitialAD singleton and stores the same ad switches and ids before each
 * test. page and info keep the opened activity for later steps.
 */
package com.welrotro.cartoon.ui;

import static com.welrotro.cartoon.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.welrotro.cartoon.R;
import com.welrotro.cartoon.TestSupport;
import com.welrotro.cartoon.bean.BeanAppContent;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.controller.InterstitialAD;
import com.welrotro.cartoon.db.DBHelperValidity;
import com.welrotro.cartoon.dialog.DialogPay;
import com.welrotro.cartoon.dialog.DialogTips;
import com.welrotro.cartoon.storage.ConfigPrefrences;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * The controller is kept so a test can drive the page through pause, stop and destroy.
	 */
	private ActivityController<ActivityComicInfo> page;
	private ActivityComicInfo info;

	@Before
	public void setUp() throws Exception {
		TestSupport.online();
		// the ad controller is a singleton: no ad objects left from other tests
		Field f = InterstitialAD.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		// what the splash and the home page store: popups on, AdMob and GDT usable
		ConfigPrefrences.setADSSDKSwitch(new JSONObject("{\"switch_gdt_popup\":1,\"switch_admob_popup\":1}"));
		// Popup id g-pop makes the GDT popup usable; failedAdMovesRotation calls ads("") to take
		// it away.
		ads("g-pop");
	}

	/**
	 * Stores app content with popup and banner switched on; only the GDT popup id varies between
	 * callers.
	 */
	private static void ads(String gdtPopupId) {
		ConfigPrefrences.setAppContent(new Gson().fromJson("{\"popup_switch\":1,\"banner_switch\":1,\"gdt_appid\":\"g-app\",\"gdt_bannerid\":\"g-ban\",\"gdt_popupid\":\""
				+ gdtPopupId + "\",\"admob_appid\":\"a-app\",\"admob_popupid\":\"a-pop\"}", BeanAppContent.class));
	}

	/** The comic's page with its episode list (episodes 1 and 2 free). */
	private GridView open(String id, String name) throws Exception {
		// The price of 2.5 and validity of 30 in this JSON reappear in the dialog text that
		// tapPaid checks.
		BeanComic comic = new Gson().fromJson("{\"dx_id\":\"" + id + "\",\"product_id\":" + id + ",\"name\":\"" + name
				+ "\",\"part_end\":6,\"part_free\":2,\"price\":2.5,\"validity\":30}", BeanComic.class);
		page = Robolectric.buildActivity(ActivityComicInfo.class, new Intent().putExtra("ComicData", comic)).setup();
		info = page.get();
		GridView list = (GridView) info.findViewById(R.id.listView_set);
		// Waits for more than 4 children so that getChildAt(4), episode 5, exists.
		waitFor(() -> list.getChildCount() > 4);
		return list;
	}

	/** Episode 5 tapped: not ordered, so DialogPay opens. */
	private DialogPay tapPaid(String id, String name) throws Exception {
		GridView list = open(id, name);
		// Episode 5 must carry the paid marker before it is clicked.
		assertEquals(View.VISIBLE, list.getChildAt(4).findViewById(R.id.tag_free).getVisibility());
		list.performItemClick(list.getChildAt(4), 4, 0);
		// The dialog may appear only after background work started by the click.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogPay);
		DialogPay pay = (DialogPay) ShadowDialog.getLatestDialog();
		assertEquals("《" + name + "》", text(pay, R.id.dialog_title));
		assertEquals("2.5元/部，自订购时间起30天内有效。", text(pay, R.id.dialog_msg));
		return pay;
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static <T extends Dialog> T next(Class<T> cls) throws Exception {
		// Requires the latest dialog to be of the given class and also showing, so an earlier or
		// not yet shown dialog does not satisfy the wait.
		waitFor(() -> cls.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return cls.cast(ShadowDialog.getLatestDialog());
	}

	@Test
	public void smsOrder() throws Exception {
		DialogPay pay = tapPaid("105", "猫咪咖啡馆");
		assertEquals("订购", pay.getBtnLeft());
		pay.findViewById(R.id.dialog_btn_left).performClick(); // 话费支付
		DialogTips tips = next(DialogTips.class);
		// The phone-bill confirmation names the 2.5 price; its right button sends the SMS.
		assertEquals("你将使用电信手机话费支付2.5元", text(tips, R.id.dialog_msg));
		tips.findViewById(R.id.dialog_btn_right).performClick();

		// The SMS text is the orderId the ApiServer recorded last, and that order has payType 0.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		Map<String, String> order = ApiServer.orders.get(ApiServer.orders.size() - 1);
		assertEquals(order.get("orderId"), sms.getText());
		assertEquals("0", order.get("payType"));
		// The saved Intent inside the SMS's sent PendingIntent carries the action and serial id
		// that the app's receiver handles.
		Intent sent = shadowOf(sms.getSentIntent()).getSavedIntent();
		assertEquals("SENT_SMS_ACTION", sent.getAction());
		assertEquals("105", sent.getStringExtra("serial_id"));
		// the send fails: the failure dialog offers to order again
		RuntimeEnvironment.getApplication().sendBroadcast(sent);
		assertEquals("订购失败，请稍候重试！", text(next(DialogTips.class), R.id.dialog_msg));
		assertFalse(DBHelperValidity.getInstance().isValid("105"));
		// sent: the comic is ordered
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_OK, null, null);
		waitFor(() -> DBHelperValidity.getInstance().isValid("105"));
	}

	@Test
	public void alipayStaysUnpaid() throws Exception {
		DialogPay pay = tapPaid("106", "机甲学院");
		// Picks Alipay. With no result status set, PayTask yields 6001, which the failure dialog
		// shows.
		pay.findViewById(R.id.pay_type_alipay).performClick();
		pay.findViewById(R.id.dialog_btn_left).performClick();
		DialogTips fail = next(DialogTips.class);
		assertEquals("支付宝订购失败：6001", text(fail, R.id.dialog_msg));
		assertFalse(DBHelperValidity.getInstance().isValid("106"));
		fail.findViewById(R.id.dialog_btn_right).performClick(); // 重新订购
		assertEquals("订购", next(DialogPay.class).getBtnRight());
	}

	@Test
	public void paidMakesComicFree() throws Exception {
		// Sets the result status before the tap. With 9000 the order is stored as valid and a
		// success toast shows.
		PayTask.nextResultStatus = "9000";
		DialogPay pay = tapPaid("104", "剑影江湖");
		pay.findViewById(R.id.pay_type_alipay).performClick();
		pay.findViewById(R.id.dialog_btn_left).performClick();
		waitFor(() -> DBHelperValidity.getInstance().isValid("104"));
		assertEquals("订购成功", ShadowToast.getTextOfLatestToast());
		// the same page redrawn: no paid tag, a late episode opens the reader
		GridView list = (GridView) info.findViewById(R.id.listView_set);
		waitFor(() -> list.getChildAt(4).findViewById(R.id.tag_free).getVisibility() == View.GONE);
		list.performItemClick(list.getChildAt(4), 4, 0);
		// position 4 is episode 5, now opened in the reader instead of the pay dialog.
		assertEquals(4, shadowOf(info).getNextStartedActivity().getIntExtra("position", -1));
		// the order holds for its 30 days: bought 30 days and a minute ago, it has ended
		ContentValues bought = new ContentValues();
		// createtime is in seconds: now minus 30 days (2,592,000 s) minus 60 s, one minute past
		// the validity window.
		bought.put("createtime", System.currentTimeMillis() / 1000 - 30 * 24 * 3600 - 60);
		DBHelperValidity.getInstance().getDBWrite().update("validity", bought, "serial_id=?", new String[] { "104" });
		assertFalse(DBHelperValidity.getInstance().isValid("104"));
	}

	@Test
	public void failedOrderQueryKeepsEpisodeLocked() throws Exception {
		GridView list = open("101", "星河少年");
		// With the server down the order query fails, so the pay dialog shows and the reader does
		// not open.
		ApiServer.stop();
		try {
			list.performItemClick(list.getChildAt(4), 4, 0);
			next(DialogPay.class);
			assertNull(shadowOf(info).getNextStartedActivity());
		} finally {
			ApiServer.start();
		}
	}

	@Test
	public void pageLeftBeforeOrderAnswer() throws Exception {
		GridView list = open("101", "星河少年");
		// Queues background AsyncTask work in a paused executor so the page can be destroyed
		// before the order answer arrives. The queued work then runs and the main looper drains
		// its result, which must not start the reader.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		list.performItemClick(list.getChildAt(4), 4, 0);
		page.pause().stop().destroy();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void freeReadingThroughClickedAd() throws Exception {
		ConfigPrefrences.pref.setIntValue("ads_sdk_type", 1); // AdMob's turn
		DialogPay pay = tapPaid("107", "时光邮局");
		assertEquals("免费看", pay.getBtnRight());
		pay.findViewById(R.id.dialog_btn_right).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().getClass() == Dialog.class); // the stand-in's placeholder ad
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
		// Waits for the ApiServer to log a click for product 107 with ADType 2, after which the
		// reader Intent has been started.
		waitFor(() -> clicked("107", "2"));
		Intent read = shadowOf(info).getNextStartedActivity();
		assertEquals(ActivityComicPlay.class.getName(), read.getComponent().getClassName());
		assertEquals(4, read.getIntExtra("position", -1));
		assertEquals(2, ConfigPrefrences.getAdSDKType()); // the rotation moves on to GDT after a click
		// the GDT banner of the page reports its tap too
		ViewGroup banner = (ViewGroup) ((ViewGroup) info.findViewById(R.id.bannerContainer)).getChildAt(0);
		// The banner's first child is the clickable ad view; its tap is logged with ADType 1.
		banner.getChildAt(0).performClick();
		waitFor(() -> clicked("107", "1"));
	}

	private static boolean clicked(String productId, String adType) {
		// Holds the list's monitor while streaming it, because other threads may add clicks.
		synchronized (ApiServer.clicks) {
			return ApiServer.clicks.stream().anyMatch(
					c -> productId.equals(c.get("productId")) && adType.equals(c.get("ADType")));
		}
	}

	@Test
	public void failedAdMovesRotation() throws Exception {
		ads(""); // GDT without its popup id
		ConfigPrefrences.pref.setIntValue("ads_sdk_type", 2);
		DialogPay pay = tapPaid("102", "龙城传说");
		pay.findViewById(R.id.dialog_btn_right).performClick();
		// The failed GDT load shows a toast with error 4001 and switches the type to 1; no reader
		// starts.
		waitFor(() -> "暂时没有GDT广告，错误原因：4001".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ConfigPrefrences.getAdSDKType());
		assertNull(shadowOf(info).getNextStartedActivity());
	}
}
