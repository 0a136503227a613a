// Stand-in for the Youmi ad SDK's AdManager: keeps the ids the app gives; SpotManager shows ads only with both.
package tj.zl.op;

import android.content.Context;

import stubsdk.AdPlaceholder;

public class AdManager {
	private static final AdManager instance = new AdManager();
	private String appId;
	private String appSecret;

	public static AdManager getInstance(Context context) {
		return instance;
	}

	public void init(String appId, String appSecret, boolean isTestModel, boolean isEnableYoumiLog) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	/** Read by SpotManager. */
	public boolean hasIds() {
		return AdPlaceholder.hasIds(appId, appSecret);
	}
}
