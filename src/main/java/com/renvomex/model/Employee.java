/*
 * Data holder for one worker profile: personal details, daily price, image references, company,
 * order counts and the list of offered Commodity periods. Each field has a getter and setter, and
 * all but the commodity list are strings. A few strings start empty and the rest start null, so
 * callers reading age, address or image fields must allow null. The setter for type is named
 * settype, so callers must use that exact name.
 */
package com.renvomex.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 保姆/阿姨
 */
public class Employee {

	private String id;
	/**
	 * Name, gender, mobile, idcard and type start as empty strings, so string operations on them
	 * before any setter runs do not hit null.
	 */
	private String name = "";
	private String gender = "";
	/**
	 * Age, like every field without an initialiser, stays null until it is set.
	 */
	private String age;
	private String mobile = "";
	private String address;
	private String place;
	private String train;
	private String idcard = "";
	private String type = "";
	/**
	 * Kept as text, so any arithmetic on the daily price has to parse it first.
	 */
	private String dayprice;
	private String thumburl;
	private String idimg;
	private String idcardimg_back;
	private String certificateimg;
	private String fileimg_back;
	private String company;
	private String companyname;
	/**
	 * Both order counts are strings, and nothing here parses them.
	 */
	private String yesordercount;
	private String noordercount;
	/**
	 * Starts as an empty list so it can be looped over before any setter runs; setCommodity may
	 * replace it with any list, null included.
	 */
	private List<Commodity> commodity = new ArrayList<Commodity>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getTrain() {
		return train;
	}

	public void setTrain(String train) {
		this.train = train;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getType() {
		return type;
	}

	/**
	 * Lower-case t: this is the only setter here not in setXxx form.
	 */
	public void settype(String type) {
		this.type = type;
	}

	public String getDayprice() {
		return dayprice;
	}

	public void setDayprice(String dayprice) {
		this.dayprice = dayprice;
	}

	public String getThumburl() {
		return thumburl;
	}

	public void setThumburl(String thumburl) {
		this.thumburl = thumburl;
	}

	public String getIdimg() {
		return idimg;
	}

	public void setIdimg(String idimg) {
		this.idimg = idimg;
	}

	public String getIdcardimg_back() {
		return idcardimg_back;
	}

	public void setIdcardimg_back(String idcardimg_back) {
		this.idcardimg_back = idcardimg_back;
	}

	public String getCertificateimg() {
		return certificateimg;
	}

	public void setCertificateimg(String certificateimg) {
		this.certificateimg = certificateimg;
	}

	public String getFileimg_back() {
		return fileimg_back;
	}

	public void setFileimg_back(String fileimg_back) {
		this.fileimg_back = fileimg_back;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getYesordercount() {
		return yesordercount;
	}

	public void setYesordercount(String yesordercount) {
		this.yesordercount = yesordercount;
	}

	public String getNoordercount() {
		return noordercount;
	}

	public void setNoordercount(String noordercount) {
		this.noordercount = noordercount;
	}

	public List<Commodity> getCommodity() {
		return commodity;
	}

	/**
	 * Keeps the caller's list; no copy is made.
	 */
	public void setCommodity(List<Commodity> commodity) {
		this.commodity = commodity;
	}
}
