/*
 * Shows one employee's profile, fetched from the server by the id passed in the launching intent,
 * and lets the user pick one of the employee's time slots and place an order for it. onCreate
 * reads the user's stored tel, name and userid and wires up the views. It then starts a background
 * request whose XML reply is parsed into the employee field and the pricesee value, after which
 * setdata fills the views. Until that reply has been parsed, every click except the order button
 * shows an error toast, because those clicks read the employee field. Picking a slot from the list
 * stores it in currentcommodity, which the order button later submits with the insurance choice
 * and the note.
 */
package com.renvomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvomex.adapter.CommodityAdapter;
import com.renvomex.app.R;
import com.renvomex.clander.EmployeeCalendarActivity;
import com.renvomex.clander.EmployeeYuersaoCalendarActivity;
import com.renvomex.model.Commodity;
import com.renvomex.model.Employee;
import com.renvomex.utils.CommonUtil;
import com.renvomex.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EmployeeDetailActivity extends Activity implements
		View.OnClickListener {
	private TextView actionbar_back;
	private TextView actionbar_modify;
	private TextView actionbar_title;
	private TextView actionbar_ok;
	private View detailview;
	private Button btn_comment;
	private Button btn_meet;
	private Button btn_buy;
	private TextView more_detial;
	private EditText tv_note;
	private ImageView question;
	private Button btn_calendar;
	private ImageView data_employee_head;
	/**
	 * Backing list of the commodity ListView. It is filled from the employee's goods when
	 * tv_commodity is tapped and emptied again once a slot is picked, so the list only shows while
	 * the user is choosing.
	 */
	private List<Commodity> commodityList = new ArrayList<Commodity>();
	private TextView tv_name;
	private TextView tv_id;
	private TextView tv_age;
	private TextView tv_gender;
	private TextView tv_address;
	private TextView tv_mobile;
	private TextView tv_company;
	private TextView tv_train;
	private TextView tv_yesordercount;
	private TextView tv_noordercount;
	private TextView tv_commodity;
	private ListView listView_commodity;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	protected String result;
	private CheckBox yesbao;
	private CheckBox nobao;
	private Employee employee;
	private CommodityAdapter adapter;
	private String tel;
	private String name;
	private String userid;
	/**
	 * Set while the detail reply is parsed. The meet button shows an error toast instead of
	 * opening its screen while this is null or empty.
	 */
	private String pricesee;
	private String employeeid;
	private String employeetype;
	private Bitmap headbitmap;
	private Employee e;
	/**
	 * Slot picked from the list. It stays null until an item is tapped, and the order button
	 * refuses to submit while it is null.
	 */
	private Commodity currentcommodity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.employee_detail_layout);
		// Head images are cached in memory and on disk and decoded as RGB_565, which uses two
		// bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Stored user values default to an empty string when missing, so the later order and meet
		// requests carry empty strings rather than null.
		tel = SharedPreferencesUtils.getParam(this, "tel", "").toString();
		name = SharedPreferencesUtils.getParam(this, "name", "").toString();
		userid = SharedPreferencesUtils.getParam(this, "userid", "").toString();
		// getStringExtra returns null when the launching intent has no employeeid extra; the value
		// is put into the request as is.
		employeeid = getIntent().getStringExtra("employeeid");
        setupActionbar();
		setupViews();
		// The detail request runs in the background and fills the views when it returns. The empty
		// agent id and type are sent as they are.
		getemployeedetialinfor("","",employeeid);
	}

	/**
	 * Only the back control stays visible, and it closes the screen.
	 */
	private void setupActionbar() {
		actionbar_back = (TextView) findViewById(R.id.actionbar_back);
		actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		actionbar_ok = (TextView) findViewById(R.id.actionbar_ok);
		actionbar_modify = (TextView) findViewById(R.id.actionbar_modify);
		actionbar_title.setText(R.string.baomu_title);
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

	private void setupViews() {
		data_employee_head = (ImageView) findViewById(R.id.data_employee_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_id = (TextView) findViewById(R.id.tv_id);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_train = (TextView) findViewById(R.id.tv_train);
		tv_yesordercount = (TextView) findViewById(R.id.tv_yesordercount);
		tv_noordercount = (TextView) findViewById(R.id.tv_noordercount);

		btn_calendar = (Button) findViewById(R.id.btn_calendar);
		btn_calendar.setOnClickListener(this);

		tv_note = (EditText) findViewById(R.id.tv_note);

		tv_commodity = (TextView) findViewById(R.id.tv_commodity);
		tv_commodity.setOnClickListener(this);
		btn_comment = (Button) findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(this);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_meet = (Button) findViewById(R.id.btn_meet);
		question = (ImageView) findViewById(R.id.question);
		btn_buy.setOnClickListener(this);
		btn_meet.setOnClickListener(this);
		more_detial = (TextView) findViewById(R.id.more_detial);
		more_detial.setOnClickListener(this);
		adapter = new CommodityAdapter(this, commodityList);
		listView_commodity = (ListView) findViewById(R.id.listView_commodity);
		listView_commodity.setAdapter(adapter);
		listView_commodity
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The picked slot is shown in tv_commodity as start time, end time and
						// price, each through its own format string. The list is then cleared, so
						// it collapses until tv_commodity is tapped again.
						currentcommodity = commodityList.get(position);
						tv_commodity.setText(getString(R.string.commodity_starttime,currentcommodity.getStarttime())+" "+getString(R.string.commodity_endtime,currentcommodity.getEndtime())+" "+getString(R.string.commodity_prices,currentcommodity.getPrice()));
						commodityList.clear();
						adapter.notifyDataSetChanged();
					}
				});
		yesbao = (CheckBox) findViewById(R.id.yesbao);
		nobao = (CheckBox) findViewById(R.id.nobao);
		// The two check boxes work as a pair: checking one unchecks the other. Both can still be
		// unchecked, and the order button rejects that case.
		if (yesbao != null && nobao != null) {
			yesbao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								nobao.setChecked(false);
							}
						}
					});
			nobao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								yesbao.setChecked(false);
							}
						}
					});

		}
	}

	/**
	 * Does nothing while employee is null, for example after parsing failed.
	 */
	private void setdata() {
		if(employee!=null){
			imageLoader.displayImage(employee.getThumburl(), data_employee_head, options);
			if(employee.getGender().equals("0")){
				// The displayed name is the first character of the name plus a fixed suffix chosen
				// by gender. Sex "0" gets one suffix and any other value gets the other.
				tv_name.setText(getString(R.string.title_name_p,employee.getName().substring(0,1)+"阿姨"));
			}else{
				tv_name.setText(getString(R.string.title_name_p,employee.getName().substring(0,1)+"叔叔"));
			}
			// Only the first four characters of the id card number are shown. For example, an
			// 18-character number becomes its first four characters followed by "...". Shorter
			// values are shown whole.
			if(employee.getIdcard().length()>=4){
				tv_id.setText(employee.getIdcard().substring(0,4)+"...");
			}else{
				tv_id.setText(employee.getIdcard());
			}
			tv_age.setText(employee.getAge());
			// Gender text is set only for "0" and "1"; any other value leaves the view unchanged.
			if(employee.getGender().equals("0")){
				tv_gender.setText("女");
			}else if(employee.getGender().equals("1")){
				tv_gender.setText("男");
			}

			tv_address.setText(employee.getAddress());
			// The mobile number is masked. Indices 0-2 are kept, six x's stand in for indices 3-8,
			// and everything from index 9 follows. An 11-digit number therefore shows its first
			// three and last two digits.
			tv_mobile.setText(employee.getMobile().substring(0,3)+"xxxxxx"+employee.getMobile().substring(9));
			tv_company.setText(employee.getCompanyname());
			tv_train.setText(employee.getTrain());
			tv_yesordercount.setText(employee.getYesordercount());
			tv_noordercount.setText(employee.getNoordercount());
		}
	}

	@Override
	public void onClick(View v) {
		// All but the order button read the employee, which is null while the detail is not loaded.
		if (employee == null && v.getId() != R.id.btn_buy) {
			CommonUtil.toast(getBaseContext(),"系统错误，请稍后再试！");
			return;
		}
		switch (v.getId()) {
		case R.id.btn_comment:
			// The ratings screen loads the reviews of the nanny shown here.
			Intent intentcomment = new Intent(this, CommentActivity.class);
			intentcomment.putExtra("tel", employee.getMobile());
			intentcomment.putExtra("yesordercount", employee.getYesordercount());
			intentcomment.putExtra("noordercount", employee.getNoordercount());
			startActivity(intentcomment);
			break;
		case R.id.btn_buy:
			// isbao becomes "1" when yesbao is checked, "0" when nobao is checked, and stays empty
			// when neither is, which blocks the order with a toast. The insurance choice is
			// checked before the slot, so when both are missing only the insurance message
			// appears.
			String isbao="";
			if(yesbao.isChecked()){
				isbao="1";
			}else if(nobao.isChecked()){
				isbao="0";
			}
			// A blank note is sent as an empty string.
			String  note="";
			if(!CommonUtil.isEmpty(tv_note.getText().toString())){
				note=tv_note.getText().toString();
			}
			if (!CommonUtil.isEmpty(isbao)) {
				if(currentcommodity!=null){
					commitorder(tel,currentcommodity.getGoodid(),isbao,note);
				}else{
					CommonUtil.toast(this, "请选择商品！");
				}
			}else {
				CommonUtil.toast(this, "请选择是否添加保险包！");
			}
			break;
		case R.id.btn_calendar:

			// Type "0" and "1" open different calendar screens with the same extras. Any other
			// type does nothing.
			if( employee.getType().equals("0")){
				Intent intent=new Intent();
				intent.putExtra("employeename", employee.getName());
				intent.putExtra("employeeid", employee.getId());
				intent.putExtra("priceperunit", employee.getDayprice());
				intent.setClass(this,EmployeeCalendarActivity.class);
				startActivity(intent);
			}else if(employee.getType().equals("1")){
				Intent intent=new Intent();
				intent.putExtra("employeename", employee.getName());
				intent.putExtra("employeeid", employee.getId());
				intent.putExtra("priceperunit", employee.getDayprice());
				intent.setClass(this,EmployeeYuersaoCalendarActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.more_detial:
			Intent intent=new Intent();
			intent.putExtra("tel", employee.getMobile());
			intent.setClass(this,MoreDetialActivity.class);
			startActivity(intent);

			break;
			case R.id.tv_commodity:
				  commodityList.clear();
					// An empty goods list shows a toast, but the list is still refreshed, so it
					// ends up empty.
					if(employee.getCommodity().size()==0){
						CommonUtil.toast(this, "该保姆暂时没时间！");
					}
					commodityList.addAll(employee.getCommodity());
					adapter.notifyDataSetChanged();
				  break;
			case R.id.btn_meet:
				// The meet screen needs pricesee from the detail reply; an empty value gives the
				// generic error toast instead.
				if(!CommonUtil.isEmpty(pricesee)){
					Intent intentmeet=new Intent();
					intentmeet.putExtra("username", name);
					intentmeet.putExtra("usertel", tel);
					intentmeet.putExtra("userid", userid);
					intentmeet.putExtra("pricesee", pricesee);
					intentmeet.putExtra("employeename", employee.getName());
					intentmeet.putExtra("employeetel", employee.getMobile());
					intentmeet.putExtra("employeeid", employee.getId());
					intentmeet.setClass(this,MeetDetialActivity.class);
					startActivity(intentmeet);
				}else{
					CommonUtil.toast(getBaseContext(),"系统错误，请稍后再试！");
				}

				break;
		default:
			break;

		}
	}
	/**
	 * Submits the order in the background. On success the screen closes. Server-reported failures are
	 * handled inside parseOperatedXml.
	 */
	private void commitorder(String usertel, String goodid,String isbao,String note) {

		// All four values go out as parameters of the commitorder request. usertel is the tel read
		// from stored preferences in onCreate.
		Map<String, String> params = new HashMap<String, String>();
		params.put("usertel",usertel);
		params.put("goodid", goodid);
		params.put("isbao", isbao);
		params.put("note", note);
		// The map is held in a final local so that the anonymous task can read it. doInBackground
		// ignores its own varargs.
		final Map<String, String> param = params;
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return CommonUtil.getConnectionData("commitorder", param);
			}

			@Override
			protected void onPostExecute(String result) {
				// serviceIsError is a static flag shared across screens that getConnectionData is
				// expected to set. It is read as soon as the reply is back.
				if (BaseActivity.serviceIsError) {
					CommonUtil.toast(EmployeeDetailActivity.this, getResources().getString(R.string.connection_error));
				} else {
					// An empty reply, or one that parseOperatedXml rejects, leaves the screen open
					// and shows no success toast.
					if (!CommonUtil.isEmpty(result)) {
						if (CommonUtil.parseOperatedXml(
								result, EmployeeDetailActivity.this)) {
							CommonUtil.toast(EmployeeDetailActivity.this, "订单提交成功！");
							finish();
						}
					}
				}
			}
		}.execute(null, null, null);
	}
	/**
	 * Sends the babysitterbyid request off the main thread. On a non-empty reply with no service
	 * error, it parses the reply and refreshes the views back on the main thread.
	 */
	private void getemployeedetialinfor(String agentid, String employeetype,String employeeid) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("agentid", agentid);
		params.put("employeetype", employeetype);
		params.put("employeeid",employeeid);
		final Map<String, String> param = params;
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return CommonUtil.getConnectionData("babysitterbyid", param);
			}

			@Override
			protected void onPostExecute(String result) {
				if (BaseActivity.serviceIsError) {
					CommonUtil.toast(EmployeeDetailActivity.this, getResources().getString(R.string.connection_error));
				} else {
					if (!CommonUtil.isEmpty(result)) {
						parsEemployeedetialinforXml(result);
						// setdata runs even when parsing left employee null; in that case it
						// changes nothing.
						setdata();
					}
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * The response is XML. An errormsg tag is shown as a toast, and a returninfo tag holds a JSON
	 * array whose first object is the employee. A missing key or empty array throws JSONException,
	 * which is only logged, and employee is then left null.
	 */
	private void parsEemployeedetialinforXml(String xmlStr) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(xmlStr));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					// An errormsg tag does not stop parsing, so a returninfo tag in the same reply
					// is still read.
					if (tagName != null && "errormsg".equals(tagName)) {
						String errormsg = parser.nextText();
						CommonUtil.toast(EmployeeDetailActivity.this, errormsg);
					}
					if (tagName != null && "returninfo".equals(tagName)) {
						String returninfo = parser.nextText();
						try {
							JSONArray jsonArray = new JSONArray(returninfo);
							// Only the first array element is used; any further elements are
							// ignored.
							JSONObject item = jsonArray.getJSONObject(0);
							employee = new Employee();
							employee.setThumburl(item.getString("logoimg"));
							employee.setIdimg(item.getString("idcardimg"));
							employee.setCertificateimg(item.getString("fileimg"));
							employee.setName(item.getString("name"));
							employee.setIdcard(item.getString("idcard"));
							employee.setAge(item.getString("age"));
							employee.setGender(item.getString("sex"));
							employee.setPlace(item.getString("workarea"));
							employee.setAddress(item.getString("address"));
							employee.setMobile(item.getString("tel"));
							employee.settype(item.getString("type"));
							employee.setTrain(item.getString("trainingname"));
							employee.setId(item.getString("id"));
							employee.setCompanyname(item.getString("companyname"));
							employee.setDayprice(item.getString("dayprice"));
							employee.setYesordercount(item.getString("yesordercount"));
							employee.setNoordercount(item.getString("noordercount"));
							// pricesee is kept on the activity, not on the employee.
							pricesee=item.getString("pricesee");
							List<Commodity> commoditys = new ArrayList<Commodity>();
							JSONArray goods = item.getJSONArray("goods");
							// Each goods entry becomes one Commodity in array order, which is the
							// order the slots are later listed in.
							for (int i = 0; i < goods.length(); i++) {
								JSONObject good = goods.getJSONObject(i);
								Commodity commodity = new Commodity();
								commodity.setGoodid(good.getString("goodid"));
								commodity.setStarttime(good.getString("starttime"));
								commodity.setEndtime(good.getString("endtime"));
								commodity.setPrice(good.getString("price"));
								commoditys.add(commodity);
							}
							employee.setCommodity(commoditys);
						} catch (JSONException e) {
							e.printStackTrace();
							// Clearing employee discards a half-filled object, so the click guard
							// and setdata treat the detail as not loaded. pricesee may already be
							// set if the failure came after it was read.
							employee = null;
						}
					}

				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			// Malformed XML ends parsing at that point; an employee already built from an earlier
			// returninfo tag is kept.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
