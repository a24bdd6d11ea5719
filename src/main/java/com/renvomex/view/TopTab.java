/*
 * A tab label whose look follows its position and selected state. Construction centers the text
 * and applies a background chosen by position; setSelected switches to a red background with white
 * text, or back to the position background with black text, and adjusts the top margin.
 */
package com.renvomex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvomex.app.R;

public class TopTab extends TextView {

	/**
	 * Only the three-argument constructor sets this, so tabs inflated from XML keep 0.
	 */
	private int direction;
	public static final int LEFT = 1;
	public static final int MIDDLE = 2;
	public static final int RIGHT = 3;

	public TopTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TopTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * text is a string resource id.
	 */
	public TopTab(Context context, int direction, int text) {
		super(context);
		this.direction = direction;
		init(context);
		setText(text);
	}

	private void init(Context context) {
		setGravity(Gravity.CENTER);
		setDefaultBg();
	}

	@SuppressLint("NewApi")
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (selected) {
			setBackgroundResource(R.drawable.tabwiget_red_style);
			setTextColor(Color.WHITE);
			// The margin changes only under LinearLayout params; a detached tab's null params fail
			// the instanceof check and are skipped.
			ViewGroup.LayoutParams p = getLayoutParams();
			if (p instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
				params.topMargin = 0;
				setLayoutParams(params);
			}
		} else {
			setDefaultBg();
			setTextColor(Color.BLACK);
			ViewGroup.LayoutParams p = getLayoutParams();
			if (p instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
				// unselected tabs sit slightly lower than the selected one
				params.topMargin = 8;
				setLayoutParams(params);
			}
		}
	}

	/**
	 * Values other than the three constants, such as 0, leave the background untouched.
	 */
	private void setDefaultBg() {
		if (direction == LEFT) {
			setBackgroundResource(R.drawable.tabwiget_white_l_style);
		} else if (direction == MIDDLE) {
			setBackgroundColor(getResources().getColor(R.color.tab_gray));
		} else if (direction == RIGHT) {
			setBackgroundResource(R.drawable.tabwiget_white_r_style);
		}
	}

}
