/*
 * Collects search filters from the form and passes them to PersonListActivity. Tapping the place
 * field loads provinces into a list. Each pick narrows the list through getRegionlist, whose
 * background reply parseRegionlistXml appends to infoList, the list the RegionAdapter shows. The
 * province, city and area fields keep the chosen ids. Two date pickers write zero-padded
 * year-month-day text, and the search button checks each range and the place before putting every
 * value into the Intent. onResume clears the place and dates, so they must be picked again after
 * each return.
 */
package com.renvomex.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvomex.adapter.RegionAdapter;
import com.renvomex.app.R;
import com.renvomex.model.Region;
import com.renvomex.utils.CommonUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

   
	private TextView box_left;
	private ImageView checked_left;
	private TextView box_right;
	private ImageView checked_right;
	private ListView selectlistview;
	
	private TextView tv_period1;  //服务时间开始
	private TextView tv_period2;  //服务时间结束
	private TextView et_workplace;  //服务地点
	
	private EditText et_price1; //价格
	private EditText et_price2; //价格
	private EditText et_age1;   //年龄
	private EditText et_age2;   //年龄
	private EditText et_worktime;   //抱孩子时间分布
	private EditText et_receive; //收入要求
	private EditText et_workyears;  //工作经验

	/**
	 * Shows infoList; each change to that list is followed by notifyDataSetChanged so the list
	 * view matches it.
	 */
	private RegionAdapter adapter;
	/**
	 * Replaced by a new dialog on each tap of either date field.
	 */
	private DatePickerDialog dialog;
	
	//收集当前选择的地区
	private List<Region> provincelist = new ArrayList<Region>();//省
	private List<Region> citylist = new ArrayList<Region>();//市
	private List<Region> arealist = new ArrayList<Region>();//县
	/**
	 * Ids of the picked province, city and area; empty means not picked. They are cleared in
	 * onResume and whenever the place field is tapped.
	 */
	private String province = "";
	private String city = "";
	private String area = "";
	/**
	 * Holds the picked level "2" region and stays null until one is picked; a province or city
	 * pick, or a new tap on the place field, sets it back to null.
	 */
	private Region globalregion;
	
	/**
	 * Backing list of the RegionAdapter. It is cleared before each new level is loaded, since
	 * parseRegionlistXml only appends.
	 */
	private List<Region> infoList = new ArrayList<Region>();
	
	/**
	 * Taken once when the activity is built, so both date pickers open on that day rather than on
	 * a date already chosen.
	 */
	private Calendar calendar = Calendar.getInstance();
	
	/**
	 * Set to "0" or "1" by the two option boxes; it stays empty, and is sent empty, if neither box
	 * is tapped.
	 */
	private String babysittertype = "";  //保姆类型
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        setupViews();
        Log.e("tag", "SearchActivity onCreate");
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        Log.e("tag", "SearchActivity onStart");
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("tag", "SearchActivity onRestart");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here runs on first start and on every return, e.g. back from the results list.
        // The place and dates must then be picked again, while the price, age and other text
        // fields keep their values.
        province = "";
		city = "";
		area = "";
		et_workplace.setText("点击选择服务地点");
		tv_period1.setText("");
		tv_period2.setText("");
        Log.e("tag", "SearchActivity onResume");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Log.e("tag", "SearchActivity onPause");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        Log.e("tag", "SearchActivity onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("tag", "SearchActivity onDestroy");
    }
    
    
    /**
     * Binds the views and registers this activity as click listener for the boxes, place field,
     * date fields and search button. It also wires the region list to step down one level per tap.
     */
    private void setupViews() {
    	box_left = (TextView) findViewById(R.id.search_left);
    	checked_left = (ImageView) findViewById(R.id.checked_left);
    	box_right = (TextView) findViewById(R.id.search_right);
    	checked_right = (ImageView) findViewById(R.id.checked_right);
    	findViewById(R.id.btn_search).setOnClickListener(this);
    	box_left.setOnClickListener(this);
    	box_right.setOnClickListener(this);
    	
    	et_workplace = (TextView) findViewById(R.id.et_workplace);
    	et_workplace.setOnClickListener(this);
    	
    	selectlistview = (ListView) findViewById(R.id.select_list);
    	adapter = new RegionAdapter(this, infoList);
    	selectlistview.setAdapter(adapter);
    	
    	selectlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Region region = infoList.get(position);
				// A province tap replaces the place text with its name, stores its id and asks for
				// that province's cities. The list is emptied at once and refilled when the reply
				// arrives.
				if(region.getLevel().equals("0")){
					globalregion = null;
					et_workplace.setText(region.getAreaname());
					province = region.getAreaid();
					infoList.clear();
				    //获取城市信息
					getRegionlist("1", region.getAreaid());
				    
				    adapter.notifyDataSetChanged();
					
					}else if(region.getLevel().equals("1")){
						// A city tap appends its name after two spaces (province text, then "  ",
						// then city name) and ends the picking without loading areas.
						globalregion = null;
						String strregion = et_workplace.getText().toString() + "  ";
						et_workplace.setText(strregion + region.getAreaname());
						city = region.getAreaid();
						infoList.clear();
						
						adapter.notifyDataSetChanged();
					}else if(region.getLevel().equals("2")){
						 // An area tap appends its name the same way and keeps the whole region in
						 // globalregion.
						 globalregion = region;
						 String strregion = et_workplace.getText().toString() + "  ";
						 et_workplace.setText(strregion + region.getAreaname());
						 area = region.getAreaid();
						 infoList.clear();
					}
				
				    // Runs for every level, so the emptied list leaves the screen right after a
				    // city or area pick.
				    adapter.notifyDataSetChanged();
				
			}
    		
    	});
    	
    	
    	//价格
    	et_price1 = (EditText) findViewById(R.id.et_price1);
    	et_price2 = (EditText) findViewById(R.id.et_price2);
    	
    	//时间段
    	tv_period1 = (TextView) findViewById(R.id.tv_period1);
    	tv_period2 = (TextView) findViewById(R.id.tv_period2);
    	tv_period1.setOnClickListener(this);
    	tv_period2.setOnClickListener(this);
    	
    	//年龄
    	et_age1 = (EditText) findViewById(R.id.et_age1);
    	et_age2 = (EditText) findViewById(R.id.et_age2);
    	
    	//抱孩子时间分布
    	et_worktime = (EditText) findViewById(R.id.et_worktime);
    	
    	//收入要求
    	et_receive = (EditText) findViewById(R.id.et_receive);
    	
    	//工作经验
    	et_workyears = (EditText) findViewById(R.id.et_workyears);
    	
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_workplace:
			// peekDecorView can return null before the window has a view, so the keyboard is
			// hidden only when one exists.
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			//清空原值	
			et_workplace.setText("");
			// A tap restarts the pick from the top, and every id is cleared along with the text,
			// so an earlier half-finished pick cannot carry into the search.
			province = "";
			city = "";
			area = "";
			globalregion = null;
			//获取省信息
			infoList.clear();
			// Type "0" with an empty id asks for provinces. The notify below shows the emptied
			// list until the reply refills it.
			getRegionlist("0", "");
			
			adapter.notifyDataSetChanged();
			break;
			
		case R.id.search_left:
			// Only one box shows as selected at a time; the left one maps to type "0" and the
			// right one to "1".
			babysittertype = "0";
			box_left.setSelected(true);
			checked_left.setVisibility(View.VISIBLE);
			box_right.setSelected(false);
			checked_right.setVisibility(View.GONE);
			break;
			
		case R.id.search_right:
			babysittertype = "1";
			box_left.setSelected(false);
			checked_left.setVisibility(View.GONE);
			box_right.setSelected(true);
			checked_right.setVisibility(View.VISIBLE);
			break;
			
		case R.id.tv_period1:
			// Calendar months are zero-based, the same base DatePickerDialog expects, so no shift
			// is needed here.
			dialog = new DatePickerDialog(
     				 SearchActivity.this, startdateListener,
     				 calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
     				 calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
			
		case R.id.tv_period2:
			dialog = new DatePickerDialog(
     				 SearchActivity.this, enddateListener,
     				 calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
     				 calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
			
			case R.id.btn_search:
				// Each check runs in turn without stopping, so one tap can show several toasts.
				// The search starts only if every flag ends true.
				boolean isprice = true;
				boolean isperiod = true;
				boolean isage = true;
				boolean isplace = false;
				
				//价格
				String price1 = "";
				String price2 = "";
				// A range needs both ends or neither, and one end alone is rejected. Leaving both
				// empty keeps price1 and price2 empty, so no price filter is sent.
				if(!CommonUtil.isEmpty(et_price1.getText().toString()) && CommonUtil.isEmpty(et_price2.getText().toString())){
					CommonUtil.toast(SearchActivity.this, "请选择正确价格范围！");
					isprice = false;
				}
				if(CommonUtil.isEmpty(et_price1.getText().toString()) && !CommonUtil.isEmpty(et_price2.getText().toString())){
					CommonUtil.toast(SearchActivity.this, "请选择正确价格范围！");
					isprice = false;
				}
				if(!CommonUtil.isEmpty(et_price1.getText().toString()) && !CommonUtil.isEmpty(et_price2.getText().toString())){
					price1 = et_price1.getText().toString();
					price2 = et_price2.getText().toString();
					
					// Both ends are read as doubles, e.g. 50 and 30 give 50 > 30 and the range is
					// rejected, while equal ends pass.
					if (Double.parseDouble(price1) > Double.parseDouble(price2)) {    //起始价格大于结束价格
						CommonUtil.toast(SearchActivity.this, "请选择正确价格范围！");
						isprice = false;
					}
				}
				
				//时间段
				String period1 = "";
				String period2 = "";
				if(!CommonUtil.isEmpty(tv_period1.getText().toString()) && CommonUtil.isEmpty(tv_period2.getText().toString())){
					CommonUtil.toast(SearchActivity.this, "请选择正确时间范围！");
					isperiod = false;
				}
				if(CommonUtil.isEmpty(tv_period1.getText().toString()) && !CommonUtil.isEmpty(tv_period2.getText().toString())){
					CommonUtil.toast(SearchActivity.this, "请选择正确时间范围！");
					isperiod = false;
				}
				if(!CommonUtil.isEmpty(tv_period1.getText().toString()) && !CommonUtil.isEmpty(tv_period2.getText().toString())){
					period1 = tv_period1.getText().toString();
					period2 = tv_period2.getText().toString();
					
					// Plain string order works because the pickers write zero-padded
					// year-month-day text: month "03" sorts before "11", where "3" would not.
					// Equal dates are rejected here, unlike equal prices or ages.
					if (period1.compareTo(period2) >= 0) {    //起始时间大于等于结束时间
						CommonUtil.toast(SearchActivity.this, "请选择正确时间范围！");
						isperiod = false;
					}
				}
				
				//年龄
				String age1 = "";
				String age2 = "";
				// Ages follow the same both-or-neither rule as prices.
				if(!CommonUtil.isEmpty(et_age1.getText().toString()) && CommonUtil.isEmpty(et_age2.getText().toString())){
					CommonUtil.toast(SearchActivity.this, "请选择正确年龄范围！");
					isperiod = false;
				}
				if(CommonUtil.isEmpty(et_age1.getText().toString()) && !CommonUtil.isEmpty(et_age2.getText().toString())){
					CommonUtil.toast(SearchActivity.this, "请选择正确年龄范围！");
					isperiod = false;
				}
				if(!CommonUtil.isEmpty(et_age1.getText().toString()) && !CommonUtil.isEmpty(et_age2.getText().toString())){
					age1 = et_age1.getText().toString();
					age2 = et_age2.getText().toString();
					
					// Ages are parsed as whole numbers, e.g. "40" and "25" give 40 > 25 and the
					// range is rejected.
					if (Integer.parseInt(age1) > Integer.parseInt(age2)) {    //起始年龄大于结束年龄
						CommonUtil.toast(SearchActivity.this, "请选择正确年龄范围！");
						isperiod = false;
					}
				}
				
				//抱孩子时间分布
				if(!CommonUtil.isEmpty(et_worktime.getText().toString())){
					et_worktime.getText().toString();
				}
				
				//收入要求
				String receive = "";
				// Income and experience are passed on as typed, or empty when left blank, with no
				// range check.
				if(!CommonUtil.isEmpty(et_receive.getText().toString())){
					receive = et_receive.getText().toString();
				}
				
				//工作经验
				String workyears = "";
				if(!CommonUtil.isEmpty(et_workyears.getText().toString())){
					workyears = et_workyears.getText().toString();
				}
				
				//服务地点
				if(!CommonUtil.isEmpty(province) && !CommonUtil.isEmpty(city)){
					isplace = true;
				}else{
					CommonUtil.toast(SearchActivity.this, "服务地点要选择到区(县)级！");
				}


				if (isprice && isperiod && isage && isplace) {
				   //跳转到查询结果列表页
				   Intent intent = new Intent(SearchActivity.this, PersonListActivity.class);
				   intent.putExtra("province", province);
				   intent.putExtra("city", city);
				   intent.putExtra("area", area);
				   intent.putExtra("babysittertype", babysittertype);
				   intent.putExtra("price1", price1);
				   intent.putExtra("price2", price2);
				   intent.putExtra("period1", period1);
				   intent.putExtra("period2", period2);
				   intent.putExtra("age1", age1);
				   intent.putExtra("age2", age2);
				   intent.putExtra("receive", receive);
				   intent.putExtra("workyears", workyears);
				   startActivity(intent);
				}
				break;

		default:
			break;
		}
	}
	
	/**
	 * Requests regions of the given level in the background. For the provinces, type is "0" and id
	 * is empty; otherwise id is the parent's area id. Results are appended to infoList when the
	 * reply arrives. serviceIsError is not declared in this class.
	 */
	private void getRegionlist(final String type, String id) {
		// The map is copied into a final local because the anonymous task can read only final
		// locals. Its doInBackground parameter, also named params, would hide this one.
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("id", id);
		final Map<String, String> param = params;
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Runs off the main thread. The arguments given to execute are ignored, and the
				// request uses the captured map.
				return CommonUtil.getConnectionData("findaddress", param);
			}

			@Override
			protected void onPostExecute(String result) {
				if(serviceIsError) {
					CommonUtil.toast(SearchActivity.this, getResources().getString(R.string.connection_error));
				} else {
					// An empty reply leaves the list as it is, which after the clear before the
					// call means an empty list.
					if(!CommonUtil.isEmpty(result)) {
						parseRegionlistXml(result);
						// When a province has exactly one city, that city is picked automatically:
						// its name replaces the place text, its id becomes city, and the list is
						// emptied.
						if(type.equals("1") && infoList.size() == 1) {
							Region region = infoList.get(0);
							et_workplace.setText(region.getAreaname());
							city = region.getAreaid();
							infoList.clear();
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		}.execute(null, null, null);
	}
	
    /**
     * Walks the reply with a pull parser. For each returninfo element, it reads the text as a JSON
     * array of objects with id, name and lv fields and appends one Region per object to infoList,
     * never clearing the list. A JSON error stops that array after the entries already added. XML
     * or read errors end parsing, and both kinds of error are only printed.
     */
    private void parseRegionlistXml(String result_xml) {
		XmlPullParser parser = Xml.newPullParser();//由android.util.Xml创建一个XmlPullParser实例
		try {
			parser.setInput(new StringReader(result_xml));//设置输入流
			
			int eventType = parser.getEventType();
			String tagName;
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					if (tagName != null && "returninfo".equals(tagName)) {
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the next call moves past it.
						String returninfo = parser.nextText();
						try {
							JSONArray jsonArray = new JSONArray(returninfo);
							for(int i=0; i<jsonArray.length(); i++) {
								JSONObject joinfo = jsonArray.getJSONObject(i);
								Region region = new Region();
								region.setAreaid(joinfo.getString("id"));
								region.setAreaname(joinfo.getString("name"));
								region.setLevel(joinfo.getString("lv"));
								infoList.add(region);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
					
				default:
					break;
				}
				
				eventType = parser.next();//用来读下一个event
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//滚轮结束日期选择
	DatePickerDialog.OnDateSetListener enddateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Builds year-month-day with month and day padded to two digits. monthOfYear is
			// zero-based, so 2 becomes "03", and day 7 becomes "07".
			String _year = String.valueOf(year);
			String _month = null;
			String _dayOfMonth = null;
			if (monthOfYear + 1 < 10) {
				_month = "0" + String.valueOf(monthOfYear + 1);
			} else {
				_month = String.valueOf(monthOfYear + 1);
			}
			if (dayOfMonth < 10) {
				_dayOfMonth = "0" + String.valueOf(dayOfMonth);
			} else {
				_dayOfMonth = String.valueOf(dayOfMonth);
			}

			String data = _year + "-" + _month + "-" + _dayOfMonth;
			tv_period2.setText(data);
		}
	};
	
  //滚轮开始日期选择
	DatePickerDialog.OnDateSetListener startdateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Same formatting as the end listener, written to the start field; the matching
			// padding lets the search compare the two dates as strings.
			String _year = String.valueOf(year);
			String _month = null;
			String _dayOfMonth = null;
			if (monthOfYear + 1 < 10) {
				_month = "0" + String.valueOf(monthOfYear + 1);
			} else {
				_month = String.valueOf(monthOfYear + 1);
			}
			if (dayOfMonth < 10) {
				_dayOfMonth = "0" + String.valueOf(dayOfMonth);
			} else {
				_dayOfMonth = String.valueOf(dayOfMonth);
			}

			String data = _year + "-" + _month + "-" + _dayOfMonth;
			tv_period1.setText(data);
		}
	};

   

}
