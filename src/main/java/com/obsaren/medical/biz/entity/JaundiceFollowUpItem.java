/*
 * Plain holder for one follow-up record whose values are all public strings with no methods, so
 * callers parse any numbers themselves.
 */
package com.obsaren.medical.biz.entity;

public class JaundiceFollowUpItem {
	public String birthTime0;
	public String birthTime;
	public String name;
	public String phone;
	public String gestationalAge;
	public String feedingPatterns;
	public String phototherapy;
	public String earyDischarge;
	public String hematoma;
	public String lossWeight;
	public String sex;
	public String bilirubin;
}
