/*
 * Purchase dialog that shows a title, a tips line, a payment-type radio group and two buttons. A
 * click on either button goes to the ResultDialog listener, together with which button it was and
 * the code of the selected payment type. With no listener set, a click only dismisses the dialog.
 * When a listener is set the dialog does not close itself, so the listener has to dismiss it.
 */
package com.welrotro.cartoon.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welrotro.cartoon.R;

/**
 * 订购框：漫画名、价格说明、支付方式（0：短信，1：支付宝，2：微信）、左右按钮
 */
public class DialogPay extends Dialog implements View.OnClickListener {

	private TextView tvContent;
	private TextView tvTips;
	private RadioGroup rgType;
	private Button btnLeft;
	private Button btnRight;
	private ResultDialog resultDialog;

	public DialogPay(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_pay);
		tvContent = (TextView) findViewById(R.id.dialog_title);
		tvTips = (TextView) findViewById(R.id.dialog_msg);
		rgType = (RadioGroup) findViewById(R.id.pay_type);
		btnLeft = (Button) findViewById(R.id.dialog_btn_left);
		btnRight = (Button) findViewById(R.id.dialog_btn_right);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}

	public void setContent(String content, String tips) {
		tvContent.setText(content);
		tvTips.setText(tips);
	}

	public void setBtnText(String left, String right) {
		btnLeft.setText(left);
		btnRight.setText(right);
	}

	public String getBtnLeft() {
		return btnLeft.getText().toString();
	}

	public String getBtnRight() {
		return btnRight.getText().toString();
	}

	public void setBtnClickListener(ResultDialog l) {
		resultDialog = l;
	}

	/** 选中的支付方式 **/
	private int getPayType() {
		int id = rgType.getCheckedRadioButtonId();
		if (id == R.id.pay_type_alipay)
			return 1;
		if (id == R.id.pay_type_wechat)
			return 2;
		return 0;
	}

	@Override
	public void onClick(View v) {
		if (resultDialog == null) {
			dismiss();
		} else {
			// isBtnLeft is true only for the left button, so the right button reports false.
			resultDialog.callback(v == btnLeft, getPayType());
		}
	}

	public interface ResultDialog {
		public void callback(boolean isBtnLeft, int type);
	}
}
