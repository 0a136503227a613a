/*
 * Sends requests to the app's backend service. Every public method except checkUpdateFromCache
 * builds an HttpParam of string fields, wraps it with the caller's ApiRequest in an HttpRequest
 * and calls execute, so results reach the caller only through that ApiRequest. Shared inputs come
 * from outside state: the app id from the string resource, the user id from UserPrefrences, the
 * channel from manifest meta-data and click settings from ConfigPrefrences. Methods that cache
 * call setCache between building the HttpRequest and calling execute, and checkUpdateFromCache
 * reads ACache directly without a request.
 */
package com.welrotro.cartoon.api;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welrotro.cartoon.R;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.storage.ConfigPrefrences;
import com.welrotro.cartoon.storage.UserPrefrences;
import com.welrotro.cartoon.util.ACache;
import com.welrotro.cartoon.util.Common;
import com.welrotro.cartoon.util.SoftApplication;

public class Api_Fanfei {
    /**
     * Reports this device to the server: app id, channel, a device id, the IMSI and the Wi-Fi MAC
     * address.
     */
    public static void checkExists(ApiRequest request) {
        String url = "http://api.backend.example:8080/service/api/v1/user/checkExists";

        TelephonyManager tm = (TelephonyManager) SoftApplication.getContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        WifiManager wifi = (WifiManager) SoftApplication.getContext()
                .getSystemService(Context.WIFI_SERVICE);
        String imei = tm.getDeviceId();
        // Unlike imei, imsi and mac get no empty check or fallback and are added as returned.
        String imsi = tm.getSubscriberId();
        String mac = wifi.getConnectionInfo().getMacAddress();
        HttpParam params = new HttpParam();
        params.addParams("appId", SoftApplication.getContext().getString(R.string.app_id));
        // doNullStr is applied to the channel here, while getAppSDK and checkUpdate pass
        // getMetaValue's result unchanged.
        params.addParams("umeng_channel", Common.doNullStr(Common.getMetaValue("UMENG_CHANNEL")));
        // 没有IMEI时依次使用ANDROID_ID或"create"
        if (!TextUtils.isEmpty(imei)) {
            params.addParams("imei", imei);
        } else {
            String androidid = Common.getAndroidID();
            if (!TextUtils.isEmpty(androidid)) {
                params.addParams("imei", androidid);
            } else {
                params.addParams("imei", "create");
            }
        }
        params.addParams("imsi", imsi);
        params.addParams("mac", mac);
        HttpRequest h = new HttpRequest(url, params, request, 1);
        h.execute();
    }

    /**
     * Shared by the five query* wrappers, which differ only in the type code; type is used both as
     * the request field and as the setCache key, and each shown caller passes 0 as oneTime.
     */
    private static void queryType(boolean isUseNetwork, String type, int oneTime, ApiRequest request) {
        String url = "http://api.backend.example:8080/service/api/v1/app";
        HttpParam params = new HttpParam();
        params.addParams("appid", SoftApplication.getContext().getString(R.string.app_id));
        params.addParams("type", type);
        HttpRequest h = new HttpRequest(url, params, request, 1);
        h.setCache(isUseNetwork, type, oneTime);
        h.execute();
    }

    /**
     * Same endpoint as queryType with type "000", but no setCache call, so this request is sent
     * without the cache setup.
     */
    public static void queryAll(ApiRequest request) {
        String url = "http://api.backend.example:8080/service/api/v1/app";
        HttpParam params = new HttpParam();
        params.addParams("appid", SoftApplication.getContext().getString(R.string.app_id));
        params.addParams("type", "000");
        HttpRequest h = new HttpRequest(url, params, request, 1);
        h.execute();
    }

    /**
     * Type codes: queryProduct "001", queryDdimg "002", queryOpus "003", queryDiscover "004",
     * queryMain "005".
     */
    public static void queryProduct(boolean isUseNetwork, ApiRequest request) {
        queryType(isUseNetwork, "001", 0, request);
    }

    public static void queryDdimg(boolean isUseNetwork, ApiRequest request) {
        queryType(isUseNetwork, "002", 0, request);
    }

    public static void queryOpus(boolean isUseNetwork, ApiRequest request) {
        queryType(isUseNetwork, "003", 0, request);
    }

    public static void queryDiscover(boolean isUseNetwork, ApiRequest request) {
        queryType(isUseNetwork, "004", 0, request);
    }

    public static void queryMain(boolean isUseNetwork, ApiRequest request) {
        queryType(isUseNetwork, "005", 0, request);
    }

    /**
     * 只缓存第一页
     *
     * @param isUseNetwork
     * @param channel_id
     * @param pageNo
     * @param request
     */
    public static void getFXProList(boolean isUseNetwork, String channel_id, int pageNo,
                                    ApiRequest request) {
        // Unlike getCXProList, no appid field is sent; the list is selected by channel_id alone.
        String url = "http://api.backend.example:8080/service/api/v1/app/getFXProList";
        HttpParam params = new HttpParam();
        params.addParams("channel_id", channel_id);
        params.addParams("pageNo", pageNo + "");
        // 此处页面写死 10 一页
        params.addParams("pageSize", "10");
        HttpRequest h = new HttpRequest(url, params, request, 1);
        // With pageNo 2 or later setCache is skipped entirely, so isUseNetwork has no effect on
        // those pages; page 1 is keyed by channel_id alone.
        if (pageNo == 1) {
            h.setCache(isUseNetwork, channel_id, 0);
        }
        h.execute();
    }

    /**
     * channel_id is an int here and is turned into a string both for the field and for the cache
     * key.
     */
    public static void getCXProList(boolean isUseNetwork, int channel_id, ApiRequest request) {
        String url = "http://api.backend.example:8080/service/api/v1/app/getCXProList";
        HttpParam params = new HttpParam();
        params.addParams("appid", SoftApplication.getContext().getString(R.string.app_id));
        params.addParams("channel_id", channel_id + "");
        HttpRequest h = new HttpRequest(url, params, request, 1);
        h.setCache(isUseNetwork, channel_id + "", 0);
        h.execute();
    }

    /**
     * The search text is sent as given, with no cache, so every search goes out as a new request.
     */
    public static void searchProList(String pname, ApiRequest request) {
        String url = "http://api.backend.example:8080/service/api/v1/app/searchProList";
        HttpParam params = new HttpParam();
        params.addParams("pname", pname);
        HttpRequest h = new HttpRequest(url, params, request, 1);
        h.execute();
    }

    /**
     * Same fields as getOrderSerid2; the two differ only in the endpoint path.
     */
    public static void getOrderSerid(String serial_id, ApiRequest request) {
        String url = "http://api.backend.example:8080/service/api/v1/order/query_serid";

        HttpParam params = new HttpParam();
        params.addParams("userId", UserPrefrences.getUserId());
        params.addParams("serialId", serial_id);
        HttpRequest h = new HttpRequest(url, params, request, 1);
        h.execute();
    }

    public static void getOrderSerid2(String serial_id, ApiRequest request) {
        String url = "http://api.backend.example:8080/service/api/v1/order/query_serid2";
        HttpParam params = new HttpParam();
        params.addParams("userId", UserPrefrences.getUserId());
        params.addParams("serialId", serial_id);
        HttpRequest h = new HttpRequest(url, params, request, 1);
        h.execute();
    }

    /**
     * Pages are requested with the field name pageNumber and a fixed size of 10.
     */
    public static void getOrderList(int pageNo, ApiRequest request) {
        String url = "http://api.backend.example:8080/service/api/v1/order/query_list";
        HttpParam params = new HttpParam();
        params.addParams("userId", UserPrefrences.getUserId());
        params.addParams("pageNumber", pageNo + "");
        params.addParams("pageSize", "10");
        HttpRequest h = new HttpRequest(url, params, request, 1);
        h.execute();
    }

    /**
     * 创建订单
     *
     * @param comic
     * @param pay_type
     * @param request
     */
    public static void createOrder(BeanComic comic, int pay_type, ApiRequest request) {
        // comic must be non-null, since its product id, discount and price are read directly.
        String url = "http://api.backend.example:8080/service/api/v1/order/create";

        HttpParam params = new HttpParam();
        params.addParams("userId", UserPrefrences.getUserId());
        params.addParams("productId", comic.getProduct_id() + "");
        params.addParams("discount", comic.getDiscount() + "");
        params.addParams("price", comic.getPrice() + "");
        // The real price is computed here, not by the server: price 10 and discount 0.8 give 8.0,
        // which then passes through Common.double2Money.
        params.addParams("realPrice", Common.double2Money(comic.getPrice() * comic.getDiscount()) + "");
        params.addParams("payType", pay_type + "");
        HttpRequest h = new HttpRequest(url, params, request, 1);
        h.execute();
    }

    public static void queryMultiSerild(String serial_ids, ApiRequest request) {
        String url = "http://api.backend.example:8080/service/api/v1/app/queryMultiSerild";
        HttpParam params = new HttpParam();
        // The ids are passed as one string exactly as the caller built it.
        params.addParams("serilds", serial_ids);
        HttpRequest h = new HttpRequest(url, params, request, 1);
        h.execute();
    }

    public static void getAppSDK(ApiRequest request) {
        String url = "http://api.backend.example:8080/service/api/v1/app/getAppSDK";
        HttpParam params = new HttpParam();
        params.addParams("appid", SoftApplication.getContext().getString(R.string.app_id));
        params.addParams("channel", Common.getMetaValue("UMENG_CHANNEL"));
        HttpRequest h = new HttpRequest(url, params, request, 1);
        h.execute();
    }

    public static void feedback(String desc, ApiRequest request) {
        String url = "http://api.backend.example:8080/service/api/v1/opinion/create";
        HttpParam params = new HttpParam();
        params.addParams("userId", UserPrefrences.getUserId());
        params.addParams("appId", SoftApplication.getContext().getString(R.string.app_id));
        params.addParams("desc", desc);
        // The device field is always sent as an empty string.
        params.addParams("device", "");
        HttpRequest h = new HttpRequest(url, params, request, 1);
        h.execute();
    }

    public static void checkUpdate(ApiRequest request) {
        String url = "http://api.backend.example:8080/service/api/v1/opinion/checkUpdate";
        HttpParam params = new HttpParam();
        params.addParams("appId", SoftApplication.getContext().getString(R.string.app_id));
        params.addParams("packageName", Common.getPackageName());
        params.addParams("versionCode", Common.thisVersionCode() + "");
        params.addParams("channel", Common.getMetaValue("UMENG_CHANNEL"));
        HttpRequest h = new HttpRequest(url, params, request, 1);
        // Caches with an empty key; the third argument works out to 24*60*60*1000 = 86,400,000.
        h.setCache(true, "", 24 * 60 * 60 * 1000);
        h.execute();
    }

    /**
     * Synchronous and request-free: returns whatever ACache holds under the checkUpdate URL
     * string.
     */
    public static String checkUpdateFromCache() {
        String url = "http://api.backend.example:8080/service/api/v1/opinion/checkUpdate";
        return ACache.getInstance().getAsString(url);
    }

    public static void clickAD(int adsType, int productId, int ADType, String ADInUiLocation,
                               ApiRequest request) {
        String url = "http://api.backend.example:8080/service/api/v1/order/click_ad";
        HttpParam params = new HttpParam();
        params.addParams("userId", UserPrefrences.getUserId());
        params.addParams("adsType", adsType + "");
        params.addParams("productId", productId + "");
        // Click type and the effective value are read from ConfigPrefrences at call time, so they
        // reflect the settings current when the click is sent.
        params.addParams("clickType", ConfigPrefrences.getClickType() + "");
        params.addParams("overplus", ConfigPrefrences.getEffectiveValue() + "");
        params.addParams("ADType", ADType + "");
        params.addParams("ADInUiLocation", ADInUiLocation);
        HttpRequest h = new HttpRequest(url, params, request, 1);
        h.execute();
    }

}
