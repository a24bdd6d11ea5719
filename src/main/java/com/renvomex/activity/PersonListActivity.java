/*
 * Shows a paged, pull-to-refresh list of employees that match search filters passed in by the
 * launching Intent. onCreate copies the filters into fields and requests page 1. onRefresh and
 * onLoadMore resend the same filters with a page number. Each request runs in an AsyncTask whose
 * onPostExecute parses the XML reply and appends employees to infoList, which the adapter reads
 * directly. Tapping a row opens EmployeeDetailActivity for that employee.
 */
package com.renvomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvomex.adapter.SearchOrderAdapter;
import com.renvomex.app.R;
import com.renvomex.model.Employee;
import com.renvomex.model.Order;
import com.renvomex.utils.CommonUtil;
import com.renvomex.view.XListView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/***********************************************************************
 * Module:PersonListActivity.java
 * Description:保姆查询列表Activity
 *
 ***********************************************************************/
public class PersonListActivity extends Activity implements XListView.IXListViewListener{

	private View bar;
	private TextView actionbar_title;
	private TextView actionbar_back;
	private TextView actionbar_modify;
	private ImageView up_price, down_price, up_number,down_number,up_time,down_time;
	private TextView actionbar_ok;
	private String result;
	
	private XListView listview_employee;
	SearchOrderAdapter adapter;

	/**
	 * Backing list shared with the adapter. Search results are only ever appended here, and only
	 * onRefresh clears it, so each loaded page stacks below the earlier ones.
	 */
	private ArrayList<Employee> infoList = new ArrayList<Employee>();
	private Handler mHandler;
	/**
	 * One-based page number sent as the page parameter. onRefresh resets it to 1 and onLoadMore
	 * increments it.
	 */
	private int current_page = 1;
	
	/**
	 * Search filters read once from the Intent in onCreate and resent unchanged with every page
	 * request. Each is null when its extra is absent.
	 */
	private String period1 ;
	private String period2;
	private String price1;
	private String price2;
	private String age1;
	private String age2;
	private String province;
	private String city;
	private String area;
	private String babysittertype;
	private String receive;
	private String workyears;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.employee_list_layout);
		mHandler = new Handler();

		Intent intent = getIntent();
		province = intent.getStringExtra("province");
		city  = intent.getStringExtra("city");
		area = intent.getStringExtra("area");
		babysittertype = intent.getStringExtra("babysittertype");
		price1 = intent.getStringExtra("price1");
		price2 = intent.getStringExtra("price2");
		period1 = intent.getStringExtra("period1");
		period2 = intent.getStringExtra("period2");
		age1 = intent.getStringExtra("age1");
		age2 = intent.getStringExtra("age2");
		receive = intent.getStringExtra("receive");
		workyears = intent.getStringExtra("workyears");
		setupActionbar();
		setupViews();
		// The request runs in the background, so rows only appear once onPostExecute appends them
		// and notifies the adapter.
		search(province ,city,area,babysittertype,price1,price2,period1,period2,age1,age2,receive,workyears, String.valueOf(current_page));
		adapter.notifyDataSetChanged();
	}

	private void setupActionbar() {
		actionbar_back = (TextView) findViewById(R.id.actionbar_back);
		actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		actionbar_ok = (TextView) findViewById(R.id.actionbar_ok);
		actionbar_modify = (TextView) findViewById(R.id.actionbar_modify);

		actionbar_title.setText(R.string.baomulist);

		actionbar_ok.setVisibility(View.GONE);
		actionbar_modify.setVisibility(View.GONE);
		actionbar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		actionbar_back.setVisibility(View.VISIBLE);
	}

	private void setupViews() {
		bar = findViewById(R.id.bar);
		up_price = (ImageView) findViewById(R.id.up_price);
		down_price = (ImageView) findViewById(R.id.down_price);
		up_number = (ImageView) findViewById(R.id.up_number);
		down_number = (ImageView) findViewById(R.id.down_number);
		up_time = (ImageView) findViewById(R.id.up_time);
		down_time = (ImageView) findViewById(R.id.down_time);
		
		listview_employee = (XListView) findViewById(R.id.listview_employee);
		// Enabling both pull gestures and registering this activity as listener routes them to
		// onRefresh and onLoadMore below.
		listview_employee.setPullLoadEnable(true);
		listview_employee.setPullRefreshEnable(true);
		listview_employee.setXListViewListener(this);
		listview_employee.setSelector(new ColorDrawable(Color.TRANSPARENT));  //点击时背景透明
		ArrayList<Order> list = new ArrayList<Order>();
		for (int i = 0; i < 4; i++) {
			Order order = Order.getExample(PersonListActivity.this);
			list.add(order);
		}
		
		// The adapter holds this same infoList instance, so appending to the list and calling
		// notifyDataSetChanged is enough to show new rows.
		adapter = new SearchOrderAdapter(PersonListActivity.this, infoList);
		listview_employee.setAdapter(adapter);
		
		
		//列表点击进入保姆详情
		listview_employee.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					Intent intent  = new Intent();
					// The click position is lowered by one before indexing infoList, so position 1
					// opens the first employee. The employee's id and type are what the detail
					// screen receives.
					Employee employee = infoList.get(position-1);
					intent.putExtra("employeeid", employee.getId());
					intent.putExtra("employeetype", employee.getType());
					intent.setClass(PersonListActivity.this, EmployeeDetailActivity.class);
					startActivity(intent);
				}
		});

	}

	/*
	 * 保姆查询
	 */
	private void search(String provincesid , String cityid , String districtid ,
			String babysittertype , String pricestart , String priceend , String timestart , String timeend ,
			String agestart ,String ageend ,String ordercount ,String workyears, String page ) {

		// receive is sent as ordercount, and workyears as the lower work-years bound. The upper
		// bound is fixed at 100, and page travels as text, for example "2".
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("provincesid", provincesid);
		params.put("cityid", cityid);
		params.put("districtid", districtid);
		params.put("babysittertype", babysittertype);
		params.put("pricestart", pricestart);
		params.put("priceend", priceend);
		params.put("timestart", timestart);
		params.put("timeend", timeend);
		params.put("agestart", agestart);
		params.put("ageend", ageend);
		params.put("ordercount", ordercount);
		params.put("workyearsstart", workyears);
		params.put("workyearsend", "100");
		params.put("page", page);
		
		//参数1:方法名  参数2:参数集合
		final Map<String, String> param = params;
		// The parameter map is captured through the final local param, so the arguments passed to
		// execute are not read. doInBackground does the network call off the UI thread.
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return CommonUtil.getConnectionData("searchbabysitter", param);
			}

			@Override
			protected void onPostExecute(String result) {
				// When the shared service-error flag is set or the reply is empty, nothing is
				// appended and no message is shown.
				if(!BaseActivity.serviceIsError){
					if (!CommonUtil.isEmpty(result)) {
						parsSearchXml(result);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}.execute(null, null, null);

	}
	
	/*
	 * 解析搜索结果
	 */
	private void parsSearchXml(String xmlStr) {
		// Walks every parse event. An errormsg element's text is toasted, and a returninfo
		// element's text is read as a JSON array of employees appended to infoList.
		XmlPullParser pullParser = Xml.newPullParser();
        try {
        	pullParser.setInput(new StringReader(xmlStr));  //将数据设置给XmlPullParser
			int eventType = pullParser.getEventType();  //获取事件类型
            while (eventType != XmlPullParser.END_DOCUMENT) 
            {
                switch (eventType) 
                {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG: 
                    String name = pullParser.getName(); 
                    if (name!=null && "errormsg".equals(name)) {
                    	
                    	// nextText returns the element's text and leaves the parser on its end
                    	// tag, so the next() at the bottom of the loop moves past the element.
                    	String errormsg = pullParser.nextText();

                    	CommonUtil.toast(PersonListActivity.this, errormsg);
                    }
                    if (name!=null && "returninfo".equals(name)) {
                    	 String returninfo = pullParser.nextText();
                    	 
                    	 try {
 							JSONArray jsonArray = new JSONArray(returninfo);
 							
 							// getString throws JSONException when a key is missing. That ends the
 							// loop, so employees added before the bad item stay in the list and
 							// later items are skipped.
 							for (int i = 0; i < jsonArray.length()  ; i++) {
 								JSONObject item = jsonArray.getJSONObject(i);
 								
 								Employee employee = new Employee();
 								
 								employee.setId(item.getString("id"));
 								employee.setTrain(item.getString("trainingname"));
 								employee.setGender(item.getString("sex"));
 								employee.setPlace(item.getString("workarea"));
 								employee.setAddress(item.getString("address"));
 								employee.setThumburl(item.getString("logoimg"));
 								employee.setAge(item.getString("age"));
 								employee.setMobile(item.getString("tel"));
 								employee.setName(item.getString("name"));
 								employee.setIdcard(item.getString("idcard"));
 								employee.settype(item.getString("type"));
 								employee.setCompanyname(item.getString("companyname"));
 								
 								infoList.add(employee);

							}
 							
 						} catch (JSONException e) {
 							e.printStackTrace();
 						}

                    }
                    break;                 
                case XmlPullParser.END_TAG:                 
                    break;                 
                }
                eventType = pullParser.next();
            }

		} catch (XmlPullParserException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	/**
	 * 停止加载
	 */
	private void onLoad() {
		// Closes both the refresh header and the load-more footer indicators, and clears the
		// refresh-time label.
		listview_employee.stopRefresh();
		listview_employee.stopLoadMore();
		listview_employee.setRefreshTime("");
	}

	@Override
	public void onRefresh() {
		 // After a one-second delay, empties the list and requests page 1 again. onLoad runs right
		 // after the request is issued, not when its reply arrives.
		 mHandler.postDelayed(new Runnable() {
             @Override
             public void run(){
            	 infoList.clear();
            	 current_page = 1; 
            	 search(province ,city,area,babysittertype,price1,price2,period1,period2,age1,age2,receive,workyears, String.valueOf(current_page));
            	 adapter.notifyDataSetChanged();
                 onLoad();
             }
         }, 1000);		
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run(){
            	// Advances the page, for example from 1 to 2. The reply is appended after the
            	// existing rows, and the indicators stop before it arrives.
            	current_page = current_page + 1;
            	
            	search(province ,city,area,babysittertype,price1,price2,period1,period2,age1,age2,receive,workyears, String.valueOf(current_page));
            	adapter.notifyDataSetChanged();
                onLoad();
            }
        }, 1000);
	}		
}
