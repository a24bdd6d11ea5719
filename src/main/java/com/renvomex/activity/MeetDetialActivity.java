/*
 * Lets the user pick a meeting date and enter an address and optional message for a chosen
 * employee, then confirms a fixed fee and hands off to OnlinePayActivity. onCreate reads the user
 * and employee details and the price from the intent and normalises the price. The date picker
 * fills tv_time. The button runs meet, which validates the inputs and shows a RenvomexDialog; on
 * confirm it calls pay, which builds the payment intent and closes this screen.
 */
package com.renvomex.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.renvomex.app.R;
import com.renvomex.pay.OnlinePayActivity;
import com.renvomex.utils.CommonUtil;
import com.renvomex.view.RenvomexDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MeetDetialActivity extends Activity {
	private TextView tv_name, tv_tel,tv_time;
	private EditText tv_liuyan,tv_address;
	private Button btn_meet;
	private String employeename, employeetel, employeeid;
	private String username, usertel, userid;
	/**
	 * Only read to seed the date picker; the listener never writes to it, so the picker always
	 * opens on the date the activity was created.
	 */
	private Calendar calendar = Calendar.getInstance();
	private DatePickerDialog dialog;
	private String result;

	private TextView actionbar_back, actionbar_title, actionbar_ok,
			actionbar_modify;
	private String pricesee;
	private RenvomexDialog haodedialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meetdetial_layout);
		haodedialog=new RenvomexDialog(this);
		Intent intent = getIntent();
		username=intent.getStringExtra("username");
		usertel=intent.getStringExtra("usertel");
		userid=intent.getStringExtra("userid");
		employeename=intent.getStringExtra("employeename");
		employeetel=intent.getStringExtra("employeetel");
		employeeid=intent.getStringExtra("employeeid");
		pricesee=intent.getStringExtra("pricesee");
		// Truncates the price to whole units and appends ".00", so "150.8" becomes 150 and then
		// "150.00". Throws if the extra is missing or not a number.
		int pricesee_int=(int)Float.parseFloat(pricesee);
		String pricesee_str=String.valueOf(pricesee_int);
		pricesee=pricesee_str+".00";
		setupActionbar();
		setupViews();
	}
	private void setupViews() {
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_tel=(TextView)findViewById(R.id.tv_tel);
		tv_name.setText(employeename);
		// Masks the middle digits: an 11-digit "12345678901" shows as "123xxxxxx01". The number
		// needs at least 9 characters, or substring throws.
		tv_tel.setText(employeetel.substring(0, 3)+"xxxxxx"+employeetel.substring(9));
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = new DatePickerDialog(MeetDetialActivity.this,
						startdateListener, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});
		tv_address=(EditText)findViewById(R.id.tv_address);
		tv_liuyan=(EditText)findViewById(R.id.tv_liuyan);
		btn_meet=(Button)findViewById(R.id.btn_meet);
		btn_meet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meet();
			}
		});
	}
	private void meet() {
		final String meet_time = tv_time.getText().toString();
		final String meet_address = tv_address.getText().toString();
		// The message is optional and defaults to an empty string; it is copied into a final local
		// so the dialog's click listener can capture it.
		String _meet_liuyan = "";
		if (!CommonUtil.isEmpty(tv_liuyan.getText().toString())) {
			_meet_liuyan = tv_liuyan.getText().toString();
		}
		final String meet_liuyan = _meet_liuyan;
		// Time and address are required; a missing one shows a toast and returns before the dialog
		// opens.
		if(CommonUtil.isEmpty(meet_time)){
			CommonUtil.toast(this, "请输入见面时间！");
			return;
		}
		if(CommonUtil.isEmpty(meet_address)){
			CommonUtil.toast(this, "请输入见面地点！");
			return;
		}
		haodedialog.setMyTitle(getString(R.string.dialog_title1));
		haodedialog.setMyMessage("约见保姆需支付"+pricesee+"元服务费！");
		// Only the left button goes on: it closes the dialog and starts payment, while the right
		// one just closes the dialog.
		haodedialog.setMyLeftBtn("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				haodedialog.dismiss();
				pay(meet_liuyan,meet_time,meet_address);
			}
		});
		haodedialog.setMyRightBtn(getResources().getString(R.string.str_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				haodedialog.dismiss();
			}
		});
		haodedialog.show();
	}
	/**
	 * Passes OnlinePayActivity the normalised price, a readable description built from the inputs,
	 * the raw meeting fields and type "meet".
	 */
	private void pay(String meet_liuyan,String meet_time,String meet_address) {
		Intent intent=new Intent();
		intent.putExtra("price", pricesee);
		intent.putExtra("subject", "预约保姆见面");
		String describe="雇主："+username+"约见保姆："+employeename+"  "+"时间："+meet_time+"  "+"地点："+meet_address+"  "+"雇主留言："+meet_liuyan;
		intent.putExtra("body", describe);
		intent.putExtra("usertel", usertel);
		intent.putExtra("employeetel", employeetel);
		intent.putExtra("meet_liuyan", meet_liuyan);
		intent.putExtra("meet_time", meet_time);
		intent.putExtra("meet_address", meet_address);
		intent.putExtra("type", "meet");
		intent.setClass(this, OnlinePayActivity.class);
		startActivity(intent);
		// This screen finishes once the payment screen starts, so going back from payment does not
		// return here.
		finish();
	}
	private void meetting(String userinfortel,String babysittertel,String content,String seetime,String seeaddress) {
		Map<String, String> params =new HashMap<String, String>();
		params.put("userinfortel", userinfortel);
		params.put("babysittertel", babysittertel);
		params.put("content", content);
		params.put("seetime", seetime);
		params.put("seeaddress", seeaddress);
		result=CommonUtil.getConnectionData("savememorandum", params);
		if(BaseActivity.serviceIsError){
			CommonUtil.toast(this, getResources().getString(R.string.connection_error));
			return;
		}
		if(!CommonUtil.isEmpty(result)){
			if(CommonUtil.parseOperatedXml(result, this)){
				CommonUtil.toast(this, "预约成功！");
				finish();
			}
		}
	}
	/** 启动时间时间选择器 */
	DatePickerDialog.OnDateSetListener startdateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month,
				int dayOfMonth) {
			// month is zero-based, so 1 is added. Month and day are zero-padded to two digits; for
			// example, month 0 and day 7 give "-01-07" after the year.
			String _year = String.valueOf(year);
			String _month = "";
			if (month + 1 < 10) {
				_month = "0" + String.valueOf(month + 1);
			} else {
				_month = String.valueOf(month + 1);
			}
			String _dayOfMonth = "";
			if (dayOfMonth < 10) {
				_dayOfMonth = "0" + String.valueOf(dayOfMonth);
			} else {
				_dayOfMonth = String.valueOf(dayOfMonth);
			}
			String data = _year + "-" + _month + "-" + _dayOfMonth;
			tv_time.setText(data);
		}
	};

	/**
	 * Shows only the back button, which finishes the activity, and hides the ok and modify views.
	 * All four views are used without null checks, so the layout must include them.
	 */
	private void setupActionbar() {
		actionbar_back = (TextView) findViewById(R.id.actionbar_back);
		actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		actionbar_ok = (TextView) findViewById(R.id.actionbar_ok);
		actionbar_modify = (TextView) findViewById(R.id.actionbar_modify);
		actionbar_title.setText("约见保姆");
		actionbar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		actionbar_back.setVisibility(View.VISIBLE);
		actionbar_ok.setVisibility(View.GONE);
		actionbar_modify.setVisibility(View.GONE);
	}
}
