/*
 * Lets the user set a daily price for an employee, or publish an availability period with a start
 * and end date. Dates come from two DatePickerDialogs that write zero-padded year-month-day text
 * into the fields. The buttons lead through validation to one of two AsyncTask requests. Each
 * request reports success through CommonUtil.parseOperatedXml and closes the screen on success.
 */
package com.renvomex.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.renvomex.app.R;
import com.renvomex.utils.CommonUtil;
import com.renvomex.utils.SharedPreferencesUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ReleaseActivity extends Activity implements View.OnClickListener{
	
	private EditText start_time,end_time;
	private EditText price;	
	private Button btn_release,btn_setting;
	private String employeeid;
	private TextView current_price;
	/**
	 * Shown in the current-price label. It must be non-empty before publishing, and is set only
	 * from the currentprice Intent extra.
	 */
	private String currentprice = "";
	private String result;
	private String tel;
	/**
	 * Taken once when the activity is created, so both pickers always open on that day.
	 */
	private Calendar calendar = Calendar.getInstance();// 获得当前时间
	private DatePickerDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_release_layout);
		
		Intent intent = getIntent();
		employeeid = intent.getStringExtra("employeeid");
		// Stored phone number, defaulting to "" when absent. It is sent with each publish request.
		tel = SharedPreferencesUtils.getParam(this, "tel", "").toString();
		if(intent.hasExtra("currentprice")){
			currentprice = intent.getStringExtra("currentprice");
		}
		
		setupActionbar();
		setupViews();
	}
	
	private void setupViews(){
		start_time = (EditText)findViewById(R.id.start_time);
		end_time = (EditText)findViewById(R.id.end_time);
		price = (EditText)findViewById(R.id.price);
		
		btn_release = (Button)findViewById(R.id.btn_release);
		btn_setting = (Button)findViewById(R.id.btn_setting);
		
		current_price = (TextView)findViewById(R.id.current_price);
		String currentpriceString = "(当前单价："+currentprice+")";
		current_price.setText(currentpriceString);
		start_time.setOnClickListener(this);
		end_time.setOnClickListener(this);
		btn_release.setOnClickListener(this);
		btn_setting.setOnClickListener(this);
	}
	
	private void setupActionbar() {
		TextView actionbar_back = (TextView) findViewById(R.id.actionbar_back);
		if (actionbar_back != null) {
			actionbar_back.setVisibility(View.VISIBLE);
			actionbar_back.setOnClickListener(this);
		}
		TextView actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		if (actionbar_title != null) {
			actionbar_title.setText("发布");
		}
	}

	@Override
	public void onClick(View v) {
		// A single click handler serves the back button, both date fields and both buttons,
		// dispatched by view id.
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.start_time:
			dialog = new DatePickerDialog(ReleaseActivity.this, startdateListener, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.end_time:
			dialog = new DatePickerDialog(ReleaseActivity.this, enddateListener, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.btn_release:
			addgood();
			break;
		case R.id.btn_setting:
			setprice();
			break;
		default:
			break;
		}
	}

	
	/**
	 * Only an empty price field is rejected here. Any other text is sent as the day price.
	 */
	private void setprice(){
		String prices = price.getText().toString();
		if(!CommonUtil.isEmpty(prices)){
			settingprice(employeeid, prices);
		}else {
			CommonUtil.toast(ReleaseActivity.this, "请输入价格！");
		}
	}
	
	/**
	 * Posts the day price for employee bid. On success it toasts and finishes, so the user returns
	 * to the previous screen.
	 */
	private void settingprice(String bid,String dayprice) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("bid", bid);
		params.put("dayprice", dayprice);
		final Map<String, String> param = params;
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				// 参数1:方法名 参数2:参数集合
				return CommonUtil.getConnectionData("updatebabysitterprice", param);
			}

			@Override
			protected void onPostExecute(String result) {
				// The shared service-error flag takes precedence over the reply. An empty reply
				// produces no message.
				if (BaseActivity.serviceIsError) {
					CommonUtil.toast(ReleaseActivity.this, getResources().getString(
							R.string.connection_error));
				} else if (!CommonUtil.isEmpty(result)) { // 接收到后台的返回值
					if(CommonUtil.parseOperatedXml(result, ReleaseActivity.this)){
						CommonUtil.toast(ReleaseActivity.this, "设置成功！");
						finish();
					}
				}
			}
		}.execute(null, null, null);
	}
	
	DatePickerDialog.OnDateSetListener enddateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			
            // monthOfYear is zero-based, so 1 is added. Month and day are padded to two digits,
            // for example monthOfYear 2 and day 7 give "03" and "07". The padding makes text order
            // match date order, which addgood's compareTo relies on.
            String _year = String.valueOf(year);
            String _month = "";
            if((monthOfYear+1) < 10)
                _month = "0" + String.valueOf(monthOfYear+1);
            else
                _month = String.valueOf(monthOfYear+1);

            String _day = "";
            if(dayOfMonth < 10)
                _day = "0" + String.valueOf(dayOfMonth);
            else
                _day = String.valueOf(dayOfMonth);
            String data = new StringBuilder().append(_year).append("-")
            		.append(_month).append("-").append(_day).toString();
            end_time.setText(data);
		}
	};
	
	/**
	 * Same formatting as enddateListener, but the result is written into the start field.
	 */
	DatePickerDialog.OnDateSetListener startdateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			
            String _year = String.valueOf(year);
            String _month = "";
            if((monthOfYear+1) < 10)
                _month = "0" + String.valueOf(monthOfYear+1);
            else
                _month = String.valueOf(monthOfYear+1);

            String _day = "";
            if(dayOfMonth < 10)
                _day = "0" + String.valueOf(dayOfMonth);
            else
                _day = String.valueOf(dayOfMonth);
            String data = new StringBuilder().append(_year).append("-")
            		.append(_month).append("-").append(_day).toString();
            start_time.setText(data);
		}
	};

	/**
	 * Checks run in order and the first one that fails shows its toast. Equal start and end dates
	 * are rejected because compareTo must be negative.
	 */
	private void addgood() {
		String starttime = start_time.getText().toString();
		String endtime = end_time.getText().toString();
		String prices = price.getText().toString();
		
		if(!CommonUtil.isEmpty(starttime)){
			if(!CommonUtil.isEmpty(endtime)){
				if(starttime.compareTo(endtime)<0){
					if(!CommonUtil.isEmpty(currentprice)){
						// The price argument is always "0", so the price field's text is not part
						// of the publish request.
						addgoods(starttime,endtime,"0",employeeid,tel);
					}else {
						CommonUtil.toast(this, "请先设置每一天的价格！");
					}
				}else {
					CommonUtil.toast(this, "开始时间必须结束时间早！");
				}
			}else {
				CommonUtil.toast(this, "请选择结束时间！");
			}
		}else {
			CommonUtil.toast(this, "请选择开始时间！");
		}
	}
	
	/**
	 * Posts the period, the price, the employee id and the user's phone. On success it toasts and
	 * finishes.
	 */
	private void addgoods(String starttime,String endtime,String price,String babysitterbyid,String tel) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("starttime", starttime);
		params.put("endtime", endtime);
		params.put("price", price);
		params.put("babysitterbyid", babysitterbyid);
		params.put("tel", tel);
		final Map<String, String> param = params;
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				// 参数1:方法名 参数2:参数集合
				return CommonUtil.getConnectionData("addgoods", param);
			}

			@Override
			protected void onPostExecute(String result) {
				if (BaseActivity.serviceIsError) {
					CommonUtil.toast(ReleaseActivity.this, getResources().getString(
							R.string.connection_error));
				} else if (!CommonUtil.isEmpty(result)) { // 接收到后台的返回值
					if(CommonUtil.parseOperatedXml(result, ReleaseActivity.this)){
						CommonUtil.toast(ReleaseActivity.this, "发布成功！");
						finish();
					}
				}
			}
		}.execute(null, null, null);
	}
}
