/*
 * Shows a worker's extra profile: the phone number from the launching intent is sent to the server
 * on a background task, and the reply is XML whose returninfo element carries JSON. onCreate
 * starts the fetch and sets up the action bar at once. The three lists (certificates, appraisals,
 * qualification scores) are built only after onPostExecute has parsed a full returninfo into
 * employeeMoreDetial. Parsing and list setup both run on the UI thread, and they share that field
 * and the list fields. An errormsg element in the reply is shown as a toast. Tapping an appraisal
 * opens a dialog with its note and the date part of its time.
 */
package com.renvomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.renvomex.adapter.CertificateAdapter;
import com.renvomex.app.R;
import com.renvomex.model.EmployeeMoreDetial;
import com.renvomex.model.TwoItem;
import com.renvomex.utils.CommonUtil;
import com.renvomex.view.RenvomexDialog;
import com.renvomex.view.MyListView;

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
 * 更多资料
 */
public class MoreDetialActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moredetial_layout);
		Intent intent = this.getIntent();
		// If the extra is missing, tel is null and is still sent as the "tel" parameter.
		tel = intent.getStringExtra("tel");
		dialog = new RenvomexDialog(this);
		// The fetch is asynchronous, so the lists stay empty until the reply arrives; the action
		// bar is set up before that.
		getinfor(tel);
		setupActionbar();
	}

	private void setupview() {
		certificate_list = (MyListView) this.findViewById(R.id.certificate_list);
		// This replaces the initial empty ArrayList with the model's own list, so the placeholder
		// added below goes into the model's list.
		certificatelist = employeeMoreDetial.getFiles();
		// A single placeholder row is added only when the list exists and is empty, so the section
		// shows one "无" row instead of nothing.
		if (certificatelist != null && certificatelist.size() == 0) {
			TwoItem temp = new TwoItem();
			temp.setItem1("无");
			temp.setItem2("0000-00-00");
			certificatelist.add(temp);
		}
		certificate_adapter = new CertificateAdapter(this, certificatelist);
		certificate_list.setAdapter(certificate_adapter);
		certificate_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}

		});

		appraise_list = (MyListView) this.findViewById(R.id.appraise_list);
		appraiselist = employeeMoreDetial.getAssessinginfos();
		if (appraiselist != null && appraiselist.size() == 0) {
			TwoItem temp = new TwoItem();
			temp.setItem1("无");
			temp.setItem2("0000-00-00");
			appraiselist.add(temp);
		}
		appraise_adapter = new CertificateAdapter(this, appraiselist);
		appraise_list.setAdapter(appraise_adapter);
		appraise_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.setMyTitle("评价详情");
				// The first ten characters of the time are taken as its date part. The
				// placeholder's time string has exactly ten characters, so tapping the placeholder
				// row also works.
				dialog.setMyMessage(appraiselist.get(position).getItem1()+"("+appraiselist.get(position).getItem2().substring(0, 10)+")");
				// Both buttons only dismiss the dialog.
				dialog.setMyLeftBtn("确定",
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.setMyRightBtn(
						getResources().getString(R.string.str_cancel),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}

						});
				dialog.show();
			}

		});

		assess_list = (MyListView) this.findViewById(R.id.assess_list);
		// Each name/point pair becomes one row text "name:point", so name "A" with point "5" gives
		// "A:5"; item2 stays unset. assesslist is appended to and never cleared.
		List<TwoItem> templist = employeeMoreDetial.getStart();
		for(int i=0;i<templist.size();i++){
			TwoItem temp=new TwoItem();
			temp.setItem1(templist.get(i).getItem1()+":"+templist.get(i).getItem2());
			assesslist.add(temp);
		}
		assess_adapter = new CertificateAdapter(this, assesslist);
		assess_list.setAdapter(assess_adapter);
		assess_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}

		});
	}

	/**
	 * Back finishes the activity; the ok and modify buttons are hidden on this screen.
	 */
	private void setupActionbar() {
		actionbar_back = (TextView) this.findViewById(R.id.actionbar_back);
		actionbar_title = (TextView) this.findViewById(R.id.actionbar_title);
		actionbar_ok = (TextView) this.findViewById(R.id.actionbar_ok);
		actionbar_modify = (TextView) this.findViewById(R.id.actionbar_modify);
		actionbar_title.setText("更多资料");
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

	private MyListView certificate_list;// 证书列表
	private MyListView appraise_list;// 评价列表
	private MyListView assess_list;// 资质列表

	private CertificateAdapter certificate_adapter;// 证书Adapter
	private CertificateAdapter appraise_adapter;// 评价Adapter
	private CertificateAdapter assess_adapter;//资质Adapter
	
	private List<TwoItem> certificatelist = new ArrayList<TwoItem>();// 证书数据
	private List<TwoItem> appraiselist = new ArrayList<TwoItem>();// 评价数据
	private List<TwoItem> assesslist=new ArrayList<TwoItem>();//资质评价数据
	
	private String result;// 服务器返回值
	private String tel;

	private TextView actionbar_back;// 返回键
	private TextView actionbar_title;// 上方标题栏
	private TextView actionbar_ok;// 完成
	private TextView actionbar_modify;// 修改

	private RenvomexDialog dialog;// 提示框
	private EmployeeMoreDetial employeeMoreDetial;

	// 获得职业技能
	private void getinfor(String tel) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("tel", tel);
		// A final copy lets the anonymous task capture the parameters; doInBackground ignores its
		// own varargs.
		final Map<String, String> param = params;
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Runs on a worker thread and returns the raw reply string for onPostExecute.
				return CommonUtil.getConnectionData("findbabysitterskill", param);
			}

			@Override
			protected void onPostExecute(String result) {
				// When the shared error flag on BaseActivity is set, only a connection-error toast
				// is shown and the reply is not parsed.
				if (BaseActivity.serviceIsError) {
					CommonUtil.toast(MoreDetialActivity.this, getResources().getString(
							R.string.connection_error));
				} else {
					// An empty reply leaves the screen without lists.
					if (!CommonUtil.isEmpty(result)) {
						parsGetinforXml(result);
						// Nothing is shown when the reply held no returninfo that could be read whole.
						if (employeeMoreDetial != null) {
							setupview();
						}
					}
				}
			}
		}.execute(null, null, null);
	}

	private void parsGetinforXml(String xmlStr) {
		XmlPullParser parser = Xml.newPullParser(); // 获取XmlPullParser的实例
		try {
			parser.setInput(new StringReader(xmlStr)); // 设置输入的xml内容
			int eventType = parser.getEventType(); // 返回当前事件类型
			// 根据不同事件类型进行相应的业务处理
			while (eventType != XmlPullParser.END_DOCUMENT) {

				// Only start tags are handled; text and end events are skipped by the default
				// branch.
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodename = parser.getName();
					if (nodename != null && "errormsg".equals(nodename)) {
						String errormsg = parser.nextText();
						// Parsing runs from onPostExecute, so the toast is raised on the UI
						// thread.
						CommonUtil.toast(this, errormsg);
					}
					if (nodename != null && "returninfo".equals(nodename)) {
						String returninfo = parser.nextText();
						try {
							// returninfo holds a JSON array, and only its first object is read; an
							// empty array throws and takes the catch path below.
							JSONArray jsonArray = new JSONArray(returninfo);
							JSONObject temp = jsonArray.getJSONObject(0);
							employeeMoreDetial = new EmployeeMoreDetial();

							// files arrives as a string that itself holds a JSON array, so it is
							// read with getString and parsed again.
							JSONArray jsonArray_files = new JSONArray(
									temp.getString("files"));
							List<TwoItem> twoitemlist = new ArrayList<TwoItem>();
							for (int i = 0; i < jsonArray_files.length(); i++) {
								JSONObject temp1 = jsonArray_files
										.getJSONObject(i);
								TwoItem twoitem = new TwoItem();
								twoitem.setItem1(temp1.getString("filename"));
								twoitem.setItem2(temp1.getString("filetime"));
								twoitemlist.add(twoitem);
							}
							employeeMoreDetial.setFiles(twoitemlist);

							JSONArray jsonArray_assess = new JSONArray(
									temp.getString("assessinginfos"));
							 // A new list is made so that the files list already stored in the
							 // model is not changed.
							 twoitemlist = new ArrayList<TwoItem>();
							for (int i = 0; i < jsonArray_assess.length(); i++) {
								JSONObject temp1 = jsonArray_assess
										.getJSONObject(i);
								TwoItem twoitem = new TwoItem();
								twoitem.setItem1(temp1.getString("note"));
								twoitem.setItem2(temp1.getString("time"));
								twoitemlist.add(twoitem);
							}
							employeeMoreDetial.setAssessinginfos(twoitemlist);
							
							// The three fixed name/point pairs are kept in one, two, three order
							// and become the score rows.
							List<TwoItem> twoitemlist1 = new ArrayList<TwoItem>();
							TwoItem twoitem=new TwoItem();
							twoitem.setItem1(temp.getString("onename"));
							twoitem.setItem2(temp.getString("onepoint"));
							twoitemlist1.add(twoitem);
							TwoItem twoitem1=new TwoItem();
							twoitem1.setItem1(temp.getString("twoname"));
							twoitem1.setItem2(temp.getString("twopoint"));
							twoitemlist1.add(twoitem1);
							TwoItem twoitem2=new TwoItem();
							twoitem2.setItem1(temp.getString("threename"));
							twoitem2.setItem2(temp.getString("threepoint"));
							twoitemlist1.add(twoitem2);
							employeeMoreDetial.setStart(twoitemlist1);
						} catch (JSONException e) {
							e.printStackTrace();
							// Any missing key or bad value clears the model, so a half-filled
							// object is never shown.
							employeeMoreDetial = null;
						}
					}
					break;
				default:
					break;
				}
				// After nextText the parser sits on the end tag, so next moves past it to the
				// following event.
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// An XML or read error ends the loop. A model parsed before the error is still kept
			// and shown.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
