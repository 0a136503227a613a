/*
 * Keeps app settings and remote ad configuration in one preference store, reached through static
 * methods that all delegate to the shared instance pref. Server data enters through setAppContent,
 * which stores the provider ids and the banner and popup switches, and through setADSSDKSwitch,
 * which stores the per-provider popup switches. The isSwitch*Popup checks combine a switch with
 * the stored ids. setAdSDKType uses those checks to rotate the stored ad provider number, which
 * getAdSDKType returns unless a resource value overrides it. The rotation therefore sees a
 * provider as enabled only after both setters have stored its data.
 */
package com.welrotro.cartoon.storage;

import android.content.Context;
import android.text.TextUtils;

import com.welrotro.cartoon.R;
import com.welrotro.cartoon.bean.BeanAppContent;
import com.welrotro.cartoon.util.SoftApplication;

import org.json.JSONObject;

public class ConfigPrefrences extends BasePreferences {

    /**
     * Shared instance used by every static accessor; its constructor fetches the context from
     * SoftApplication once, when this class is first initialised.
     */
    public static ConfigPrefrences pref = new ConfigPrefrences();

    @Override
    protected String getFileName() {
        return "config";
    }

    protected ConfigPrefrences() {
        super(SoftApplication.getContext());
    }

    public ConfigPrefrences(Context context) {
        super(context);
    }

    private static final String remind_type = "remind_type";

    public static int getRemindType() {
        // Passes 2 as the default, so a remind type that was never set reports 2.
        return pref.getIntValue(remind_type, 2);
    }

    public static void setRemindType(int value) {
        pref.setIntValue(remind_type, value);
    }

    /**
     * Builds a new four-entry array, indexes 0 to 3, on each call, so callers may change it
     * without affecting later calls.
     */
    public static String[] getRemindTypeSelect() {
        return new String[]{"静音", "振动", "铃音", "振动+铃音"};
    }

    private static final String cache_network = "cache_network";

    public static boolean isCacheNetwork() {
        return pref.getBooleanValue(cache_network, false);
    }

    public static void setCacheNetwork(boolean value) {
        pref.setBooleanValue(cache_network, value);
    }

    private static final String cache_type = "cache_type";

    public static int getCacheType() {
        return pref.getIntValue(cache_type, 2);
    }

    public static void setCacheType(int value) {
        pref.setIntValue(cache_type, value);
    }

    private static final String bright_wakelock = "bright_wakelock";

    public static boolean isBrightWakelock() {
        return pref.getBooleanValue(bright_wakelock, false);
    }

    public static void setBrightWakelock(boolean value) {
        pref.setBooleanValue(bright_wakelock, value);
    }

    private static final String bright_user = "bright_user";

    public static int getBrightUser() {
        return pref.getIntValue(bright_user, 0);
    }

    public static void setBrightUser(int value) {
        pref.setIntValue(bright_user, value);
    }

    private final static String versionCode = "versionCode";

    public static int getVersionCode() {
        return pref.getIntValue(versionCode, 0);
    }

    public static void setVersionCodeTime() {
        pref.setLongValue("versionCodeTime", System.currentTimeMillis());
    }

    public static boolean isNeedCheckUpdate() {
        return true;
    }

    public static void setVersionCode(int value) {
        pref.setIntValue(versionCode, value);
    }

    private static final String click_type = "click_type";
    private static final String effective_value = "effective_value";
    private static final String banner_switch = "banner_switch";
    private static final String popup_switch = "popup_switch";
    private static final String gdt_appid = "gdt_appid";
    private static final String gdt_bannerid = "gdt_bannerid";
    private static final String gdt_popupid = "gdt_popupid";
    private static final String admob_appid = "admob_appid";
    private static final String admob_popupid = "admob_popupid";
    private static final String baidu_appid = "baidu_appid";
    private static final String baidu_popupid = "baidu_popupid";
    private static final String youmi_appid = "youmi_appid";
    private static final String youmi_popupid = "youmi_popupid";

    /**
     * Overwrites all thirteen ad fields together from one BeanAppContent, four ints and nine
     * strings; app must be non-null because every getter is called on it.
     */
    public static void setAppContent(BeanAppContent app) {
        pref.setIntValue(click_type, app.getClick_type());
        pref.setIntValue(effective_value, app.getEffective_value());
        pref.setIntValue(banner_switch, app.getBanner_switch());
        pref.setIntValue(popup_switch, app.getPopup_switch());
        pref.setStringValue(gdt_appid, app.getGdt_appid());
        pref.setStringValue(gdt_bannerid, app.getGdt_bannerid());
        pref.setStringValue(gdt_popupid, app.getGdt_popupid());
        pref.setStringValue(admob_appid, app.getAdmob_appid());
        pref.setStringValue(admob_popupid, app.getAdmob_popupid());
        pref.setStringValue(baidu_appid, app.getBaidu_appid());
        pref.setStringValue(baidu_popupid, app.getBaidu_popupid());
        pref.setStringValue(youmi_appid, app.getYoumi_appid());
        pref.setStringValue(youmi_popupid, app.getYoumi_popupid());
    }

    /**
     * Only a stored 1 counts as on; the default 0 or any other number gives false.
     */
    public static boolean getAppContentIsBanner() {
        int value = pref.getIntValue(banner_switch, 0);
        return value == 1;
    }

    public static boolean getAppContentIsPopup() {
        int value = pref.getIntValue(popup_switch, 0);
        return value == 1;
    }

    public static int getClickType() {
        return pref.getIntValue(click_type, 0);
    }

    public static int getEffectiveValue() {
        return pref.getIntValue(effective_value, 0);
    }

    public static String getGdt_appid() {
        return pref.getStringValue(gdt_appid, "");
    }

    public static String getGdt_bannerid() {
        return pref.getStringValue(gdt_bannerid, "");
    }

    public static String getGdt_popupid() {
        return pref.getStringValue(gdt_popupid, "");
    }

    public static String getBaidu_appid() {
        return pref.getStringValue(baidu_appid, "");
    }

    public static String getBaidu_popupid() {
        return pref.getStringValue(baidu_popupid, "");
    }

    public static String getYoumi_appid() {
        return pref.getStringValue(youmi_appid, "");
    }

    public static String getYoumi_popupid() {
        return pref.getStringValue(youmi_popupid, "");
    }

    public static String getAdmob_appid() {
        return pref.getStringValue(admob_appid, "");
    }

    public static String getAdmob_popupid() {
        return pref.getStringValue(admob_popupid, "");
    }

    //开关设置
    private static final String switch_gdt_banner = "switch_gdt_banner";
    private static final String switch_gdt_popup = "switch_gdt_popup";
    private static final String switch_admob_popup = "switch_admob_popup";
    private static final String switch_baidu_popup = "switch_baidu_popup";
    private static final String switch_youmi_popup = "switch_youmi_popup";

    /**
     * Writes each of the five switches: a present key stores its int and an absent key stores 0,
     * so a switch the server omits is turned off. Keys are handled in the order shown. If getInt
     * throws on a non-numeric value, the catch ends the method, so keys before it are updated and
     * keys after it keep their old values. A null response also lands in the catch with nothing
     * written.
     */
    public static void setADSSDKSwitch(JSONObject response) {
        try {
            if (response.has("switch_gdt_banner")) {
                pref.setIntValue(switch_gdt_banner, response.getInt("switch_gdt_banner"));
            } else {
                pref.setIntValue(switch_gdt_banner, 0);
            }
            if (response.has("switch_gdt_popup")) {
                pref.setIntValue(switch_gdt_popup, response.getInt("switch_gdt_popup"));
            } else {
                pref.setIntValue(switch_gdt_popup, 0);
            }
            if (response.has("switch_baidu_popup")) {
                pref.setIntValue(switch_baidu_popup, response.getInt("switch_baidu_popup"));
            } else {
                pref.setIntValue(switch_baidu_popup, 0);
            }
            if (response.has("switch_youmi_popup")) {
                pref.setIntValue(switch_youmi_popup, response.getInt("switch_youmi_popup"));
            } else {
                pref.setIntValue(switch_youmi_popup, 0);
            }
            if (response.has("switch_admob_popup")) {
                pref.setIntValue(switch_admob_popup, response.getInt("switch_admob_popup"));
            } else {
                pref.setIntValue(switch_admob_popup, 0);
            }
        } catch (Exception e) {
        }
    }

    public static boolean isSwitchGdtBanner() {
        return pref.getIntValue(switch_gdt_banner, 0) == 1;
    }

    public static boolean isSwitchGdtPopup() {
        // A popup provider counts as usable only when its switch is 1 and both its app id and
        // popup id are non-null and non-empty, so a switch of 1 alone is not enough; the three
        // checks below follow the same rule.
        return pref.getIntValue(switch_gdt_popup, 0) == 1
                && !TextUtils.isEmpty(getGdt_appid())
                && !TextUtils.isEmpty(getGdt_popupid());
    }

    public static boolean isSwitchAdmobPopup() {
        return pref.getIntValue(switch_admob_popup, 0) == 1
                && !TextUtils.isEmpty(getAdmob_appid())
                && !TextUtils.isEmpty(getAdmob_popupid());
    }

    public static boolean isSwitchBaidiPopup() {
        return pref.getIntValue(switch_baidu_popup, 0) == 1
                && !TextUtils.isEmpty(getBaidu_appid())
                && !TextUtils.isEmpty(getBaidu_popupid());
    }

    public static boolean isSwitchYoumiPopup() {
        return pref.getIntValue(switch_youmi_popup, 0) == 1
                && !TextUtils.isEmpty(getYoumi_appid())
                && !TextUtils.isEmpty(getYoumi_popupid());
    }

    /**
     * True when at least one of the four providers passes its full check.
     */
    public static boolean isSwitchAllPopup() {
        return isSwitchGdtPopup() || isSwitchAdmobPopup() || isSwitchBaidiPopup() || isSwitchYoumiPopup();
    }

    public static int getAdSDKType() {
        //优先获取本地配置
        String adsType = SoftApplication.getContext().getString(R.string.ads_type);
        // -1 means no usable resource value. A non-numeric ads_type makes Integer.valueOf throw
        // and leaves -1, and a resource that parses to -1 itself is treated the same way; both
        // fall through to the stored rotation value.
        int type = -1;
        try {
            type = Integer.valueOf(adsType);
        } catch (Exception e) {
        }
        //再读取pref存储的
        if (type == -1) {
            // Falls back to the number kept by setAdSDKType, passing 1 as the default.
            type = pref.getIntValue("ads_sdk_type", 1);
        }
        return type;
    }

    /**
     * Advances the stored provider number, where 1 is Admob, 2 GDT, 3 Baidu and 4 Youmi, to the
     * next one whose popup check passes. Example: a stored 2 becomes 3; if Baidu is off it becomes
     * 4, and if Youmi passes, 4 is stored.
     */
    public static void setAdSDKType() {
        int key = pref.getIntValue("ads_sdk_type", 1);
        key++;
        if (key > 4) {
            key = 1;
        }
        // The checks run once in this order, so a wrap from 4 back to 1 on the last step is stored
        // without Admob being tested. With every provider off, a stored 4 goes 5, 1, 2, 3, 4, and
        // then 1 is saved.
        if (key == 1 && !isSwitchAdmobPopup()) {
            key = 2;
        }
        if (key == 2 && !isSwitchGdtPopup()) {
            key = 3;
        }
        if (key == 3 && !isSwitchBaidiPopup()) {
            key = 4;
        }
        if (key == 4 && !isSwitchYoumiPopup()) {
            key = 1;
        }
        pref.setIntValue("ads_sdk_type", key);
    }
}
