/*
 * Data holder for one review: its text and its time, both strings that CommentAdapter shows as
 * given.
 */
package com.renvomex.model;

/**
 * 评价：内容和时间
 */
public class Comment {

	private String content;
	private String time;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
