/*
 * Shows one employee's record from the server and lets the user switch the same screen into an
 * edit form and submit changes. onCreate reads the agent id from shared preferences and the
 * employee type and id from the intent. It fetches the record in getemployeedetialinfor, and
 * parsEemployeedetialinforXml builds the Employee that setdata copies into the views while five
 * background tasks download its images. The modify button toggles isEditing. While editing, the
 * workplace field walks a province, city and district list through getRegionlist and
 * parseRegionlistXml, which share infoList, and each thumbnail opens an image picker whose result
 * lands in onActivityResult. Confirming passes through a dialog, then editinfor validates every
 * field and editemployeeinfor posts them, returning the screen to read-only on success. Latitude
 * and longitude are exchanged through shared preferences, which this screen clears on entering
 * edit mode and on destroy and reads back in onResume.
 */
package com.renvomex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Xml;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvomex.adapter.RegionAdapter;
import com.renvomex.app.R;
import com.renvomex.model.Employee;
import com.renvomex.model.Region;
import com.renvomex.utils.CommonUtil;
import com.renvomex.utils.RenvomexUtils;
import com.renvomex.utils.SharedPreferencesUtils;
import com.renvomex.view.RenvomexDialog;
import com.renvomex.view.PromptDialog;
import com.renvomex.view.ThumbView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.FileNotFoundException;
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

/**
 * DataPreviewActivity类
 * 保姆资料预览界面
 * 可切换为编辑模式修改保姆信息并提交。
 */
public class DataPreviewActivity extends Activity implements OnClickListener {
	private TextView actionbar_back;//actionbar返回
	private TextView actionbar_title;//actionbar标题
	private TextView actionbar_ok;//actionbar的完成
	private TextView actionbar_modify;//actionbar的修改
	private ThumbView thumb_employee_head;//保姆头像
	private ThumbView thumb_employee_id;//保姆身份证图片
	private ThumbView thumb_employee_cert;//保姆身份证背面图片
	private ThumbView thumb_employee_cert_1;//保姆证书图片1
	private ThumbView thumb_employee_cert_2;//保姆证书图片2
	private EditText et_input_name;//保姆名字
	private EditText et_age;//年龄
	private EditText et_location;//地理位置
	private CheckBox cb_male;//性别男
	private CheckBox cb_female;//性别女
	private CheckBox cb_yuesao;//月嫂
	private CheckBox cb_yuersao;//育儿嫂
	private EditText et_id;//保姆身份证号码
	private EditText et_workplace;//工作地点
	private EditText et_place_detail;//详细地点
	private EditText et_train;//培训机构
	private EditText et_mobile;//手机号
	/**
	 * Read from shared preferences in onCreate and sent both with the detail request and with the
	 * edit request.
	 */
	private String agentid;
	/**
	 * Taken from the starting intent's extras; getStringExtra gives null if the extra is absent.
	 */
	private String employeetype;
	private String employeeid;
	private LinearLayout star_layout;
	private LinearLayout location_layout;
	private ImageView star1;//星1
	private ImageView star2;//星2
	private ImageView star3;//星3
	private ImageView star4;//星4
	private ImageView star5;//星5
	private ImageView star6;//星6
	private ImageView star7;//星7
	private ImageView star8;//星8
	private ImageView star9;//星9
	private ListView selectlistview;//省市区列表
	private RegionAdapter adapter;
	/**
	 * Confirmation dialog reused by editinformation each time the user confirms an edit.
	 */
	private RenvomexDialog dialog;
	/**
	 * Written by the background thread in editemployeeinfor and read in that task's onPostExecute,
	 * which AsyncTask runs after doInBackground has returned.
	 */
	protected String result;//请求返回的结果
	PromptDialog promptDialog;//等待 对话框
	/**
	 * Stays null until a detail reply is parsed, and setdata does nothing while it is null. Cancel
	 * and network errors refill the form from it, and a successful edit does not update it.
	 */
	private Employee employee;//员工类
	/**
	 * Holds the district picked last. It is nulled whenever a province or city is picked or the
	 * picker is reopened.
	 */
	private Region globalregion;//最后选择的区/县
	/**
	 * The five bitmaps below are filled either by setdata's downloads or by images picked in
	 * onActivityResult. editinfor refuses to submit unless all five are non-null, then encodes
	 * each with CommonUtil.ImageToBytes.
	 */
	private Bitmap headbitmap;
	private Bitmap idbitmap;
	private Bitmap certbitmap;
	private Bitmap certbitmap1;
	private Bitmap certbitmap2;
	/**
	 * Caches downloads in memory and on disk, honours EXIF orientation and decodes as RGB_565,
	 * which takes 2 bytes per pixel instead of the 4 of ARGB_8888.
	 */
	private DisplayImageOptions options; 
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Request codes for startActivityForResult. onActivityResult compares requestCode against them
	 * to decide which bitmap field and thumbnail receive the picked image.
	 */
	private final int THUMB_EMPLOYEE_HEAD = 0x01;
	private final int THUMB_EMPLOYEE_ID = 0x02;
	private final int THUMB_EMPLOYEE_CERT = 0x03;
	private final int THUMB_EMPLOYEE_CERT_1 = 0x04;
	private final int THUMB_EMPLOYEE_CERT_2 = 0x05;
	/**
	 * province, city and area are set only by region picks in the list or by the single-city
	 * shortcut in getRegionlist, never from the loaded employee, so editing requires picking the
	 * region again.
	 */
	private String province;//省id
	private String city;//市id
	/**
	 * Starts as "0" and is reset to "0", not to an empty string, whenever the workplace picker is
	 * reopened.
	 */
	private String area = "0";//区id
	private List<Region> provincelist = new ArrayList<Region>();
	private List<Region> citylist = new ArrayList<Region>();
	private List<Region> arealist = new ArrayList<Region>();
	/**
	 * The one list behind the region adapter, holding only the current level. Callers clear it
	 * before each fetch because parseRegionlistXml only appends.
	 */
	private List<Region> infoList = new ArrayList<Region>();
	/**
	 * True between tapping modify and a successful submit. onClick uses it to decide whether the
	 * modify button enters edit mode or confirms.
	 */
	private boolean isEditing = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_preview_layout);
		// Both dialogs are created up front and reused by the confirm flow and the submit request.
		dialog = new RenvomexDialog(this);
		promptDialog = new PromptDialog(this);
		Intent intent = getIntent();
		// getParam returns an Object, so toString turns it into the id string, with "" as the
		// default when nothing is stored.
		agentid = SharedPreferencesUtils.getParam(DataPreviewActivity.this, "agentid", "").toString();
		employeetype = intent.getStringExtra("employeetype");
		employeeid = intent.getStringExtra("employeeid");
		options = new DisplayImageOptions.Builder()  
		.cacheInMemory(true)  
		.cacheOnDisk(true)  
		.considerExifParams(true)  
		.displayer(new SimpleBitmapDisplayer()) 
		.bitmapConfig(Bitmap.Config.RGB_565)  
		.build(); 
		
		// Views are looked up before the request starts because the request's reply writes
		// straight into them.
		setupActionbar();
		setupViews();
		getemployeedetialinfor(agentid, employeetype, employeeid);
	}
	
	/**
	 * [获取保姆详细信息]
	 * @param agentid 用户ID
	 * @param employeetype //保姆的类型，0：月嫂，1：育儿嫂
	 * @param employeeid //保姆的ID
	 */
	private void getemployeedetialinfor(String agentid, String employeetype, String employeeid){
		// The parameters are copied into a final local so the anonymous task can capture them.
		Map<String, String> params = new HashMap<String, String>();
		params.put("agentid", agentid);
		params.put("employeetype", employeetype);
		params.put("employeeid", employeeid);
		final Map<String, String> param = params;
		// The execute arguments are all null because doInBackground ignores its parameters and
		// reads the captured map instead.
		new AsyncTask<String, String, String>(){

			// Runs the network call off the UI thread and hands the raw XML reply to
			// onPostExecute.
			@Override
			protected String doInBackground(String... strings) {
				return CommonUtil.getConnectionData("babysitterbyid", param);
			}

			@Override
			protected void onPostExecute(String result) {
				// serviceIsError is a shared static flag, set by the request and read here once
				// its reply is back.
				if (BaseActivity.serviceIsError) {
					CommonUtil.toast(DataPreviewActivity.this, getResources().getString(R.string.connection_error));
				}else{
					// An empty reply is dropped without a message, leaving the form empty.
					if (!CommonUtil.isEmpty(result)) {
						parsEemployeedetialinforXml(result);
					}
				}
			}

		}.execute(null, null, null);
	}
	
	/**
	 * [解析返回的查询保姆详细信息返回值]
	 * @param xmlStr
	 */
	private void parsEemployeedetialinforXml(String xmlStr){
		// Walks the XML events one by one. An errormsg tag shows its text as a toast, and a
		// returninfo tag carries a JSON array whose first object is the employee.
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(xmlStr));
			int eventCode = parser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if(tagName != null && "errormsg".equals(tagName)){
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the next() call at the bottom of the loop moves past it.
						String errormsg = parser.nextText();
						CommonUtil.toast(DataPreviewActivity.this, errormsg);
					}
					if(tagName != null && "returninfo".equals(tagName)){
						String returninfo = parser.nextText();
						try {
							// An empty array throws here, before employee is replaced, so the
							// earlier value stays. A missing key further down throws after
							// employee is replaced, leaving it only partly filled and setdata not
							// called.
							JSONObject json = new JSONArray(returninfo).getJSONObject(0);
							employee = new Employee();
							// Server keys map to Employee fields as follows: logoimg to the head
							// image, idcardimg and idcardimg_back to the two ID images, fileimg
							// and fileimg_back to the two certificates, sex to gender, workarea to
							// place, and tel to mobile.
							employee.setThumburl(json.getString("logoimg"));
							employee.setIdimg(json.getString("idcardimg"));
							employee.setCertificateimg(json.getString("fileimg"));
							employee.setName(json.getString("name"));
							employee.setIdcard(json.getString("idcard"));
							employee.setAge(json.getString("age"));
							employee.setGender(json.getString("sex"));
							employee.setPlace(json.getString("workarea"));
							employee.setAddress(json.getString("address"));
							employee.setMobile(json.getString("tel"));
							employee.settype(json.getString("type"));
							employee.setTrain(json.getString("trainingname"));
							employee.setId(json.getString("id"));
							employee.setFileimg_back(json.getString("fileimg_back"));
							employee.setIdcardimg_back(json.getString("idcardimg_back"));
							setdata();
							et_workplace.setText(employee.getPlace());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventCode = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * [此方法描述的是： 设置顶端的actionbar]
	 */
	private void setupActionbar(){
		// The modify button serves both as the edit button and as the confirm button. The ok
		// button is only looked up here.
		actionbar_back = (TextView) findViewById(R.id.actionbar_back);
		actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		actionbar_ok = (TextView) findViewById(R.id.actionbar_ok);
		actionbar_modify = (TextView) findViewById(R.id.actionbar_modify);
		actionbar_back.setVisibility(View.VISIBLE);
		actionbar_modify.setVisibility(View.VISIBLE);
		actionbar_title.setText(R.string.data_preview);
		actionbar_back.setOnClickListener(this);
		actionbar_modify.setOnClickListener(this);
	}
	
	/**
	 * [此方法描述的是： 设置页面控件  ]
	 */
	private void setupViews(){
		// Makes the thumbnail group visible, since this screen shows all five images.
		findViewById(R.id.thumbgroup_employee).setVisibility(View.VISIBLE);
		thumb_employee_head = (ThumbView)findViewById(R.id.thumb_employee_head);
		thumb_employee_id = (ThumbView)findViewById(R.id.thumb_employee_id);
		thumb_employee_cert = (ThumbView)findViewById(R.id.thumb_employee_cert);
		thumb_employee_cert_1 = (ThumbView)findViewById(R.id.thumb_cert_1);
		thumb_employee_cert_2 = (ThumbView)findViewById(R.id.thumb_cert_2);
		thumb_employee_head.setOnClickListener(this);
		thumb_employee_id.setOnClickListener(this);
		thumb_employee_cert.setOnClickListener(this);
		thumb_employee_cert_1.setOnClickListener(this);
		thumb_employee_cert_2.setOnClickListener(this);
		et_input_name = (EditText)findViewById(R.id.et_input_name);
		et_age = (EditText)findViewById(R.id.et_age);
		cb_male = (CheckBox)findViewById(R.id.cb_male);
		cb_female = (CheckBox)findViewById(R.id.cb_female);
		// Each pair of checkboxes behaves like a radio group: checking one unchecks its partner.
		// Unchecking does not check the other, so both can end up empty, which editinfor rejects.
		if (cb_male != null && cb_female != null) {
			cb_male.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						cb_female.setChecked(false);
					}
				}
			});
			cb_female.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						cb_male.setChecked(false);
					}
				}
			});
		}
		// The same exclusive pairing for the two employee types, stored as "0" and "1".
		cb_yuesao = (CheckBox)findViewById(R.id.cb_yuesao);
		cb_yuersao = (CheckBox)findViewById(R.id.cb_yuersao);
		if (cb_yuesao != null && cb_yuersao != null) {
			cb_yuesao.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						cb_yuersao.setChecked(false);
					}
				}
			});
			cb_yuersao.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						cb_yuesao.setChecked(false);
					}
				}
			});
		}
		et_id = (EditText)findViewById(R.id.et_id);
		et_workplace = (EditText)findViewById(R.id.et_workplace);
		// Tapping the field opens the region list instead of taking typed text. It is disabled
		// while read-only, and a disabled view does not deliver clicks, so the list can only be
		// opened while editing.
		et_workplace.setOnClickListener(this);
		et_place_detail = (EditText)findViewById(R.id.et_place_detail);
		et_train = (EditText)findViewById(R.id.et_train);
		et_mobile = (EditText)findViewById(R.id.et_mobile);
		//初始化省市区 选择列表
		selectlistview = (ListView)findViewById(R.id.select_list);
		// The adapter wraps infoList itself, so clearing it or adding to it followed by
		// notifyDataSetChanged is enough to refresh the list.
		adapter = new RegionAdapter(this, infoList);
		selectlistview.setAdapter(adapter);
		selectlistview.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list holds one level at a time. Picking a province loads its cities, and
				// picking a city loads its districts. Only a district (level "2") sets area.
				Region region = infoList.get(position);//选取的地址
				// The level comes from the server's lv key. A province replaces the field text,
				// while a city or district is appended after two spaces. Picking province P, city
				// C and district D leaves "P  C  D".
				if (region.getLevel().equals("0")) {//选择的是省级
					globalregion = null;
					et_workplace.setText(region.getAreaname());
					province = region.getAreaid();
					infoList.clear();
					// getRegionlist is asynchronous, so the list shows empty until the cities
					// arrive and the task refreshes the adapter.
					getRegionlist("1", region.getAreaid());
					adapter.notifyDataSetChanged();
				}else if(region.getLevel().equals("1")){//选择的是市级
					globalregion = null;
					String strregion = et_workplace.getText().toString() + "  ";
					et_workplace.setText(strregion + region.getAreaname());
					city = region.getAreaid();
					infoList.clear();
					getRegionlist("2", region.getAreaid());
					adapter.notifyDataSetChanged();
				}else if(region.getLevel().equals("2")){//选择的是区/县级
					globalregion = region;//最后选择区域
					String strregion = et_workplace.getText().toString() + "  ";
					et_workplace.setText(strregion + region.getAreaname());
					area = region.getAreaid();
					// After a district is picked the list is emptied so it disappears; this is the
					// end of the selection.
					infoList.clear();
				}
				adapter.notifyDataSetChanged();
			}
		});
		et_location = (EditText)findViewById(R.id.et_location);
		et_location.setOnClickListener(this);
		// The screen starts read-only; only the modify button enables editing.
		findstar();
		setVieweditablefalse();
	}
	
	/**
	 * [此方法描述的是： 找到星号控件及所在布局  ]
	 */
	private void findstar(){
		// The nine star markers and the two layouts are always shown and hidden together, by
		// setstarvisible and setstarinvisible.
		star_layout = (LinearLayout)findViewById(R.id.star_layout);
		location_layout = (LinearLayout)findViewById(R.id.location_layout);
		star1 = (ImageView)findViewById(R.id.star1);
		star2 = (ImageView)findViewById(R.id.star2);
		star3 = (ImageView)findViewById(R.id.star3);
		star4 = (ImageView)findViewById(R.id.star4);
		star5 = (ImageView)findViewById(R.id.star5);
		star6 = (ImageView)findViewById(R.id.star6);
		star7 = (ImageView)findViewById(R.id.star7);
		star8 = (ImageView)findViewById(R.id.star8);
		star9 = (ImageView)findViewById(R.id.star9);
	}
	
	
	
	/**
	 * [此方法描述的是： 设置星 星不可见]
	 */
	private void setstarinvisible(){
		// GONE removes the layouts from the layout pass, while the stars are only made INVISIBLE.
		star_layout.setVisibility(View.GONE);
		location_layout.setVisibility(View.GONE);
		star1.setVisibility(View.INVISIBLE);
		star2.setVisibility(View.INVISIBLE);
		star3.setVisibility(View.INVISIBLE);
		star4.setVisibility(View.INVISIBLE);
		star5.setVisibility(View.INVISIBLE);
		star6.setVisibility(View.INVISIBLE);
		star7.setVisibility(View.INVISIBLE);
		star8.setVisibility(View.INVISIBLE);
		star9.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * [此方法描述的是： 设置星可见]
	 */
	private void setstarvisible(){
		star_layout.setVisibility(View.VISIBLE);
		location_layout.setVisibility(View.VISIBLE);
		//首先，将地理位置还原
		et_location.setText("点击选择地理位置");
		SharedPreferencesUtils.setParam(DataPreviewActivity.this, "latitude", "");
		SharedPreferencesUtils.setParam(DataPreviewActivity.this, "longitude", "");
		star1.setVisibility(View.VISIBLE);
		star2.setVisibility(View.VISIBLE);
		star3.setVisibility(View.VISIBLE);
		star4.setVisibility(View.VISIBLE);
		star5.setVisibility(View.VISIBLE);
		star6.setVisibility(View.VISIBLE);
		star7.setVisibility(View.VISIBLE);
		star8.setVisibility(View.VISIBLE);
		star9.setVisibility(View.VISIBLE);
	}
	
	/**
	 * [此方法描述的是： 设置控件为不可输入状态]
	 */
	private void setVieweditablefalse(){
		// et_mobile and et_location are toggled by neither this method nor setVieweditabletrue, so
		// their enabled state comes from the layout.
		thumb_employee_head.setEnabled(false);
		thumb_employee_id.setEnabled(false);
		thumb_employee_cert.setEnabled(false);
		thumb_employee_cert_1.setEnabled(false);
		thumb_employee_cert_2.setEnabled(false);
		et_input_name.setEnabled(false);
		et_age.setEnabled(false);
		cb_male.setEnabled(false);
		cb_female.setEnabled(false);
		cb_yuesao.setEnabled(false);
		cb_yuersao.setEnabled(false);
		et_id.setEnabled(false);
		et_workplace.setEnabled(false);
		et_place_detail.setEnabled(false);
		et_train.setEnabled(false);
	}
	
	/**
	 * [此方法描述的是： 设置控件为可输入状态]
	 */
	private void setVieweditabletrue(){
		thumb_employee_head.setEnabled(true);
		thumb_employee_id.setEnabled(true);
		thumb_employee_cert.setEnabled(true);
		thumb_employee_cert_1.setEnabled(true);
		thumb_employee_cert_2.setEnabled(true);
		et_input_name.setEnabled(true);
		et_age.setEnabled(true);
		cb_male.setEnabled(true);
		cb_female.setEnabled(true);
		cb_yuesao.setEnabled(true);
		cb_yuersao.setEnabled(true);
		et_id.setEnabled(true);
		et_workplace.setEnabled(true);
		et_place_detail.setEnabled(true);
		et_train.setEnabled(true);
	}
	
	
	
	/**
	 * [此方法描述的是： 设置数据到控件上]
	 */
	public void setdata(){
		// Also called from the cancel button and after a failed submit, which reloads the form
		// from the last fetched employee.
		if (employee != null) {
			et_mobile.setText(employee.getMobile());
			et_input_name.setText(employee.getName());
			et_age.setText(employee.getAge());
			// Gender "0" checks female and "1" checks male. Any other value leaves both boxes as
			// they were, and the pairing listener unchecks the opposite box.
			if (employee.getGender().equals("0")) {//女
				cb_female.setChecked(true);
			}else if(employee.getGender().equals("1")){//男
				cb_male.setChecked(true);
			}
			if (employee.getType().equals("0")) {//月嫂
				cb_yuesao.setChecked(true);
			}else if(employee.getType().equals("1")){//育儿嫂
				cb_yuersao.setChecked(true);
			}
			et_id.setText(employee.getIdcard());
			et_workplace.setText(employee.getPlace());
			et_place_detail.setText(employee.getAddress());
			et_train.setText(employee.getTrain());
			
			// Clearing the bitmaps first means editinfor sees null, and refuses with the picture
			// message, until each download finishes. It also discards images picked during an edit
			// that was cancelled.
			headbitmap = null;
			idbitmap = null;
			certbitmap = null;
			certbitmap1 = null;
			certbitmap2 = null;
			
			// Five independent tasks, one per image. Each downloads on a background thread into
			// its field and, if the result is non-null, shows it on its thumbnail; a null result
			// leaves the thumbnail unchanged.
			new AsyncTask<String, String, String>(){

				@Override
				protected void onPreExecute() {}

				@Override
				protected String doInBackground(String... strings) {
					// The certificate image URL feeds the first certificate thumbnail.
					certbitmap1 = imageLoader.loadImageSync(employee.getCertificateimg(), options); 
					return "";
				}

				@Override
				protected void onPostExecute(String info) {
					if (certbitmap1 != null) {
						thumb_employee_cert_1.setImage(certbitmap1);
					}
				}
				
			}.execute(null, null, null);
			
			new AsyncTask<String, String, String>(){

				@Override
				protected void onPreExecute() {}

				@Override
				protected String doInBackground(String... strings) {
					// The fileimg_back URL feeds the second certificate thumbnail.
					certbitmap2 = imageLoader.loadImageSync(employee.getFileimg_back(), options); 
					return "";
				}

				@Override
				protected void onPostExecute(String info) {
					if (certbitmap2 != null) {
						thumb_employee_cert_2.setImage(certbitmap2);
					}
				}
				
			}.execute(null, null, null);
			
			
			new AsyncTask<String, String, String>(){

				@Override
				protected void onPreExecute() {}

				@Override
				protected String doInBackground(String... strings) {
					headbitmap = imageLoader.loadImageSync(employee.getThumburl(), options); 
					return "";
				}

				@Override
				protected void onPostExecute(String info) {
					if (headbitmap != null) {
						thumb_employee_head.setImage(headbitmap);
					}
				}
				
			}.execute(null, null, null);
			
			new AsyncTask<String, String, String>(){

				@Override
				protected void onPreExecute() {}

				@Override
				protected String doInBackground(String... strings) {
					// Downloaded images are shown as they are, whereas picked images get the
					// circle-corner treatment in onActivityResult.
					idbitmap = imageLoader.loadImageSync(employee.getIdimg(), options); 
					return "";
				}

				@Override
				protected void onPostExecute(String info) {
					if (idbitmap != null) {
						thumb_employee_id.setImage(idbitmap);
					}
				}
				
			}.execute(null, null, null);
			
			new AsyncTask<String, String, String>(){

				@Override
				protected void onPreExecute() {}

				@Override
				protected String doInBackground(String... strings) {
					// The back of the ID card goes into certbitmap and the thumb_employee_cert
					// view.
					certbitmap = imageLoader.loadImageSync(employee.getIdcardimg_back(), options); 
					return "";
				}

				@Override
				protected void onPostExecute(String info) {
					if (certbitmap != null) {
						thumb_employee_cert.setImage(certbitmap);
					}
				}
				
			}.execute(null, null, null);
			
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.actionbar_modify://修改信息
			// isEditing is true while in edit mode. The same action bar button then confirms the
			// changes instead of entering edit mode.
			if (isEditing) {//确定
				editinformation();
			}else{//修改
				// The workplace text is replaced with a prompt because province, city and area are
				// not known from the loaded record and must be picked again before submitting.
				et_workplace.setText("请选择省市区");
				isEditing = true;
				actionbar_modify.setText("确定");
				setVieweditabletrue();
				setstarvisible();
			}
			break;
		// Hides the soft keyboard that tapping the EditText would raise, so the list under it
		// stays visible. peekDecorView returns null if the window has no decor view yet.
		case R.id.et_workplace://工作地点
			//首先把软键盘隐藏
			View view = getWindow().peekDecorView();  
	        if (view != null) {  
	            InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
	            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);  
	        }  
			// Restarts selection from the top: clears the text and ids and requests the provinces,
			// type "0" with an empty parent id.
			et_workplace.setText("");
			province = "";
			city = "";
			area = "0";
			globalregion = null;
			infoList.clear();
			getRegionlist("0","");
			adapter.notifyDataSetChanged();
			break;
		case R.id.et_location://选择地理位置
			// Started without waiting for a result; the chosen coordinates are read back from
			// shared preferences in onResume and editinfor.
			Intent locationIntent = new Intent(DataPreviewActivity.this, LocationMapActivity.class);
			startActivity(locationIntent);
			break;
		case R.id.thumb_employee_head://员工头像
			if (v instanceof ThumbView)
				thumb_employee_head = (ThumbView)v;
				// Opens the gallery picker for images, and the request code tells onActivityResult
				// which slot to fill. The other four thumbnails do the same with their own codes.
				Intent intent1 = new Intent(Intent.ACTION_PICK, null);
				intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent1, THUMB_EMPLOYEE_HEAD);
			break;
		case R.id.thumb_employee_id://员工身份证照片
			if (v instanceof ThumbView)
				thumb_employee_id = (ThumbView)v;
				Intent intent2 = new Intent(Intent.ACTION_PICK, null);
				intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent2, THUMB_EMPLOYEE_ID);
			break;
		case R.id.thumb_employee_cert://员工身份证背面照片
			if (v instanceof ThumbView)
				thumb_employee_cert = (ThumbView)v;
				Intent intent3 = new Intent(Intent.ACTION_PICK, null);
				intent3.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent3, THUMB_EMPLOYEE_CERT);
			break;
		case R.id.thumb_cert_1:
			if (v instanceof ThumbView)
				thumb_employee_cert_1 = (ThumbView)v;
				Intent intent4 = new Intent(Intent.ACTION_PICK, null);
				intent4.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent4, THUMB_EMPLOYEE_CERT_1);
			break;
		case R.id.thumb_cert_2:
			if (v instanceof ThumbView)
				thumb_employee_cert_2 = (ThumbView)v;
				Intent intent5 = new Intent(Intent.ACTION_PICK, null);
				intent5.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent5, THUMB_EMPLOYEE_CERT_2);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * [此方法描述的是： 修改信息]
	 * 
	 */
	private void editinformation(){
		dialog.setMyTitle(getString(R.string.dialog_title1));
		dialog.setMyMessage("您确定要修改信息吗！");
		dialog.setMyLeftBtn("确定", new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before validation so that any toast from editinfor
				// appears over the form.
				dialog.dismiss();
				editinfor();
			}

		});
		dialog.setMyRightBtn(getResources().getString(R.string.str_cancel),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Cancel reloads the fields from employee and drops unsaved edits. isEditing
						// stays true, so the screen is still in edit mode.
						setdata();
					}
				});
		
		dialog.show();
	}

	
	/**
	 * 获取省市区列表
	 * @param type 级别，0：省，1：市，2：区
	 * @param id 上级地区ID
	 */
	private void getRegionlist(final String type, String id){
		// type is final because onPostExecute reads it to detect the single-city case.
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("id", id);
		final Map<String, String> param = params;
		new AsyncTask<String, String, String>(){

			@Override
			protected String doInBackground(String... strings) {
				return CommonUtil.getConnectionData("findaddress", param);
			}

			@Override
			protected void onPostExecute(String result) {
				if (BaseActivity.serviceIsError) {
					CommonUtil.toast(DataPreviewActivity.this, getResources().getString(R.string.connection_error));
				}else{
					if (!CommonUtil.isEmpty(result)) {
						parseRegionlistXml(result);
						// When a province has exactly one city, that city is picked automatically
						// and its districts are requested. The field then shows only the city
						// name, because setText replaces the province name.
						if ("1".equals(type) && infoList.size() == 1) {
							Region region = infoList.get(0);
							et_workplace.setText(region.getAreaname());
							city = region.getAreaid();
							infoList.clear();
							// This nested call refreshes the adapter itself once the districts
							// arrive.
							getRegionlist("2", region.getAreaid());
						}
						adapter.notifyDataSetChanged();
					}
				}
			}

		}.execute(null, null, null);
	}
	
	/**
	 * 解析省市区列表返回结果
	 * @param result_xml
	 */
	private void parseRegionlistXml(String result_xml) {
		// Appends one Region per element of the returninfo JSON array, using id, name and lv. A
		// JSONException midway keeps the regions already added.
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(result_xml));
			int eventCode = parser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if(tagName != null && "returninfo".equals(tagName)){
						String returninfo = parser.nextText();
						try {
							JSONArray jsonArray = new JSONArray(returninfo);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject json = jsonArray.getJSONObject(i);
								Region model = new Region();
								model.setAreaid(json.getString("id"));
								model.setAreaname(json.getString("name"));
								model.setLevel(json.getString("lv"));
								infoList.add(model);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case XmlPullParser.END_TAG:

					break;
				default:
					break;
				}
				eventCode = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * [此方法描述的是： 编辑员工信息]
	 */
	private void editinfor() {
		// Coordinates are taken from shared preferences rather than from a view, and are empty
		// unless a location was picked after edit mode began.
		String latitude = SharedPreferencesUtils
				.getParam(DataPreviewActivity.this, "latitude", "").toString();
		String longitude = SharedPreferencesUtils
				.getParam(DataPreviewActivity.this, "longitude", "").toString();
		String mobile, input_name, age, gender, id, workplace, place_detail, train, employee_type;
		mobile = et_mobile.getText().toString();
		input_name = et_input_name.getText().toString();
		age = et_age.getText().toString();
		// Gender and type stay "" when neither box of a pair is checked, which the checks below
		// reject.
		gender = "";
		if (cb_male.isChecked()) {// 男
			gender = "1";
		} else if(cb_female.isChecked()){// 女
			gender = "0";
		}
		employee_type = "";
		if(cb_yuesao.isChecked()){//月嫂
			employee_type = "0";
		} else if(cb_yuersao.isChecked()){//育儿嫂
			employee_type = "1";
		}
		id = et_id.getText().toString();
		workplace = et_workplace.getText().toString();
		place_detail = et_place_detail.getText().toString();
		train = et_train.getText().toString();

		// The checks run in order: mobile, name, workplace, address, the head image, the ID image,
		// the three remaining images, age, gender, type, province, city and area, and then
		// coordinates. The first one that fails shows its toast and nothing is sent. The ID number
		// and training fields are not checked.
		if (!CommonUtil.isEmpty(mobile)) {
			if (!CommonUtil.isEmpty(input_name)) {
				if (!CommonUtil.isEmpty(workplace)) {
					if (!CommonUtil.isEmpty(place_detail)) {
						if(headbitmap != null) {
							if (idbitmap != null) {
							if (certbitmap != null && certbitmap1 != null && certbitmap2 != null) {
								if (!CommonUtil.isEmpty(age)) {
									if (!CommonUtil.isEmpty(gender)) {
										if (!CommonUtil.isEmpty(employee_type)) {
											if (!CommonUtil.isEmpty(province) && !CommonUtil.isEmpty(city) && !CommonUtil.isEmpty(area)) {
												if (!CommonUtil.isEmpty(latitude) && !CommonUtil.isEmpty(longitude)) {
													// Five images travel as three strings. headimg is
													// the head image alone; idimg joins the ID front and
													// back with "|"; certificateimg joins the two
													// certificates the same way. If ImageToBytes gave
													// "a" and "b", idimg would be "a|b".
													editemployeeinfor(mobile, input_name, age, gender, id, workplace,
															place_detail, agentid, employeeid, train, employee_type, 
															CommonUtil.ImageToBytes(headbitmap), CommonUtil.ImageToBytes(idbitmap)+"|"
															+CommonUtil.ImageToBytes(certbitmap), CommonUtil.ImageToBytes(certbitmap1)+"|"
															+CommonUtil.ImageToBytes(certbitmap2), latitude, longitude, 
															province, city, area);
												}else{
													CommonUtil.toast(DataPreviewActivity.this, getResources().getString(R.string.need_location));
												}
											}else{
												CommonUtil.toast(DataPreviewActivity.this, getResources().getString(R.string.need_province_city_area));
											}
										}else{
											CommonUtil.toast(DataPreviewActivity.this, getResources().getString(R.string.need_employee_type));
										}
									}else{
										CommonUtil.toast(DataPreviewActivity.this, getResources().getString(R.string.need_sex));
									}
								}else{
									CommonUtil.toast(DataPreviewActivity.this, getResources().getString(R.string.need_age));
								}
							}else{
								CommonUtil.toast(DataPreviewActivity.this, getResources().getString(R.string.need_picture));
							}
							}else{
								CommonUtil.toast(DataPreviewActivity.this, getResources().getString(R.string.need_picture));
							}
						}else{
							CommonUtil.toast(DataPreviewActivity.this, getResources().getString(R.string.need_picture));
						}
					}else{
						CommonUtil.toast(DataPreviewActivity.this, getResources().getString(R.string.need_place_detail));
					}
				}else{
					CommonUtil.toast(DataPreviewActivity.this, getResources().getString(R.string.need_workplace));
				}
			}else{
				CommonUtil.toast(DataPreviewActivity.this, getResources().getString(R.string.need_input_name));
			}
		}else{
			CommonUtil.toast(DataPreviewActivity.this, getResources().getString(R.string.need_mobile));
		}
	}
	
	
	/**
	 * [编辑员工请求]
	 * @param phonenumber 手机号
	 * @param name 保姆名字
	 * @param age 年龄
	 * @param gender 性别，0：女，1：男
	 * @param idnumber 身份证号码
	 * @param workarea 工作地点
	 * @param address 住址
	 * @param agentid 用户ID
	 * @param employeeid 保姆ID
	 * @param train 培训机构
	 * @param type 保姆类型，0：月嫂，1：育儿嫂
	 * @param headimg 头像图片
	 * @param idimg 身份证正反面图片
	 * @param certificateimg 证书图片
	 * @param lat 纬度
	 * @param lon 经度
	 * @param provincesid 省id
	 * @param cityid 市id
	 * @param districtid 区id
	 */
	private void editemployeeinfor(String phonenumber, String name, String age,
			String gender, String idnumber, String workarea, String address,
			String agentid, String employeeid, String train, String type, String headimg,
			String idimg, String certificateimg, String lat, String lon, String provincesid,
			String cityid, String districtid){
		// Every parameter is sent as given, and workyears is always sent empty.
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phonenumber);
		params.put("name", name);
		params.put("age", age);
		params.put("gender", gender);
		params.put("idnumber", idnumber);
		params.put("workarea", workarea);
		params.put("address", address);
		params.put("agentid", agentid);
		params.put("employeeid", employeeid);
		params.put("train", train);
		params.put("employeetype", type);
		params.put("headimg", headimg);
		params.put("idimg", idimg);
		params.put("certificateimg", certificateimg);
		params.put("lat", lat);
		params.put("lon", lon);
		params.put("provincesid", provincesid);
		params.put("cityid", cityid);
		params.put("districtid", districtid);
		params.put("workyears", "");
		// The wait dialog is shown before the task starts and dismissed first thing in
		// onPostExecute, whatever the outcome.
		promptDialog.show();
		
		new AsyncTask<String, String, String>(){

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(String... strings) {
				result = CommonUtil.getConnectionData("editemployeeinfo", params);
				return "";
			}

			@Override
			protected void onPostExecute(String info) {
				promptDialog.dismiss();
				// On a connection error the form is reloaded from employee, discarding the edits,
				// but isEditing stays true so the screen remains in edit mode.
				if (BaseActivity.serviceIsError) {
					setdata();
					CommonUtil.toast(DataPreviewActivity.this, getResources().getString(R.string.connection_error));
				}else{
					if (!CommonUtil.isEmpty(result)) {
						// Only when parseOperatedXml reports success does the screen return to
						// read-only. An empty reply or a reported failure leaves the edits and
						// edit mode in place.
						if(CommonUtil.parseOperatedXml(result, DataPreviewActivity.this)){
							CommonUtil.toast(DataPreviewActivity.this, "修改成功！");
							isEditing = false;
							actionbar_modify.setText("编辑");
							setVieweditablefalse();
							setstarinvisible();
						}
					}
				}
			}
			
		}.execute(null, null, null);
	}
	
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode,Intent data)
		{
			// The five branches differ only in the request code, the bitmap field and the
			// thumbnail they fill. A null data intent skips all of them.
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == THUMB_EMPLOYEE_HEAD && data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					Bitmap src = null;
					try {
						// The full image is decoded before the size check. IO errors are
						// swallowed, leaving src null so that nothing changes.
						src = Media.getBitmap(getContentResolver(), uri);
						long bitmap_size = CommonUtil.geturisize(DataPreviewActivity.this, uri);
						//超出大小上限不予装载
						if(bitmap_size > CommonUtil.regist_bitmap_max_size){
							CommonUtil.toast(DataPreviewActivity.this, "图片过大，请重新选择！");
							return;
						}
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					}
					if (src != null) {
						// The compressed bitmap is what gets stored and later uploaded; the
						// thumbnail shows a circle-cornered copy made from it.
						Bitmap bitmap = CommonUtil.compressImage(src);
						if (src != null && !src.isRecycled()) {
							src.recycle();
						}
						System.gc();
						headbitmap = bitmap;
						if (thumb_employee_head != null) {
							Bitmap output = RenvomexUtils.getInstance().getCircleCorner(bitmap);
							thumb_employee_head.setImage(output);
						}
					}
				}
			}else if(requestCode == THUMB_EMPLOYEE_ID && data != null){
				Uri uri = data.getData();
				if (uri != null) {
					Bitmap src = null;
					try {
						src = Media.getBitmap(getContentResolver(), uri);
						long bitmap_size = CommonUtil.geturisize(DataPreviewActivity.this, uri);
						//超出大小上限不予装载
						if(bitmap_size > CommonUtil.regist_bitmap_max_size){
							CommonUtil.toast(DataPreviewActivity.this, "图片过大，请重新选择！");
							return;
						}
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					}
					if (src != null) {
						Bitmap bitmap = CommonUtil.compressImage(src);
						if (src != null && !src.isRecycled()) {
							src.recycle();
						}
						System.gc();
						idbitmap = bitmap;
						if (thumb_employee_id != null) {
							Bitmap output = RenvomexUtils.getInstance().getCircleCorner(bitmap);
							thumb_employee_id.setImage(output);
						}
					}
				}
			}else if(requestCode == THUMB_EMPLOYEE_CERT && data != null){
				Uri uri = data.getData();
				if (uri != null) {
					Bitmap src = null;
					try {
						src = Media.getBitmap(getContentResolver(), uri);
						long bitmap_size = CommonUtil.geturisize(DataPreviewActivity.this, uri);
						//超出大小上限不予装载
						if(bitmap_size > CommonUtil.regist_bitmap_max_size){
							CommonUtil.toast(DataPreviewActivity.this, "图片过大，请重新选择！");
							return;
						}
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					}
					if (src != null) {
						Bitmap bitmap = CommonUtil.compressImage(src);
						if (src != null && !src.isRecycled()) {
							src.recycle();
						}
						System.gc();
						certbitmap = bitmap;
						if (thumb_employee_cert != null) {
							Bitmap output = RenvomexUtils.getInstance().getCircleCorner(bitmap);
							thumb_employee_cert.setImage(output);
						}
					}
				}
			}else if(requestCode == THUMB_EMPLOYEE_CERT_1 && data != null){
				Uri uri = data.getData();
				if (uri != null) {
					Bitmap src = null;
					try {
						src = Media.getBitmap(getContentResolver(), uri);
						long bitmap_size = CommonUtil.geturisize(DataPreviewActivity.this, uri);
						//超出大小上限不予装载
						if(bitmap_size > CommonUtil.regist_bitmap_max_size){
							CommonUtil.toast(DataPreviewActivity.this, "图片过大，请重新选择！");
							return;
						}
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					}
					if (src != null) {
						Bitmap bitmap = CommonUtil.compressImage(src);
						if (src != null && !src.isRecycled()) {
							src.recycle();
						}
						System.gc();
						certbitmap1= bitmap;
						if (thumb_employee_cert_1 != null) {
							Bitmap output = RenvomexUtils.getInstance().getCircleCorner(bitmap);
							thumb_employee_cert_1.setImage(output);
						}
					}
				}
			}else if(requestCode == THUMB_EMPLOYEE_CERT_2 && data != null){
				Uri uri = data.getData();
				if (uri != null) {
					Bitmap src = null;
					try {
						src = Media.getBitmap(getContentResolver(), uri);
						long bitmap_size = CommonUtil.geturisize(DataPreviewActivity.this, uri);
						//超出大小上限不予装载
						if(bitmap_size > CommonUtil.regist_bitmap_max_size){
							CommonUtil.toast(DataPreviewActivity.this, "图片过大，请重新选择！");
							return;
						}
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					}
					if (src != null) {
						Bitmap bitmap = CommonUtil.compressImage(src);
						if (src != null && !src.isRecycled()) {
							src.recycle();
						}
						System.gc();
						certbitmap2 = bitmap;
						if (thumb_employee_cert_2 != null) {
							Bitmap output = RenvomexUtils.getInstance().getCircleCorner(bitmap);
							thumb_employee_cert_2.setImage(output);
						}
					}
				}
			}
		}
	
	
	@Override
	protected void onDestroy() {
		// Clearing the coordinates means a later visit starts with no chosen location.
		SharedPreferencesUtils.setParam(DataPreviewActivity.this, "latitude", "");
		SharedPreferencesUtils.setParam(DataPreviewActivity.this, "longitude", "");
		super.onDestroy();
	};
	
	@Override
	protected void onResume() {
		// Runs again after the location screen returns. Only when both coordinates are non-empty
		// does the label show that a location is chosen; both branches use the same colour.
		if(!CommonUtil.isEmpty(SharedPreferencesUtils.getParam(DataPreviewActivity.this, "latitude", "").toString()) 
				&& !CommonUtil.isEmpty(SharedPreferencesUtils.getParam(DataPreviewActivity.this, "longitude", "").toString())){
			et_location.setText("已选");
			et_location.setTextColor(getResources().getColor(R.color.bg_gray));
		}
			else
			{
				et_location.setText("点击选择地理位置");
				et_location.setTextColor(getResources().getColor(R.color.bg_gray));
			}
		super.onResume();
	}

}
