/*
 * Settings menu screen: each of its five buttons opens another screen. Logout also sets the
 * "autologin" preference to "1", opens the login screen and calls ExitApplication's AppExit.
 */
package com.renvomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.renvomex.app.R;
import com.renvomex.utils.AppConstant;
import com.renvomex.utils.SharedPreferencesUtils;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.more_layout);

		setupViews();
	}

	/**
	 * Each lifecycle override calls the superclass and then only logs its stage under the tag
	 * "tag".
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.e("tag", "EmployeeOrderActivity onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("tag", "EmployeeOrderActivity onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("tag", "EmployeeOrderActivity onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("tag", "EmployeeOrderActivity onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("tag", "EmployeeOrderActivity onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("tag", "EmployeeOrderActivity onDestroy");
	}

	/**
	 * All five buttons share this activity as their listener and are told apart by id in onClick.
	 */
	private void setupViews() {
		View v = null;
		v = findViewById(R.id.btn_modify_data);
		v.setOnClickListener(this);
		v = findViewById(R.id.btn_about);
		v.setOnClickListener(this);
		v = findViewById(R.id.btn_complaint);
		v.setOnClickListener(this);

		v = findViewById(R.id.btn_reminder);
		v.setOnClickListener(this);

		v = findViewById(R.id.btn_logout);
		v.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_modify_data:
			intent = new Intent(this, ModifyActivity.class);
			// Opens the editor in modify mode, passing AppConstant.TYPE as the user type.
			intent.putExtra("user_type", AppConstant.TYPE);
			intent.putExtra("page_type", AppConstant.TYPE_MODIFY);
			startActivity(intent);
			break;
			
		case R.id.btn_reminder:
			 intent = new Intent();
            // The reminder screen receives usertype "2" as a string extra.
            intent.putExtra("usertype", "2");
			intent.setClass(this, ReminderActivity.class);
			startActivity(intent);

			break;
		case R.id.btn_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.btn_complaint:
			startActivity(new Intent(this, ComplaintActivity.class));
			break;
		case R.id.btn_logout:
			// The preference is written before the login screen starts, and AppExit runs right
			// after startActivity in the same click.
			SharedPreferencesUtils.setParam(MoreActivity.this,"autologin","1");
			 intent = new Intent();
			 intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			ExitApplication.getInstance().AppExit();
			break;
		default:
			break;
		}
	}
}
