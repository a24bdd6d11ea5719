/*
 * Menu screen that sends each of five buttons to another screen or action through one shared
 * onClick. setupViews registers the activity itself as the listener for every button, and onClick
 * switches on the view id to decide what to do. The lifecycle callbacks only log.
 */
package com.renvomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.renvomex.app.R;
import com.renvomex.utils.AppConstant;
import com.renvomex.utils.SharedPreferencesUtils;

/**
 * 更多界面
 */
public class AgentMoreActivity extends BaseActivity implements View.OnClickListener{
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_more_layout);
		setupViews();
		Log.e("tag", "AgentMoreActivity onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("tag", "AgentMoreActivity onStart");
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("tag", "AgentMoreActivity onRestart");
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("tag", "AgentMoreActivity onResume");
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.e("tag", "AgentMoreActivity onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("tag", "AgentMoreActivity onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("tag", "AgentMoreActivity onDestroy");
	}

	private void setupViews(){		
		View btn_modify_data = findViewById(R.id.btn_modify_data);
		btn_modify_data.setOnClickListener(this);
		View btn_about = findViewById(R.id.btn_about);
		btn_about.setOnClickListener(this);
		View btn_complaint =  findViewById(R.id.btn_complaint);
		btn_complaint.setOnClickListener(this);
		View btn_reminder = findViewById(R.id.btn_reminder);
		btn_reminder.setOnClickListener(this);
		View btn_logout = findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_modify_data:
			Intent intent_modify = new Intent(this, AgentEditSelf.class);
			// The editor receives AppConstant.TYPE as user_type together with
			// AppConstant.TYPE_MODIFY as page_type.
			intent_modify.putExtra("user_type", AppConstant.TYPE);
			intent_modify.putExtra("page_type", AppConstant.TYPE_MODIFY);
			startActivity(intent_modify);
			break;
		case R.id.btn_reminder:{
			Intent intent = new Intent();
			// This screen uses the key usertype with the literal value "1" rather than an
			// AppConstant value.
			intent.putExtra("usertype", "1");
			intent.setClass(this, ReminderActivity.class);
			this.startActivity(intent);
			
			break;
		}
		case R.id.btn_about:
			startActivity(new Intent(this,AboutActivity.class));
			break;
		case R.id.btn_complaint:
			startActivity(new Intent(this,ComplaintActivity.class));
			break;
		case R.id.btn_logout:
			// Logging out writes "1" under autologin before the login screen is started. Only
			// after that is ExitApplication.getInstance().AppExit() called.
			SharedPreferencesUtils.setParam(this, "autologin", "1");
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			ExitApplication.getInstance().AppExit();
			break;
		// Clicks from any other view are ignored.
		default:
			break;
		}
	}

}
