/*
 * Pulls the resultStatus value out of the raw result string returned by Alipay and keeps it for
 * callers.
 */
package com.welrotro.pay.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝的支付结果："resultStatus={..};memo={..};result={..}"
 */
public class PayResult {
	private static final Pattern STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");
	private String resultStatus;

	public PayResult(String rawResult) {
		// A null result is matched as empty. "resultStatus={9000};memo={}" yields "9000", and no
		// match leaves the status null.
		Matcher m = STATUS.matcher(rawResult == null ? "" : rawResult);
		if (m.find())
			resultStatus = m.group(1);
	}

	/** 9000 成功，8000 处理中，其它为失败或取消；没有时为null */
	public String getResultStatus() {
		return resultStatus;
	}
}
