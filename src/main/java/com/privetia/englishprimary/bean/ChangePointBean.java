/*
 * Result of a points-spend request; it adds nothing to QueryPointBean, whose countPoints holds the
 * new balance.
 */
package com.privetia.englishprimary.bean;

public class ChangePointBean extends QueryPointBean {
}
