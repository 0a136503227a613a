/*
 * Runs one API call on an AsyncTask, with an optional ACache response cache, and hands a
 * BeanRequest to an ApiRequest callback on the UI thread. doInBackground chooses between the cache
 * and the network and returns -1 for a cached result and 0 otherwise. It records failures in
 * errCode and errInfo rather than through the return value. onPostExecute checks errInfo first,
 * then validates and parses the body. Only responses the server marks as successful are cached,
 * and setCache must be called before execute for caching to apply.
 */
package com.welrotro.cartoon.api;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.welrotro.cartoon.util.ACache;
import com.welrotro.cartoon.util.Common;
import com.welrotro.cartoon.util.SoftApplication;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 异步请求数据
 */
public class HttpRequest extends AsyncTask<Void, Integer, Integer> {

	private final String TAG = HttpRequest.class.getSimpleName();
	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;

	private String url = null; // 手机传过来的地址
	private HttpParam params; // 通用数据（一些公用参数)
	private ApiRequest mRequest = null; // 回调方法
	/**
	 * A null key turns caching off entirely. _cacheTime is in seconds.
	 */
	private String _cacheKey = null;
	private int _cacheTime = -1;
	private boolean _isUseNetwork = false;

	private String result = null; // 返回字符串
	private int errCode = 0; // 错误码
	private String errInfo = null; // 错误描述信息
	private ACache mACache; // 缓存
	private int _method = METHOD_GET; // 提交方式

	public HttpRequest() {
	}

	/**
	 * 构造函数
	 * 
	 * @param url
	 *            url地址
	 * @param param
	 *            参数
	 * @param callBack
	 *            回调
	 * @param method
	 *            提交方式
	 */
	public HttpRequest(String url, HttpParam param, ApiRequest callBack,
                       int method) {
		this.url = url;
		this.params = param;
		mRequest = callBack;
		_method = method;
		mACache = ACache.getInstance();
		// Starting these as "" lets the isEmpty checks in onPostExecute read "no error".
		result = "";
		errInfo = "";
	}

	/**
	 * 设置缓存
	 * 
	 * @param isUseNetwork
	 *            如果有网络，是否获取网络数据
	 * @param cacheTag
	 *            缓存标签
	 * @param cacheTime
	 *            缓存时间
	 */
	public void setCache(boolean isUseNetwork, String cacheTag, int cacheTime) {
		this._isUseNetwork = isUseNetwork;
		if (TextUtils.isEmpty(cacheTag)) {
			this._cacheKey = url;
		} else {
			this._cacheKey = url + "_" + cacheTag;
		}
		// A zero or negative time becomes 3600 seconds.
		if (cacheTime <= 0) {
			this._cacheTime = 60 * 60;// 默认1小时
		} else {
			this._cacheTime = cacheTime;
		}
	}

	/**
	 * 设置缓存
	 * 
	 * @param isUseNetwork
	 *            如果有网络，是否获取网络数据
	 * @param cacheTag
	 *            缓存标签
	 */
	public void setCache(boolean isUseNetwork, String cacheTag) {
		setCache(isUseNetwork, cacheTag, 0);
	}

	/**
	 * 运行Get请求
	 */
	private void runReqGet() {
		// 开始请求网络
		try {
			// getParamsGet returns either "" or a string starting with '?', so it is appended
			// directly.
			String strURL = url + params.getParamsGet();
			Log.i(TAG, "[" + url + "]=" + strURL);
			OkHttpClient client = new OkHttpClient.Builder()
					.connectTimeout(10, TimeUnit.SECONDS)
					.writeTimeout(10, TimeUnit.SECONDS)
					.readTimeout(30, TimeUnit.SECONDS).build();
			Request request = new Request.Builder().url(strURL)
					.addHeader("app_id", "YOUR_APP_ID")
					.addHeader("User-Agent", ApiPublic.createAgent()).build();
			Response response = client.newCall(request).execute();
			if (response.isSuccessful()) {
				// Reading string() also closes the body.
				result = response.body().string();
			} else {
				errCode = -1001;
				errInfo = SoftApplication.getDefErrTips("接口异常:" + response);
				response.close();
			}
		} catch (Exception e) {
			errCode = -1001;
			errInfo = SoftApplication.getDefErrTips("接口异常:" + e.getMessage());
		}
	}

	/**
	 * 运行Post请求
	 */
	private void runReqPost() {
		String strURL = url;
		try {
			OkHttpClient client = new OkHttpClient.Builder()
					.connectTimeout(10, TimeUnit.SECONDS)
					.writeTimeout(10, TimeUnit.SECONDS)
					.readTimeout(30, TimeUnit.SECONDS).build();
			Request request = new Request.Builder().url(strURL)
					.addHeader("app_id", "YOUR_APP_ID")
					.addHeader("User-Agent", ApiPublic.createAgent())
					.post(params.getParamsPost()).build();
			Response response = client.newCall(request).execute();
			if (response.isSuccessful()) {
				result = response.body().string();
			} else {
				errCode = -1001;
				errInfo = SoftApplication.getDefErrTips("接口异常:" + response);
				response.close();
			}
		} catch (IOException e) {
			errCode = -1001;
			errInfo = SoftApplication.getDefErrTips("接口异常:" + e.getMessage());
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// The return value only marks where the result came from: -1 from the cache, 0 otherwise.
		if (!Common.CheckNetwork()) { // 没网络
			if (!TextUtils.isEmpty(_cacheKey)) {
				String cacheResult = mACache.getAsString(_cacheKey);
				if (TextUtils.isEmpty(cacheResult)) { // 缓存没东西
					errCode = -1000;
					errInfo = SoftApplication.getDefErrNetwork();
					return 0;
				} else {
					result = cacheResult;
					return -1;
				}
			} else { // 没网络并没缓存可读
				errCode = -1000;
				errInfo = SoftApplication.getDefErrNetwork();
				return 0;
			}
		} else { // 有网络
			// When network use is off, a cached value wins. An empty cache still falls through to
			// a network request.
			if (!_isUseNetwork) { // 不能网络获取
				if (!TextUtils.isEmpty(_cacheKey)) {
					String cacheResult = mACache.getAsString(_cacheKey);
					if (!TextUtils.isEmpty(cacheResult)) {
						result = cacheResult;
						return -1;
					}
				}
			}
			// 开始请求网络
			try {
				if (_method == METHOD_GET) {
					runReqGet();
				} else {
					runReqPost();
				}
			} catch (Exception e) {
				errCode = -1001;
				errInfo = SoftApplication.getDefErrTips("接口异常:" + e.getMessage());
			}
			// Returns 0 even on failure, because errInfo carries the failure.
			return 0;
		}
	}

	@Override
	protected void onPostExecute(Integer isCache) {
		if (mRequest == null) {
			Log.e(TAG, "[" + url + "][失败]-->没有回调，无须处理");
		} else {
			if (!TextUtils.isEmpty(errInfo)) {
				Log.e(TAG, "[" + url + "][失败]-->errInfo:" + errInfo);
				mRequest.onResult(new BeanRequest().setError(errCode, errInfo));
			} else {
				// Cached text skips readJson's code checks, since only validated responses were
				// ever stored.
				if (isCache == -1) {
					Log.d(TAG, "[" + url + "][成功][CACHE]-->不打log了，烦人");
					BeanRequest rData = readJsonData(true, result);
					mRequest.onResult(rData);
				} else {
					BeanRequest serverRes = readJson(result);
					if (serverRes.isSuccess()) {
						Log.i(TAG, "[" + url + "][成功]-->result:" + result);
						// 如果服务器结果正常，开启缓存
						if (!TextUtils.isEmpty(_cacheKey)) {
							mACache.put(_cacheKey, result, _cacheTime);
						}
					} else {
						Log.w(TAG, "[" + url + "][失败]-->result:" + result);
					}
					mRequest.onResult(serverRes);
				}
			}
		}
	}

	@Override
	protected void onCancelled() {
		if (mRequest != null) {
			Log.w(TAG, "失败--->任务已取消");
			mRequest.onResult(new BeanRequest().setError(-1002,
					SoftApplication.getDefErrTips("已取消")));
		}
	}

	/**
	 * 读取JSON
	 */
	private BeanRequest readJson(String result) {
		try {
			if (TextUtils.isEmpty(result)) {
				return new BeanRequest().setError(-1003,
						SoftApplication.getDefErrTips("接口没有返回任何数据"));
			}
			JSONObject ob = new JSONObject(result);
			// 动漫接口直接返回
			if (url.startsWith("http://api.example:8080/api/v1/cartoon/")) {
				if (ob.isNull("res_code")) {
					return new BeanRequest().setError(-1006,
							SoftApplication.getDefErrTips("接口没有提供res_code字段"));
				} else {
					int res_code = ob.getInt("res_code");
					if (res_code != 0) {
						return new BeanRequest().setError(-1007,
								ApiPublic.getErrInfo(res_code));
					}
				}
			} else {
				if (ob.isNull("code")) {
					return new BeanRequest().setError(-1004,
							SoftApplication.getDefErrTips("接口没有提供code字段"));
				} else {
					String code = ob.getString("code");
					if (!TextUtils.equals("0000", code)) {
						try {
							// A numeric code becomes the error code, so "1002" gives 1002. A
							// non-numeric one such as "E01" gives -1005.
							errCode = Integer.valueOf(code);
						} catch (Exception e) {
							errCode = -1005;
						}
						if (ob.isNull("msg")) {
							return new BeanRequest().setError(errCode,
									SoftApplication.getDefErrTips(""));
						} else {
							String msg = ob.getString("msg");
							return new BeanRequest().setError(errCode, msg);
						}
					}
				}
			}

			return readJsonData(false, result);

		} catch (Exception e) {
			e.printStackTrace();
			return new BeanRequest().setError(-1008, SoftApplication
					.getDefErrTips("数据异常:" + e.getMessage()));
		}
	}

	/**
	 * 解析请求返回的data
	 */
	private BeanRequest readJsonData(boolean isFromCache, String result) {
		try {
			// Cartoon-API replies are passed on whole as raw text. Others get "page" parsed with
			// Gson into BeanPage and "obj" taken as a JSONObject, and either is null when absent.
			if (url.startsWith("http://api.example:8080/api/v1/cartoon/")) {
				return new BeanRequest().setSucc(isFromCache, result);
			} else {
				JSONObject jo = new JSONObject(result);
				BeanPage page = null;
				if (!jo.isNull("page")) {
					String pageString = jo.getString("page");
					Gson gson = new Gson();
					page = gson.fromJson(pageString, BeanPage.class);
				}
				JSONObject jsobj = null;
				if (!jo.isNull("obj")) {
					jsobj = jo.getJSONObject("obj");
				}
				return new BeanRequest().setSucc(isFromCache, result, jsobj,
						page);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new BeanRequest().setError(-1009, SoftApplication
					.getDefErrTips("数据异常" + e.getMessage()));
		}
	}

}
