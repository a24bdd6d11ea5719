/*
 * Image that flips between a checked and an unchecked drawable on each click and remembers the
 * state in isCheck; it registers itself as its own click listener.
 */
package com.renvomex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.renvomex.app.R;

public class CheckImageView extends ImageView implements View.OnClickListener {

	private boolean isCheck;// 是否选中
	
	public CheckImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CheckImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CheckImageView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void init(Context context) {
		setImageResource(R.drawable.remember_unselect);
		isCheck = false;

		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		toggle(isCheck);
	}

	/**
	 * 切换选中状态
	 * 
	 * @param check
	 */
	private void toggle(boolean check) {
		// check is the state before the switch: true shows the unchecked image and stores false.
		// setCheck(true) calls toggle(false), which shows the selected image and stores true.
		if (check)
			setImageResource(R.drawable.remember_unselect);
		else
			setImageResource(R.drawable.remember_selected);
		isCheck = !check;
	}

	/**
	 * 获取是否被选中
	 * 
	 * @return
	 */
	public boolean isChecked() {
		return isCheck;
	}

	/**
	 * 设置选中状态
	 * 
	 * @param check
	 */
	public void setCheck(boolean check) {
		toggle(!check);
	}
}
