/*
 * Payment-order result from the server. It extends the shared code and message with an order
 * string, an order number and a ready-built PayReq object for the payment SDK.
 */
package com.privetia.englishprimary.bean;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class PayInfoBean extends JsonResultBean {
	/** 支付宝：3DES 加密后的订单串（十六进制），用 CommonUtil.jiemi 解开 */
	private String info;
	private String orderNumber;
	/** 微信：服务器拒绝时为 null */
	private PayReq payReq;

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public PayReq getPayReq() {
		return payReq;
	}

	public void setPayReq(PayReq payReq) {
		this.payReq = payReq;
	}
}
