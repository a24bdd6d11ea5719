package com.renvomex.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvomex.activity.BaseActivity;
import com.renvomex.app.R;
import com.renvomex.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import pay.stub.PayGateway;

/**
 * Payment screen. Shows subject, body and price from the extras; after a successful payment it
 * sends what the caller collected: type "order" → commitorder (from CommitOrderActivity),
 * type "meet" → savememorandum (from MeetDetialActivity).
 */
public class OnlinePayActivity extends Activity {

	private Intent intent;
	private String subject;
	private String body;
	private String price;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlinepay_layout);
		intent = getIntent();
		subject = intent.getStringExtra("subject");
		body = intent.getStringExtra("body");
		price = intent.getStringExtra("price");
		type = intent.getStringExtra("type");

		setupActionbar();
		((TextView) findViewById(R.id.pay_subject)).setText(subject);
		((TextView) findViewById(R.id.pay_body)).setText(body);
		((TextView) findViewById(R.id.pay_price)).setText(price + "元");
		findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	private void setupActionbar() {
		TextView actionbar_back = (TextView) findViewById(R.id.actionbar_back);
		TextView actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		actionbar_title.setText(R.string.onlinepay_title);
		actionbar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionbar_back.setVisibility(View.VISIBLE);
	}

	private void pay() {
		if (!PayGateway.pay(subject, body, price)) {
			CommonUtil.toast(this, "支付未完成");
			return;
		}
		// 已支付：把下单/预约提交给服务器（后台线程）
		new Thread() {
			@Override
			public void run() {
				final String result;
				final String success;
				if ("order".equals(type)) {
					result = commitorder(intent.getStringExtra("tel"), intent.getStringExtra("employeeid"),
							intent.getStringExtra("release_isbao"), intent.getStringExtra("note"),
							intent.getStringExtra("release_price"), intent.getStringExtra("release_start_time"),
							intent.getStringExtra("release_end_time"));
					success = "订单提交成功！";
				} else if ("meet".equals(type)) {
					result = meetting(intent.getStringExtra("usertel"), intent.getStringExtra("employeetel"),
							intent.getStringExtra("meet_liuyan"), intent.getStringExtra("meet_time"),
							intent.getStringExtra("meet_address"));
					success = "预约成功！";
				} else {
					return;
				}
				final boolean error = BaseActivity.serviceIsError;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (error) {
							CommonUtil.toast(OnlinePayActivity.this, getResources().getString(R.string.connection_error));
						} else if (!CommonUtil.isEmpty(result) && CommonUtil.parseOperatedXml(result, OnlinePayActivity.this)) {
							CommonUtil.toast(OnlinePayActivity.this, success);
							finish();
						}
					}
				});
			}
		}.start();
	}

	/** 下单，参数同 CommitOrderActivity.commitorder */
	private String commitorder(String usertel, String bid, String isbao,
			String note, String price, String starttime, String endtime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("usertel", usertel);
		params.put("bid", bid);
		params.put("isbao", isbao);
		params.put("note", note);
		params.put("price", price);
		params.put("starttime", starttime);
		params.put("endtime", endtime);
		return CommonUtil.getConnectionData("commitorder", params);
	}

	/** 约见保姆，参数同 MeetDetialActivity.meetting */
	private String meetting(String userinfortel, String babysittertel, String content, String seetime, String seeaddress) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userinfortel", userinfortel);
		params.put("babysittertel", babysittertel);
		params.put("content", content);
		params.put("seetime", seetime);
		params.put("seeaddress", seeaddress);
		return CommonUtil.getConnectionData("savememorandum", params);
	}
}
