package com.renvomex.model;

import android.content.Context;

import com.renvomex.app.R;

/**
 * 评价：内容和时间
 */
public class Comment {

	private String content;
	private String time;

	/** 示例评价（原型页面用） */
	public static Comment getExample(Context context) {
		Comment comment = new Comment();
		comment.setContent(context.getString(R.string.test_comment_content));
		comment.setTime(context.getString(R.string.test_comment_time));
		return comment;
	}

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
