/*
 * Plain data holder for an agency or company, with getters and setters for each field. It holds
 * identity, tel and mobile numbers, name, address, work area, and logo and registration image
 * references, all as strings.
 */
package com.renvomex.model;

/**
 * 中介/公司
 */
public class Agent {

	/**
	 * Every field starts null, and nothing here checks or converts values; the id is kept as text
	 * like the rest.
	 */
	private String agentid;
	private String tel;
	private String mobile;
	private String name;
	private String logoimg;
	private String address;
	private String registerimg;
	private String workarea;

	public String getAgentid() {
		return agentid;
	}

	public void setAgentid(String agentid) {
		this.agentid = agentid;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogoimg() {
		return logoimg;
	}

	public void setLogoimg(String logoimg) {
		this.logoimg = logoimg;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRegisterimg() {
		return registerimg;
	}

	public void setRegisterimg(String registerimg) {
		this.registerimg = registerimg;
	}

	public String getWorkarea() {
		return workarea;
	}

	public void setWorkarea(String workarea) {
		this.workarea = workarea;
	}
}
