/*
 * Queries cartoon entries and episodes from the backend. querySet caches its result per serial id.
 * The two public episode methods both go through queryEntity, which sends the isDownload flag and
 * picks the cache setup from it.
 */
package com.welrotro.cartoon.api;

import com.welrotro.cartoon.storage.UserPrefrences;
import com.welrotro.cartoon.util.Common;

/**
 * Icarton相关接口
 */
public class Api_iCarton {
    /**
     * 查询动漫条目信息
     *
     * @param serial_id
     * @param request
     */
    public static void querySet(String serial_id, ApiRequest request) {
        String url = "http://api.backend.example:8080/service/api/v1/cartoon/query_set";
        HttpParam params = new HttpParam();
        params.addParams("type", 1 + "");
        params.addParams("serialId", serial_id);
        HttpRequest h = new HttpRequest(url, params, request, 1);
        // The third argument is 10*24*60*60 = 864,000, keyed by serial_id.
        h.setCache(true, serial_id, 10 * 24 * 60 * 60);
        h.execute();
    }

    /**
     * 查询动画点播,无网络时按下载方式查询
     *
     * @param serial_id
     * @param set_id
     * @param request
     */
    public static void queryEntityPlay(String serial_id, String set_id, ApiRequest request) {
        // Offline, playback is queried as a download (isDownload 1); online it uses 0. Both pass
        // isUseNetwork false.
        if (!Common.CheckNetwork()) {
            queryEntity(1, false, serial_id, set_id, request);
        } else {
            queryEntity(0, false, serial_id, set_id, request);
        }
    }

    /**
     * 查询动画下载
     *
     * @param serial_id
     * @param set_id
     * @param request
     */
    public static void queryEntityDownload(String serial_id, String set_id, ApiRequest request) {
        queryEntity(1, true, serial_id, set_id, request);
    }

    /**
     * @param isDownload          0 为在线观看,1 为下载专用
     * @param isUseNetwork
     * @param serial_id
     * @param set_id
     * @param request
     */
    private static void queryEntity(int isDownload, boolean isUseNetwork, String serial_id,
                                    String set_id, ApiRequest request) {
        String url = "http://api.backend.example:8080/service/api/v1/cartoon/query_entity";
        HttpParam params = new HttpParam();
        params.addParams("type", 1 + "");
        params.addParams("serialId", serial_id);
        params.addParams("setId", set_id);
        params.addParams("userid", UserPrefrences.getUserId());
        params.addParams("isDownload", isDownload + "");
        params.addParams("provision", "W704");
        HttpRequest h = new HttpRequest(url, params, request, 1);
        // The cache key joins serial, set and flag: serial "12", set "3", flag 0 gives "1230". Any
        // flag other than 0 or 1 skips setCache.
        if (isDownload == 0) {
            h.setCache(isUseNetwork, serial_id + set_id + isDownload, 60 * 60 * 24);
        } else if (isDownload == 1) {
            h.setCache(isUseNetwork, serial_id + set_id + isDownload, 10 * 24 * 60 * 60);
        }
        h.execute();
    }

}
