/*
 * Menu screen whose four buttons open the reminder, about and complaint screens or log the user
 * out. Each lifecycle callback writes its name to the log at error level under the "tag" tag, so
 * the screen's lifecycle can be followed in the log.
 */
package com.renvomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.renvomex.app.R;
import com.renvomex.utils.SharedPreferencesUtils;

public class EmployeeMoreActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.employee_more_layout);
		setupViews();
		Log.e("tag", "EmployeeMoreActivity onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("tag", "EmployeeMoreActivity onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("tag", "EmployeeMoreActivity onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("tag", "EmployeeMoreActivity onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("tag", "EmployeeMoreActivity onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("tag", "EmployeeMoreActivity onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("tag", "EmployeeMoreActivity onDestroy");
	}

	/**
	 * Each of the four buttons is routed to this activity's onClick, which switches on the view
	 * id.
	 */
	private void setupViews() {
		View btn_about = findViewById(R.id.btn_about);
		btn_about.setOnClickListener(this);
		View btn_complaint = findViewById(R.id.btn_complaint);
		btn_complaint.setOnClickListener(this);
		View btn_reminder = findViewById(R.id.btn_reminder);
		btn_reminder.setOnClickListener(this);
		View btn_logout = findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reminder:
			Intent intent=new Intent();
			// The reminder screen receives the user type "0" as an extra.
			intent.putExtra("usertype", "0");
			intent.setClass(this,ReminderActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.btn_complaint:
			startActivity(new Intent(this, ComplaintActivity.class));
			break;
		case R.id.btn_logout:
			// Logout writes "1" to the autologin preference and starts the login screen before
			// calling AppExit on the ExitApplication singleton, so the login screen has already
			// been requested when AppExit runs.
			SharedPreferencesUtils.setParam(this, "autologin", "1");
			Intent intent1=new Intent();
			intent1.setClass(this,LoginActivity.class);
			startActivity(intent1);
			ExitApplication.getInstance().AppExit();
			break;
		default:
			break;

		}
	}

}
