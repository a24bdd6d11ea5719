/*
 * Shows an agent's employees in two pull-to-refresh lists behind two tabs, one list per employee
 * type, and sends row actions to other screens. onStart calls getdataifor, which fetches type "1"
 * rows for list_moon and then type "0" rows for list_baby. Each reply is parsed by
 * parsEemployeelistXml into the shared infoList and copied into the list behind that tab's
 * adapter. setupViews wires item clicks to a preview screen, long clicks to a confirm dialog that
 * calls deletebabysitterbyid, and adapter buttons to the release and calendar screens. A
 * successful delete, a pull refresh and a load-more each run getdataifor again.
 */
package com.renvomex.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvomex.adapter.DataAdapter;
import com.renvomex.app.R;
import com.renvomex.clander.CalendarActivity;
import com.renvomex.model.Employee;
import com.renvomex.utils.CommonUtil;
import com.renvomex.utils.SharedPreferencesUtils;
import com.renvomex.view.RenvomexDialog;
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

/**
 * Serves as the tab click listener and as the refresh listener for both XListViews.
 */
public class AgentDataActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{

	private TextView tv_moon,tv_baby;
	private XListView listview_moon,listview_baby;
	private DataAdapter adapter_moon;
	private DataAdapter adapter_baby;
	/**
	 * list_moon and list_baby are the adapters' backing lists, so they are cleared and refilled in
	 * place and each adapter keeps seeing the same object.
	 */
	private ArrayList<Employee>list_moon=new ArrayList<Employee>();
	private ArrayList<Employee>list_baby=new ArrayList<Employee>();
	/**
	 * Scratch buffer that the parser appends to; each load step clears it, parses one reply, then
	 * copies it into one of the two lists.
	 */
	private ArrayList<Employee>infoList=new ArrayList<Employee>();
	/**
	 * Request values for employeetype: YUESAO rows end up in list_baby and YUERSAO rows in
	 * list_moon.
	 */
	private  String YUESAO="0";//月嫂
	private String YUERSAO="1";//育儿嫂
	private Handler mHandler;
	private String agentid;
	/**
	 * One dialog shared by the long clicks of both lists; its title, message and both buttons are
	 * set again on every long press, so the confirm button deletes the row pressed last.
	 */
	private RenvomexDialog dialog;
    private ImageView imageView_add ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_layout);
		dialog=new RenvomexDialog(this);
		mHandler = new Handler();
		// The agent id saved in preferences, or the empty string when none is saved; it goes into
		// every list request and into the add screen's intent.
		agentid=SharedPreferencesUtils.getParam(this,"agentid", "").toString();
		setupViews();
		Log.e("tag", "AgentDataActivity onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs right after onCreate, so it alone loads the data: a fresh launch and
		// a return from another screen each load it once.
		getdataifor();
		Log.e("tag", "AgentDataActivity onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("tag", "AgentDataActivity onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Log.e("tag", "AgentDataActivity onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		Log.e("tag", "AgentDataActivity onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
	
		Log.e("tag", "AgentDataActivity onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();	
		
		Log.e("tag", "AgentDataActivity onDestroy");
	}

	/**
	 * Runs a blocking request and returns the reply, so callers must not run this on the main
	 * thread; they parse the reply into infoList on the main thread.
	 */
	private String getemployeelist(String agentid, String employeetype){
		Map<String,String>params=new HashMap<String, String>();
		params.put("agentid",agentid);
		params.put("employeetype",employeetype);
		return CommonUtil.getConnectionData("babysitterlist",params);
	}

	/**
	 * Walks the XML reply tag by tag. The text of an errormsg element is shown as a toast, and the
	 * text of a returninfo element is read as a JSON array whose objects become Employee rows
	 * appended to infoList. It never clears infoList, so the caller must. A JSONException, such as
	 * a row missing one of the twelve keys read below, stops that array at the failing row while
	 * earlier rows stay: with three rows and the second lacking "tel", only one row is added.
	 */
	private void parsEemployeelistXml(String xmlStr){
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(xmlStr));
			int eventType=parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if(tagName!=null&&"errormsg".equals(tagName)){
						String errormsg =parser.nextText();
						// getdataifor parses its replies on the main thread, so the toast runs there.
						CommonUtil.toast(AgentDataActivity.this,  errormsg);
					}
					if(tagName!=null&&"returninfo".equals(tagName)){
						String returninfo=parser.nextText();
						JSONArray jsonArray;
						try {
							jsonArray = new JSONArray(returninfo);

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = jsonArray.getJSONObject(i);
								com.renvomex.model.Employee employee=new com.renvomex.model.Employee();
								employee.setId(item.getString("id"));
								employee.setTrain( item.getString("trainingname"));
								employee.setGender( item.getString("sex"));
								employee.setPlace( item.getString("workarea"));
								employee.setAddress( item.getString("address"));
								employee.setThumburl(item.getString("logoimg"));
								employee.setAge( item.getString("age"));
								employee.setMobile( item.getString("tel"));
								employee.setName(item.getString("name"));
								employee.setIdcard( item.getString("idcard"));
								employee.settype( item.getString("type"));
								employee.setDayprice( item.getString("dayprice"));
								infoList.add(employee);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					break;

				}
				// nextText above leaves the parser on the element's end tag, so this next()
				// continues after that element.
				eventType=parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化视图
	 */
	private void setupViews() {
		// The add button is looked up in the parent activity's view hierarchy, not this one's, so
		// this activity expects to be embedded in a parent activity.
		imageView_add = (ImageView)getParent().findViewById(R.id.imageView_add);
		imageView_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent =new Intent();

				intent.putExtra("agentID",agentid);
				intent.setClass(AgentDataActivity.this, EmployeeRegisterActivity.class);
				AgentDataActivity.this.startActivity(intent);
			}
		});
		tv_moon=(TextView)findViewById(R.id.tab_moon);
		tv_baby=(TextView)findViewById(R.id.tab_baby);
		tv_moon.setOnClickListener(this);
		tv_baby.setOnClickListener(this);
		// The moon tab starts out selected with listview_baby visible, which is the same state
		// onClick sets for tab_moon.
		tv_moon.setSelected(true);
		tv_baby.setSelected(false);
		listview_moon=(XListView)findViewById(R.id.listview_moon);
		listview_moon.setPullLoadEnable(false);
		listview_moon.setPullRefreshEnable(true);
		listview_moon.setXListViewListener(this);

		listview_baby=(XListView)findViewById(R.id.listview_baby);
		listview_baby.setPullLoadEnable(false);
		listview_baby.setPullRefreshEnable(true);
		listview_baby.setXListViewListener(this);
		listview_moon.setVisibility(View.GONE);
		listview_baby.setVisibility(View.VISIBLE);
		//月嫂适配器
		adapter_moon=new DataAdapter(AgentDataActivity.this, list_moon);
		listview_moon.setAdapter(adapter_moon);
		listview_moon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Item positions here are one higher than list indexes: position 1 opens
				// list_moon.get(0).
				Employee e=list_moon.get(arg2-1);
				Intent intent=new Intent();
				intent.setClass(AgentDataActivity.this,DataPreviewActivity.class);
				intent.putExtra("employeetype", e.getType());
				intent.putExtra("employeeid", e.getId());
				startActivity(intent);
			}
		});

		listview_moon.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				Employee e=list_moon.get(position-1);
				// The id is captured when the dialog opens, so the confirm button deletes that row
				// even if the list reloads before it is pressed.
				final String babysitterbyid=e.getId(); 
				dialog.setMyTitle(getString(R.string.dialog_title1));
				dialog.setMyMessage("您确定要删除信息吗！");
				dialog.setMyLeftBtn("确定", new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						deletebabysitterbyid(babysitterbyid);

					}

				});
				dialog.setMyRightBtn(getResources().getString(R.string.str_cancel), new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}

				});
				dialog.show();
				return true;
			}
		});
		adapter_moon.setReleaseListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's tag is used directly as the list index, without the shift the item
				// click applies, so the adapter must tag each button with its row's index in
				// list_moon.
				int position=(Integer) v.getTag();
				Employee e=list_moon.get(position);
				String employeeid=e.getId();
				Intent intent=new Intent();
				intent.putExtra("employeeid", employeeid);
				intent.putExtra("currentprice", e.getDayprice());
				intent.setClass(AgentDataActivity.this,ReleaseActivity.class);
				startActivity(intent);

			}
		});
		adapter_moon.setCommodityListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position=(Integer) v.getTag();
				Employee e=list_moon.get(position);
				String employeeid=e.getId();
				Intent intent=new Intent();
				intent.putExtra("employeeid", employeeid);
				intent.setClass(AgentDataActivity.this,CalendarActivity.class);
				startActivity(intent);

			}
		});
		//育儿嫂适配器
		adapter_baby=new DataAdapter(AgentDataActivity.this, list_baby);
		listview_baby.setAdapter(adapter_baby);
		listview_baby.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Same one-position shift as the moon list: position 1 opens list_baby.get(0).
				Employee e=list_baby.get(arg2-1);
				Intent intent=new Intent();
				intent.setClass(AgentDataActivity.this,DataPreviewActivity.class);
				intent.putExtra("employeetype", e.getType());
				intent.putExtra("employeeid", e.getId());
				startActivity(intent);
			}
		});
		listview_baby.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Same shift again; the captured id decides which row the confirm button deletes.
				Employee e=list_baby.get(position-1);
				final String babysitterbyid=e.getId(); 
				dialog.setMyTitle(getString(R.string.dialog_title1));
				dialog.setMyMessage("您确定要删除信息吗！");
				dialog.setMyLeftBtn("确定", new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						dialog.dismiss();	
						deletebabysitterbyid(babysitterbyid);

					}

				});
				dialog.setMyRightBtn(getResources().getString(R.string.str_cancel), new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}

				});
				dialog.show();
				return true;
			}
		});

		// Same tag-as-index rule as the moon adapter's buttons, applied to list_baby.
		adapter_baby.setReleaseListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position=(Integer) v.getTag();
				Employee e=list_baby.get(position);
				String employeeid=e.getId();
				Intent intent=new Intent();
				intent.putExtra("employeeid", employeeid);
				intent.putExtra("currentprice", e.getDayprice());
				intent.setClass(AgentDataActivity.this,ReleaseActivity.class);
				startActivity(intent);

			}
		});
		adapter_baby.setCommodityListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position=(Integer) v.getTag();
				Employee e=list_baby.get(position);
				String employeeid=e.getId();
				Intent intent=new Intent();
				intent.putExtra("employeeid", employeeid);
				intent.setClass(AgentDataActivity.this,CalendarActivity.class);
				startActivity(intent);

			}
		});


	}


	/**
	 * Deletes one entry in the background and then reloads both lists.
	 */
	private void deletebabysitterbyid(String babysitterbyid){
		Map<String, String> params=new HashMap<String, String>();
		params.put("babysitterbyid", babysitterbyid);
		// The map is copied to a final local because the anonymous task needs a final reference,
		// and the task's own doInBackground parameter is also named params.
		final Map<String, String> param=params;
		new AsyncTask<String, String, String>(){

			@Override
			protected String doInBackground(String... params) {
				return CommonUtil.getConnectionData("deletebabysitterbyid", param);
			}

			@Override
			protected void onPostExecute(String result) {
				// serviceIsError is inherited from BaseActivity; when it is set, the reply is not
				// parsed and only a connection-error toast appears.
				if(serviceIsError){
					CommonUtil.toast(AgentDataActivity.this,getResources().getString(R.string.connection_error));
				}else{
					// An empty reply, or one that parseOperatedXml does not report as done, leaves
					// both lists as they are.
					if(!CommonUtil.isEmpty(result)){
						boolean isOperated=CommonUtil.parseOperatedXml(result, AgentDataActivity.this);
						if(isOperated){
							CommonUtil.toast(AgentDataActivity.this, "删除成功！");
							// The moon list is filled with type "1" rows and the baby list with type
							// "0" rows, as getdataifor does.
							getdataifor();
						}

					}

				}
			}
		}.execute(null,null,null);


	}
	@Override
	public void onClick(View v) {

		// The tabs swap which list is visible: tab_moon shows listview_baby (type "0" rows) and
		// tab_baby shows listview_moon (type "1" rows).
		switch (v.getId()) {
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

	/**
	 * The two loads run one after another: the second task starts only in the first's
	 * onPostExecute. Each reply is parsed into the shared infoList and copied out of it on the
	 * main thread, so loads running at once (a refresh during a load) do not mix their rows.
	 */
	private void getdataifor(){
		new AsyncTask<String, String, String>(){


			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(String... params) {
				// The first request asks for type "1", whose rows fill list_moon.
				return getemployeelist(agentid, YUERSAO);
			}

			@Override
			protected void onPostExecute(String result) {
				// A flagged service error or an empty reply leaves the list empty.
				infoList.clear();
				if(!serviceIsError&&!CommonUtil.isEmpty(result)){
					parsEemployeelistXml(result);
				}
				list_moon.clear();
				list_moon.addAll(infoList);
				adapter_moon.notifyDataSetChanged();
				// The type "0" request starts only here, after the first reply has been shown, so
				// a slow first reply also delays the second list.
				new AsyncTask<String, String, String>(){


					@Override
					protected void onPreExecute() {

					}

					@Override
					protected String doInBackground(String... params) {
						return getemployeelist(agentid, YUESAO);
					}

					@Override
					protected void onPostExecute(String result) {
						infoList.clear();
						if(!serviceIsError&&!CommonUtil.isEmpty(result)){
							parsEemployeelistXml(result);
						}
						list_baby.clear();
						list_baby.addAll(infoList);
						adapter_baby.notifyDataSetChanged();
						// Only this last step toasts on a service error; the first step just
						// leaves list_moon empty.
						if(serviceIsError){
							CommonUtil.toast(AgentDataActivity.this,"连接服务器异常！");
						}
					}
				}.execute(null,null,null);


			}
		}.execute(null,null,null);
	}

	/**
	 * Closes the refresh and load-more headers of both lists and passes an empty string as the
	 * refresh time.
	 */
	private void onLoad() {
		listview_moon.stopRefresh();
		listview_moon.stopLoadMore();
		listview_moon.setRefreshTime("");

		listview_baby.stopRefresh();
		listview_baby.stopLoadMore();
		listview_baby.setRefreshTime("");
	}

	@Override
	public void onRefresh() {

		// Runs one second later on the main thread through mHandler; onLoad closes the headers
		// right after getdataifor starts its tasks, before any reply arrives.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				infoList.clear();
				getdataifor();
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Does the same reload as onRefresh, although both lists are set up with pull-load turned
		// off.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getdataifor();
				onLoad();
			}
		}, 1000);
	}

}
