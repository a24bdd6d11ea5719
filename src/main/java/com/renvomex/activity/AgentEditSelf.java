/*
 * Lets a signed-in agent load and edit their own profile. onCreate reads the agent id from shared
 * preferences and fetches the record in the background; when the XML reply parses, setupViews runs
 * again to fill the form and start loading the two stored images. The work area is picked by
 * drilling down through provinces, cities and districts, fetched one level at a time, which fills
 * the province, city and area ids. Latitude and longitude come through shared preferences: they
 * are shown on resume and cleared on destroy. Submitting asks for confirmation, checks each
 * required field in a fixed order, posts the form, and finishes the activity on a successful
 * reply.
 */
package com.renvomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvomex.adapter.RegionAdapter;
import com.renvomex.app.R;
import com.renvomex.model.Agent;
import com.renvomex.model.Region;
import com.renvomex.utils.AppConstant;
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
 * 经纪人编辑个人履历
 *
 */
public class AgentEditSelf extends Activity implements View.OnClickListener{
	/**
	 * Holds the raw reply of the edit request. It is written by doInBackground on the worker
	 * thread and read in onPostExecute, whose own argument is only "".
	 */
	private String result;
	private ThumbView thumb_company_head;//公司头像
	private ThumbView thumb_company_cert;//公司证书
	private EditText et_mobile;//手机号
	private EditText et_login_code;//登录码
	private EditText et_input_name;//姓名
	private EditText et_workplace;//工作地点
	private EditText et_place_detail;//公司地址
	private Button btn_reg;//注册按钮
	private EditText et_location;//地理位置
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell head
	 * picks from certificate picks.
	 */
	private final int THUMB_COMPANY_HEAD = 1;
	private final int THUMB_COMPANY_CERT = 2;
	/**
	 * Bitmaps sent on submit. Each is set either by a gallery pick or by the stored image loaded
	 * in setupViews, and agentedit only proceeds when both are non-null.
	 */
	private Bitmap headbitmap;
	private Bitmap certbitmap;
	private ListView selectlistview;//选取地点列表
	private DisplayImageOptions options;
	private ImageLoader imageLoader=ImageLoader.getInstance();
	private String agentid;//当前经纪人id
	private Agent agent;
	private RenvomexDialog dialog;
	private int userType;//当前用户身份
	/**
	 * Compared with AppConstant.TYPE_REGISTER and TYPE_MODIFY only to choose the action bar title.
	 */
	private int pageType;//当前页面的类型，1代表个人资料修改，2代表注册
	PromptDialog promptDialog;
	private List<Region> provincelist = new ArrayList<Region>();
	private List<Region> citylist = new ArrayList<Region>();
	private List<Region> arealist = new ArrayList<Region>();
	/**
	 * Backing list of the RegionAdapter. It is cleared and refilled at each level of the region
	 * drill-down, and emptied once a district is chosen.
	 */
	private List<Region> infoList = new ArrayList<Region>();
	/**
	 * Set to the chosen district Region only at level "2", and reset to null when a higher level
	 * is picked or the picker restarts.
	 */
	private Region globalregion;
	private RegionAdapter adapter;
	/**
	 * Region ids, not names, for province, city and district. All three must be non-empty to
	 * submit; they stay null until a selection or a picker restart sets them.
	 */
	private String province;
	private String city;
	private String area;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_editself_layout);
		dialog = new RenvomexDialog(this);
		promptDialog = new PromptDialog(this);
		Intent intent = getIntent();
		// Both extras fall back to constants when missing, so a plain launch is treated as an
		// employee modifying data.
		userType = intent.getIntExtra("user_type", AppConstant.TYPE_EMPLOYEE);
		pageType = intent.getIntExtra("page_type", AppConstant.TYPE_MODIFY);
		// Image loader options: cache in memory and on disk, honor EXIF orientation, and decode as
		// RGB_565, which uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer())
		.bitmapConfig(Bitmap.Config.RGB_565).
		build();
		// Stored agent id, or "" if none. It is sent as the lookup key here and again as "id" in
		// the edit request.
		agentid = SharedPreferencesUtils.getParam(this, "agentid", "").toString();
		// The fetch is asynchronous, so setupViews below first runs with agent still null, giving
		// an empty but wired form; the fetch calls setupViews again once data arrives.
		getagentdetalinfo(agentid);
		setupActionbar();
		setupViews();
	}
	
	/**
	 * 读取经纪人详细信息
	 * @param companyid
	 */
	private void getagentdetalinfo(String companyid){
		Map<String, String> params = new HashMap<String, String>();
		params.put("companyid", companyid);
		final Map<String, String> param = params;
		new AsyncTask<String,String,String>(){
			@Override
			protected String doInBackground(String... strings) {
				return CommonUtil.getConnectionData("findcompanybyid",param);
			}
			@Override
			protected void onPostExecute(String result) {
				// BaseActivity.serviceIsError is a shared static flag, read after
				// getConnectionData returns, to tell a network failure from a reply.
				if (BaseActivity.serviceIsError){
					CommonUtil.toast(AgentEditSelf.this, getResources().getString(R.string.connection_error));
				}else{
					// An empty reply leaves the form as it is. A non-empty one is parsed, and
					// setupViews then rebinds every view and fills the fields from agent.
					if (!CommonUtil.isEmpty(result)) {
						parsAgentdetalinfoXml(result);
						setupViews();
					}
				}
			}
		}.execute(null,null,null);
	}
	
	/**
	 * 解析经纪人详细信息XML，生成Mode
	 * @param xmlStr
	 */
	private void parsAgentdetalinfoXml(String xmlStr){
		// Walks the reply looking for two elements: errormsg, whose text is toasted, and
		// returninfo, whose text is a JSON array whose first object becomes agent.
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(xmlStr));
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:break;
				case XmlPullParser.START_TAG:
					nodeName = parser.getName();
					if (null != nodeName && "errormsg".equals(nodeName)) {  
						// nextText leaves the parser on the element's end tag, so the parser.next
						// at the loop's end continues after it.
						String errormsg = parser.nextText();
						CommonUtil.toast(this, errormsg);
					}
					
					if (null != nodeName && "returninfo".equals(nodeName)) {  
						String wantinfo = parser.nextText();
						try {
							// Only index 0 is read. An empty array or a missing key throws
							// JSONException, which is printed; with a missing key, agent keeps the
							// partly filled object created below.
							JSONArray array = new JSONArray(wantinfo);
							JSONObject object = array.getJSONObject(0);
							agent = new Agent();
							agent.setAgentid(object.getString("id"));
							agent.setWorkarea(object.getString("workarea"));
							agent.setRegisterimg(object.getString("registerimg"));
							agent.setAddress(object.getString("address"));
							agent.setLogoimg(object.getString("logoimg"));
							// The server's "tel" field feeds the mobile field.
							agent.setMobile(object.getString("tel"));
							agent.setName(object.getString("name"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case XmlPullParser.END_TAG:break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		// Tapping the work area restarts the picker: the text, the three ids and the chosen
		// district are cleared, and the province level is requested ("0" with an empty parent id).
		case R.id.et_workplace:
			et_workplace.setText("");
			province = "";
			city = "";
			area = "";
			globalregion = null;
			infoList.clear();
			getRegionlist("0","");
			// Redraws the now empty list at once; provinces appear only when getRegionlist's reply
			// arrives.
			adapter.notifyDataSetChanged();
			break;
		case R.id.et_location:
			// The location is chosen in LocationMapActivity; onResume reads the result back from
			// shared preferences when this screen returns.
			Intent locationIntent = new Intent(this, LocationMapActivity.class);
			startActivity(locationIntent);
			break;
		case R.id.btn_reg:
			// Submission waits for the left confirm button; agentedit runs only after the dialog
			// is dismissed.
			dialog.setMyTitle(getString(R.string.dialog_title1));
			dialog.setMyMessage("您确定要修改信息吗！");
			dialog.setMyLeftBtn("确定",new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					agentedit();
				}
			});
			dialog.setMyRightBtn(getResources().getString(R.string.str_cancel),new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.thumb_company_head:
			// Keeps the tapped view so onActivityResult can show the picked image in it.
			if(v instanceof ThumbView)
				thumb_company_head=(ThumbView) v;
			Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
			getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(getAlbum, THUMB_COMPANY_HEAD);
			break;
		case R.id.thumb_company_cert:
			if(v instanceof ThumbView)
				thumb_company_cert = (ThumbView) v;
			Intent getAlbum1 = new Intent(Intent.ACTION_PICK, null);
			getAlbum1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(getAlbum1, THUMB_COMPANY_CERT);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 经纪人修改个人资料逻辑判断
	 */
	private void agentedit(){
		
		// Coordinates last stored by the location screen, each defaulting to "".
		String latitude = SharedPreferencesUtils.getParam(this, "latitude", "").toString();
		String longitude = SharedPreferencesUtils.getParam(this, "longitude", "").toString();
		
		String mobile = et_mobile.getText().toString();
		String login_code = "";
		if (!CommonUtil.isEmpty(et_login_code.getText().toString())) {
			login_code = et_login_code.getText().toString();
		}
		String input_name = et_input_name.getText().toString();
		String workplace = et_workplace.getText().toString();
		String place_detail = et_place_detail.getText().toString();
		//经纪人资料修改必填信息
		if (!CommonUtil.isEmpty(mobile)){
			if (!CommonUtil.isEmpty(input_name)){
				if (!CommonUtil.isEmpty(workplace)){
					if (!CommonUtil.isEmpty(place_detail)){
						if (headbitmap != null){
							if (certbitmap != null){
								if (!CommonUtil.isEmpty(province) && !CommonUtil.isEmpty(city) && !CommonUtil.isEmpty(area)) {
									if (!CommonUtil.isEmpty(latitude) && !CommonUtil.isEmpty(longitude) ) {

										// An empty login code is sent as ""; otherwise its
										// CommonUtil.md5 hash is sent in place of the typed text.
										if (CommonUtil.isEmpty(login_code)){//登录码为空时传空串，否则传MD5加密后的新登录码
											// Both bitmaps go through CommonUtil.ImageToBytes on
											// every submit, whether they were picked or loaded
											// from the server.
											agenteditself(agentid,mobile,"", input_name, workplace, place_detail,
													CommonUtil.ImageToBytes(headbitmap), CommonUtil.ImageToBytes(certbitmap), latitude,
													longitude,province,city,area);
										}else {
											agenteditself(agentid,mobile,CommonUtil.md5(login_code), input_name, workplace, place_detail,
													CommonUtil.ImageToBytes(headbitmap), CommonUtil.ImageToBytes(certbitmap), latitude,
													longitude,province,city,area);
										}
									}else {
										CommonUtil.toast(this, getResources().getString(R.string.need_location));
									}
								}else {
									CommonUtil.toast(this, getResources().getString(R.string.need_province_city_area));
								}
							
							}else {
								CommonUtil.toast(this, getResources().getString(R.string.need_picture));
							}
						}else {
							CommonUtil.toast(this, getResources().getString(R.string.need_picture));
						}
					}else {
						CommonUtil.toast(this, getResources().getString(R.string.need_place_detail));
					}
				}else {
					CommonUtil.toast(this, getResources().getString(R.string.need_workplace));
				}
			}else {
				CommonUtil.toast(this, getResources().getString(R.string.need_input_name));
			}
		}else {
			CommonUtil.toast(this, getResources().getString(R.string.need_mobile));
		}
	}
	
	/**
	 * 经纪人编辑个人资料
	 * @param agentid
	 * @param phonenumber
	 * @param pwd
	 * @param name
	 * @param workarea
	 * @param address
	 */
	private void agenteditself(String agentid,String phonenumber,String pwd,String name,
			String workarea,String address,String logo_img,String register_img, String lat, String lon,String provincesid, String cityid, String districtid){
		// Builds the form for the "editeagent" call; the province, city and area ids go under
		// provincesid, cityid and districtid.
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", agentid);
		params.put("phonenumber", phonenumber);
		params.put("pwd", pwd);
		params.put("name", name);
		params.put("workarea", workarea);
		params.put("address", address);
		params.put("logoimg", logo_img);
		params.put("registerimg", register_img);
		params.put("lat", lat);
		params.put("lon", lon);
		params.put("provincesid", provincesid);
		params.put("cityid", cityid);
		params.put("districtid", districtid);
		final Map<String, String> param = params;
		
		// The progress dialog covers the request and is dismissed first in onPostExecute, whatever
		// the outcome.
		promptDialog.show();
		AsyncTask<String,String,String> task=new AsyncTask<String,String,String>(){
			@Override
			protected void onPreExecute() {

			}
			@Override
			protected String doInBackground(String... strings) {
				// The reply is stored in the field result rather than returned, so onPostExecute
				// reads AgentEditSelf.this.result; its own parameter is the "" returned here.
				result = CommonUtil.getConnectionData("editeagent",param);
				return "";
			}
			@Override
			protected void onPostExecute(String result) {
				promptDialog.dismiss();
				if (BaseActivity.serviceIsError){
					CommonUtil.toast(AgentEditSelf.this, getResources().getString(R.string.connection_error));
				}else{
					if (!CommonUtil.isEmpty(AgentEditSelf.this.result)) {
						// parseOperatedXml decides success from the reply. Only on success is a
						// toast shown and the screen closed; otherwise the form stays open with
						// its values.
						if (CommonUtil.parseOperatedXml(AgentEditSelf.this.result, AgentEditSelf.this)) {
							CommonUtil.toast(AgentEditSelf.this, "编辑成功！");
							AgentEditSelf.this.finish();
						}
					}
				}
			}
		};
		task.execute(null,null,null);
	}
	

	/**
	 * 处理相册返回图片，并将图片进行压缩。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	//处理头像
		if (requestCode == THUMB_COMPANY_HEAD && data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				Bitmap headbitmap_temp = null;
				try {
					// The full image is decoded before its size is checked. A picture larger than
					// CommonUtil.regist_bitmap_max_size is rejected with a toast and the method
					// returns, leaving the previous headbitmap in place.
					headbitmap_temp = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					long size=CommonUtil.geturisize(this, uri);
					if(size > CommonUtil.regist_bitmap_max_size){
						CommonUtil.toast(this, "图片过大，请重新选择！");
						return;
					}
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
				// A failed read leaves headbitmap_temp null, so this block is skipped with no
				// message.
				if (headbitmap_temp != null) {
					// compressImage yields the bitmap kept for upload; the decoded original is
					// then recycled, and resizeimg rather than the temp is stored.
					Bitmap resizeimg = CommonUtil.compressImage(headbitmap_temp);
					if (headbitmap_temp != null && !headbitmap_temp.isRecycled()) {
						headbitmap_temp.recycle();
						headbitmap_temp = null;
					}
					System.gc();
					headbitmap = resizeimg;
					if (thumb_company_head != null) {
						// The view shows a rounded copy from getCircleCorner, while headbitmap
						// keeps the compressed, unrounded image for upload.
						Bitmap img = RenvomexUtils.getInstance().getCircleCorner(resizeimg);
						thumb_company_head.setImage(img);
					}
				}
			}
		}else if (requestCode == THUMB_COMPANY_CERT && data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				Bitmap certbitmap_temp = null;
				try {
					certbitmap_temp = MediaStore.Images.Media.getBitmap(
							getContentResolver(), uri);
					long size=CommonUtil.geturisize(this, uri);
					if(size > CommonUtil.regist_bitmap_max_size){
						CommonUtil.toast(this, "图片过大，请重新选择！");
						return;
					}
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
				if (certbitmap_temp != null) {
					Bitmap resizeimg = CommonUtil.compressImage(certbitmap_temp);
					if (certbitmap_temp != null && !certbitmap_temp.isRecycled()) {
						certbitmap_temp.recycle();
						certbitmap_temp = null;
					}
					System.gc();
					certbitmap = resizeimg;
					if (thumb_company_cert != null) {
						Bitmap img = RenvomexUtils.getInstance().getCircleCorner(resizeimg);
						thumb_company_cert.setImage(img);
					}
				}
			}
		}
	}
	
	private void setupActionbar() {
		TextView mBack = (TextView) findViewById(R.id.actionbar_back);
		if (mBack != null) {
			mBack.setVisibility(View.VISIBLE);
			mBack.setOnClickListener(this);
		}
		TextView title = (TextView) findViewById(R.id.actionbar_title);
		if (title != null) {
			// Only these two page types set a title; any other value leaves the layout's own text.
			if(pageType == AppConstant.TYPE_REGISTER){
				title.setText(R.string.reg_data);
			}else if(pageType == AppConstant.TYPE_MODIFY){
				title.setText(R.string.modify_data);
			}
		}
	}
	/**
	 * 初始化View
	 */
	private void setupViews(){
		// Runs twice: once from onCreate with agent null, and again after the profile loads. Each
		// run looks the views up again, sets the listeners and creates a fresh RegionAdapter over
		// the same infoList.
		thumb_company_head = (ThumbView) findViewById(R.id.thumb_company_head);
		thumb_company_cert = (ThumbView) findViewById(R.id.thumb_company_cert);
		
		thumb_company_head.setOnClickListener(this);
		thumb_company_cert.setOnClickListener(this);
		
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_login_code = (EditText) findViewById(R.id.et_login_code);
		et_input_name = (EditText) findViewById(R.id.et_input_name);
		et_workplace = (EditText) findViewById(R.id.et_workplace);
		et_workplace.setOnClickListener(this);
		et_place_detail = (EditText) findViewById(R.id.et_place_detail);
		btn_reg = (Button) findViewById(R.id.btn_reg);
		btn_reg.setOnClickListener(this);
		
		selectlistview = (ListView) findViewById(R.id.select_list);
		adapter = new RegionAdapter(AgentEditSelf.this,infoList);
		selectlistview.setAdapter(adapter);
		// Each tap moves one level down. A province sets its name and province, then fetches
		// cities; a city appends two spaces and its name, then fetches districts; a district
		// appends its name, sets area and empties the list. Picking P, then C, then D leaves "P  C
		// D".
		selectlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Region info = infoList.get(position);
				if(info.getLevel().equals("0")){//点取得的是省
					globalregion = null;
					et_workplace.setText(info.getAreaname());
					province = info.getAreaid();
					infoList.clear();
					getRegionlist("1", info.getAreaid());
					adapter.notifyDataSetChanged();
				}else if(info.getLevel().equals("1")){//点取得的是市
					globalregion = null;
					String strregion = et_workplace.getText().toString() + "  ";
					et_workplace.setText(strregion + info.getAreaname());
					city = info.getAreaid();
					infoList.clear();
					getRegionlist("2", info.getAreaid());
					adapter.notifyDataSetChanged();
				}else if(info.getLevel().equals("2")){//点取得的是区
					globalregion = info;
					String strregion = et_workplace.getText().toString() + "  ";
					et_workplace.setText(strregion + info.getAreaname());
					area = info.getAreaid();
					infoList.clear();
				}
				// Notifies once more after any level, including a district, where it shows the
				// emptied list.
				adapter.notifyDataSetChanged();
			}
			

		});
		
		et_location = (EditText) findViewById(R.id.et_location);
		et_location.setOnClickListener(this);
		
		// Fields are filled only when the fetch produced an agent. The login code is always
		// blanked, since only a newly typed code is ever sent.
		if (agent != null) {
			et_mobile.setText(agent.getMobile());
			et_login_code.setText("");
			et_input_name.setText(agent.getName());
			et_workplace.setText(agent.getWorkarea());
			et_place_detail.setText(agent.getAddress());	
			
			// Stored images load in the background through loadImageSync. Each is applied only if
			// the user has not already picked one, so a pick made during loading wins.
			AsyncTask<String,String,String> task1	= new AsyncTask<String,String,String>(){
				private Bitmap loaded;
				@Override
				protected void onPreExecute() {
				}

				@Override
				protected String doInBackground(String... strings) {
					loaded = imageLoader.loadImageSync(agent.getLogoimg(), options);
					return "";
				}
				@Override
				protected void onPostExecute(String result) {
					if (loaded != null && headbitmap == null) {//用户已选的图片不被覆盖
						headbitmap = loaded;
						thumb_company_head.setImage(headbitmap);
					}
				}
			};
			task1.execute(null, null, null);
			
			AsyncTask<String,String,String> task2	= new AsyncTask<String,String,String>(){
				private Bitmap loaded;
				@Override
				protected void onPreExecute() {

				}
				@Override
				protected String doInBackground(String... strings) {
					loaded =  imageLoader.loadImageSync(agent.getRegisterimg(), options);
					return "";
				}
				@Override
				protected void onPostExecute(String result) {
					// Same rule for the certificate: a stored image never replaces one already
					// picked.
					if (loaded != null && certbitmap == null) {
						certbitmap = loaded;
						thumb_company_cert.setImage(certbitmap);
					}
				}
			};
			task2.execute(null, null, null);
			

		}
		
	}
	@Override
	protected void onDestroy() {
		// Clears the coordinates on leaving, so the next visit starts with none chosen.
		SharedPreferencesUtils.setParam(this, "latitude", "");
		SharedPreferencesUtils.setParam(this, "longitude", "");
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		// Reads back the coordinates stored by the location screen; both must be non-empty for the
		// field to show as chosen. Both branches set the same gray color.
		String latitude = SharedPreferencesUtils.getParam(this, "latitude", "").toString();
		String longitude = SharedPreferencesUtils.getParam(this, "longitude", "").toString();
		if (CommonUtil.isEmpty(latitude) || CommonUtil.isEmpty(longitude)) {
			et_location.setText("点击选择地理位置");
			et_location.setTextColor(getResources().getColor(R.color.bg_gray));
		}else {
			et_location.setText("已选");
			et_location.setTextColor(getResources().getColor(R.color.bg_gray));
		}
		super.onResume();
	}
	
	/**
	 * 取得地理位置信息
	 * @param type
	 * @param id
	 */
	private  void getRegionlist(final String type,String id){
		// type is the level to fetch, matched against "lv" in the list handler ("0" province, "1"
		// city, "2" district). id is the parent area id, "" for provinces.
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("id", id);
		final Map<String, String> param = params;
		new AsyncTask<String,String,String>(){
			@Override
			protected String doInBackground(String... strings) {
				return CommonUtil.getConnectionData("findaddress", param);
			}
			@Override
			protected void onPostExecute(String result) {
				// On a connection error, infoList keeps whatever the caller left in it, usually
				// empty after a clear.
				if (BaseActivity.serviceIsError){
					CommonUtil.toast(AgentEditSelf.this, getResources().getString(R.string.connection_error));
				}else{
					if (!CommonUtil.isEmpty(result)) {
						parseRegionlistXml(result);
						// When a province has exactly one city, that city is taken at once: the
						// work area text is replaced by the city name, city is set and districts
						// are requested, so the user goes from province straight to district.
						if("1".equals(type) && infoList.size() == 1){//省下只有一个市时直接取其区
							Region info = infoList.get(0);
							et_workplace.setText(info.getAreaname());
							city = info.getAreaid();
							infoList.clear();
							getRegionlist("2", info.getAreaid());
						}
						// Shows the parsed level, or the cleared list while the district request
						// for a lone city is pending.
						adapter.notifyDataSetChanged();
					}
				}
			}
		}.execute(null,null,null);
	}
	
	/**
	 * 解析地理位置XML，生成Mode
	 * @param result_xml
	 */
	private void parseRegionlistXml(String result_xml){
		// Appends one Region per JSON object in returninfo to infoList without clearing it, so
		// each caller clears infoList before requesting a new level. A malformed entry ends the
		// loop, keeping regions added before it.
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(result_xml));
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:break;
				case XmlPullParser.START_TAG:
					nodeName = parser.getName();
					if (null != nodeName && "returninfo".equals(nodeName)) {  
						String returninfo = parser.nextText();
						try {
							JSONArray array = new JSONArray(returninfo);
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								Region region = new Region();
								// Each object maps id to the area id, name to the shown name, and
								// lv to the level that the item click handler branches on.
								region.setAreaid(object.getString("id"));
								region.setAreaname(object.getString("name"));
								region.setLevel(object.getString("lv"));
								infoList.add(region);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case XmlPullParser.END_TAG:break;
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
