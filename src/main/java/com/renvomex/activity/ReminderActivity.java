/*
 * Loads the memo entries for the stored phone number and the user type from the Intent, and lists
 * them through FixAdapter. The fetch runs in an AsyncTask whose onPostExecute parses the XML reply
 * into Reminder objects and appends them to the shared list. For user type "2", tapping an entry
 * asks for confirmation, deletes it on the server, then clears the list and fetches it again.
 */
package com.renvomex.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvomex.adapter.FixAdapter;
import com.renvomex.app.R;
import com.renvomex.model.Reminder;
import com.renvomex.utils.CommonUtil;
import com.renvomex.utils.SharedPreferencesUtils;
import com.renvomex.view.RenvomexDialog;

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

public class ReminderActivity extends Activity {
	
	private String result;

	private TextView actionbar_title;
	private TextView actionbar_back;
	private TextView actionbar_ok;
	private TextView actionbar_modify;

	private FixAdapter adapter_fix;
	private ListView listview_reminder;
	private String usertype;
	private RenvomexDialog dialog;
	/**
	 * Shared with FixAdapter. It is filled by parsGetinforXml and emptied before each reload that
	 * follows a delete.
	 */
	ArrayList<Object> list = new ArrayList<Object>();
	private String tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reminder_layout);
		
		dialog = new RenvomexDialog(this);
		tel = SharedPreferencesUtils.getParam(this, "tel", "").toString();
		
		usertype = getIntent().getStringExtra("usertype");
		// Calling this before setupViews works because onPostExecute runs on the UI thread after
		// onCreate returns, and by then adapter_fix has been assigned.
		getinfor(tel,usertype);
		
		setupActionbar();
		setupViews();
	}
	/*
	 * 获取备忘录信息
	 */
	private void getinfor(String tel,String type) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("tel", tel);
		params.put("type", type);

		//参数1:方法名  参数2:参数集合
		final Map<String, String> param = params;
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return CommonUtil.getConnectionData("findmemorandumlist", param);
			}

			@Override
			protected void onPostExecute(String result) {
				// The shared service-error flag shows a connection-error toast. An empty reply
				// leaves the list unchanged.
				if(BaseActivity.serviceIsError){
					CommonUtil.toast(ReminderActivity.this, getResources().getString(R.string.connection_error));
				}else{
					if (!CommonUtil.isEmpty(result)) {

						parsGetinforXml(result);
						adapter_fix.notifyDataSetChanged();
					}
				}
			}
		}.execute(null, null, null);
	}
	

	/*
	 * 解析获取备忘录信息的结果
	 */
	private void parsGetinforXml(String xmlStr) {
		// An errormsg element's text is toasted. A returninfo element's text is read as a JSON
		// array, and each object becomes a Reminder appended to list.
		XmlPullParser pullParser = Xml.newPullParser();
        try {
        	pullParser.setInput(new StringReader(xmlStr));
			int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) 
            {
                switch (eventType) 
                {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG: 
                    String name = pullParser.getName(); 
                    if (name!=null && "errormsg".equals(name)) {
                    	
                    	String errormsg = pullParser.nextText();
                    	CommonUtil.toast(ReminderActivity.this, errormsg);
                    }
                    if (name!=null && "returninfo".equals(name)) {
                    	 String returninfo = pullParser.nextText();
                    	 // A missing key makes getString throw and stops the loop. Entries added
                    	 // before it remain in the list.
                    	 try {
 							JSONArray jsonArray = new JSONArray(returninfo);
 							
 							for (int i = 0; i < jsonArray.length()  ; i++) {
 								JSONObject item = jsonArray.getJSONObject(i);
 								Reminder reminder = new Reminder();
								reminder.setSeetime(item.getString("seetime"));
								reminder.setUsername(item.getString("username"));
								reminder.setBabysittername(item.getString("babysittername"));
								reminder.setContext(item.getString("context"));
								reminder.setBabysittertel(item.getString("babysittertel"));
								reminder.setUsertel(item.getString("usertel"));
								reminder.setSeeaddress(item.getString("seeaddress"));
								reminder.setId(item.getString("id"));
								list.add(reminder);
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
	
	private void setupActionbar() {
		actionbar_back = (TextView) findViewById(R.id.actionbar_back);
		actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		actionbar_ok = (TextView) findViewById(R.id.actionbar_ok);
		actionbar_modify = (TextView) findViewById(R.id.actionbar_modify);

		actionbar_title.setText(R.string.reminder);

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
		listview_reminder = (ListView)findViewById(R.id.listview_reminder);
		adapter_fix = new FixAdapter(ReminderActivity.this,list);
		listview_reminder.setAdapter(adapter_fix);
		listview_reminder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only user type "2" gets the delete dialog, and clicks from other types do
				// nothing. arg2 indexes list directly.
				if(usertype.equals("2")){
					Object obj = list.get(arg2);
					// list holds Object, so only Reminder items lead to a dialog.
					if(obj instanceof Reminder){
						Reminder reminder = (Reminder) obj;
						// Captured as final so the confirm button's listener can pass it to delete
						// after the dialog closes.
						final String id = reminder.getId();
						dialog.setMyTitle(getString(R.string.dialog_title1));
						dialog.setMyMessage("您确定要删除备忘录吗！");
						dialog.setMyLeftBtn("确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// The dialog is dismissed before the request starts, and the list
								// changes only when the reply reports success.
								delete(id);
							}
						});
						dialog.setMyRightBtn(getResources().getString(R.string.str_cancel),new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

						dialog.show();
					}
				}
				
			}
		});
	}
	/*
	 * 删除
	 */
	private void delete(String id) {
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		//参数1:方法名  参数2:参数集合
		final Map<String, String> param = params;
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return CommonUtil.getConnectionData("deletememorandum", param);
			}

			@Override
			protected void onPostExecute(String result) {
				if(BaseActivity.serviceIsError){
					CommonUtil.toast(ReminderActivity.this, getResources().getString(R.string.connection_error));
				}else{
					// Unlike getinfor, an empty reply is not checked here before it is passed to
					// parseOperatedXml.
					if(CommonUtil.parseOperatedXml(result, ReminderActivity.this)){
						CommonUtil.toast(ReminderActivity.this, "删除成功！");
						// Clearing before the re-fetch prevents the reloaded entries from stacking
						// on the old ones. notifyDataSetChanged shows an empty list until the new
						// reply arrives.
						list.clear();
						getinfor(tel,usertype);
						adapter_fix.notifyDataSetChanged();
					}
				}
			}
		}.execute(null, null, null);
	}
	
	

}
