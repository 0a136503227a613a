package com.welrotro.cartoon;

import static org.junit.Assert.*;

import com.welrotro.cartoon.api.*;
import com.welrotro.cartoon.bean.*;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmpApiServerTest {
	@Test
	public void endToEnd() throws Exception {
		TestSupport.online();
		AtomicReference<BeanRequest> r = new AtomicReference<>();
		Api_Fanfei.searchProList("猫", r::set);
		TestSupport.waitFor(() -> r.get() != null);
		assertTrue(r.get().getErrInfo(), r.get().isSuccess());
		ArrayList<BeanComic> list = ApiPublic.readJsonList(new JSONObject(r.get().getResult()).getJSONArray("list"), BeanComic.class);
		assertEquals("猫咪咖啡馆", list.get(0).getName());
		r.set(null);
		Api_Fanfei.checkExists(r::set);
		TestSupport.waitFor(() -> r.get() != null);
		assertEquals("10001", ((JSONObject) r.get().getData()).getString("userId"));
		r.set(null);
		Api_iCarton.querySet("102", r::set);
		TestSupport.waitFor(() -> r.get() != null);
		ArrayList<BeanComicSerial> sets = ApiPublic.readJsonList(new JSONObject(r.get().getResult()).getJSONArray("items"), BeanComicSerial.class);
		assertEquals(10, sets.size());
		r.set(null);
		Api_iCarton.queryEntityPlay("102", sets.get(1).getSet_id(), r::set);
		TestSupport.waitFor(() -> r.get() != null);
		ArrayList<BeanComicSet> pages = ApiPublic.readJsonList(new JSONObject(r.get().getResult()).getJSONArray("items"), BeanComicSet.class);
		assertEquals(4, pages.size());
		assertEquals(140, pages.get(0).getFilesize());
		r.set(null);
		Api_Fanfei.getOrderSerid("102", r::set);
		TestSupport.waitFor(() -> r.get() != null);
		assertEquals(1, r.get().getErrCode());
		r.set(null);
		Api_Fanfei.queryMain(true, r::set);
		TestSupport.waitFor(() -> r.get() != null);
		JSONObject obj = (JSONObject) r.get().getData();
		ArrayList<BeanHomeClass> cls = ApiPublic.readJsonList(obj.getJSONArray("opus"), BeanHomeClass.class);
		assertEquals(4, cls.size());
		assertEquals(4, cls.get(0).getProList().size());
		BeanBanner b = ApiPublic.readJsonList(obj.getJSONArray("gdimg"), BeanBanner.class).get(0);
		assertEquals("101", new BeanComic(b).getDx_id());
		assertNotNull(ApiPublic.readJson(obj.getJSONObject("appContent"), BeanAppContent.class).getGdt_appid());
		r.set(null);
		Api_Fanfei.checkUpdate(r::set);
		TestSupport.waitFor(() -> r.get() != null);
		assertEquals(6122801, ((JSONObject) r.get().getData()).getInt("versionCode"));
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(pages.get(0).getUrl()).openConnection();
		assertEquals(200, c.getResponseCode());
	}
}
