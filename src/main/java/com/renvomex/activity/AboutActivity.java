/*
 * Shows the about screen: a back action bar, two buttons that open WebSiteActivity with a page
 * address and heading in its extras, and one button that starts a manual update check through
 * UpdateManager. The activity itself is the click listener for all three buttons, so onClick
 * dispatches on the view id.
 */
package com.renvomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvomex.app.R;
import com.renvomex.update.UpdateManager;

/**
 * About page: web site, user agreement and a manual update check.
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		// Must run after setContentView, because it looks up the action bar views in the inflated
		// layout.
		setupActionbar();
		findViewById(R.id.btn_website).setOnClickListener(this);
		findViewById(R.id.btn_agreement).setOnClickListener(this);
		findViewById(R.id.btn_upgrade).setOnClickListener(this);
	}

	private void setupActionbar() {
		TextView actionbar_back = (TextView) findViewById(R.id.actionbar_back);
		TextView actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		actionbar_title.setText(R.string.about_title);
		actionbar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back label only closes this screen; nothing is returned to the caller.
				finish();
			}
		});
		actionbar_back.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_website:// 官方网站
			intent = new Intent(this, WebSiteActivity.class);
			// The page address and its heading travel as the "url" and "title" extras.
			intent.putExtra("url", "http://www.service.example/");
			intent.putExtra("title", getString(R.string.about_website));
			startActivity(intent);
			break;
		case R.id.btn_agreement:// 用户协议
			intent = new Intent(this, WebSiteActivity.class);
			intent.putExtra("url", "http://www.service.example/agreement.html");
			intent.putExtra("title", getString(R.string.about_agreement));
			startActivity(intent);
			break;
		case R.id.btn_upgrade:// 检查更新
			// Each tap builds a fresh UpdateManager, with true as its second argument, and starts
			// the check at once.
			new UpdateManager(this, true).checkUpdate();
			break;
		}
	}
}
