/*
 * Single shared payer that charges by SMS. After checking both ids and that the SIM is ready, it
 * sends the order id as a text message. It attaches a broadcast carrying the number, comic id and
 * price, which fires when sending completes. A true result only means the message was handed to
 * SmsManager; whether the send worked arrives later through that broadcast.
 */
package com.welrotro.pay.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welrotro.cartoon.util.SoftApplication;

/**
 * 短信话费支付：把订单号发到计费号码，发送结果以广播"SENT_SMS_ACTION"通知
 */
public class SmsPay {
	/** 计费短信的接收号码（占位号码） */
	private static final String PAY_NUMBER = "10690000";
	private static volatile SmsPay instance = null;

	public static SmsPay getInstance() {
		if (instance == null) {
			synchronized (SmsPay.class) {
				if (instance == null)
					instance = new SmsPay();
			}
		}
		return instance;
	}

	/** 发送订购短信；没有SIM卡、缺少数据或发送异常时返回false */
	public boolean pay(double price, String serial_id, String orderId) {
		if (TextUtils.isEmpty(serial_id) || TextUtils.isEmpty(orderId))
			return false;
		try {
			Context context = SoftApplication.getContext();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getSimState() != TelephonyManager.SIM_STATE_READY)
				return false;
			Intent intent = new Intent("SENT_SMS_ACTION");
			intent.putExtra("phoneNumber", PAY_NUMBER);
			intent.putExtra("serial_id", serial_id);
			intent.putExtra("money", price);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
			// extras, so the broadcast carries the latest call's values. FLAG_IMMUTABLE states the
			// mutability that newer Android releases require.
			PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// The message body is only the order id. The price is not sent; it is placed only in
			// the broadcast extras.
			SmsManager.getDefault().sendTextMessage(PAY_NUMBER, null, orderId, sentPI, null);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
