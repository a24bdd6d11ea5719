/*
 * Builds a bottom navigation tab in code: a centered column of icon and white title, an underline
 * beneath it shown only while selected, and a corner badge at the top right shown after a count is
 * set. Every constructor runs init first, so the child views exist before setContent,
 * setCornerNumber or setSelected touch them. The RelativeLayout rules between these children refer
 * to the fixed ids declared below.
 */
package com.renvomex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvomex.app.R;

public class BottomTab extends RelativeLayout {
	private TextView title;// 标题
	private ImageView icon;// 图标
	private ImageView line;// 底部下划线
	private TextView corner;// 红点

	/**
	 * Ids 1 and 2 only need to be unique among this layout's children, since the RelativeLayout
	 * rule BELOW looks them up here.
	 */
	private final static int ICON_TITLE = 1;// 用于定位图标文字
	private final static int LINE = 2;// 用于定位下划线

	public BottomTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	public BottomTab(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public BottomTab(Context context) {
		super(context);

		init(context);
	}

	public BottomTab(Context context, int imgResId, int titleResId) {
		super(context);

		init(context);
		setContent(imgResId, titleResId);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void init(Context context) {
		// 底部标签内容
		LinearLayout linear = new LinearLayout(context);
		linear.setId(ICON_TITLE);
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setGravity(Gravity.CENTER);
		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		param.addRule(CENTER_IN_PARENT);
		linear.setLayoutParams(param);

		icon = new ImageView(context);
		title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.WHITE);

		linear.addView(icon);
		linear.addView(title);

		// 下划线
		line = new ImageView(context);
		line.setImageResource(R.drawable.icon_line);
		line.setId(LINE);
		LayoutParams param_line = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param_line.addRule(BELOW, ICON_TITLE);
		param_line.addRule(CENTER_HORIZONTAL);
		line.setLayoutParams(param_line);
		// INVISIBLE rather than GONE keeps the underline measured and laid out, so the tab's size
		// stays the same whether or not it is selected.
		line.setVisibility(View.INVISIBLE);

		// 红点
		corner = new TextView(context);
		corner.setBackgroundResource(R.drawable.icon_dot);
		corner.setTextColor(Color.WHITE);
		corner.setGravity(Gravity.CENTER);
		LayoutParams param_corner = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param_corner.addRule(ALIGN_PARENT_RIGHT);
		param_corner.addRule(ALIGN_PARENT_TOP);
		param_corner.topMargin = 2;
		corner.setLayoutParams(param_corner);
		// Starts hidden; setCornerNumber reveals it and hideCorner removes it with GONE.
		corner.setVisibility(View.INVISIBLE);

		addView(linear);
		addView(line);
		addView(corner);
	}

	/**
	 * @param imgResId
	 *            图标
	 * @param titleResId
	 *            标题
	 */
	public void setContent(int imgResId, int titleResId) {
		icon.setImageResource(imgResId);
		title.setText(titleResId);
	}

	/**
	 * 设置红点
	 * 
	 * @param text
	 */
	public void setCornerNumber(String text) {
		corner.setText(text);

		// 宽高都取较小值,使之成圆
		ViewGroup.LayoutParams params = corner.getLayoutParams();
		// Squaring only works once the badge has been laid out; before that its width and height
		// are 0 and it keeps its wrap_content size. Example: a 30x24 badge becomes 24x24, so the
		// dot background is drawn in a square.
		if (params != null && corner.getHeight() > 0 && corner.getWidth() > 0) {
			int h = corner.getHeight();
			int w = corner.getWidth();
			if (h > w) {
				h = w;
			} else {
				w = h;
			}
			params.height = h;
			params.width = w;
			corner.setLayoutParams(params);
		}

		if (corner.getVisibility() != View.VISIBLE)
			corner.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏红点
	 */
	public void hideCorner() {
		// Only a visible badge is changed; an INVISIBLE one that was never shown stays INVISIBLE.
		if (corner.getVisibility() == View.VISIBLE)
			corner.setVisibility(View.GONE);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);

		// The underline follows the selection state; the parent's setSelected also passes the
		// state down to the child views.
		if (selected)
			line.setVisibility(View.VISIBLE);
		else
			line.setVisibility(View.INVISIBLE);
	}
}
