/*
 * Lists the goods posted under one employee id, and lets each row open the calendar screen.
 * onCreate reads employeeid from the Intent and starts getcommodity, which queries
 * findgoodsbybabysitterid on a background thread. parseCommodityXml then appends one Commodity per
 * JSON entry to inforList, and notifyDataSetChanged refreshes the list. deletegoods calls the
 * delete service and, on success, empties inforList and fetches again. Every change to inforList
 * happens in onPostExecute on the UI thread.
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

import com.renvomex.adapter.CommodityAdapter;
import com.renvomex.app.R;
import com.renvomex.clander.CalendarActivity;
import com.renvomex.clander.DateUtil;
import com.renvomex.model.Commodity;
import com.renvomex.utils.CommonUtil;
import com.renvomex.view.RenvomexDialog;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CommodityActivity extends Activity implements View.OnClickListener{
	private CommodityAdapter adapter;
	/**
	 * Created once and handed to the adapter in setupViews; each change made to it here is
	 * followed by notifyDataSetChanged.
	 */
	private List<Commodity> inforList = new ArrayList<Commodity>();
	private ListView listView_commodity ;
	private String  tel;
	private String  employeeid;
	private String result;
	private RenvomexDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_commodity_layout);
		dialog = new RenvomexDialog(this);
		employeeid = getIntent().getStringExtra("employeeid");
		setupActionbar();
		// The fetch runs in the background and fills the list once setupViews has made the adapter.
		getcommodity(employeeid);
		setupViews();
	}
	
	private void setupViews() {
		adapter = new CommodityAdapter(this, inforList);
		listView_commodity = (ListView) findViewById(R.id.listView_commodity);
		listView_commodity.setAdapter(adapter);
		listView_commodity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every row starts the same calendar screen, with an Intent that carries no
				// extras.
				Intent itent = new Intent();
				itent.setClass(CommodityActivity.this, CalendarActivity.class);
				startActivity(itent);
			}

		});
	}
	/**
	 * Sends goodsid to deletegoods. parseOperatedXml decides whether it succeeded, and success
	 * triggers a full reload.
	 */
	private void deletegoods(String goodsid){
		Map<String, String> params = new HashMap<String, String>();
		params.put("goodsid", goodsid);
		final Map<String, String> param = params;
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return CommonUtil.getConnectionData("deletegoods", param);
			}

			@Override
			protected void onPostExecute(String result) {
				// The success flag is a static field on BaseActivity that the connection call is
				// expected to set; it is read once the reply is back.
				if (BaseActivity.serviceIsError) {
					CommonUtil.toast(CommodityActivity.this, getResources().getString(R.string.connection_error));
				} else {
					if (CommonUtil.parseOperatedXml(result, CommodityActivity.this)) {
						CommonUtil.toast(CommodityActivity.this, "删除成功！");
						// The list is cleared first because parseCommodityXml only appends;
						// without this, the refetched goods would follow the old ones.
						inforList.clear();
						getcommodity(employeeid);
						// This refresh runs before the new fetch returns, so the list shows empty
						// until the notify in getcommodity fills it.
						adapter.notifyDataSetChanged();
					}
				}
			}
		}.execute(null, null, null);
	}
	/**
	 * Each call starts a new task, and its reply is appended to inforList instead of replacing it.
	 */
	private void getcommodity(String employeeid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("babysitterid", employeeid);
		final Map<String, String> param = params;
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return CommonUtil.getConnectionData("findgoodsbybabysitterid", param);
			}

			@Override
			protected void onPostExecute(String result) {
				if (BaseActivity.serviceIsError) {
					CommonUtil.toast(CommodityActivity.this, getResources().getString(R.string.connection_error));
				} else {
					// An empty reply leaves the list as it was.
					if (!CommonUtil.isEmpty(result)) {
						parseCommodityXml(result);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}.execute(null, null, null);
	}
	
	//解析XML
	private void parseCommodityXml(String xmlStr) {
		XmlPullParser parser = Xml.newPullParser(); 
		try {
			parser.setInput(new StringReader(xmlStr));
	        int evt = parser.getEventType();
	        while (evt != XmlPullParser.END_DOCUMENT) {
	        	switch (evt) {
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					if (tag != null && "errormsg".equals(tag)) {
						String errormsg= parser.nextText();
						CommonUtil.toast(this,errormsg);
					}
					if (tag != null && "returninfo".equals(tag)) {
						// nextText returns the element's text and leaves the parser on its end
						// tag.
						String returninfo= parser.nextText();
						JSONArray jsonArray;
						try {
							jsonArray = new JSONArray(returninfo);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = jsonArray.getJSONObject(i);
								Commodity commodity = new Commodity();
								commodity.setStarttime(item.getString("starttime"));
								commodity.setEndtime(item.getString("endtime"));
								commodity.setPrice(item.getString("price"));
								commodity.setBabysitterbyid(item.getString("babysitterbyid"));
								commodity.setGoodid(item.getString("goodid"));
								commodity.setTel(item.getString("tel"));
								commodity.setDaystate(item.getString("daystate"));
								String daystate= item.getString("daystate");
								// Arrays.asList gives a fixed-size list backed by the split array,
								// so entries can be replaced but the list cannot grow or shrink.
								List<String> daystatelist=Arrays.asList(daystate.split("\\|"));
								commodity.setDaystatelist(daystatelist);
								String starttime = item.getString("starttime");
								List<String> dayandstatelist=new ArrayList<String>();
								if(daystatelist != null){
									for (int j = 0; j < daystatelist.size(); j++) {
										// Example: a starttime S and a daystate of "1|0|1" give
										// the entries "S-1", "S-0" and "S-1", one per split part.
										String dayandstate=starttime+"-"+daystatelist.get(j);
										dayandstatelist.add(dayandstate);
										DateUtil.addDay(dayandstate,1);
									}
								}
								commodity.setDayandstatelist(dayandstatelist);
								inforList.add(commodity);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				}
	        	evt = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The null checks let this run with a layout that lacks either view.
	 */
	private void setupActionbar() {
		TextView actionbar_back = (TextView) findViewById(R.id.actionbar_back);
		if (actionbar_back != null) {
			actionbar_back.setVisibility(View.VISIBLE);
			actionbar_back.setOnClickListener(this);
		}
		TextView actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		if (actionbar_title != null) {
			actionbar_title.setText("商品");
		}
		
	}

	@Override
	public void onClick(View v) {
		// Only the back view is handled; any other id falls through without effect.
		switch(v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		default:
			break;
		}		
	}
}
