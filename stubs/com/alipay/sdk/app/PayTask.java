// Stand-in for Alipay's PayTask (billing; the real SDK is not rebuilt): nothing is paid, payV2 answers "6001" (cancelled) unless a test set another status.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	private static String nextResultStatus;
	private static String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	/** 测试用：下一次 payV2 回答的 resultStatus（只用一次，之后回到 6001） */
	public static synchronized void setNextResultStatus(String status) {
		nextResultStatus = status;
	}

	/** 测试用：最近一次交给 payV2 的订单串 */
	public static synchronized String lastOrderInfo() {
		return lastOrderInfo;
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		String status;
		synchronized (PayTask.class) {
			lastOrderInfo = orderInfo;
			status = nextResultStatus != null ? nextResultStatus : "6001";
			nextResultStatus = null;
		}
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", status);
		result.put("result", "");
		result.put("memo", "6001".equals(status) ? "用户取消" : "");
		return result;
	}
}
