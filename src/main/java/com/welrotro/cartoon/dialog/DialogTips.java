/*
 * Confirmation dialog with an optional title, a message and cancel and ok buttons. With a listener
 * set, the ok button calls resultOk and any other click calls resultCancel. Without a listener a
 * click only dismisses the dialog; with one, closing it is left to the listener.
 */
package com.welrotro.cartoon.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welrotro.cartoon.R;

/**
 * 提示框：标题（可无）、内容、取消和确定按钮
 */
public class DialogTips extends Dialog implements View.OnClickListener {

	private TextView tvTitle;
	private TextView tvMsg;
	private Button btnCancel;
	private Button btnOk;
	private ResultDialog resultDialog;

	public DialogTips(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_tips);
		tvTitle = (TextView) findViewById(R.id.dialog_title);
		tvMsg = (TextView) findViewById(R.id.dialog_msg);
		btnCancel = (Button) findViewById(R.id.dialog_btn_left);
		btnOk = (Button) findViewById(R.id.dialog_btn_right);
		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}

	/** title为空时不显示标题 **/
	public void setData(String title, String msg, String cancelText, String okText) {
		tvTitle.setText(title);
		// TextUtils.isEmpty treats null and "" the same way, so either one hides the title view.
		tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		tvMsg.setText(msg);
		btnCancel.setText(cancelText);
		btnOk.setText(okText);
	}

	public void setBtnClickListener(ResultDialog l) {
		resultDialog = l;
	}

	@Override
	public void onClick(View v) {
		if (resultDialog == null) {
			dismiss();
		} else if (v == btnOk) {
			resultDialog.resultOk();
		} else {
			resultDialog.resultCancel();
		}
	}

	public interface ResultDialog {
		public void resultOk();

		public void resultCancel();
	}
}
