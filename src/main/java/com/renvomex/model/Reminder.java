package com.renvomex.model;

/**
 * 见面备忘
 */
public class Reminder {

	private String id;
	private String seetime;
	private String username;
	private String babysittername;
	private String context;
	private String babysittertel;
	private String usertel;
	private String seeaddress;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSeetime() {
		return seetime;
	}

	public void setSeetime(String seetime) {
		this.seetime = seetime;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getBabysittername() {
		return babysittername;
	}

	public void setBabysittername(String babysittername) {
		this.babysittername = babysittername;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getBabysittertel() {
		return babysittertel;
	}

	public void setBabysittertel(String babysittertel) {
		this.babysittertel = babysittertel;
	}

	public String getUsertel() {
		return usertel;
	}

	public void setUsertel(String usertel) {
		this.usertel = usertel;
	}

	public String getSeeaddress() {
		return seeaddress;
	}

	public void setSeeaddress(String seeaddress) {
		this.seeaddress = seeaddress;
	}
}
