/*
 * Shows an employee's availability as a swipeable month calendar and turns a tapped start day into
 * a priced service period that opens the order screen. A background task fetches the employee's
 * goods and parseCommodityXml flattens every good's release, order and rest times into per-day
 * entries "yyyy-MM-dd-S", where S is 0 for a free released day, 1 for an ordered or rest day and 2
 * for a gap between release ranges. CalendarAdapter receives that flattened list together with a
 * month offset, and flings, the menu and onResume rebuild it. A tap checks that 26 days per chosen
 * month are free, adds up to seven free days on each side when yesbao is checked, and applies a
 * reward or penalty based on the free run before the whole span. The result is stored in the
 * release_ fields, which the buy button submits through commitorder.
 */
package com.renvomex.clander;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.renvomex.activity.BaseActivity;
import com.renvomex.app.R;
import com.renvomex.model.Commodity;
import com.renvomex.utils.CommonUtil;
import com.renvomex.utils.SharedPreferencesUtils;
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

/**
 * 描述：雇员日历
 */
public class EmployeeCalendarActivity extends Activity implements
        GestureDetector.OnGestureListener {

    /**
     * Fed both by the activity's own touch events and by the grid's touch listener, so a fling
     * over the calendar cells still changes the month.
     */
    private GestureDetector gestureDetector = null; // 用于计算手势
    private CalendarAdapter calV = null; // 日历控制器对象
    private GridView gridView = null; // 日历控件对象
    private TextView topText = null; // 日历中年份月份的显示控件

    /**
     * Month offset from month_c handed to CalendarAdapter; flings add or subtract one, while the
     * menu item and onResume set it back to zero.
     */
    private int jumpMonth = 0;
    /**
     * Passed alongside jumpMonth; the code here only ever sets it to zero.
     */
    private int jumpYear = 0;
    /**
     * Today's year, month and day as ints, filled in the constructor and re-read from currentDate
     * by the menu item.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    /**
     * Date captured at construction in "yyyy-M-d" form, so month and day carry no leading zero;
     * the menu item's "today" means this captured date.
     */
    private String currentDate = "";
    private Bundle bd = null;
    private Bundle bun = null;
    private String result;
    private String state="";
    private String commoditystarttimetemp="2014-10-08";
    private List<String> commoditystatelist=new ArrayList<String>();
    /**
     * Flattened day entries of every good, in the same order as inforList; the tap handler relies
     * on this order to map an index here back to one good.
     */
    private List<String> commodity=new ArrayList<String>();
    /**
     * One Commodity per good, each holding its own day list and state list.
     */
    private List<Commodity> inforList=new ArrayList<Commodity>();
	private int commodityday;
	private int commoditymonth;
	private int commodityyear;
	private String lidianTime;
	private String ruzhuTime;
	private String employeeid;
	private String employeename;
	private String tel;
	private CheckBox yesbao;
	private CheckBox nobao;
	/**
	 * Order flag sent as isbao: "1" when yesbao was checked at the last successful tap, otherwise
	 * "0".
	 */
	private String release_isbao="0";
	private CheckBox one_month;
	private CheckBox two_month;
	private EditText tv_monthnum;
	private TextView tv_servicetime;
	private TextView tv_baotime;
	private TextView tv_price;
	private Button btn_buy;
	private Button btn_back;
	private TextView tv_back;
	private EditText tv_note;
	private RenvomexDialog dialog;
	/**
	 * Per-day amount charged for each extra day added around the service period; overwritten by
	 * each parsed good, so the last one wins.
	 */
	private int pricebao=0;
	/**
	 * Per-day step used for the reward or penalty; like pricebao, the last parsed good sets it.
	 */
	private int priceaward=0;
	private String release_price;
	/**
	 * Per-day base price from the intent, truncated to an int; 0 when the extra is missing or not
	 * a number.
	 */
	private int priceperunit;
	/**
	 * Set by a successful tap and cleared by a failed availability check; the buy button only
	 * submits when it is non-empty.
	 */
	private String release_start_time;
	private String release_end_time;

    /** 构造函数 */
	public EmployeeCalendarActivity(){
    	// Runs before onCreate, so the calendar's starting month is the device date at the moment
    	// the activity is built.
    	Date date = new Date();
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
    	currentDate=sdf.format(date);
    	// Splitting on "-" gives exactly three parts because the pattern is year-month-day with no
    	// other separators.
    	year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
	}
    /** 当activity被创建时调用 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employeecalendar);
        bd = new Bundle();
	    bun = getIntent().getExtras();
	    dialog = new RenvomexDialog(this);
	    gestureDetector = new GestureDetector(this);
	    topText =(TextView) findViewById(R.id.tv_month);
	    // Stored phone number sent as usertel with the order; defaults to an empty string.
	    tel = SharedPreferencesUtils.getParam(this, "tel", "").toString();
	    Intent intent=getIntent();
	    employeeid=intent.getStringExtra("employeeid");
	    employeename=intent.getStringExtra("employeename");
	    try{
	    // A null extra makes parseFloat throw, and the catch turns that into 0, which later blocks
	    // opening the order screen.
	    priceperunit  =(int) Float.parseFloat(intent.getStringExtra("priceperunit"));
	    }catch(Exception e){
	    	priceperunit=0;
	    }
        // The network call must stay off the UI thread; the calendar is only built in
        // onPostExecute, after commodity has been replaced.
        new AsyncTask<String, String, String>() {
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected String doInBackground(
					String... params) {
				getcommodity(employeeid);
				return "";
			}
			@Override
			protected void onPostExecute(String info) {
		        // 添加日历
		        calV = new CalendarAdapter(EmployeeCalendarActivity.this,getResources(), jumpMonth, jumpYear,year_c, month_c,day_c,commodity);
		        // addGridView must run before setAdapter because it is what assigns gridView.
		        addGridView(); // 添加一个gridview
		        gridView.setAdapter(calV); // 设置日历Adapter
		        topText =(TextView) findViewById(R.id.tv_month);
		        addTextToTopTextView(topText);
			}
		}.execute(null, null, null);
        yesbao=(CheckBox)findViewById(R.id.yesbao);
        // Checked before its listener is attached, so this default does not touch nobao.
        yesbao.setChecked(true);
        nobao=(CheckBox)findViewById(R.id.nobao);
        // Checking either box unchecks the other, but unchecking never re-checks the partner, so
        // both can end up unchecked.
        if(yesbao!=null&&nobao!=null){
        	//实现两个checkbox只能选择一个的效果
        	yesbao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						nobao.setChecked(false);
					}
				}
        		
			});
        	nobao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						yesbao.setChecked(false);
					}
				}
        		
			});
        }
        one_month=(CheckBox)findViewById(R.id.one_month);
        // One month is the default period length; with neither period box checked, a tap only
        // shows a prompt.
        one_month.setChecked(true);
        two_month=(CheckBox)findViewById(R.id.two_month);
        //实现两个checkbox只能选择一个的效果
        if(one_month!=null&&two_month!=null){
        one_month.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					two_month.setChecked(false);
				}
			}
    		
		});
        two_month.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					one_month.setChecked(false);
				}
			}
    		
		});
        }
        tv_monthnum=(EditText)findViewById(R.id.tv_monthnum);
        tv_note=(EditText)findViewById(R.id.tv_note);
        tv_servicetime=(TextView)findViewById(R.id.tv_servicetime);
        tv_baotime=(TextView)findViewById(R.id.tv_baotime);
        tv_price=(TextView)findViewById(R.id.tv_price);
        btn_buy=(Button)findViewById(R.id.btn_buy);
        btn_back=(Button)findViewById(R.id.btn_back);
        btn_buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String note="";
				// An empty note field is sent as an empty string.
				if(!CommonUtil.isEmpty(tv_note.getText().toString())){
					note=tv_note.getText().toString();
				}
				// release_start_time is only non-empty after a tap passed the availability check,
				// so this blocks submission until a valid period was chosen.
				if(!CommonUtil.isEmpty(release_start_time)){
				commitorder(tel,employeeid,release_isbao,note,release_price,release_start_time,release_end_time);
				}else{
					CommonUtil.toast(EmployeeCalendarActivity.this, "请选择商品！");
				}
			}
		});
        btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        tv_back=(TextView)findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
    }
    /**
     * Also runs right after onCreate and whenever the activity comes back, for example from the
     * order screen, so availability is fetched again and the calendar returns to the current
     * month.
     */
    @Override
	protected void onResume() {
    	super.onResume();
    	new AsyncTask<String, String, String>() {
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected String doInBackground(
					String... params) {
				getcommodity(employeeid);
				return "";
			}
			@Override
			protected void onPostExecute(String info) {
				// Reset before the adapter is built so a month reached by flinging earlier is not
				// shown with stale offsets.
				jumpMonth = 0; 
				jumpYear=0; 
				// 添加日历
		        calV = new CalendarAdapter(EmployeeCalendarActivity.this,getResources(), jumpMonth, jumpYear,year_c, month_c,day_c,commodity);
		        addGridView(); // 添加一个gridview
		        gridView.setAdapter(calV); // 设置日历Adapter
		        topText =(TextView) findViewById(R.id.tv_month);
		        addTextToTopTextView(topText);
			}
		}.execute(null, null, null);
	}
	/** 创建菜单 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Single "today" item; its id Menu.FIRST is what onMenuItemSelected matches.
        menu.add(Menu.NONE, Menu.FIRST, 1, "今天");
        return super.onCreateOptionsMenu(menu);
    }

    /** 菜单点击响应事件 */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // back to today's calendar
        switch (item.getItemId()) {
        case Menu.FIRST:
            // Returns to the month of currentDate by clearing the offset and rebuilding the
            // adapter from the existing commodity list, with no new fetch.
            jumpMonth = 0;
            jumpYear = 0;
            int gvFlag = 0;
            addGridView();
            // Re-parsed from currentDate, so the target month is the date captured at
            // construction, not a fresh reading of the clock.
            year_c = Integer.parseInt(currentDate.split("-")[0]);
			month_c = Integer.parseInt(currentDate.split("-")[1]);
			day_c = Integer.parseInt(currentDate.split("-")[2]);
            calV = new CalendarAdapter(this, this.getResources(), jumpMonth,
                    jumpYear, year_c, month_c, day_c,commodity);
            gridView.setAdapter(calV);
            addTextToTopTextView(topText);
            gvFlag++;
            break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /** 触摸事件为了捕获手势事件 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the grid go straight to the gesture detector; only flings are acted on.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        int gvFlag = 0;

        // A horizontal travel of more than 120 pixels counts as a swipe, for example starting at x
        // 500 and ending at 300 gives 200 and moves forward one month; vertical movement is
        // ignored.
        if (e1.getX() - e2.getX() > 120) {
            // 像左滑动
            addGridView();
            // Each new adapter gets the updated offset; the base year, month and day stay fixed.
            jumpMonth++;
            calV = new CalendarAdapter(this, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c,commodity);
            gridView.setAdapter(calV);
            addTextToTopTextView(topText);
            gvFlag++;
            return true;
        } else if (e1.getX() - e2.getX() < -120) {
            // 向右滑动
            addGridView();
            // Swiping right moves back one month, so the offset can go negative.
            jumpMonth--;
            calV = new CalendarAdapter(this, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c,commodity);
            gridView.setAdapter(calV);
            gvFlag++;
            addTextToTopTextView(topText);
            return true;
        }
        // Shorter horizontal moves are left unconsumed.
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

    /** 显示日历的年份月份 */
    public void addTextToTopTextView(TextView view) {
        // Reads the shown year and month from calV, so calV must be built before this is called.
        final StringBuffer textDate = new StringBuffer();
        textDate.append(calV.getShowYear()).append("年").append(calV.getShowMonth())
                .append("月").append("\t");
        view.setText(textDate);
        view.setTextColor(Color.WHITE);
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /** 添加日历控件GridView */
    private void addGridView() {
        // Called on every calendar rebuild; it looks up the same GridView each time and replaces
        // its listeners.
        gridView =(GridView) findViewById(R.id.gridview);
        // 设置触摸事件
        gridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Passing grid touches to the detector lets a fling over the cells reach onFling.
                return gestureDetector.onTouchEvent(event);
            }
        });
        
		// Turns a tapped cell into a service period, price and order screen launch, working on the
		// good whose day list contains the tapped date.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0,
					View arg1, int position, long arg3) {
                Intent intent =null;
            	int startPosition = calV.getStartPositon();
            	int endPosition = calV.getEndPosition();
            	// Cells before startPosition belong to the previous month; for example with
            	// startPosition 3, position 10 gives day 8, padded to "08".
            	int daytemp=position-startPosition+1;
	            String day = String.valueOf(daytemp);
	            if(day.length()==1){
            	day="0"+day;
            	}
	            //服务时间段的开始结束时间
            	String onemonthstartdate="";
            	String onemonthenddate="";
            	// Taps on cells outside the shown month's own days do nothing.
            	if ((position >= startPosition)
                        && (position <= endPosition)) {
            		String showmonth=calV.getShowMonth();
            		if(showmonth.length()==1){
            			showmonth="0"+showmonth;
            		}
                	// Zero-padding both month and day makes this match the "yyyy-MM-dd" prefix of
                	// the day entries.
                	String clickdate=calV.getShowYear()+"-"+showmonth+"-"+day;
                	int bao_price_total=0;
                	int m=0;
                	// Only the first entry matching the date is used, because both branches below
                	// return.
                	for(int i=0;i<commodity.size();i++){
                		// Character 11 is the state; a state of 2 marks a gap between release
                		// ranges, so only released days, free or booked, are accepted as a start.
                		if(commodity.get(i).substring(0,10).equals(clickdate)&&!commodity.get(i).substring(11,12).equals("2")){
                			onemonthstartdate=commodity.get(i).substring(0,10);
                		    // i indexes the flattened list; m starts as that global index and is
                		    // reduced below to an index inside a single good.
                		    m=i;
                		    for(int j=0;j<inforList.size();j++){
                		    	Commodity commoditytemp=inforList.get(j);
                		    	// Subtracts each earlier good's length until m falls inside one;
                		    	// for example with goods of 30 and 40 days, i 35 becomes m 5 in
                		    	// the second good.
                		    	if(commoditytemp.getDayandstatelist().size()<m+1){
                		    		m=m-commoditytemp.getDayandstatelist().size();
                		    		continue;
                		    	}else{
                		    		onemonthstartdate=commoditytemp.getDayandstatelist().get(m).substring(0,10);
                    		    	List<String> daystatelist=commoditytemp.getDaystatelist();
                    		     	// Each month counts as 26 days of service, so the period
                    		     	// length is 26 or 52 entries.
                    		     	if (one_month.isChecked()||two_month.isChecked()) {
                    				int monthnum;
                    				if (one_month.isChecked()) {
                    				monthnum = 1;
                    				} else {
                    				monthnum = 2;
                    				}
                    				boolean isCanbuy=true;
                    				// The good's day list must still hold the full period from m
                    				// onward; otherwise the prompt in the else branch is shown.
                    				if((daystatelist.size()-m)>=26*monthnum){
                    				// Every day of the period must be free (state 0); the first
                    				// non-free day clears the shown results and the release_
                    				// fields.
                    				for(int k=m;k<26*monthnum+m;k++){
                    				if(!daystatelist.get(k).equals("0")){
                    				CommonUtil.toast(EmployeeCalendarActivity.this, "所选时间段，雇员没有充裕的时间，请重新选择！");
                    				tv_servicetime.setText("");
                    				tv_baotime.setText("");
                    				tv_price.setText("");
                    				release_price="";
                    				release_start_time="";
                    				release_end_time="";
                    				isCanbuy=false;//选择的区间服务时间内不能有雇员预约服务的时间
                    				break;
                    				}
                    				}
                    				// Only reached with all period days free; the period ends at
                    				// index m + 26*monthnum - 1, for example index 30 for m 5 and
                    				// one month.
                    				if(isCanbuy){
                    				onemonthstartdate=commoditytemp.getDayandstatelist().get(m).substring(0,10);
                    				onemonthenddate=commoditytemp.getDayandstatelist().get((26*monthnum+m-1)).substring(0,10);
                    				tv_servicetime.setText(onemonthstartdate+" "+"~"+" "+onemonthenddate);
                        			String servicetime=onemonthstartdate+" "+"~"+" "+onemonthenddate;
                                    String baotimetemp = "";
                                    String total ="";
                                    //所选服务时间加上左侧保姆连续空闲的时间得到开始时间
                                    int bao_1_num=0;//左侧空闲天数的初始值
            	                int bao_2_num=0;//右侧空闲天数的初始值
            				    String baotime_1_start = "";
            				    String baotime_1_end = "";
            				    String baotime_2_start = "";
            				    String baotime_2_end = "";
 
            					// When checked, up to seven free days directly before and after
            					// the period are added and charged at pricebao each.
            					if (yesbao.isChecked()) {
            					release_isbao = "1";
            					//寻找左侧空闲时间
            					int p=0;
            					// Counts consecutive free days walking left from m-1, stopping at
            					// index 0 or at the first non-free day.
            					while(m-p-1>=0&&daystatelist.get((m-p-1)).equals("0")){
            					p++;
            					}
            					if(p==0){
            						bao_1_num=0;
                					 baotime_1_start="";
                					 baotime_1_end="";
            					}else if(p>=7){
            					bao_1_num=7;
            					 baotime_1_start = commoditytemp.getDayandstatelist().get((m-7)).substring(0,10);
            					 baotime_1_end=commoditytemp.getDayandstatelist().get((m-1)).substring(0,10);
            					}else{
            					bao_1_num = p;
            					 baotime_1_start = commoditytemp.getDayandstatelist().get((m-p)).substring(0,10);
            					 baotime_1_end=commoditytemp.getDayandstatelist().get((m-1)).substring(0,10);
            					}
            					// For example three free days at a pricebao of 50 cost 150.
            					int bao_1_price=bao_1_num *pricebao;
            					p=0;
            					// Same count to the right, starting just after the period's last
            					// index and stopping at the end of the list.
            					while(26*monthnum+m-1+p+1<daystatelist.size()&&daystatelist.get((26*monthnum+m-1+p+1)).equals("0")){
            					p++;
            					}
            					if(p==0){
            						bao_2_num=0;
            						 baotime_2_start="";
                					 baotime_2_end="";
            					}else if(p>=7){
            						bao_2_num=7;
            						// The right extension starts the day after the period and
            						// covers up to seven days.
            						baotime_2_end = commoditytemp.getDayandstatelist().get(26*monthnum+m-1+7).substring(0,10);
               					    baotime_2_start=commoditytemp.getDayandstatelist().get(26*monthnum+m).substring(0,10);
            					}else{
            					bao_2_num = p;
                                baotime_2_end = commoditytemp.getDayandstatelist().get(26*monthnum+m-1+p).substring(0,10);
            					baotime_2_start=commoditytemp.getDayandstatelist().get(26*monthnum+m).substring(0,10);
            					}
            					// With yesbao unchecked both counts stay 0, so the total span
            					// below equals the service period.
            					int bao_2_price=bao_2_num*pricebao;
            					baotimetemp=baotime_1_start+"~"+baotime_1_end+" "+"和"+" "+baotime_2_start+"~"+baotime_2_end;
                                tv_baotime.setText(baotimetemp);
                                bao_price_total=bao_1_price+bao_2_price;
            					}else{
            						release_isbao="0";//提交订单包月标志
                                tv_baotime.setText("无");
            					}
                                // The submitted span includes the added days, from m minus the
                                // left count to the period end plus the right count.
                                String totao_start=commoditytemp.getDayandstatelist().get((m-bao_1_num)).substring(0,10);//总时间段的开始时间
                            	String totao_end=commoditytemp.getDayandstatelist().get((26*monthnum+m-1+bao_2_num)).substring(0,10);//总时间段的结束时间
                            	Log.e("tag", totao_start+"~"+totao_end);
        					    int q=0;
        					    int rewards=0;
        					    int punishment=0;
            					// q is the run of free days immediately before the whole span; it
            					// decides a reward or a penalty.
            					while(m-bao_1_num-q-1>=0&&daystatelist.get((m-bao_1_num-q-1)).equals("0")){
            					q++;
            					}
            					// A run of 0 to 5 days earns (5 - q) * priceaward off, for example
            					// q 2 with priceaward 10 gives 30.
            					if(q>=0&&5>=q){
            					rewards=(5-q)*priceaward;
            					}
            					// A run of 6 to 39 days costs (q - 5) * priceaward extra; 40 or
            					// more days give neither.
            					if(q>5&&40>q){
            					punishment=(q-5)*priceaward;
            					}
            					int rewards_punishment=rewards-punishment;
            					if(rewards_punishment>=0){
            					    // The display string shows base, extension charge and the net
            					    // adjustment, with the sign flipped so a penalty reads as an
            					    // addition.
            					    total=priceperunit*monthnum*26+" "+"+"+" "+bao_price_total+" "+"-"+" "+rewards_punishment;
            					}else{
            						total=priceperunit*monthnum*26+" "+"+"+" "+bao_price_total+" "+"+"+" "+(-rewards_punishment);
            					}
            					tv_price.setText(total);
            					// For example priceperunit 100, one month, extension 150 and
            					// reward 30 give 2600 + 150 - 30 = 2720, sent as "2720.00".
            					int totalprice=priceperunit*monthnum*26+bao_price_total-rewards_punishment;
                            	Log.e("tag", q+"");
                            	Log.e("tag", rewards_punishment+"");
                            	Log.e("tag", totalprice+"");
            					release_price=totalprice+".00";//提交订单商品价格
            					release_start_time=totao_start;//提交订单商品开始服务时间
            					release_end_time=totao_end;//提交订单商品结束服务时间
                        		// The order screen receives the computed values and the display
                        		// strings; the buy button here submits the same release_ values.
                        		intent=new Intent();
	            	   			intent.putExtra("tel", tel);
	            				intent.putExtra("employeeid", employeeid);
	            				intent.putExtra("release_isbao", release_isbao);
	            				intent.putExtra("release_price", release_price);
	            				intent.putExtra("release_start_time", release_start_time);
	            				intent.putExtra("release_end_time", release_end_time);
	            	   			intent.putExtra("employeename", employeename);
	            				intent.putExtra("strprice", total);
	            	   		 if (yesbao.isChecked()){
	            	   			intent.putExtra("strbaotime", baotimetemp);
	            	   		}else{
	            	   		  intent.putExtra("strbaotime","无");
	            	   		}
	 	            	   	intent.putExtra("strtime", servicetime);
	 	            	   	Log.e("tag", servicetime);
	 	            	   	Log.e("tag", baotimetemp);
	 	            	   	Log.e("tag", total);
	 	            	    intent.setClass(EmployeeCalendarActivity.this, CommitOrderActivity.class);
	 	            	    // A zero unit price stops before the order screen opens, after the
	 	            	    // release_ fields have already been updated.
	 	            	    if(priceperunit==0){
	 	            	    	CommonUtil.toast(EmployeeCalendarActivity.this, "系统错误，请稍后重试！");
	 	            	    	return;
	 	            	    }
	 	            	    EmployeeCalendarActivity.this.startActivity(intent);
                    				}
                    				}else{
                    				// Fewer than 26*monthnum days remain in this good from the
                    				// tapped day.
                    				CommonUtil.toast(EmployeeCalendarActivity.this, "所选时间段，雇员没有充裕的时间，请重新选择！");
                    				}
                    			}else{
                    				// Neither period box is checked.
                    				CommonUtil.toast(EmployeeCalendarActivity.this, "请选择写月数！");
                    			}
                		    	// Ends after the good containing the tapped day has been handled.
                		    	return;
                		    	}
                		    }
                		    // Reached when m fits in no good, in which case nothing is shown.
                		    return;
                		}
                		
                	}
                	
                }
			}
        });
        
		// Long presses are left unconsumed and do nothing here.
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return false;
			}
		});
    }
    
	/**
	 * Runs on a background thread from doInBackground; on a service error or an empty response the
	 * previous commodity and inforList are kept.
	 */
	private void getcommodity(String employeeid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("babysitterid", employeeid);
		result = CommonUtil.getConnectionData("findgoodsbybabysitterid", params);
		if (!BaseActivity.serviceIsError && !CommonUtil.isEmpty(result)) {
			parseCommodityXml(result);
		}
	}

	/**
	 * Parses the response into per-good day lists and swaps them into the fields only at the end,
	 * so readers see either the old lists or the complete new ones.
	 */
	private void parseCommodityXml(String xmlStr) {
		// 每次加载都重新建表，onResume 再加载时不叠加旧数据
		List<String> commodity=new ArrayList<String>();
		List<Commodity> inforList=new ArrayList<Commodity>();
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		try {
			parser.setInput(new StringReader(xmlStr));
			// 开始事件，主要用于初始化
			int event = parser.getEventType();
			// 一直轮询下一个事件
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();	
					
					// An error message tag is read past and ignored.
					if (tagName != null && "errormsg".equals(tagName)) {
						parser.nextText();
					}
					// The returninfo text is a JSON array with one object per good; its
					// relesetime, ordertime and resttime values are themselves JSON arrays held as
					// strings.
					if (tagName != null && "returninfo".equals(tagName)) {
						String returninfo=parser.nextText();
						try {
							JSONArray jsonArray=new JSONArray(returninfo);
							for(int i=0;i<jsonArray.length();i++){
								JSONObject item=jsonArray.getJSONObject(i);
								Commodity commoditytemp=new Commodity();	
								// Fractional prices are truncated to whole units.
								pricebao=(int)Float.parseFloat(item.getString("pricebao"));
								priceaward=(int)Float.parseFloat(item.getString("priceaward"));
								JSONArray jsonArray_relesetime=new JSONArray(item.getString("relesetime"));
								List<String> relesetimelist=new ArrayList<String>();
								for(int j=0;j<jsonArray_relesetime.length();j++){
									JSONObject relese_item=jsonArray_relesetime.getJSONObject(j);
									relesetimelist.add(relese_item.getString("time"));
								}
								commoditytemp.setRelesetimelist(relesetimelist);
								JSONArray jsonArray_ordertime=new JSONArray(item.getString("ordertime"));
								List<String> ordertimelist=new ArrayList<String>();
								for(int k=0;k<jsonArray_ordertime.length();k++){
									JSONObject order_item=jsonArray_ordertime.getJSONObject(k);
									ordertimelist.add(order_item.getString("time"));
								}
								commoditytemp.setOrdertimelist(ordertimelist);
								JSONArray jsonArray_resttime=new JSONArray(item.getString("resttime"));
								List<String> resttimelist=new ArrayList<String>();
								for(int k=0;k<jsonArray_resttime.length();k++){
									JSONObject order_item=jsonArray_resttime.getJSONObject(k);
									resttimelist.add(order_item.getString("time"));
								}
								commoditytemp.setResttimelist(resttimelist);
								List<String> dayandstatelist=new ArrayList<String>();
								List<String> daystatelist=new ArrayList<String>();//提交界面的状态
								//处理后台数据逻辑
								if(relesetimelist!=null&&relesetimelist.size()>0){
									List<String> releasenode=new ArrayList<String>();
									for(int a=0;a<relesetimelist.size();a++){
										String releasetime=relesetimelist.get(a);
										releasenode.add(releasetime.substring(0,10));
										// Release and order entries are date ranges: the first 10
										// characters are the start and everything after the single
										// separator at index 10 is the end.
										releasenode.add(releasetime.substring(11));
									}
									List<Date> releasenodeDate=new ArrayList<Date>();
									for(int b=0;b<releasenode.size();b++){
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
									Date d1;
									try {
										d1 = sdf.parse(releasenode.get(b));
										releasenodeDate.add(d1);
									} catch (ParseException e) {
										e.printStackTrace();
									}  
								}
									// Sorting all endpoints gives the earliest and latest date;
									// endpoints that failed to parse are left out.
									Collections.sort(releasenodeDate);
									releasenode.clear();
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
									 for(int b=0;b<releasenodeDate.size();b++){
									 releasenode.add(sdf.format(releasenodeDate.get(b)));
									 }
									int total_day_num;
									String total_start_time=releasenode.get(0);
									// The span covers every day from the earliest to the latest
									// endpoint, both included, starting at the earliest and
									// stepping with DateUtil.addDay.
									total_day_num=DateUtil.getMargin(releasenode.get(releasenode.size()-1), total_start_time)+1;
									for(int k=0;k<total_day_num;k++){
										// Every day starts as state 2 until a release range covers
										// it.
										String dayandstatetemp=total_start_time+"-"+"2";
										dayandstatelist.add(dayandstatetemp);
										total_start_time=DateUtil.addDay(total_start_time, 1);	
									}
									// Release ranges run first so the order and rest passes below
									// can override their free days with 1.
									for(int k=0;k<relesetimelist.size();k++){
										String starttime=relesetimelist.get(k).substring(0, 10);
										String engtime=relesetimelist.get(k).substring(11);
										int daymum=DateUtil.getMargin(engtime, starttime)+1;
										for(int j=0;j<dayandstatelist.size();j++){
											if(dayandstatelist.get(j).substring(0, 10).equals(starttime)){
												for(int h=0;h<daymum;h++){
												// Keeps the "yyyy-MM-dd-" prefix (11 characters) and
												// replaces only the state character.
												dayandstatelist.set(j+h, dayandstatelist.get(j+h).substring(0,11)+"0");
											  }
											}
										}
									}
									// Ordered ranges mark their days as booked; a range whose
									// start date is not in the span is skipped.
									if(ordertimelist!=null&&ordertimelist.size()>0){
										for(int k=0;k<ordertimelist.size();k++){
											String starttime=ordertimelist.get(k).substring(0, 10);
											String engtime=ordertimelist.get(k).substring(11);
											int daymum=DateUtil.getMargin(engtime, starttime)+1;
											for(int j=0;j<dayandstatelist.size();j++){
												if(dayandstatelist.get(j).substring(0, 10).equals(starttime)){
													for(int h=0;h<daymum;h++){
													dayandstatelist.set(j+h, dayandstatelist.get(j+h).substring(0,11)+"1");
												  }
												}
											}
										}
									}
									// Rest entries are single dates, each marking one day as
									// booked.
									if(resttimelist!=null&&resttimelist.size()>0){
										for(int k=0;k<resttimelist.size();k++){
											String starttime=resttimelist.get(k);
											for(int j=0;j<dayandstatelist.size();j++){
												if(dayandstatelist.get(j).substring(0, 10).equals(starttime)){
													dayandstatelist.set(j, dayandstatelist.get(j).substring(0,11)+"1");
											  }
										      }
									       }
									}
									// The state list lines up index for index with the day list,
									// which the tap handler depends on.
									for(int k=0;k<dayandstatelist.size();k++){
										daystatelist.add(dayandstatelist.get(k).substring(11));
								    }
								}
								commoditytemp.setDayandstatelist(dayandstatelist);
								commoditytemp.setDaystatelist(daystatelist);
								// Appending in the same order as inforList keeps the flattened
								// list consistent with the index mapping in the tap handler.
								commodity.addAll(dayandstatelist);
								inforList.add(commoditytemp);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}	
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.END_DOCUMENT: 

					break;
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Replaced even after a parse error, so a partial result overwrites the earlier lists.
		this.commodity=commodity;
		this.inforList=inforList;
	}
	/**
	 * Sends the chosen period as an order in the background; on success it shows a toast and
	 * closes this screen.
	 */
	private void commitorder(String usertel,String bid, String isbao,
			String note,String price,String starttime,String endtime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("usertel",usertel);
		params.put("bid", bid);
		params.put("isbao", isbao);
		params.put("note", note);
		params.put("price", price);
		params.put("starttime", starttime);
		params.put("endtime", endtime);
		// Copied into a final local so the anonymous task can read it.
		final Map<String, String> param = params;
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return CommonUtil.getConnectionData("commitorder", param);
			}
			@Override
			protected void onPostExecute(String result) {
				// A flagged service error only shows the connection message; an empty result does
				// nothing.
				if (BaseActivity.serviceIsError) {
					CommonUtil.toast(EmployeeCalendarActivity.this, getResources().getString(R.string.connection_error));
				} else {
					if (!CommonUtil.isEmpty(result)) {
						// When parseOperatedXml returns false the screen stays open and nothing
						// more happens here.
						if (!CommonUtil.parseOperatedXml(result, EmployeeCalendarActivity.this)) {
							return;
						} else {
							CommonUtil.toast(EmployeeCalendarActivity.this, "订单提交成功！");
							finish();
						}
					}
				}
			}
		}.execute(null, null, null);
	}
}
