/*
 * Server result that holds a list of price tiers, each a SaleBean, along with the shared status
 * code and message.
 */
package com.privetia.englishprimary.bean;

import java.util.ArrayList;

public class PriceInfoBean extends JsonResultBean {
	private ArrayList<SaleBean> saleList;

	public ArrayList<SaleBean> getSaleList() {
		return saleList;
	}

	public void setSaleList(ArrayList<SaleBean> saleList) {
		this.saleList = saleList;
	}
}
