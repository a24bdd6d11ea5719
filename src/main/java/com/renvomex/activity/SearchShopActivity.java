/*
 * Activity that only runs the base onCreate and sets no layout of its own.
 */
package com.renvomex.activity;

import android.os.Bundle;
import android.view.View;

public class SearchShopActivity extends BaseActivity{
	
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
