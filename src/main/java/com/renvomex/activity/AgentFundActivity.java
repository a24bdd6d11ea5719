/*
 * Shows the fund amounts for the stored phone number on a date the user picks. The number is read
 * once from shared preferences in onCreate. Tapping the date row opens a DatePickerDialog, whose
 * listener formats the choice as year-MM-dd and passes it with the number to getfoundinfor. That
 * method runs the "moneyinfo" request on an AsyncTask and, back on the UI thread, hands a
 * non-empty reply to parseFoundinforXml. The parser toasts any errormsg element and fills the
 * three amount views from the JSON inside returninfo; the lifecycle callbacks only log.
 */
package com.renvomex.activity;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

/**
 * 账户查询
 */
public class AgentFundActivity extends BaseActivity {
	
	
	/**
	 * Targets for the three amounts, bound in setupViews; each receives its value through the
	 * R.string.fund_rmb format string.
	 */
	private TextView employer_paid;
	private TextView website_paid;
	private TextView website_unpay;
	private RelativeLayout selecte_date;
	/**
	 * Holds the amounts from the latest parsed returninfo element; a new Fund is created each time
	 * one is parsed.
	 */
	private Fund fund;
	
	private String result;
	/**
	 * Created once with the activity and never updated, so every dialog opens on the day the
	 * activity was created, not on the last day picked.
	 */
	private Calendar calendar = Calendar.getInstance();
	private DatePickerDialog dialog;
	/**
	 * Sent as the tel parameter; it is an empty string when no "tel" preference is stored.
	 */
	private String tel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tel = SharedPreferencesUtils.getParam(this, "tel", "").toString();
		setContentView(R.layout.agent_fund_layout);
		setupViews();
		Log.e("tag", "AgentMoreActivity onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("tag", "AgentFundActivity onStart");
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("tag", "AgentFundActivity onRestart");
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("tag", "AgentFundActivity onResume");
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.e("tag", "AgentFundActivity onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("tag", "AgentFundActivity onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("tag", "AgentFundActivity onDestroy");
	}

	private void setupViews(){		
		employer_paid = (TextView)findViewById(R.id.fund_employer_paid);
		website_paid = (TextView)findViewById(R.id.website_paid);
		website_unpay = (TextView)findViewById(R.id.website_unpay);
		selecte_date = (RelativeLayout)findViewById(R.id.selecte_date);
		selecte_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// DatePickerDialog takes a zero-based month, so the Calendar.MONTH value is passed
				// unchanged.
				dialog = new DatePickerDialog(AgentFundActivity.this, dateListener,calendar.get(calendar.YEAR),
						calendar.get(calendar.MONTH),calendar.get(calendar.DATE));
				dialog.show();
			}
		});
		
	}
	
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
			String _year = String.valueOf(year);
			String _month;
			// DatePicker reports months from zero, so one is added, and values below ten get a
			// leading zero; for example, month index 2 and day 5 become 03 and 05, giving
			// year-03-05.
			if((month+1)<10){
				_month = "0"+String.valueOf(month+1);
			}else{
				_month = String.valueOf(month+1);
			}
			String _dayOfMonth;
			if(dayOfMonth<10){
				_dayOfMonth = "0"+String.valueOf(dayOfMonth);
			}else{
				_dayOfMonth = String.valueOf(dayOfMonth);
			}
			String data = _year+"-"+_month+"-"+_dayOfMonth;

			getfoundinfor(tel,data);
		}
	};
	
	private void getfoundinfor(String tel, String date){
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("tel", tel);
		params.put("date", date);
		// The anonymous task reads this final copy; the three null arguments passed to execute are
		// never used.
		final Map<String, String> param = params;
		
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return CommonUtil.getConnectionData("moneyinfo", param);
			}

			@Override
			protected void onPostExecute(String result) {
				// serviceIsError is inherited from BaseActivity and checked first, so when it is
				// set the reply is not parsed; an empty reply is dropped without any message.
				if(serviceIsError){
					CommonUtil.toast(AgentFundActivity.this,getResources().getString(R.string.connection_error));
				} else if(!CommonUtil.isEmpty(result)){
					parseFoundinforXml(result);
				}
			}
		}.execute(null, null, null);
	}

	
	
	/**
	 * @des 解析返回xml
	 * @param xmlStr
	 */
	private void parseFoundinforXml(String xmlStr) {

		XmlPullParser parser = Xml.newPullParser();
		try {

			parser.setInput(new StringReader(xmlStr));
			// 获得解析到的事件类别，这里有开始文档，结束文档，开始标签，结束标签，文本等等事件。
			int eventType = parser.getEventType();
			// Only START_TAG events are inspected; every other event just advances the parser.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// 获得当前节点名字（也可理解为当前标签的名字）
					String tagName = parser.getName();
					// 如果解析到errormsg节点,弹出提示
					if (tagName != null && "errormsg".equals(tagName)) {
						// nextText consumes the element's text, so the following next() call moves
						// past its end tag.
						String errormsg = parser.nextText();
						CommonUtil.toast(this, errormsg);
					}
					
					if (tagName != null && "returninfo".equals(tagName)) {
						String returninfo = parser.nextText();
						try {

							// Only the first object of the array is read. An empty array or a
							// missing key throws JSONException, which is logged and leaves the
							// three views unchanged.
							JSONObject item = new JSONArray(returninfo).getJSONObject(0);
							fund = new Fund();
							fund.setEmployer_paid(item.getString("allneedprice"));
							fund.setWebsite_paid(item.getString("webneedprice"));
							fund.setWebsite_unpay(item.getString("noneedprice"));
							
							// Views can be updated directly because this method is reached only
							// from onPostExecute, which runs on the UI thread.
							employer_paid.setText(getString(R.string.fund_rmb,fund.getEmployer_paid()));
							website_paid.setText(getString(R.string.fund_rmb,fund.getWebsite_paid()));
							website_unpay.setText(getString(R.string.fund_rmb,fund.getWebsite_unpay()));
						
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
				// 将解析器向前推动。
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			// Malformed XML ends the walk here; any toast already shown or any view already filled
			// stays as it is.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}	
	
}
