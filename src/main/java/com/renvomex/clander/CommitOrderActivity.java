/*
 * Confirmation screen for an order. It shows the service time, insurance-package time and price
 * that the caller passed as intent extras, and takes an optional note. On buy, it forwards the
 * order details and a composed description to OnlinePayActivity with type "order". If an
 * "ordertype" extra is present, the insurance-time row is hidden. commitorder instead posts the
 * same kind of fields directly to the "commitorder" service and closes the screen on success.
 */
package com.renvomex.clander;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvomex.activity.BaseActivity;
import com.renvomex.app.R;
import com.renvomex.pay.OnlinePayActivity;
import com.renvomex.utils.CommonUtil;
import com.renvomex.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class CommitOrderActivity extends Activity {

	private Button btn_buy;
	private Button btn_back;
	private LinearLayout layout_baotime;
	private EditText tv_note;
	private TextView tv_servicetime, tv_baotime, tv_price;
	private String result, username, employeename, release_price,
			release_start_time, release_end_time, release_isbao, tel,
			employeeid, str_time, str_bao_time, str_price;
	/**
	 * Set to true whenever the "ordertype" extra exists, whatever its value.
	 */
	private boolean isYuersao = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.commitorderactivity_layout);
		// The buyer's name comes from shared preferences under "name", defaulting to an empty
		// string, and is used only in the payment description.
		username = SharedPreferencesUtils.getParam(this, "name", "").toString();
		Intent intent = getIntent();
		employeename = intent.getStringExtra("employeename");
		release_price = intent.getStringExtra("release_price");
		release_start_time = intent.getStringExtra("release_start_time");
		release_end_time = intent.getStringExtra("release_end_time");
		release_isbao = intent.getStringExtra("release_isbao");
		tel = intent.getStringExtra("tel");
		employeeid = intent.getStringExtra("employeeid");

		str_time = intent.getStringExtra("strtime");
		str_bao_time = intent.getStringExtra("strbaotime");
		str_price = intent.getStringExtra("strprice");

		if (intent.hasExtra("ordertype")) {
			isYuersao = true;// 预约
		}
		setview();
	}

	private void setview() {
		tv_servicetime = (TextView) findViewById(R.id.tv_servicetime);
		tv_baotime = (TextView) findViewById(R.id.tv_baotime);
		tv_price = (TextView) findViewById(R.id.tv_price);
		layout_baotime = (LinearLayout) findViewById(R.id.layout_baotime);

		tv_servicetime.setText(str_time);
		tv_baotime.setText(str_bao_time);
		tv_price.setText(str_price);

		if (isYuersao) {// 预约
			layout_baotime.setVisibility(View.GONE);
		}

		tv_note = (EditText) findViewById(R.id.tv_note);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_back = (Button) findViewById(R.id.btn_back);

		btn_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String note = "";
				// A blank note field is sent as an empty string rather than as the raw field text.
				if (!CommonUtil.isEmpty(tv_note.getText().toString())) {
					note = tv_note.getText().toString();
				}

				// A start time is required to place an order. Without one, the user is asked to
				// choose goods and nothing is started.
				if (!CommonUtil.isEmpty(release_start_time)) {
					Intent intent = new Intent();
					intent.putExtra("price", release_price);
					intent.putExtra("subject", "雇主下单");
					// The description joins buyer, worker, service period, insurance time and
					// price into one line for the payment screen, while the separate fields are
					// also passed on for the order itself.
					String body = "雇主：" + username + "  " + "雇员："+ employeename 
							+ "     服务时间："+ release_start_time + "~" + release_end_time
							+ "      保险包时间："+ str_bao_time+ "     价格："+ release_price;
					intent.putExtra("body", body);
					intent.putExtra("tel", tel);
					intent.putExtra("employeeid", employeeid);
					intent.putExtra("release_isbao", release_isbao);
					intent.putExtra("note", note);
					intent.putExtra("release_price", release_price);
					intent.putExtra("release_start_time", release_start_time);
					intent.putExtra("release_end_time", release_end_time);
					intent.putExtra("type", "order");
					intent.setClass(CommitOrderActivity.this,
							OnlinePayActivity.class);
					startActivity(intent);
				} else {
					CommonUtil.toast(CommitOrderActivity.this, "请选择商品！");
				}

			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Blocking network call on the calling thread. BaseActivity.serviceIsError is checked after
	 * the call returns, and the screen closes only when the reply is non-empty and
	 * parseOperatedXml accepts it.
	 */
	private void commitorder(String usertel, String bid, String isbao,
			String note, String price, String starttime, String endtime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("usertel", usertel);
		params.put("bid", bid);
		params.put("isbao", isbao);
		params.put("note", note);
		params.put("price", price);
		params.put("starttime", starttime);
		params.put("endtime", endtime);

		result = CommonUtil.getConnectionData("commitorder", params);

		if (BaseActivity.serviceIsError) {
			CommonUtil.toast(this,
					getResources().getString(R.string.connection_error));
		} else {
			if (!CommonUtil.isEmpty(result)) {
				if (CommonUtil.parseOperatedXml(result, this)) {
					CommonUtil.toast(this, "订单提交成功！");
					finish();
				}
			}

		}
	}

}
