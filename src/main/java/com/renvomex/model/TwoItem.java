package com.renvomex.model;

/**
 * 两项文字（名称/时间 等）
 */
public class TwoItem {

	private String item1;
	private String item2;

	public String getItem1() {
		return item1;
	}

	public void setItem1(String item1) {
		this.item1 = item1;
	}

	public String getItem2() {
		return item2;
	}

	public void setItem2(String item2) {
		this.item2 = item2;
	}
}
