/*
 * Copies the resultStatus and result entries out of the map handed to the constructor. A null map
 * or a missing key leaves the matching field null.
 */
package com.privetia.englishprimaryjjb.wxapi;

import java.util.Map;

/**
 * 支付宝 PayTask.payV2 的结果，resultStatus 为 9000 表示支付成功
 */
public class PayResult {
	private String mResultStatus;
	private String mResult;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		mResultStatus = rawResult.get("resultStatus");
		mResult = rawResult.get("result");
	}

	public String getResultStatus() {
		return mResultStatus;
	}

	public String getResult() {
		return mResult;
	}
}
