// Stand-in for the Alipay SDK's PayTask: it pays nothing and answers "user cancelled"; only test code may set another status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static final String CANCELLED = "6001";
	/** The status the next pay answers, once; only tests set it. */
	public static String nextResultStatus = CANCELLED;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		String status = nextResultStatus;
		nextResultStatus = CANCELLED;
		return "resultStatus={" + status + "};memo={" + (CANCELLED.equals(status) ? "用户取消" : "")
				+ "};result={}";
	}
}
