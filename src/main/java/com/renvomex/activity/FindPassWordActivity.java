/*
 * Lets a user reset a forgotten password with a phone number, a texted verification code and a new
 * password, for one of three account types. Requesting a code goes through a confirmation dialog.
 * The request is refused for the day once the shared-preference counter "checkcode_used_num_today"
 * reaches 3 while "checkcode_used_today" holds today's date, and getcode advances that pair only
 * after the server accepts a request. findpwd sends the phone, the code, the MD5 of the new
 * password and a type code to the "updatepwd" service on a background task, then reports the
 * outcome with toasts.
 */
package com.renvomex.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.renvomex.app.R;
import com.renvomex.clander.DateUtil;
import com.renvomex.utils.CommonUtil;
import com.renvomex.utils.SharedPreferencesUtils;
import com.renvomex.view.RenvomexDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener itself so the two action buttons share the switch in onClick; the
 * back control has its own listener.
 */
public class FindPassWordActivity extends Activity implements View.OnClickListener{

	private Button btn_find,btn_getcode;
	private TextView actionbar_back,actionbar_title,actionbar_ok,actionbar_modify;
	private EditText et_verify_code,et_mobile,et_login_code;
	private String result;
	/**
	 * The three boxes act as a radio group: checking one unchecks the others, and findpwd maps the
	 * checked one to the type sent to the server.
	 */
	private CheckBox cb_employer,cb_employee,cb_company;
	/**
	 * One dialog instance is reused for both the limit warning and the confirmation; each click
	 * resets its title, message and buttons before showing it.
	 */
	private RenvomexDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpassword_layout);
		// Created before setupViews so it exists before any button click can use it.
		dialog =new RenvomexDialog(this);
		setupActionbar();
		setupViews();
	}
	private void setupViews() {
		btn_find=(Button) findViewById(R.id.btn_find);
		if(btn_find!=null){
			btn_find.setOnClickListener(this);
		}
		btn_getcode=(Button) findViewById(R.id.btn_getcode);
		if(btn_getcode!=null){
			btn_getcode.setOnClickListener(this);
		}
		et_verify_code=(EditText)findViewById(R.id.et_verify_code);
		et_mobile=(EditText)findViewById(R.id.et_mobile);
		et_login_code=(EditText)findViewById(R.id.et_login_code);
		cb_employer=(CheckBox)findViewById(R.id.cb_employer);
		cb_employee=(CheckBox)findViewById(R.id.cb_employee);
		cb_company=(CheckBox)findViewById(R.id.cb_company);
		// Employer starts checked, so a type is selected unless the user unchecks it.
		cb_employer.setChecked(true);
		if(cb_employer!=null&&cb_employee!=null&&cb_company!=null){
			// Unchecking a box leaves the others alone, so all three can end up unchecked; type
			// then stays empty and findpwd rejects the form.
			cb_employer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Only the checked transition clears the others. The setChecked(false) calls
					// re-enter the sibling listeners with isChecked false, so they do not cascade.
					if(isChecked){
						cb_employee.setChecked(false);
						cb_company.setChecked(false);
					}
				}
			});
			cb_employee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						cb_employer.setChecked(false);
						cb_company.setChecked(false);
					}
				}
			});
			cb_company.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						cb_employer.setChecked(false);
						cb_employee.setChecked(false);
					}
				}
			});
		}
	}
	private void setupActionbar() {
		actionbar_back=(TextView) findViewById(R.id.actionbar_back);
		actionbar_title=(TextView) findViewById(R.id.actionbar_title);
		actionbar_ok=(TextView) findViewById(R.id.actionbar_ok);
		actionbar_modify=(TextView) findViewById(R.id.actionbar_modify);
		actionbar_title.setText("找回密码");
		actionbar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FindPassWordActivity.this.finish();
			}
		});
		// Only the back control is shown; the ok and modify slots of the action bar layout are
		// hidden.
		actionbar_back.setVisibility(View.VISIBLE);
		actionbar_ok.setVisibility(View.GONE);
		actionbar_modify.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_find:
			findpwd();
			break;
		case R.id.btn_getcode:
			// Three stored values decide the branch: the count must be non-empty, parse to at
			// least 3, and the stored date must equal DateUtil.getDate(). A count of "3" stored
			// with an earlier date falls to the else branch, and getcode restarts the count at "1"
			// on the next accepted request.
			if(!CommonUtil.isEmpty(SharedPreferencesUtils.getParam(getApplicationContext(),
					"checkcode_used_num_today", "").toString())&&
					Integer.parseInt(SharedPreferencesUtils.getParam(getApplicationContext(),
							"checkcode_used_num_today", "").toString())>=3&&
							(SharedPreferencesUtils.getParam(getApplicationContext(),
					"checkcode_used_today", "").toString().equals(
							DateUtil.getDate()))){
				// Limit reached: both buttons only dismiss the dialog, so no request is sent.
				dialog.setMyTitle(getResources().getString(R.string.app_name));//设置标题
				dialog.setMyMessage(getResources().getString(R.string.verification_hint_over));
				dialog.setMyLeftBtn(getResources().getString(R.string.determine), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
					}
				});
				dialog.setMyRightBtn(getResources().getString(R.string.str_cancel), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
					}
				});
				dialog.show();//显示对话框
			}else{
				dialog.setMyTitle(getResources().getString(R.string.app_name));//设置标题
				dialog.setMyMessage(getResources().getString(R.string.verification_hint));//设置内容
				// Only the confirm button issues the request; cancel just closes the dialog.
				dialog.setMyLeftBtn(getResources().getString(R.string.determine), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getcode();
						dialog.dismiss();
						
					}
				});
				dialog.setMyRightBtn(getResources().getString(R.string.str_cancel), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
					}
				});
				dialog.show();//显示对话框
			}
			break;
		}
	}

	/**
	 * Each empty field gets its own toast and leaves its value empty. A form with two blanks
	 * therefore shows two field toasts followed by the general one at the end.
	 */
	private void findpwd(){
		String tel="";
		if(et_mobile!=null){
			if (CommonUtil.isEmpty(et_mobile.getText().toString())) {
				CommonUtil.toast(this, "请输入手机号码！");
			}else {
				tel = et_mobile.getText().toString();
			}
		}
		String verifycode="";
		if(et_verify_code!=null){
			if (CommonUtil.isEmpty(et_verify_code.getText().toString())) {
				CommonUtil.toast(this, "请输入验证吗！");
			}else {
				verifycode = et_verify_code.getText().toString();
			}
		}
		String pwd = "";
		if(et_login_code!=null){
			if(CommonUtil.isEmpty(et_login_code.getText().toString())){
				CommonUtil.toast(this, "请输入密码！");
			}else{
				pwd = et_login_code.getText().toString();
			}
		}
		String type = "";
		if(cb_employer!=null&&cb_employee!=null&&cb_company!=null){
			// Employer maps to "2", employee to "0" and company to "1"; with none checked, type
			// stays empty.
			if(cb_employer.isChecked()){
				type="2";
			}else if(cb_employee.isChecked()){
				type="0";
			}else if(cb_company.isChecked()){
				type="1";
			}
		}
		// The request runs only when all four values are non-empty.
		if(!CommonUtil.isEmpty(tel)&&!CommonUtil.isEmpty(verifycode)&&!CommonUtil.isEmpty(pwd)
				&&!CommonUtil.isEmpty(type)){
			final Map<String, String> params =new HashMap<String, String>();
			params.put("tel", tel);
			params.put("checkcode", verifycode);
			// The new password is sent as its CommonUtil.md5 digest, never as the typed text.
			params.put("newpwd", CommonUtil.md5(pwd));
			params.put("type", type);
			new AsyncTask<String, String, String>(){

				@Override
				protected void onPreExecute() {
					
				}

				@Override
				protected String doInBackground(String... arg0) {
					// Runs off the main thread; the returned string reaches onPostExecute on the
					// UI thread.
					return CommonUtil.getConnectionData("updatepwd",params);
				}
				
				@Override
				protected void onPostExecute(String result) {
					// serviceIsError is a static flag on BaseActivity, read after the call; when
					// it is set, a connection-error toast replaces parsing.
					if(BaseActivity.serviceIsError){
						CommonUtil.toast(FindPassWordActivity.this,getResources().getString(R.string.connection_error));
					}else{
						// parseOperatedXml decides success; only a true result shows the success
						// toast.
						if(CommonUtil.parseOperatedXml(result,FindPassWordActivity.this)){
							CommonUtil.toast(FindPassWordActivity.this,"修改成功！");		
					}
				}
			}	
		}.execute();
		}else{
			CommonUtil.toast(this, "请填写完整信息！");
		}
	}
       
	/**
	 * Sends only the phone number to "createcheckcode". The daily counter changes only when
	 * parseOperatedXml accepts the reply, so rejected requests do not count toward the limit of 3.
	 */
	protected void getcode() {
		String tel="";
		if (et_mobile != null) {
			if (CommonUtil.isEmpty(et_mobile.getText().toString())) {
				CommonUtil.toast(this, "请输入手机号码！");
			} else {
				tel = et_mobile.getText().toString();
			}
		}
		if(!CommonUtil.isEmpty(tel)){
			final Map<String, String> params =new HashMap<String, String>();
			params.put("tel", tel);
			new AsyncTask<String, String, String>(){
				@Override
				protected void onPreExecute() {
					
				}
				@Override
				protected String doInBackground(String... arg0) {
					return CommonUtil.getConnectionData("createcheckcode",params);
				}
				
				@Override
				protected void onPostExecute(String result) {
					if(BaseActivity.serviceIsError){
						CommonUtil.toast(FindPassWordActivity.this,getResources().getString(R.string.connection_error));
					}else{
						if(CommonUtil.parseOperatedXml(result,FindPassWordActivity.this)){
							// Counter update: when the stored date matches today the count goes up
							// by one ("2" becomes "3"); an empty or different date restarts it
							// with today's date and "1".
							if (!CommonUtil.isEmpty(SharedPreferencesUtils.getParam(getApplicationContext(),
									"checkcode_used_today", "").toString())) {	
								String checkcode_used_today = SharedPreferencesUtils.getParam(getApplicationContext(),
										"checkcode_used_today", "").toString();
								if (checkcode_used_today.equals(DateUtil.getDate())) {
									// Relies on the count being a decimal string whenever the date
									// is set; both writers here store it through String.valueOf or
									// the literal "1".
									int checkcode_used_num_today = Integer.parseInt(SharedPreferencesUtils.getParam(getApplicationContext(),
											"checkcode_used_num_today", "").toString());
									checkcode_used_num_today++;
									SharedPreferencesUtils.setParam(getApplicationContext(),
											"checkcode_used_num_today", String.valueOf(checkcode_used_num_today));
								} else {
									SharedPreferencesUtils.setParam(getApplicationContext(),
											"checkcode_used_today", DateUtil.getDate());
									SharedPreferencesUtils.setParam(getApplicationContext(),
											"checkcode_used_num_today", "1");
								}
							} else {
								SharedPreferencesUtils.setParam(getApplicationContext(),
										"checkcode_used_today", DateUtil.getDate());
								SharedPreferencesUtils.setParam(getApplicationContext(),
										"checkcode_used_num_today", "1");
							}
							// Debug logs of the stored count, the stored date and the current date
							// after each update.
							Log.e("tag", "used : "+
							SharedPreferencesUtils.getParam(getApplicationContext(),
									"checkcode_used_num_today", "").toString());
							Log.e("tag", "history : "+
							SharedPreferencesUtils.getParam(getApplicationContext(),
									"checkcode_used_today", "").toString());
							Log.e("tag", "current : "+
							DateUtil.getDate());
					}
				}
			}	
		}.execute();
		}
	}
}
