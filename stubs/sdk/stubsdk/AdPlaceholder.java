// Part of the ad SDK stand-ins in stubs/sdk: the plain placeholder ad they show, and their main-thread callbacks.
package stubsdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class AdPlaceholder {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/** Runs an SDK callback on the main thread, as the SDKs deliver them. */
	public static void post(Runnable r) {
		MAIN.post(r);
	}

	public static boolean hasIds(String... ids) {
		for (String id : ids) {
			if (id == null || id.isEmpty())
				return false;
		}
		return true;
	}

	/** A solid panel with the word "广告". */
	public static TextView view(Context context) {
		TextView v = new TextView(context);
		v.setText("广告");
		v.setGravity(Gravity.CENTER);
		v.setTextColor(Color.WHITE);
		v.setBackgroundColor(Color.GRAY);
		return v;
	}

	/** Shows the placeholder as a dialog: a tap reports onClick, then closes; any close reports onClose. */
	public static Dialog show(Context context, final Runnable onClick, final Runnable onClose) {
		final Dialog dialog = new Dialog(context);
		TextView v = view(context);
		v.setMinHeight((int) (250 * context.getResources().getDisplayMetrics().density));
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClick.run();
				dialog.dismiss();
			}
		});
		dialog.setContentView(v);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				onClose.run();
			}
		});
		dialog.show();
		return dialog;
	}
}
