/*
 * Talks to the ad server in two kinds of exchange: fetching the platform ad configuration and
 * uploading statistics counts. Each request encrypts a JSON body with AdsCipher and POSTs it,
 * while a payload JSON attached to the AdsResponse carries a msgCode and whatever the reply
 * handler will need. sendHttpMessageByNewThread hands both to a ResponseCallback, whose onResponse
 * calls handleResponse, which routes on msgCode to responsePlatformAdsInfo or
 * responseReportStatisData. The configuration reply writes into the shared AdInfo from
 * AdInfoManager and resets it on any failure.
 */
package com.telnetec.ads;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsApiClient {

    /**
     * These msgCode values are stored in the response payload; handleResponse compares against
     * them to pick the reply handler.
     */
    public static final int reqPlatformAdsInfoCode = 10001;

    public static final int reqReportStatisDataCode = 10002;

    /**
     * 获取平台广告信息
     * 
     * @throws JSONException
     */
    public void reqPlatformAdsInfo(String appName, String pkgName, String channelID,
            String deviceId, String subscriberId, String systemInfo) throws JSONException {
        // Without pkgName nothing is sent, so no response handler runs and the shared AdInfo keeps
        // its current values.
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        JSONObject obj = new JSONObject();
        obj.put("pt", "ff4");
        obj.put("an", appName);
        obj.put("pn", pkgName);
        obj.put("hl", channelID);
        obj.put("ie", deviceId);
        obj.put("is", subscriberId);
        obj.put("id", systemInfo);

        String objStr = obj.toString();
        String encrypt = AdsCipher.encrypt(objStr);

        HttpRequest request = new HttpRequest();
        AdsResponse response = new AdsResponse();
        request.url = AdUrls.getConfigUrl();
        request.method = "POST";
        try {
            request.body = encrypt.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        JSONObject payload = new JSONObject();
        // The payload rides on the AdsResponse rather than in the request body, and handleResponse
        // reads msgCode from it to route the reply.
        payload.put("msgCode", reqPlatformAdsInfoCode);

        response.body = new ByteBody();
        response.setPayload(payload);

        sendHttpMessageByNewThread(request, response);
    }

    public void responsePlatformAdsInfo(AdsResponse response) {
        AdInfo adInfo = AdInfoManager.getInstance().getAdInfo();
        if (response.isSuccess()) {
            String text = ((ByteBody) response.body).getText();
            String decrypt = AdsCipher.decrypt(text);
            try {
                JSONObject obj = new JSONObject(decrypt);
                // Any "in" at or below zero resets AdInfo; a missing "in" throws JSONException,
                // which also resets it.
                int isv = obj.getInt("in");
                if (isv > 0) {
                    if (obj.has("id"))
                        adInfo.id = obj.getString("id");
                    if (obj.has("hl"))
                        obj.getString("hl");
                    if (obj.has("pf"))
                        obj.getString("pf");
                    if (obj.has("rk"))
                        obj.getString("rk");

                    // "p" holds a second JSON document encoded as a string; a missing or malformed
                    // one throws JSONException and resets AdInfo.
                    obj = new JSONObject(obj.getString("p"));
                    adInfo.platformType = obj.optInt("pt", -1);
                    obj.optString("an", null);
                    obj.optString("pn", null);
                    obj.optString("vn", null);
                    obj.optInt("vc", 0);
                    obj.optString("ed");
                    adInfo.platformId = obj.optString("pid", null);
                    // "at" chooses which slot "aid" fills: 0 for adIdForType0, 1 for adIdForType1;
                    // any other value leaves both untouched.
                    int at = obj.optInt("at", -1);
                    if (at == 0) {
                        adInfo.adIdForType0 = obj.optString("aid", null);
                    } else if (at == 1) {
                        adInfo.adIdForType1 = obj.optString("aid", null);
                    }

                    // The reply is kept only when AdPlugDispatcher.isEmpty accepts the id and
                    // platform id and platformType is not -1. For example, if "p" carries no "pt",
                    // optInt yields -1 and AdInfo is reset.
                    if (AdPlugDispatcher.isEmpty(adInfo.id)
                            || adInfo.platformType == -1
                            || AdPlugDispatcher.isEmpty(adInfo.platformId)) {
                        adInfo.reset();
                    }

                    // The slot chosen by "at" must also hold an id that passes the same isEmpty
                    // test, otherwise AdInfo is reset.
                    if (at == 0) {
                        if (AdPlugDispatcher.isEmpty(adInfo.adIdForType0)) {
                            adInfo.reset();
                        } else {
                            adInfo.adIdForType0 = obj.getString("aid");
                        }
                    } else if (at == 1) {
                        if (AdPlugDispatcher.isEmpty(adInfo.adIdForType1)) {
                            adInfo.reset();
                        }
                    }
                } else {
                    adInfo.reset();
                }
            } catch (JSONException | NullPointerException e) { // a reply that does not decrypt gives null
                adInfo.reset();
            }
        } else {
            adInfo.reset();
        }
    }

    /**
     * Unlike the configuration request, nothing is checked before sending. adPlatID and adType go
     * both into the encrypted body and into the payload, so responseReportStatisData can find the
     * matching AdInfo without decrypting the reply.
     */
    public void reqReportStatisData(String regId, int adPlatID, int adType, int reqCount,
            int showCount, int clickCount, int downloadCount, int installCount, int openCount)
            throws JSONException {
        JSONObject payload;
        JSONObject obj = new JSONObject();
        obj.put("id", regId);
        obj.put("pt", adPlatID);
        obj.put("at", adType);
        obj.put("req", reqCount);
        obj.put("shw", showCount);
        obj.put("clk", clickCount);
        obj.put("dwnd", downloadCount);
        obj.put("ins", installCount);
        obj.put("open", openCount);

        String encrypt = AdsCipher.encrypt(obj.toString());

        HttpRequest request = new HttpRequest();
        AdsResponse response = new AdsResponse();
        request.url = AdUrls.getUploadUrl();
        request.method = "POST";
        try {
            request.body = encrypt.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        payload = new JSONObject();
        payload.put("msgCode", reqReportStatisDataCode);
        payload.put("adPlatID", adPlatID);
        payload.put("adType", adType);

        response.body = new ByteBody();
        response.setPayload(payload);

        sendHttpMessageByNewThread(request, response);
    }

    public void responseReportStatisData(AdsResponse response) {
        // A failed upload is simply ignored: there is no retry and no report() call.
        if (response.isSuccess()) {
            try {
                JSONObject payload = (JSONObject) response.getPayload();
                int platID = payload.getInt("adPlatID");
                int adType = payload.getInt("adType");

                // A null result means no AdInfo matches platID, and the reply is then dropped.
                AdInfo findAdInfo = AdInfoManager.getInstance().findAdInfo(
                        platID);
                if (findAdInfo != null) {
                    findAdInfo.getAdType(adType).report();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendHttpMessageByNewThread(HttpRequest request,
            AdsResponse response) {
        // ResponseCallback keeps this client and calls handleResponse when its onResponse runs.
        new ResponseCallback(this).execute(request, response);
    }

    final void handleResponse(AdsResponse response) {
        JSONObject obj = (JSONObject) response
                .getPayload();
        int code = 0;
        try {
            // A payload without msgCode leaves code at 0, which matches neither request code, so
            // the response is dropped.
            code = obj.getInt("msgCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (code == reqPlatformAdsInfoCode) {
            responsePlatformAdsInfo(response);
        } else if (code == reqReportStatisDataCode) {
            responseReportStatisData(response);
        }
    }
}
