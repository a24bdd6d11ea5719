/*
 * Shows a full-screen loading image for one second, then opens LoginActivity.
 */
package com.renvomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.renvomex.app.R;

/**背景闪动
 */
public class LoadActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setImageResource(R.drawable.loading_img);
		setContentView(iv);
		// The Runnable runs on the main thread after 1000 ms. finish removes this screen, so Back
		// from login does not return to it.
		iv.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(LoadActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}, 1000);
		
	}
	

}
