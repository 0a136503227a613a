/*
 * Checks three rules of the ad code under Robolectric. AdsApiClient.handleResponse must clear the
 * shared AdInfo on a reply it cannot use and fill it from a usable one. AdDatabase must keep
 * adding counts across init calls, but drop its records once the stored version number changes.
 * AdsCipher must round-trip text and give null on bad input. The tests change the AdInfo singleton
 * held by AdInfoManager, so each case refills it first through filled().
 */
package com.telnetec.ads;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

	/**
	 * Puts known non-empty values into the singleton AdInfo and returns that same object, so a
	 * reset or fill done by handleResponse shows through this reference.
	 */
	private static AdInfo filled() {
		AdInfo info = AdInfoManager.getInstance().getAdInfo();
		info.id = "wy1";
		info.platformType = 1;
		info.platformId = "pid";
		info.adIdForType0 = "aid";
		return info;
	}

	/**
	 * Builds a 200 response whose body is the text as UTF-8 bytes and whose payload carries the
	 * platform-info message code, so handleResponse treats it as the answer to that request.
	 */
	private static AdsResponse reply(String text) throws Exception {
		AdsResponse res = new AdsResponse();
		ByteBody body = new ByteBody();
		body.data = text.getBytes(StandardCharsets.UTF_8);
		res.body = body;
		res.statusCode = 200;
		res.setPayload(new org.json.JSONObject().put("msgCode", AdsApiClient.reqPlatformAdsInfoCode));
		return res;
	}

	@Test
	public void badOrEmptyReplyResetsAdInfo() throws Exception {
		// Replies expected to be rejected: an empty one, one that is not cipher text, one with
		// "in" of 0, and one with "in" of 1 whose inner "p" lacks the pid key that the accepted
		// reply below has.
		String[] replies = { "", "not a reply", AdsCipher.encrypt("{\"in\":0}"), AdsCipher.encrypt("{\"in\":1,\"id\":\"wy2\",\"p\":\"{\\\"pt\\\":1,\\\"at\\\":0,\\\"aid\\\":\\\"a\\\"}\"}") };
		for (String r : replies) {
			AdInfo info = filled();
			new AdsApiClient().handleResponse(reply(r));
			assertEquals(r, -1, info.platformType);
			assertNull(info.id);
			assertNull(info.platformId);
		}
		// The accepted reply has at 1, so its aid "i" is expected in adIdForType1 rather than
		// adIdForType0.
		AdInfo info = filled();
		new AdsApiClient().handleResponse(reply(AdsCipher.encrypt("{\"in\":1,\"id\":\"wy2\",\"p\":\"{\\\"pt\\\":2,\\\"pid\\\":\\\"p2\\\",\\\"at\\\":1,\\\"aid\\\":\\\"i\\\"}\"}")));
		assertEquals("wy2 2 p2 i", info.id + " " + info.platformType + " " + info.platformId + " " + info.adIdForType1);
	}

	@Test
	public void databaseOfAnotherVersionIsRebuilt() {
		Application app = RuntimeEnvironment.getApplication();
		AdDatabase db = AdDatabase.getInstance();
		// Two inserts under the same id, pt and at, with a second init between them, give one
		// record whose reqCount is 1 + 1 = 2, so counts add up and survive a re-init.
		assertEquals(0, db.init(app));
		db.insertRecord("wy1", "1", "0", 1, 0, 0, 0, 0, 0);
		assertEquals(0, db.init(app));
		db.insertRecord("wy1", "1", "0", 1, 1, 0, 0, 0, 0);
		assertEquals(2, ((AdStatRecord) db.loadRecords().get(0)).reqCount);

		db.insertRecord("wy1", "1", "0", 1, 0, 0, 0, 0, 0);
		// Opens the same wyad.db file directly and sets the version table to 2, so the next init
		// finds a version it does not match and is expected to leave no records.
		SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(StorageUtils.getDataDirectory(app) + "/wyad.db", null);
		sql.execSQL("UPDATE version SET number = ?", new Object[] { 2 });
		sql.close();
		assertEquals(0, db.init(app));
		assertTrue(db.loadRecords().isEmpty());
	}

	@Test
	public void cipherRoundTripAndBadInput() {
		String text = "{\"pn\":\"漫画\"}";
		String enc = AdsCipher.encrypt(text);
		assertNotEquals(text, enc);
		assertEquals(text, AdsCipher.decrypt(enc));
		// Non-Base64 text, Base64 of five zero bytes and null must all decrypt to null rather than
		// throw.
		assertNull(AdsCipher.decrypt("%%% not base64"));
		assertNull(AdsCipher.decrypt(Base64.encodeToString(new byte[5], Base64.NO_WRAP)));
		assertNull(AdsCipher.decrypt(null));
	}
}
