/*
 * Data holder for a worker's extra detail: certificate files, reviews and ratings, each a list of
 * TwoItem. All three start as empty lists, which the setters may replace with any list, including
 * null. Each list fits CertificateAdapter's one-line rows.
 */
package com.renvomex.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 保姆证书、评价、评分
 */
public class EmployeeMoreDetial {

	private List<TwoItem> files = new ArrayList<TwoItem>();
	private List<TwoItem> assessinginfos = new ArrayList<TwoItem>();
	/**
	 * The ratings list, despite its name.
	 */
	private List<TwoItem> start = new ArrayList<TwoItem>();

	public List<TwoItem> getFiles() {
		return files;
	}

	public void setFiles(List<TwoItem> files) {
		this.files = files;
	}

	public List<TwoItem> getAssessinginfos() {
		return assessinginfos;
	}

	public void setAssessinginfos(List<TwoItem> assessinginfos) {
		this.assessinginfos = assessinginfos;
	}

	public List<TwoItem> getStart() {
		return start;
	}

	public void setStart(List<TwoItem> start) {
		this.start = start;
	}
}
