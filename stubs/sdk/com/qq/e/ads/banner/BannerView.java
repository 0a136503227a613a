// Stand-in for the GDT ad SDK's banner view: a solid placeholder where the app gave both ids.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import stubsdk.AdPlaceholder;

public class BannerView extends FrameLayout {
	/** onNoAD's code when the app gave no app id or position id */
	private static final int ERROR_NO_ID = 4001;

	private final ADSize size;
	private final String appId;
	private final String posId;
	private AbstractBannerADListener listener;

	public BannerView(Activity activity, ADSize size, String appId, String posId) {
		super(activity);
		this.size = size;
		this.appId = appId;
		this.posId = posId;
	}

	/** The placeholder never changes, so there is nothing to refresh. */
	public void setRefresh(int seconds) {
	}

	public void setADListener(AbstractBannerADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		AdPlaceholder.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) // destroyed
					return;
				if (!AdPlaceholder.hasIds(appId, posId)) {
					listener.onNoAD(ERROR_NO_ID);
					return;
				}
				if (getChildCount() == 0) {
					View v = AdPlaceholder.view(getContext());
					v.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if (listener != null)
								listener.onADClicked();
						}
					});
					addView(v, new LayoutParams(LayoutParams.MATCH_PARENT,
							(int) (size.height * getResources().getDisplayMetrics().density)));
				}
				listener.onADReceiv();
			}
		});
	}

	public void destroy() {
		listener = null;
		removeAllViews();
	}
}
