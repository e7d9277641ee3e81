/*
 * One price tier as parsed from a server reply: an integer price and a double points multiplier.
 */
package com.privetia.englishprimary.bean;

public class SaleBean {
	/** 价格，单位：元 */
	private int price;
	/** 学币倍数，1 元 = 50 × sale 学币 */
	private double sale;

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public double getSale() {
		return sale;
	}

	public void setSale(double sale) {
		this.sale = sale;
	}
}
