/*
 * Data holder for one offered service period: start and end time, price, ids, tel and day state
 * strings, plus five string lists. The five lists start empty, but their setters store whatever
 * list is passed, including null. Only dayandstatelist and daystatelist have getters. The release,
 * order and rest time lists, babysitterbyid, tel and daystate can be set but are not read back
 * through this type.
 */
package com.renvomex.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 保姆发布的一段服务时间（商品）
 */
public class Commodity {

	/**
	 * Non-null by default, so a fresh Commodity can be iterated without a null check until a
	 * setter replaces the list.
	 */
	private List<String> dayandstatelist = new ArrayList<String>();
	private List<String> daystatelist = new ArrayList<String>();
	private List<String> relesetimelist = new ArrayList<String>();
	private List<String> ordertimelist = new ArrayList<String>();
	private List<String> resttimelist = new ArrayList<String>();
	/**
	 * Start, end and price are the three values CommodityAdapter formats into one row.
	 */
	private String starttime;
	private String endtime;
	private String price;
	private String goodid;
	private String babysitterbyid;
	private String tel;
	private String daystate;

	public List<String> getDayandstatelist() {
		return dayandstatelist;
	}

	/**
	 * Stores the given list itself, so later changes the caller makes to it are seen here.
	 */
	public void setDayandstatelist(List<String> dayandstatelist) {
		this.dayandstatelist = dayandstatelist;
	}

	public List<String> getDaystatelist() {
		return daystatelist;
	}

	public void setDaystatelist(List<String> daystatelist) {
		this.daystatelist = daystatelist;
	}

	public void setRelesetimelist(List<String> relesetimelist) {
		this.relesetimelist = relesetimelist;
	}

	public void setOrdertimelist(List<String> ordertimelist) {
		this.ordertimelist = ordertimelist;
	}

	public void setResttimelist(List<String> resttimelist) {
		this.resttimelist = resttimelist;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getGoodid() {
		return goodid;
	}

	public void setGoodid(String goodid) {
		this.goodid = goodid;
	}

	public void setBabysitterbyid(String babysitterbyid) {
		this.babysitterbyid = babysitterbyid;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setDaystate(String daystate) {
		this.daystate = daystate;
	}
}
