// Stand-in for the Youmi ad SDK's SpotManager: shows a placeholder spot where AdManager got its ids, else fails.
package tj.zl.op.normal.spot;

import android.app.Dialog;
import android.content.Context;

import stubsdk.AdPlaceholder;
import tj.zl.op.AdManager;

public class SpotManager {
	/** onShowFailed's code when there is no ad to show */
	private static final int ERROR_NO_AD = 1;
	private static final SpotManager instance = new SpotManager();
	private Dialog spot;

	public static SpotManager getInstance(Context context) {
		return instance;
	}

	/** The placeholder has one look: image type and animation change nothing. */
	public void setImageType(int type) {
	}

	public void setAnimationType(int type) {
	}

	/** A tap reports the click, then the close; a dismissal reports the close. */
	public void showSpot(final Context context, final SpotListener listener) {
		AdPlaceholder.post(new Runnable() {
			@Override
			public void run() {
				if (!AdManager.getInstance(context).hasIds()) {
					listener.onShowFailed(ERROR_NO_AD);
					return;
				}
				spot = AdPlaceholder.show(context, new Runnable() {
					@Override
					public void run() {
						listener.onSpotClicked(false);
					}
				}, new Runnable() {
					@Override
					public void run() {
						spot = null;
						listener.onSpotClosed();
					}
				});
				listener.onShowSuccess();
			}
		});
	}

	public boolean isSpotShowing() {
		return spot != null;
	}

	public void hideSpot() {
		if (spot != null)
			spot.dismiss();
	}

	/** No slideable spot is ever shown. */
	public boolean isSlideableSpotShowing() {
		return false;
	}

	public void hideSlideableSpot() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
		hideSpot();
	}
}
