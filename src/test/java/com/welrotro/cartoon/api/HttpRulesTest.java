/*
 * Checks HttpRequest and HttpParam against the stub order-query API. A successful answer is cached
 * under the URL plus "_" plus the cache tag, and is served from there when the network is off. An
 * error code comes back with its message and is not cached. Parameters are sorted and signed the
 * same way for GET and for POST.
 */
package com.welrotro.cartoon.api;

import static com.welrotro.cartoon.TestSupport.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welrotro.cartoon.TestSupport;
import com.welrotro.cartoon.util.ACache;
import com.welrotro.cartoon.util.SoftApplication;

import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.FormBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRulesTest {

	/** 订购查询：免费漫画103答"0000"，收费漫画101答"0001 未订购" */
	private static final String URL = ApiServer.HOST + "/service/api/v1/order/query_serid2";

	@Before
	public void setUp() {
		TestSupport.online();
	}

	/**
	 * Posts serialId with caching on under cacheTag. The callback comes later on the main looper,
	 * so its result is kept in a one-slot array and waited for.
	 */
	private static BeanRequest post(String serialId, String cacheTag) throws Exception {
		HttpParam p = new HttpParam();
		p.addParams("serialId", serialId);
		BeanRequest[] res = new BeanRequest[1];
		HttpRequest h = new HttpRequest(URL, p, b -> res[0] = b, HttpRequest.METHOD_POST);
		h.setCache(true, cacheTag);
		h.execute();
		waitFor(() -> res[0] != null);
		return res[0];
	}

	private static String md5(String s) throws Exception {
		// MD5 as 32 uppercase hex digits; %032X keeps the leading zeros that BigInteger would
		// drop.
		return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
	}

	@Test
	public void goodAnswerIsCachedAndServesWithoutNetwork() throws Exception {
		BeanRequest ok = post("103", "good");
		assertTrue(ok.isSuccess());
		assertFalse(ok.isCache());
		// The cache key is URL + "_good", built from the tag given to setCache.
		assertEquals(ok.getResult(), ACache.getInstance().getAsString(URL + "_good"));

		TestSupport.offline();
		BeanRequest cached = post("103", "good");
		assertTrue(cached.isSuccess() && cached.isCache());
		assertEquals(ok.getResult(), cached.getResult());
		// Offline, with a tag that was never cached, the request must fail with -1000 and the
		// default network error text.
		BeanRequest none = post("103", "never");
		assertFalse(none.isSuccess());
		assertEquals(-1000, none.getErrCode());
		assertEquals(SoftApplication.getDefErrNetwork(), none.getErrInfo());
	}

	@Test
	public void errorCodeGivesMsgAndIsNotCached() throws Exception {
		BeanRequest bad = post("101", "bad");
		assertFalse(bad.isSuccess());
		// The answer's code "0001" is expected as the integer 1, with the text after it as
		// errInfo.
		assertEquals(1, bad.getErrCode());
		assertEquals("未订购", bad.getErrInfo());
		assertNull(ACache.getInstance().getAsString(URL + "_bad"));
	}

	@Test
	public void paramsAreSortedAndSigned() throws Exception {
		HttpParam p = new HttpParam();
		p.addParams("pname", "星河 1&c=2");
		p.addParams("b", null);
		p.addParams("a", "1");
		// The signed text is the pairs sorted by key (a, b, pname) written as key=value with no
		// separators, the null value as empty, then the fixed suffix. The value is signed raw but
		// percent-encoded in the query: space to %20, & to %26, = to %3D.
		String sig = md5("a=1b=pname=星河 1&c=2YOUR_SIGN_SECRET");
		assertEquals("?a=1&b=&pname=%E6%98%9F%E6%B2%B3%201%26c%3D2&sig=" + sig, p.getParamsGet());
		FormBody body = (FormBody) p.getParamsPost();
		// The form holds the three parameters plus sig last, at index 3; an empty HttpParam gives
		// an empty query and an empty form, without sig.
		assertEquals(4, body.size());
		assertEquals("sig", body.name(3));
		assertEquals(sig, body.value(3));
		assertEquals("", new HttpParam().getParamsGet());
		assertEquals(0, ((FormBody) new HttpParam().getParamsPost()).size());
	}
}
