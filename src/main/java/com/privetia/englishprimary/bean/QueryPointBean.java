/*
 * Server result that carries a user's points balance in countPoints along with the status code and
 * message.
 */
package com.privetia.englishprimary.bean;

public class QueryPointBean extends JsonResultBean {
	private int countPoints;

	public int getCountPoints() {
		return countPoints;
	}

	public void setCountPoints(int countPoints) {
		this.countPoints = countPoints;
	}
}
