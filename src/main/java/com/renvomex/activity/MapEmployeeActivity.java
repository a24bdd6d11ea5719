/*
 * Shows an agent's employees in two tab-switched lists, loading each list from the babysitterlist
 * service in the background. onCreate reads the agentid extra, wires the views and starts the
 * load. The first task fetches employeetype YUERSAO into list_moon, and only when it finishes does
 * a second task fetch YUESAO into list_baby. Both fetches fill the shared infoList through
 * getemployeelist and parsEemployeelistXml, so chaining them keeps them from writing it at the
 * same time. Tapping a row opens EmployeeDetailActivity with that row's id.
 */
package com.renvomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvomex.adapter.MapDataAdapter;
import com.renvomex.app.R;
import com.renvomex.model.Employee;
import com.renvomex.utils.CommonUtil;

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

public class MapEmployeeActivity extends Activity implements View.OnClickListener{
	private TextView tv_moon,tv_baby;
	private ListView listview_moon,listview_baby;
	private MapDataAdapter adapter_moon,adapter_baby;
	private ArrayList<Employee> list_moon=new ArrayList<Employee>();
	private ArrayList<Employee> list_baby=new ArrayList<Employee>();
	/**
	 * Scratch list filled by parsEemployeelistXml on the background thread and copied into
	 * list_moon or list_baby in onPostExecute; both loads reuse it, so each clears it before
	 * fetching.
	 */
	private ArrayList<Employee> infoList=new ArrayList<Employee>();
	private String agentid;
	/**
	 * Values sent as employeetype: the YUERSAO result goes to listview_moon and the YUESAO result
	 * to listview_baby.
	 */
	private String YUESAO="0";
	private String YUERSAO="1";
	/**
	 * Raw response of the latest getemployeelist call; each fetch overwrites it.
	 */
	private String result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapemployee_layout);
		// Null when the starting intent has no agentid extra.
		agentid=getIntent().getStringExtra("agentid");
		setupViews();
		// setupViews must run before the load starts, because the load's onPostExecute uses the
		// adapters it creates.
		getdataifor();
		setupActionbar();
	}
	
	private void setupActionbar() {
		TextView actionbar_back=(TextView)findViewById(R.id.actionbar_back);
        // The action bar views are null-checked, so a layout without them still opens.
        if(actionbar_back!=null){
        	actionbar_back.setVisibility(View.VISIBLE);
        	actionbar_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MapEmployeeActivity.this.finish();
				}
			});
        }
        TextView actionbar_title=(TextView)findViewById(R.id.actionbar_title);
        if(actionbar_title!=null){
        	actionbar_title.setText("中介资料");
        }
	}
	private void setupViews() {
		tv_moon=(TextView)findViewById(R.id.tab_moon);
		tv_baby=(TextView)findViewById(R.id.tab_baby);
		tv_moon.setOnClickListener(this);
		tv_baby.setOnClickListener(this);
		// Starts with the moon tab selected, which shows listview_baby and hides listview_moon,
		// the same state the tab_moon case of onClick sets.
		tv_moon.setSelected(true);
		tv_baby.setSelected(false);
		
		listview_moon=(ListView)findViewById(R.id.listview_moon);
		listview_baby=(ListView)findViewById(R.id.listview_baby);
		listview_moon.setVisibility(View.GONE);
		listview_baby.setVisibility(View.VISIBLE);
		adapter_moon=new MapDataAdapter(this, list_moon);
		listview_moon.setAdapter(adapter_moon);
		listview_moon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// arg2 is the clicked row position, used as an index into list_moon, the list
				// given to adapter_moon.
				String employeeid=list_moon.get(arg2).getId();
				Intent intent=new Intent();
				intent.putExtra("employeeid", employeeid);
				intent.setClass(MapEmployeeActivity.this, EmployeeDetailActivity.class);
				startActivity(intent);
			}
		});
		adapter_baby=new MapDataAdapter(this, list_baby);
		listview_baby.setAdapter(adapter_baby);
		listview_baby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				String employeeid=list_baby.get(arg2).getId();
				Intent intent=new Intent();
				intent.putExtra("employeeid", employeeid);
				intent.setClass(MapEmployeeActivity.this, EmployeeDetailActivity.class);
				startActivity(intent);
			}
		});
	}
	private void getdataifor() {
		// The outer task loads the YUERSAO list; the YUESAO list is started from its
		// onPostExecute, so the two loads never use infoList at once.
		AsyncTask<String, String, String> task=new AsyncTask<String, String, String>() {
			
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected String doInBackground(String... params) {
				// Cleared so entries from an earlier fetch are not copied into this list again.
				infoList.clear();
				getemployeelist(agentid,YUERSAO);
				return "";
			}
			@Override
			protected void onPostExecute(String info) {
						// Runs on the UI thread: replaces the list contents with the parsed
						// employees and tells the adapter to redraw. After a service error
						// infoList is empty, so the list ends up empty.
						list_moon.clear();
						list_moon.addAll(infoList);
						adapter_moon.notifyDataSetChanged();
						// Load the second list only after the first one has finished
						AsyncTask<String, String, String> task=new AsyncTask<String, String, String>() {
							
							@Override
							protected void onPreExecute() {
							}
							@Override
							protected String doInBackground(String... params) {
								infoList.clear();
								getemployeelist(agentid,YUESAO);
								return "";
							}
							@Override
							protected void onPostExecute(String info) {
									list_baby.clear();
									list_baby.addAll(infoList);
									adapter_baby.notifyDataSetChanged();
									// Checked only after the second fetch, so the toast reflects
									// the flag's value at that point.
									if(BaseActivity.serviceIsError){
										CommonUtil.toast(MapEmployeeActivity.this, "连接服务器异常！");
									}
							}
						};
						task.execute(null,null,null);
				
			}
		};
		// The execute arguments are ignored by doInBackground.
		task.execute(null,null,null);
	}
	private void getemployeelist(String agentid,String employeetype) {
		Map<String, String> params =new HashMap<String, String>();
		params.put("agentid", agentid);
		params.put("employeetype", employeetype);
		// Blocking network call; it is only reached from doInBackground.
		result=CommonUtil.getConnectionData("babysitterlist", params);
		// On a service error nothing is parsed, leaving infoList empty.
		if(BaseActivity.serviceIsError){
			return;
		}
		if(!CommonUtil.isEmpty(result)){
			parsEemployeelistXml(result);
		}
	}
	/**
	 * Walks the XML response with a pull parser. An errormsg element's text is shown as a toast. A
	 * returninfo element's text is parsed as a JSON array whose objects become Employee entries
	 * appended to infoList. Other elements are ignored.
	 */
	private void parsEemployeelistXml(String xmlStr) {
		  XmlPullParser xmlPullParser = Xml.newPullParser();
		  try {
			    xmlPullParser.setInput(new StringReader(xmlStr));
			    int eventType = xmlPullParser.getEventType();
			    while (eventType != XmlPullParser.END_DOCUMENT) {
			    	switch(eventType) {
			    	case XmlPullParser.START_DOCUMENT:
			    		
			    		break;
			    	case XmlPullParser.START_TAG:
			    		String tagName = xmlPullParser.getName();
			    		if(tagName != null && "errormsg".equals(tagName)){
			    			// nextText reads the element's text and moves to its end tag, so the
			    			// loop's next() continues after the element.
			    			String errormsg=xmlPullParser.nextText();
			    			CommonUtil.toast(this, errormsg);
			    		}
			    		if(tagName != null && "returninfo".equals(tagName)){
			    			String returninfo=xmlPullParser.nextText();
							try {
								// getString throws when a key is missing, and the catch sits
								// outside the loop. Objects before the bad one stay in infoList
								// and the rest of the array is skipped; for example, a bad third
								// object leaves two entries.
								JSONArray jsonArray=new JSONArray(returninfo);
								for(int i=0;i<jsonArray.length();i++){
									JSONObject jsonObject=jsonArray.getJSONObject(i);
									Employee employee=new Employee();
									employee.setId(jsonObject.getString("id"));
									employee.setTrain(jsonObject.getString("trainingname"));
									employee.setGender(jsonObject.getString("sex"));
									employee.setPlace(jsonObject.getString("workarea"));
									employee.setAddress(jsonObject.getString("address"));
									employee.setThumburl(jsonObject.getString("logoimg"));
									employee.setAge(jsonObject.getString("age"));
									employee.setMobile(jsonObject.getString("tel"));
									employee.setName(jsonObject.getString("name"));
									employee.setIdcard(jsonObject.getString("idcard"));
									employee.settype(jsonObject.getString("type"));
									employee.setDayprice(jsonObject.getString("dayprice"));
									infoList.add(employee);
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
			      // 如果xml没有结束，则导航到下一个节点
			    	eventType = xmlPullParser.next();
			    }
		  } catch (XmlPullParserException e) {
		    // A malformed document stops parsing but keeps whatever was already added.
		    e.printStackTrace();
		  } catch (IOException e) {
		    e.printStackTrace();
		  }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// tab_moon reveals listview_baby, the YUESAO list, and tab_baby reveals listview_moon, the
		// YUERSAO list.
		case R.id.tab_moon:
			tv_moon.setSelected(true);
			tv_baby.setSelected(false);
			listview_moon.setVisibility(View.GONE);
			listview_baby.setVisibility(View.VISIBLE);
			break;
		case R.id.tab_baby:
			tv_moon.setSelected(false);
			tv_baby.setSelected(true);
			listview_moon.setVisibility(View.VISIBLE);
			listview_baby.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
}
