/*
 * Data holder for an employer profile, each field a string with a getter and setter. It holds tel,
 * name, sex, age, address, province, city and district names, and an icon image reference. Only
 * sex starts as an empty string; every other field is null until set.
 */
package com.renvomex.model;

/**
 * 雇主
 */
public class Employer {

	private String tel;
	private String name;
	private String sex = "";
	private String age;
	private String address;
	/**
	 * Province, city and district are stored as separate names; this type never joins them.
	 */
	private String provincesname;
	private String cityname;
	private String districtname;
	private String iconimg;

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProvincesname() {
		return provincesname;
	}

	public void setProvincesname(String provincesname) {
		this.provincesname = provincesname;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getDistrictname() {
		return districtname;
	}

	public void setDistrictname(String districtname) {
		this.districtname = districtname;
	}

	public String getIconimg() {
		return iconimg;
	}

	public void setIconimg(String iconimg) {
		this.iconimg = iconimg;
	}
}
