/*
 * Shows one order's details. onCreate takes orderid from the intent, prepares the action bar and
 * text views, then getorderdetalinfor fetches "orderbyid" in the background. The raw reply is kept
 * in the result field rather than passed through the task, and on the UI thread it is parsed into
 * order plus two fields that Order has no place for, then copied into eight text views. Nothing is
 * shown when the service flag is set, the reply is empty or no order is parsed.
 */
package com.renvomex.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;

import com.renvomex.app.R;
import com.renvomex.model.Order;
import com.renvomex.utils.CommonUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Opened with an "orderid" string extra.
 */
public class OrderDetialActivity extends Activity {

	private TextView actionbar_back,actionbar_title, actionbar_ok, actionbar_modify;

	private String orderid;
	private Order order;
	private String employeetel, employername; // Order 无对应字段
	
	/**
	 * Written by doInBackground and read by onPostExecute.
	 */
	private String result;
	
	//控件
	private TextView order_detial_employee_name,order_detial_employee_phonenumber, order_detial_employer_name, order_detial_employer_phonenumber, order_detial_order_time, order_detial_service_address, order_detial_start_time, order_detial_end_time ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.order_detial_layout);
		// Null when the starting intent carries no such extra; it is still sent as the parameter.
		orderid = getIntent().getStringExtra("orderid");
		
		// The views must be found before the fetch, because onPostExecute writes into them.
		setbar();
		setupview();
		getorderdetalinfor(orderid);

	}
	

	private void setupview() {
		order_detial_employee_name = (TextView)findViewById(R.id.order_detial_employee_name);
		order_detial_employee_phonenumber = (TextView)findViewById(R.id.order_detial_employee_phonenumber);
		order_detial_employer_name = (TextView)findViewById(R.id.order_detial_employer_name);
		order_detial_employer_phonenumber = (TextView)findViewById(R.id.order_detial_employer_phonenumber);
		order_detial_order_time = (TextView)findViewById(R.id.order_detial_order_time);
		order_detial_service_address = (TextView)findViewById(R.id.order_detial_service_address);
		order_detial_start_time = (TextView)findViewById(R.id.order_detial_start_time);
		order_detial_end_time = (TextView)findViewById(R.id.order_detial_end_time);
	}


	private void setbar() {
		// set ActionBar
		actionbar_back = (TextView) findViewById(R.id.actionbar_back);
		actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		actionbar_ok = (TextView) findViewById(R.id.actionbar_ok);
		actionbar_modify = (TextView) findViewById(R.id.actionbar_modify);
		actionbar_title.setText("订单详情");
		// Only the back button and the title are used on this screen.
		actionbar_ok.setVisibility(View.GONE);
		actionbar_modify.setVisibility(View.GONE);
		// 返回按钮
		actionbar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				OrderDetialActivity.this.finish();
			}
		});
		actionbar_back.setVisibility(View.VISIBLE);
	}
	
	//-----------------------------------------通过订单ID获得订单详细信息---------------------------------------------
	private void getorderdetalinfor(String orderid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderid", orderid);
		final Map<String, String> param = params;
		
		// By AsyncTask
		new AsyncTask<String, String, String>() {
			// 开始操作前
			@Override
			protected void onPreExecute() {
			};
			// 后台处理
			@Override
			protected String doInBackground(String... user_info) {
				// 请求订单详情
				result = CommonUtil.getConnectionData("orderbyid", param);
				// The reply travels through the result field, so this return value is ignored.
				return "";
			}
			// 后台完成后
			@Override
			protected void onPostExecute(String info) {
				if (BaseActivity.serviceIsError) {
					CommonUtil.toast(
							OrderDetialActivity.this,
							getResources().getString(
									R.string.connection_error));
				} else {
					if (!CommonUtil.isEmpty(result)) {
						parsorderdetalinforXml(result);
						// order stays null when no returninfo tag arrives or the JSON array cannot
						// be read; the views then keep their layout text.
						if (order!=null) {
							order_detial_employee_name.setText(order.getName());
							order_detial_employee_phonenumber.setText(employeetel);
							order_detial_employer_name.setText(employername);
							order_detial_employer_phonenumber.setText(order.getUsertel());
							order_detial_order_time.setText(order.getCreatetime());
							order_detial_service_address.setText(order.getPlace());
							order_detial_start_time.setText(order.getStarttime());
							order_detial_end_time.setText(order.getEndtime());
						}
					}
				}
			}
		}.execute(null, null, null);
	}
	
	/**
	 * 解析orderdetalinfor的xml数据
	 * 
	 * @param xmlStr
	 *            orderdetalinfor的xml数据
	 */
	private void parsorderdetalinforXml(String xmlStr) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(xmlStr));
			int eventType;
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// An errormsg tag is shown as a toast and parsing goes on.
					if (name != null && "errormsg".equals(name)) {
						String errormsg = parser.nextText();
						CommonUtil.toast(OrderDetialActivity.this, errormsg);
					}
					if (name != null && "returninfo".equals(name)) {
						// 获取returninfo节点，并让parser走到下一个节点
						String returninfo = parser.nextText();
						try {
							// returninfo holds a JSON array; a missing key throws JSONException
							// and leaves order only partly filled.
							JSONArray jsonArray = new JSONArray(returninfo);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = jsonArray.getJSONObject(0);
								order = new Order();
								order.setName(item.getString("babysitterinforname"));
								employeetel = item.getString("babysitterinfortel");
								employername = item.getString("userinforname");
								order.setUsertel(item.getString("usertel"));
								order.setCreatetime(item.getString("createtime"));
								order.setPlace(item.getString("serviceaddress"));
								order.setStarttime(item.getString("starttime"));
								order.setEndtime(item.getString("endtime"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;

				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
