/*
 * Data holder for fund totals: the amount the employer paid, and the amounts the website has paid
 * and not yet paid. Each is kept as a string with a getter and setter.
 */
package com.renvomex.model;

/**
 * 资金统计
 */
public class Fund {

	/**
	 * Amounts stay as strings, so sums or comparisons need parsing first.
	 */
	private String employer_paid;
	private String website_paid;
	private String website_unpay;

	public String getEmployer_paid() {
		return employer_paid;
	}

	public void setEmployer_paid(String employer_paid) {
		this.employer_paid = employer_paid;
	}

	public String getWebsite_paid() {
		return website_paid;
	}

	public void setWebsite_paid(String website_paid) {
		this.website_paid = website_paid;
	}

	public String getWebsite_unpay() {
		return website_unpay;
	}

	public void setWebsite_unpay(String website_unpay) {
		this.website_unpay = website_unpay;
	}
}
