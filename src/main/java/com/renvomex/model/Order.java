/*
 * Data holder for one order, with string fields for id, code, state, user phone, times, price,
 * note, thumbnail, pack, comment flag, name and place, plus a highlight flag. getExample builds a
 * sample order from string resources so a screen can be filled without live data. Note has a
 * setter but no getter, so it cannot be read back through this type.
 */
package com.renvomex.model;

import android.content.Context;

import com.renvomex.app.R;

/**
 * 订单
 */
public class Order {

	private String orderid;
	private String ocode;
	private String orderstate;
	private String usertel;
	private String createtime;
	private String starttime;
	private String endtime;
	private String orderprice;
	private String note;
	private String thumb_url;
	private String pack;
	private String iscommented;
	private String name;
	private String place;
	/**
	 * The only non-string field, false by default and set apart from the order data.
	 */
	private boolean highlight;

	/** 示例订单（原型页面用） */
	public static Order getExample(Context context) {
		// Only the code, times, price and fixed fields are set; orderid, usertel, note, name and
		// place stay null, so screens that show this sample must allow for that.
		Order order = new Order();
		order.setOcode(context.getString(R.string.test_order_ocode));
		order.setCreatetime(context.getString(R.string.test_order_createtime));
		order.setStarttime(context.getString(R.string.test_order_starttime));
		order.setEndtime(context.getString(R.string.test_order_endtime));
		order.setOrderprice(context.getString(R.string.test_order_price));
		// An empty thumbnail string rather than null.
		order.setThumb_url("");
		// Fixed string codes, the same for every sample order: pack "1", state "0" and comment
		// flag "0".
		order.setPack("1");
		order.setOrderstate("0");
		order.setIscommented("0");
		return order;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getOcode() {
		return ocode;
	}

	public void setOcode(String ocode) {
		this.ocode = ocode;
	}

	public String getOrderstate() {
		return orderstate;
	}

	public void setOrderstate(String orderstate) {
		this.orderstate = orderstate;
	}

	public String getUsertel() {
		return usertel;
	}

	public void setUsertel(String usertel) {
		this.usertel = usertel;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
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

	public String getOrderprice() {
		return orderprice;
	}

	public void setOrderprice(String orderprice) {
		this.orderprice = orderprice;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getThumb_url() {
		return thumb_url;
	}

	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}

	public String getPack() {
		return pack;
	}

	public void setPack(String pack) {
		this.pack = pack;
	}

	public String getIscommented() {
		return iscommented;
	}

	public void setIscommented(String iscommented) {
		this.iscommented = iscommented;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public boolean isHighlight() {
		return highlight;
	}

	public void setHighlight(boolean highlight) {
		this.highlight = highlight;
	}
}
