/*
 * Shows fund amounts for the logged-in phone number on a date the user picks. Tapping the date row
 * opens a DatePickerDialog. The chosen date is formatted and sent with the stored "tel" to the
 * "moneyinfo" service on a background task, and the XML reply is parsed on the UI thread. An
 * "errormsg" element is shown as a toast, and a "returninfo" element holds a JSON array whose
 * first object fills a Fund and the three amount labels.
 */
package com.renvomex.activity;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvomex.app.R;
import com.renvomex.model.Fund;
import com.renvomex.utils.CommonUtil;
import com.renvomex.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**基金查询
 */
public class FundActivity extends BaseActivity {
	private TextView employer_paid,website_paid,website_unpay;
	private RelativeLayout selecte_date;
	private String result,tel;
	private Fund fund;
	private DatePickerDialog dialog;
	/**
	 * Captured once when the activity is created and never updated, so the picker always opens on
	 * that day rather than on the last choice.
	 */
	private Calendar calendar = Calendar.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here; a missing value becomes the empty string and is still sent with each
		// query.
		tel=SharedPreferencesUtils.getParam(this, "tel", "").toString();
		setContentView(R.layout.fund_layout);
		setupViews();
	}
	private void setupViews() {
		employer_paid=(TextView) findViewById(R.id.fund_employer_paid);
		website_paid=(TextView) findViewById(R.id.website_paid);
		website_unpay=(TextView) findViewById(R.id.website_unpay);
		selecte_date=(RelativeLayout) findViewById(R.id.selecte_date);
		selecte_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog=new DatePickerDialog(FundActivity.this,
				dateListener,calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar
				.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});
	}
	DatePickerDialog.OnDateSetListener dateListener=new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month,
				int dayOfMonth) {
			// DatePicker months are zero-based, hence month+1. There is no zero padding, so the
			// 5th of March gives the year followed by "-3-5".
			String data=String.valueOf(year)+"-"+String.valueOf(month+1)+
					"-"+String.valueOf(dayOfMonth);
			getfoundinfor(tel,data);
			
		}
	};
	//封装查询基金信息的方法
	private void getfoundinfor(String tel, String date) {
		Map<String, String> params =new HashMap<String, String>();
		params.put("tel", tel);
		params.put("date", date);
		// Copied to a final local so the anonymous task can read it.
		final Map<String, String> param=params;
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return CommonUtil.getConnectionData("moneyinfo", param);
			}
			@Override
			protected void onPostExecute(String result) {
				if(serviceIsError){
					CommonUtil.toast(FundActivity.this,getResources().getString(R.string.connection_error));
				}else{
					// An empty response is ignored without a message; only non-empty text is
					// parsed.
					if(!CommonUtil.isEmpty(result)){
						parseFoundinforXml(result);
					}
				}
			}
		}.execute(null, null, null);
	}
	//解析XML
	private  void parseFoundinforXml(String result){
		XmlPullParser parser=Xml.newPullParser();
		try {
			parser.setInput(new StringReader(result));
			int eventType=parser.getEventType();
			while (eventType!=XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tagName=parser.getName();
					// Each errormsg element is toasted and parsing continues, so a reply with both
					// elements shows the toast and also fills the amounts.
					if(tagName!=null&&"errormsg".equals(tagName)){
						String errormsg=parser.nextText();
						CommonUtil.toast(this,errormsg);
					}
					if(tagName!=null&&"returninfo".equals(tagName)){
						String returninfo=parser.nextText();
						try {
							// Only index 0 is read. An empty array or a missing key throws
							// JSONException, which is caught and leaves the labels unchanged.
							JSONArray jsonArray=new JSONArray(returninfo);
							JSONObject object=jsonArray.getJSONObject(0);
							fund=new Fund();
							fund.setEmployer_paid(object.getString("allneedprice"));
							fund.setWebsite_paid(object.getString("webneedprice"));
							fund.setWebsite_unpay(object.getString("noneedprice"));
							// The fund_rmb string resource takes each amount string as its format
							// argument.
							employer_paid.setText(getString(R.string.fund_rmb, 
									fund.getEmployer_paid()));
							website_paid.setText(getString(R.string.fund_rmb, 
									fund.getWebsite_paid()));
							website_unpay.setText(getString(R.string.fund_rmb, 
									fund.getWebsite_unpay()));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This break leaves only the switch; the loop carries on with
						// parser.next().
						break;
					}
					break;
				default: 
					break;
				}
				// For handled tags, nextText has already moved to the end tag, so next() steps
				// past it.
				eventType =parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
