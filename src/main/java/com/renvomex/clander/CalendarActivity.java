/*
 * Shows a month grid of a worker's sellable days fetched from a server and lets a long-press
 * change the saleable state of one day. onCreate runs getcommodity on a background task, and
 * parseCommodityXml turns each goods record into "yyyy-MM-dd-s" day strings. It stores them both
 * per goods in inforList and flattened, in the same order, in commodity. onPostExecute then builds
 * the CalendarAdapter over commodity and fills the grid. Flings and the menu item rebuild the
 * adapter using the month offset in the static jumpMonth and jumpYear. A long-press maps the cell
 * to a date and the flat index back to its owning Commodity, and after confirmation posts the
 * change and closes the screen.
 */
package com.renvomex.clander;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.renvomex.activity.BaseActivity;
import com.renvomex.app.R;
import com.renvomex.model.Commodity;
import com.renvomex.utils.CommonUtil;
import com.renvomex.view.RenvomexDialog;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CalendarActivity extends Activity implements GestureDetector.OnGestureListener {
	private GestureDetector gestureDetector = null;
	private CalendarAdapter calV = null;
	private GridView gridView = null;
	private TextView topText = null;
	/**
	 * Month offset from the current month that the adapter displays; being static, it is shared by
	 * every instance and keeps its value after the activity closes, so a reopened calendar starts
	 * on the last viewed month.
	 */
	private static int jumpMonth = 0;
	private static int jumpYear = 0;
	/**
	 * year_c, month_c and day_c are filled by the constructor from today's date and passed
	 * unchanged to every adapter built.
	 */
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";
	private String result;
	private String tel;
	private String ruzhuTime;
	private String lidianTime;
	private Bundle bd=null;
	private Bundle bun=null;
	private TextView tv_back;
	private RenvomexDialog dialog;
	private int commodityyear,commoditymonth,commodityday;
	private String employeeid;
	private String state="";
	private String commoditystarttimetemp="2014-10-08";
	private List<String> commoditystatelist=new ArrayList<String>();//保存商品信息（年+月+日+状态）	
	/**
	 * Flattened day entries of all goods, in parse order; the entries of inforList.get(0) come
	 * first, then those of inforList.get(1), and so on, which is the layout the long-press index
	 * mapping depends on.
	 */
	private List<String> commodity=new ArrayList<String>();//保存商品信息（年+月+日+状态）	
	private List<Commodity> inforList=new ArrayList<Commodity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.calendar);	
	
		bd=new Bundle();
		bun=getIntent().getExtras();
		
		dialog=new RenvomexDialog(CalendarActivity.this);
		gestureDetector = new GestureDetector(this);
		employeeid=getIntent().getStringExtra("employeeid");
		
		topText = (TextView) findViewById(R.id.actionbar_title);
		// The network fetch runs off the main thread, and calV and the grid are only created in
		// onPostExecute, so addTextToTopTextView, which reads calV, has to run after the adapter
		// is assigned there.
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				getcommodity(employeeid);//加载保姆商品信息
				return "";
			}
			@Override
			protected void onPostExecute(String info) {
				// commodity is passed so the adapter can use the parsed day states; it is complete
				// here because doInBackground has already finished parsing.
				calV = new CalendarAdapter(CalendarActivity.this, getResources(), jumpMonth, jumpYear,year_c, month_c, day_c,commodity);
				addGridView();
				gridView.setAdapter(calV);
				addTextToTopTextView(topText);
			}
		}.execute(null, null, null);
		//设置返回按钮
		TextView actionbar_back =(TextView) findViewById(R.id.actionbar_back);
		if(actionbar_back!=null){
			actionbar_back.setVisibility(View.VISIBLE);
			actionbar_back.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					finish();						
				}
			});
		}
		
		tv_back=(TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	
	public CalendarActivity() {	
		Date date = new Date();
		// The pattern "yyyy-M-d" has no zero padding, so each part of the split parses straight to
		// a plain year, month and day number.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date); // 当期日期
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
			
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean isFling = false;
		int gvFlag = 0;// 每次添加gridview时给的标记
		// Only horizontal travel of more than 120 pixels counts, and vertical movement and
		// velocity are ignored. A finger moving left (start x greater than end x) shows the next
		// month, and moving right shows the previous one.
		if (e1.getX() - e2.getX() > 120) {
			// 向右滑
			addGridView(); // 添加一个gridView
			jumpMonth++; // 下一个月
			calV = new CalendarAdapter(this, getResources(), jumpMonth, jumpYear,
					year_c,  month_c,  day_c,commodity);
			gridView.setAdapter(calV);
			addTextToTopTextView(topText);
			gvFlag++;
			isFling = true;
		} else if (e1.getX() - e2.getX() < -120) {
			// 向左滑
			addGridView(); // 添加一个gridView
			jumpMonth--; // 上一个月
			calV = new CalendarAdapter(this,this.getResources(), jumpMonth, jumpYear,
					year_c,  month_c, day_c,commodity);
			gridView.setAdapter(calV);
			gvFlag++;
			addTextToTopTextView(topText);
			isFling = true;
		}
		// Returns true only when a month change was made.
		return isFling;
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, Menu.FIRST, 1, "今天");
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			int gvFlag = 0;
			// Resetting both offsets to zero shows the month of currentDate, which was captured
			// when the activity was constructed rather than at the moment the menu item is chosen.
			jumpMonth = 0;
			jumpYear = 0;
			addGridView(); // 添加一个gridView
			// 获取当前系统时间
			year_c = Integer.parseInt(currentDate.split("-")[0]);
			month_c = Integer.parseInt(currentDate.split("-")[1]);
			day_c = Integer.parseInt(currentDate.split("-")[2]);
			
			calV = new CalendarAdapter(this, getResources(), jumpMonth, jumpYear,
					year_c, month_c, day_c,commodity);
			gridView.setAdapter(calV);
			addTextToTopTextView(topText);
			gvFlag++;
			break;
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity-level touches go to the gesture detector so that flings outside the grid also
		// change the month.
		return this.gestureDetector.onTouchEvent(event);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * The title reads "<year>年<month>月" and takes the year and month from whichever adapter is
	 * currently assigned to calV.
	 */
	public void addTextToTopTextView(TextView view) {
		StringBuffer textDate = new StringBuffer();
		textDate.append(calV.getShowYear()).append("年").append(
				calV.getShowMonth()).append("月").append("\t");
		view.setText(textDate);
		view.setTextColor(Color.WHITE);
		view.setTypeface(Typeface.DEFAULT_BOLD);
	}

	private void addGridView() {
		gridView = (GridView) findViewById(R.id.gridview);
		//设置手势
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When the detector returns false, the grid still handles the event itself, so
				// item long-presses keep working alongside fling detection.
				return CalendarActivity.this.gestureDetector.onTouchEvent(event);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
			}
		});
		
		/**
		 * 长按时间
		 */
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				int startPosition=calV.getStartPositon();
				int endPosition=calV.getEndPosition();
				// Turns a grid position into a day of the month. For example, with the month
				// starting at cell 3, a press on cell 5 gives day 3, which is padded to "03" to
				// match the yyyy-MM-dd form of the stored entries.
				int daytemp=position-startPosition+1;
				String day=String.valueOf(daytemp);
				if(day.length()==1){
					day="0"+day;
				}
				// Only cells from the month's first to last day are real dates; presses on leading
				// or trailing filler cells do nothing.
				if(position >= startPosition && position <= endPosition){
					String showmonth=calV.getShowMonth();
					if(showmonth.length()==1){
						showmonth="0"+showmonth;
					}
					String clickdate=String.valueOf(calV.getShowYear())+"-"+showmonth+"-"+day;
					for(int i=0;i<commodity.size();i++){
						// Matches the first 10 characters against the pressed date and skips state
						// 2 (unpublished) days. Only published days, in state 0 or 1, can be
						// toggled.
						if((commodity.get(i).substring(0,10).equals(clickdate)) && (!(commodity.get(i).substring(11, 12).equals("2")))){		
							int m=i;
							for(int j=0;j<inforList.size();j++){
								Commodity commoditytemp=inforList.get(j);
								// Converts the flat index into an index within one goods list by
								// subtracting the size of each earlier list. With list sizes 5 and
								// 4 and i = 7: 5 < 8, so m becomes 2; then 4 < 3 is false, so
								// entry 2 of the second goods is used.
								if(commoditytemp.getDayandstatelist().size()<(m+1)){
									m=m-commoditytemp.getDayandstatelist().size();
								}else{
									final String modfiyday=commoditytemp.getDayandstatelist().get(m).substring(0, 10);
									dialog.setMyTitle(getString(R.string.dialog_title1));
									dialog.setMyMessage("您确定改变是否可出售状态吗！");
									dialog.setMyLeftBtn("确定",new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
											updatedaystate(employeeid,modfiyday);
										}
									});
									dialog.setMyRightBtn(getResources().getString(R.string.str_cancel), new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});	
									dialog.show();
									// The long-press is always consumed; only the first matching
									// entry opens the dialog.
									return true;
								}
							}
							return true;
						}
						
					}
					
					
				}
				return true;
			}

			// Sends the worker id and the chosen day to "updategooddaystate" on a background
			// thread. BaseActivity.serviceIsError is a shared flag read after the call returns. On
			// a successful reply the screen closes, so the calendar is not redrawn with the new
			// state.
			private void updatedaystate(String bid,String daytime) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("bid", bid);
				params.put("daytime", daytime);
				final Map<String, String> param = params;
				new AsyncTask<String, String, String>() {
					@Override
					protected String doInBackground(String... params) {
						return CommonUtil.getConnectionData(
								"updategooddaystate", param);
					}
					@Override
					protected void onPostExecute(String result) {
						if (BaseActivity.serviceIsError) {
							CommonUtil.toast(CalendarActivity.this, getResources()
									.getString(R.string.connection_error));
						} else {			
							if (CommonUtil.parseOperatedXml(result,
									CalendarActivity.this)) {
								CommonUtil.toast(CalendarActivity.this, "修改成功！");
								finish();
							}
						}
					}
				}.execute(null, null, null);
			}
		});

		
	}
	
	
	/**
	 * 
	 * 根据传递id获取该保姆的商品状态信息
	 * @param employeeid 保姆id
	 *
	 */
	private void getcommodity(String employeeid) {
		// Blocking network call; it is only invoked from doInBackground in onCreate, and its raw
		// reply is kept in the result field before being parsed.
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("babysitterid", employeeid);
		result = CommonUtil.getConnectionData(
				"findgoodsbybabysitterid", params);
		
		if (BaseActivity.serviceIsError) {
			CommonUtil.toast(this, getResources().getString(R.string.connection_error));
		}else{
			if(!CommonUtil.isEmpty(result)){
				parseCommodityXml(result);
			}
		}
		
		
	}
	
	/**
	 * Walks the pull events, and only start tags named "errormsg" or "returninfo" are acted on.
	 * Each returninfo text is a JSON array of goods, and each goods has "relesetime", "ordertime"
	 * and "resttime" arrays of objects carrying a "time" value.
	 */
	private void parseCommodityXml(String xmlStr) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			// An XML or IO error ends parsing but keeps whatever goods were already added. A JSON
			// error abandons the rest of that returninfo array and keeps the goods before it.
			parser.setInput(new StringReader(xmlStr));
			int event = parser.getEventType();
			String returninfo;
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:					
					String tagName = parser.getName();
					if (tagName != null && "errormsg".equals(tagName)) {
						String errormsg = parser.nextText();
						CommonUtil.toast(this,errormsg);
						}
					if (tagName != null && "returninfo".equals(tagName)) {
						returninfo = parser.nextText();
						try {
							JSONArray jsonArray = new JSONArray(returninfo);//返回的结果是个json数组
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = jsonArray.getJSONObject(i);
								Commodity commoditytemp=new Commodity();

								//1、发布的时间
								//建立一个JSON数组，提取"relesetime"对应的值
								JSONArray jsonArray_relesetime=new JSONArray(item.getString("relesetime"));
								//建立一个List对象，存放每条时间
								List<String> relesetimelist = new ArrayList<String>();
								for(int j=0;j<jsonArray_relesetime.length();j++){
									JSONObject relese_item=jsonArray_relesetime.getJSONObject(j);
									relesetimelist.add(relese_item.getString("time"));
								}
								//把时间添加到model里
								commoditytemp.setRelesetimelist(relesetimelist);
								
								//2、被预定的时间段
								JSONArray jsonArray_ordertime=new JSONArray(item.getString("ordertime"));
								List<String> ordertimelist = new ArrayList<String>();
								for(int j=0;j<jsonArray_ordertime.length();j++){
									JSONObject order_item=jsonArray_ordertime.getJSONObject(j);
									ordertimelist.add(order_item.getString("time"));
								}
								commoditytemp.setOrdertimelist(ordertimelist);
								//3、不可用的日期
								JSONArray jsonArray_resttime=new JSONArray(item.getString("resttime"));
								List<String> resttimelist = new ArrayList<String>();
								for(int j=0;j<jsonArray_resttime.length();j++){
									JSONObject order_item=jsonArray_resttime.getJSONObject(j);
									resttimelist.add(order_item.getString("time"));
								}
								commoditytemp.setResttimelist(resttimelist);
								
								/**
								 * 记录数据，其中日期+状态组合，(2)未发布，(1)已发布但被占用，(0)已发布但可用
								 */
								List<String> dayandstatelist = new ArrayList<String>();
								// Goods with no release ranges get an empty day list but are still
								// added to inforList, so they take up no positions in commodity.
								if(relesetimelist.size()>0){//发布了商品
									/*
									 *  1、首先确定整段商品发布的日期（开始时间到结束时间），就是中间没短过
									 *     先找到各商品之间最小的开始时间和最大的结束时间
									 */
									
									List<String> releasenode= new ArrayList<String>();
									for(int j=0;j<relesetimelist.size();j++){
										String releasetime=relesetimelist.get(j);
										// Release and order times are read as a start date in
										// characters 0-9 and an end date from character 11 onward,
										// with one separator character between them.
										releasenode.add(releasetime.substring(0,10));
										releasenode.add(releasetime.substring(11));
										
									}
									List<Date> releasenodeDate=new ArrayList<Date>();
									for(int k=0;k<releasenode.size();k++){
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
									     try {
									         Date d1 = sdf.parse(releasenode.get(k));
									         releasenodeDate.add(d1);
									     } catch (ParseException e1) {
									    	 e1.printStackTrace();
									     }
									     
									}
									// Both endpoints of every range are parsed, sorted and
									// reformatted, so the first and last entries give the overall
									// span. For example, ranges A..B and C..D with C after B give
									// the span A..D. An endpoint that fails to parse is left out
									// of the sort.
									Collections.sort(releasenodeDate);
									releasenode.clear();
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
									for(int k=0;k<releasenodeDate.size();k++){
										releasenode.add(sdf.format(releasenodeDate.get(k)));
									}
									
									String total_start_time=releasenode.get(0);//整段商品开始发布日期
									String total_start_end=releasenode.get(releasenode.size()-1);//整段商品开始发布结束
									
									Log.e("tag", total_start_time);
									Log.e("tag", total_start_end);
									
									/**
									 * 2、计算这段时间跨越了几天，并把日期拆分，加入list中，每个日期都加上状态即是“日期+状态码”，
									 * 		其中状态码默认是“2”
									 */
									int total_day_num=DateUtil.getMargin(total_start_end, total_start_time)+1;
									int k=0;
									String dayandstatetemp=null;
									// Each pass appends the current date with the default state 2
									// and moves forward one day with DateUtil.addDay. This gives
									// one entry per consecutive day starting at the earliest
									// release date, including the gaps between ranges.
									for(k=0;k<total_day_num;k++){
										dayandstatetemp=total_start_time+"-"+"2";
										dayandstatelist.add(dayandstatetemp);
										total_start_time=DateUtil.addDay(total_start_time, 1);
									}
									
									/**
									 * 3、根据商品发布的时间进行更细分组，其中日期+状态组合，2代表未发布，0代表已发布但可用
									 */
									for(k=0;k<relesetimelist.size();k++){
										// Days inside a release range become state 0; days between
										// ranges stay 2.
										String starttime=relesetimelist.get(k).substring(0,10);
										String engtime=relesetimelist.get(k).substring(11);
										int daymum=DateUtil.getMargin(engtime, starttime)+1;
										
										for(int j=0;j<dayandstatelist.size();j++){
											if(dayandstatelist.get(j).substring(0,10).equals(starttime)){
												for(int h=0;h<daymum;h++){
													// Keeps the "yyyy-MM-dd-" prefix (11 characters) and
													// replaces only the state character. Entries for
													// later days are reached by offset h from the
													// matching start day, which relies on the list
													// holding consecutive days.
													dayandstatelist.set(j+h,dayandstatelist.get(j+h).substring(0,11)+"0");
												}
												
											}
										}
										
									}
									
									for(k=0;k<dayandstatelist.size();k++){
										Log.e("tag", dayandstatelist.get(k));
									}
									/**
									 * 4、根据商品预定的时间进行更细分组，其中日期+状态组合，1代表已发布但被占用
									 */
									if(ordertimelist.size()>0){
										for(k=0;k<ordertimelist.size();k++){
											String starttime=ordertimelist.get(k).substring(0,10);
											String engtime=ordertimelist.get(k).substring(11);
											int daymum=DateUtil.getMargin(engtime, starttime)+1;
											for(int j=0;j<dayandstatelist.size();j++){
												if(dayandstatelist.get(j).substring(0,10).equals(starttime)){
													for(int h=0;h<daymum;h++){
														dayandstatelist.set(j+h,dayandstatelist.get(j+h).substring(0,11)+"1");
													}
												}
											}
										}
										Log.e("tag", "--------------------------------------------------");
										Log.e("tag", "--------------------------------------------------");
										for(k=0;k<dayandstatelist.size();k++){
											Log.e("tag", dayandstatelist.get(k));
										}
									}
									/**
									 * 5、根据保姆不可用的时间进行更细分组，其中日期+状态组合，1代表当天不可用
									 */
									if(resttimelist.size()>0){
										for(k=0;k<resttimelist.size();k++){
											// Rest times are single dates rather than ranges, so
											// the whole string is compared with each entry's date
											// and only that one day is set to 1.
											String starttime=resttimelist.get(k);
											for(int j=0;j<dayandstatelist.size();j++){
												if(dayandstatelist.get(j).substring(0,10).equals(starttime)){
													dayandstatelist.set(j,dayandstatelist.get(j).substring(0,11)+"1");
												}
											}
										}
										Log.e("tag", "--------------------------------------------------");
										Log.e("tag", "--------------------------------------------------");
										for(k=0;k<dayandstatelist.size();k++){
											Log.e("tag", dayandstatelist.get(k));
										}
									}
								
								}
								
								//把日期日期+状态保存到商品model中
								commoditytemp.setDayandstatelist(dayandstatelist);

								/**
								 * 保存商品状态
								 */
								commodity.addAll(dayandstatelist);
								
								/**
								 * 保存所有的商品信息
								 */
								inforList.add(commoditytemp);
								
								}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				
				}
				// Tags other than the two above, and every other event type, are passed over until
				// the end of the document.
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
