package com.privetia.englishprimary.bean;

import java.util.ArrayList;

public class PriceInfoBean {
	private int code;
	private String msg;
	private ArrayList<SaleBean> saleList;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public ArrayList<SaleBean> getSaleList() {
		return saleList;
	}

	public void setSaleList(ArrayList<SaleBean> saleList) {
		this.saleList = saleList;
	}
}
