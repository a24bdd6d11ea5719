/*
 * Shows an employee's bookable days on a month calendar and turns a chosen start and end date into
 * a priced booking. onCreate and onResume each load the employee's goods on a background thread
 * through getcommodity and parseCommodityXml. That load fills the flat day list `commodity` and
 * the per-item list `inforList`; the UI callback then builds a CalendarAdapter for the grid.
 * Horizontal flings and the "today" menu item change the static month offset and rebuild the
 * adapter. The end-date picker checks that every day in the range is available and prices it, with
 * optional guarantee days on either side, then opens CommitOrderActivity; the buy button instead
 * posts the last priced range straight to the order service.
 */
package com.renvomex.clander;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.renvomex.activity.BaseActivity;
import com.renvomex.app.R;
import com.renvomex.model.Commodity;
import com.renvomex.utils.CommonUtil;
import com.renvomex.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
 * Implements OnGestureListener so that flings on the activity or on the grid can move the calendar
 * one month at a time; only onFling acts, and the other callbacks decline or ignore their
 * gestures.
 */
public class EmployeeYuersaoCalendarActivity extends Activity implements OnGestureListener {
    private GestureDetector gestureDetector = null;
    private CalendarAdapter calV = null;
    private GridView gridView = null;
    private TextView topText = null;
    /**
     * Month offset from today's month that is passed to every CalendarAdapter. Because it is
     * static, its value is shared by all instances of this activity; onResume and the "today" menu
     * item set it back to 0.
     */
    private static int jumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）
    private static int jumpYear = 0; // 默认为0（即显示当前年）
    /**
     * year_c, month_c and day_c hold today's date as parsed in the constructor; the month is
     * 1-based because it comes from a formatted string, not from Calendar.MONTH.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    /**
     * Today's date as a "yyyy-M-d" string, so single-digit months and days are not zero-padded; it
     * is fixed when the activity is constructed and reparsed by the "today" menu item.
     */
    private String currentDate = "";
    private TextView tv_back;// 返回
    private Button bt_buy;// 立即购买
    private Button btn_back;// 取消
    private String employeeid;// 雇员的id
    private String employeename;// 雇员的name
    private String tel;// 登录用户的电话号码;
    private Bundle bd = null;
    private Bundle bun = null;
    private String state = "";
    private String result;
    private TextView tv_baotime;
    private TextView tv_starttime;
    private TextView tv_endtime;
    private TextView tv_price;
    private EditText tv_note;
    private String commoditystarttimetemp = "2014-10-08";
    private List<String> commoditystatelist = new ArrayList<String>();
    /**
     * Every item's day entries joined in server order, each as "yyyy-MM-dd-s" with the state digit
     * at index 11 (0 available, 1 sold or resting, 2 not released). Indexes into it are flat
     * across items, and the end-date listener maps them back to one item by using the sizes in
     * inforList.
     */
    private List<String> commodity = new ArrayList<String>();// 填写日期和状态信息
    /**
     * One Commodity per item returned by the service, in the same order as their runs of days in
     * `commodity`.
     */
    private List<Commodity> inforList = new ArrayList<Commodity>();
    // 是否有保的属性 0：无保，1：有保
    private String release_isbao = "0";
    /**
     * Whole-number total followed by ".00"; the guarantee checkboxes clear it.
     */
    private String release_price;// 总金额 例如：205.00
    /**
     * release_start_time and release_end_time hold the priced range including any guarantee days.
     * The buy button treats a non-empty start as the sign that a range has been priced.
     */
    private String release_start_time;// 从那一天开始 例如：2014-12-15
    private String release_end_time;// 到那一天结束 例如: 2014-12-31
    /**
     * Start and end dates are kept as zero-padded yyyy-MM-dd, so a plain string comparison matches
     * date order.
     */
    private String selected_start_time;// 中间选择的开始时间
    private String selected_end_time;// 中间选择的结束时间
    /**
     * Daily rate in whole units. A value of 0 stops the end-date listener from opening the order
     * screen.
     */
    private int priceperunit;// 雇员中的单价
    /**
     * Captured once, so both date pickers open at the date this activity was created, not at the
     * last picked date.
     */
    private Calendar calendar = Calendar.getInstance();
    private DatePickerDialog dialog;
    private CheckBox yesbao;// 带保
    private CheckBox nobao;// 不带保

    public EmployeeYuersaoCalendarActivity() {
        Date date = new Date();
        // The "yyyy-M-d" pattern has no padding, so each part of the split parses directly with
        // Integer.parseInt.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        currentDate = sdf.format(date); // 当期日期
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employeeyuersaocalendar);
        bd = new Bundle();
        bun = getIntent().getExtras();
        // The activity itself is the listener, so flings reach onFling below.
        gestureDetector = new GestureDetector(this);
        topText = (TextView) findViewById(R.id.tv_month);
        // Phone number saved in preferences, or an empty string when none was stored; it is sent
        // as the user id of the order.
        tel = SharedPreferencesUtils.getParam(this, "tel", "").toString();
        Intent intent = this.getIntent();
        employeeid = intent.getStringExtra("employeeid");
        employeename = intent.getStringExtra("employeename");
        // The rate extra may carry a fraction; the cast truncates it, so "205.50" becomes 205. A
        // missing or empty extra gives 0.
        if (!CommonUtil.isEmpty(intent.getStringExtra("priceperunit"))) {
            priceperunit = (int) Float.parseFloat(intent.getStringExtra("priceperunit"));
        } else {
            priceperunit = 0;
        }
        // The network load runs off the UI thread, and the grid is built only in onPostExecute,
        // once the data is there. Because onResume also runs after onCreate, a first start
        // performs this load twice.
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... strings) {
                // Replaces the `commodity` and `inforList` fields when the service answers with
                // data; otherwise they keep their earlier contents.
                getcommodity(employeeid);
                return "";
            }

            @Override
            protected void onPostExecute(String info) {
                // The adapter gets the `commodity` list as it stands at this moment; a later
                // reload assigns a new list, which only a new adapter will see.
                calV = new CalendarAdapter(EmployeeYuersaoCalendarActivity.this, getResources(), jumpMonth, jumpYear,
                        year_c, month_c, day_c, commodity);
                // 添加控件
                addGridView();
                gridView.setAdapter(calV);
                // 当前月
                topText = (TextView) findViewById(R.id.tv_month);
                // Must follow the adapter assignment, because the header text is read from calV.
                addTextToTopTextView(topText);
            }
        }.execute(null, null, null);

        yesbao = (CheckBox) this.findViewById(R.id.yesbao);
        nobao = (CheckBox) this.findViewById(R.id.nobao);
        // 带保与不带保互斥，切换时清空已选的时间和价格
        if (yesbao != null && nobao != null) {
            yesbao.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only checking a box unchecks the other, so both may end up unchecked; the
                    // end-date listener then prices without guarantee.
                    if (isChecked) {
                        // Unchecking the other box fires its listener with isChecked false, which
                        // only clears the same fields again, so the two listeners cannot call each
                        // other endlessly.
                        nobao.setChecked(false);
                    }
                    // tv_starttime and the other text views are looked up later in onCreate; this
                    // is safe because the listener only runs after a user taps a box.
                    tv_starttime.setText("");
                    tv_endtime.setText("");
                    tv_price.setText("");
                    release_price = "";
                    selected_start_time = "";
                    selected_end_time = "";
                }
            });
            nobao.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        yesbao.setChecked(false);
                    }
                    tv_starttime.setText("");
                    tv_endtime.setText("");
                    tv_price.setText("");
                    release_price = "";
                    selected_start_time = "";
                    selected_end_time = "";
                }
            });
        }
        tv_note = (EditText) this.findViewById(R.id.tv_note);
        tv_baotime = (TextView) this.findViewById(R.id.tv_baotime);
        tv_starttime = (TextView) this.findViewById(R.id.tv_starttime);
        tv_endtime = (TextView) this.findViewById(R.id.tv_endtime);
        tv_price = (TextView) this.findViewById(R.id.tv_price);

        tv_starttime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePickerDialog takes a 0-based month, the same as Calendar.MONTH, so the
                // values pass through unchanged.
                dialog = new DatePickerDialog(EmployeeYuersaoCalendarActivity.this, startdateListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });

        tv_endtime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new DatePickerDialog(EmployeeYuersaoCalendarActivity.this, enddateListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
        bt_buy = (Button) this.findViewById(R.id.btn_buy);
        btn_back = (Button) this.findViewById(R.id.btn_back);
        // Submits the range most recently priced by the end-date listener, with its guarantee flag
        // and price, plus the optional note.
        bt_buy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String note = "";
                // An empty note field is sent as an empty string.
                if (!CommonUtil.isEmpty(tv_note.getText().toString())) {
                    note = tv_note.getText().toString();
                }
                // release_start_time is set only by a successful pricing in the end-date listener,
                // so without one the user is only asked to choose.
                if (!CommonUtil.isEmpty(release_start_time)) {
                    commitorder(tel, employeeid, release_isbao, note, release_price, release_start_time,
                            release_end_time);
                } else {
                    CommonUtil.toast(EmployeeYuersaoCalendarActivity.this, "请选择商品！");
                }
            }
        });
        btn_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_back = (TextView) this.findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 当展现已完毕
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the goods each time the activity comes to the front, so days sold while it was
        // hidden are refreshed. It also returns the calendar to the current month.
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... strings) {
                // 查询商品信息
                getcommodity(employeeid);
                return "";
            }

            @Override
            protected void onPostExecute(String info) {
                // Resetting the static offsets here undoes any swiping done before the activity
                // was paused.
                jumpMonth = 0;
                jumpYear = 0;
                calV = new CalendarAdapter(EmployeeYuersaoCalendarActivity.this, getResources(), jumpMonth, jumpYear,
                        year_c, month_c, day_c, commodity);
                // 添加控件
                addGridView();
                gridView.setAdapter(calV);
                // 当前月
                topText = (TextView) findViewById(R.id.tv_month);
                addTextToTopTextView(topText);
            }
        }.execute(null, null, null);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int gvFlag = 0; // 每次添加gridview时给的标记
        // e1 is where the fling started and e2 where it ended. A leftward move of more than 120
        // pixels shows the next month, and a rightward move of more than 120 pixels shows the
        // previous month; shorter flings are not consumed.
        if (e1.getX() - e2.getX() > 120) {
            // 向左滑动，加载下个月
            addGridView(); // 添加一个gridView
            jumpMonth++; // 下一个月

            // Only jumpMonth changes, and jumpYear stays 0; the adapter receives the raw month
            // offset together with today's date.
            calV = new CalendarAdapter(this, this.getResources(), jumpMonth, jumpYear, year_c, month_c, day_c, commodity);
            gridView.setAdapter(calV);
            addTextToTopTextView(topText);
            gvFlag++;
            return true;
        } else if (e1.getX() - e2.getX() < -120) {
            // 向右滑动
            addGridView(); // 添加一个gridView
            jumpMonth--; // 上一个月

            calV = new CalendarAdapter(this, this.getResources(), jumpMonth, jumpYear, year_c, month_c, day_c, commodity);
            gridView.setAdapter(calV);
            gvFlag++;
            addTextToTopTextView(topText);
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Single menu item with id Menu.FIRST, handled below as "back to today".
        menu.add(Menu.NONE, Menu.FIRST, 1, "今天");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        // 第一个分组中的条目1：回到今天
        case Menu.FIRST:
            // Besides resetting the offsets, today's fields are reparsed from currentDate, so
            // "today" means the day this activity was constructed.
            jumpMonth = 0;
            jumpYear = 0;
            int gvFlag = 0; // 每次添加gridview时给的标记
            addGridView(); // 添加一个gridView
            year_c = Integer.parseInt(currentDate.split("-")[0]);
            month_c = Integer.parseInt(currentDate.split("-")[1]);
            day_c = Integer.parseInt(currentDate.split("-")[2]);

            calV = new CalendarAdapter(this, this.getResources(), jumpMonth, jumpYear, year_c, month_c, day_c, commodity);
            gridView.setAdapter(calV);
            addTextToTopTextView(topText);
            gvFlag++;
            break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the grid reach the gesture detector through this method; touches on the
        // grid go through the listener set in addGridView.
        return this.gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returns false so the down event is not reported as consumed.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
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
     * 添加头部的年份和月份
     *
     * @param view
     */
    public void addTextToTopTextView(TextView view) {
        // Builds the header as the year, 年, the month, 月 and a tab, taking the year and month from
        // the current adapter, so calV must already be set.
        StringBuffer textDate = new StringBuffer();
        textDate.append(calV.getShowYear()).append("年").append(calV.getShowMonth()).append("月").append("\t");
        view.setText(textDate);
        view.setTextColor(Color.WHITE);
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void addGridView() {
        // Looks up the single grid from the layout rather than creating one. Each call attaches
        // fresh listeners that replace the earlier ones, so calling it repeatedly adds no views.
        gridView = (GridView) findViewById(R.id.gridview);
        // 加响应
        gridView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 将gridview中的触摸事件回传给gestureDetector
                return gestureDetector.onTouchEvent(event);
            }
        });

        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // 长按响应
        gridView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
    }

    // 执行查询商品列表的查询操作
    private void getcommodity(String employeeid) {
        // Runs on a background thread, because both callers invoke it from doInBackground; the
        // service call blocks until it returns.
        Map<String, String> params = new HashMap<String, String>();
        params.put("babysitterid", employeeid);
        result = CommonUtil.getConnectionData("findgoodsbybabysitterid", params);
        // 服务正常且有返回数据时解析
        if (!BaseActivity.serviceIsError) {
            if (!CommonUtil.isEmpty(result)) {
                parseCommodityXml(result);
            }
        }
    }

    // 将返回信息实现
    private void parseCommodityXml(String xmlStr) {
        // 每次加载都重新建表，onResume 再加载时不叠加旧数据
        List<String> commodity = new ArrayList<String>();
        List<Commodity> inforList = new ArrayList<Commodity>();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xmlStr));
            int event = parser.getEventType();
            // Walks the pull-parser events. Only the errormsg and returninfo start tags are acted
            // on, and all other events are skipped.
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    if (tagName != null && "errormsg".equals(tagName)) {
                        String errormsg = parser.nextText();
                        CommonUtil.toast(this, errormsg);
                    }
                    if (tagName != null && "returninfo".equals(tagName)) {
                        // The text of returninfo is a JSON array with one object per item; each
                        // object carries relesetime, ordertime and resttime, and each of these is
                        // a JSON array of objects with a "time" value.
                        String returninfo = parser.nextText();
                        // 开始解析returninfo
                        try {
                            JSONArray jsonArray = new JSONArray(returninfo);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                Commodity commoditytemp = new Commodity();
                                // 1.解析发布时间
                                JSONArray jsonArray_relesetime = new JSONArray(item.getString("relesetime"));
                                List<String> relesetimelist = new ArrayList<String>();
                                for (int j = 0; j < jsonArray_relesetime.length(); j++) {
                                    JSONObject relese_item = jsonArray_relesetime.getJSONObject(j);
                                    // A release "time" holds a range: the start date is its first
                                    // 10 characters and the end date starts at index 11, so the
                                    // character at index 10 is skipped.
                                    relesetimelist.add(relese_item.getString("time"));
                                }
                                commoditytemp.setRelesetimelist(relesetimelist);

                                // 2.已售日期信息
                                JSONArray jsonArray_ordertime = new JSONArray(item.getString("ordertime"));
                                List<String> ordertimelist = new ArrayList<String>();
                                for (int j = 0; j < jsonArray_ordertime.length(); j++) {
                                    JSONObject order_item = jsonArray_ordertime.getJSONObject(j);
                                    // Sold ranges use the same start and end layout as release
                                    // ranges.
                                    ordertimelist.add(order_item.getString("time"));
                                }
                                commoditytemp.setOrdertimelist(ordertimelist);

                                // 3.休息天数时间表
                                JSONArray jsonArray_resttime = new JSONArray(item.getString("resttime"));
                                List<String> resttimelist = new ArrayList<String>();
                                for (int j = 0; j < jsonArray_resttime.length(); j++) {
                                    JSONObject order_item = jsonArray_resttime.getJSONObject(j);
                                    // Rest entries are single yyyy-MM-dd dates, not ranges.
                                    resttimelist.add(order_item.getString("time"));
                                }
                                commoditytemp.setResttimelist(resttimelist);
                                // 开始整合时间
                                // 每天的格式为 yyyy-MM-dd-状态（0：可购买，1：已售或休息，2：未发布）
                                List<String> dayandstatelist = new ArrayList<String>();
                                List<String> daystatelist = new ArrayList<String>();

                                // An item with no release ranges keeps both lists empty, so it
                                // adds no days to `commodity`.
                                if (relesetimelist.size() > 0) {

                                    // 首先将发布时间存放在一个数组中
                                    List<String> releasenode = new ArrayList<String>();

                                    // Every start and every end date goes into one list, so after
                                    // sorting, the first element is the earliest date and the last
                                    // is the latest.
                                    for (int index = 0; index < relesetimelist.size(); index++) {
                                        String releasetime = relesetimelist.get(index);
                                        releasenode.add(releasetime.substring(0, 10));
                                        releasenode.add(releasetime.substring(11));
                                    }

                                    // 对日期进行排序
                                    List<Date> releasenodeDate = new ArrayList<Date>();
                                    // Dates are parsed so they can be sorted as Date values; a
                                    // node that fails to parse is logged and left out.
                                    for (int b = 0; b < releasenode.size(); b++) {
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        try {
                                            Date d1 = sdf.parse(releasenode.get(b));
                                            releasenodeDate.add(d1);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Collections.sort(releasenodeDate);
                                    releasenode.clear();
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    for (int b = 0; b < releasenodeDate.size(); b++) {
                                        releasenode.add(sdf.format(releasenodeDate.get(b)));
                                    }

                                    // 开始统计总共的开始时间
                                    String total_start_time = releasenode.get(0);
                                    int total_day_num = DateUtil.getMargin(releasenode.get(releasenode.size() - 1),
                                            total_start_time) + 1;
                                    for (int j = 0; j < total_day_num; j++) {
                                        // 默认为未发布的日期
                                        String dayandstatetemp = total_start_time + "-" + "2";
                                        dayandstatelist.add(dayandstatetemp);
                                        total_start_time = DateUtil.addDay(total_start_time, 1);
                                    }
                                    // 发布的日期标记为0
                                    for (int j = 0; j < relesetimelist.size(); j++) {
                                        String starttime = relesetimelist.get(j).substring(0, 10);
                                        String engtime = relesetimelist.get(j).substring(11);
                                        int daymum = DateUtil.getMargin(engtime, starttime) + 1;
                                        // 找到发布开始时间所在位置，并遍历
                                        for (int k = 0; k < dayandstatelist.size(); k++) {
                                            if (dayandstatelist.get(k).substring(0, 10).equals(starttime)) {
                                                for (int h = 0; h < daymum; h++) {
                                                    // Keeps the date and the dash, the first 11
                                                    // characters, and puts the new state digit after
                                                    // them.
                                                    dayandstatelist.set(k + h, dayandstatelist.get(k + h).substring(0,
                                                            11)
                                                            + "0");
                                                }
                                            }
                                        }
                                    }
                                    // 已售日期ordertime标记为1
                                    if (ordertimelist.size() > 0) {
                                        for (int j = 0; j < ordertimelist.size(); j++) {
                                            String starttime = ordertimelist.get(j).substring(0, 10);
                                            String engtime = ordertimelist.get(j).substring(11);
                                            int daymum = DateUtil.getMargin(engtime, starttime) + 1;
                                            // 已售日期在dayandstatelist中遍历
                                            for (int k = 0; k < dayandstatelist.size(); k++) {
                                                // A sold range is marked only when its start date is
                                                // inside this item's span of days.
                                                if (dayandstatelist.get(k).substring(0, 10).equals(starttime)) {
                                                    for (int h = 0; h < daymum; h++) {
                                                        dayandstatelist.set(k + h, dayandstatelist.get(k + h).substring(
                                                                0, 11) + "1");
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // 休息日期resttimelist标记为1
                                    if (resttimelist.size() > 0) {
                                        for (int j = 0; j < resttimelist.size(); j++) {
                                            String starttime = resttimelist.get(j);
                                            // 休息日期在dayandstatelist中遍历
                                            for (int k = 0; k < dayandstatelist.size(); k++) {
                                                if (dayandstatelist.get(k).substring(0, 10).equals(starttime)) {
                                                    // Each rest date marks just its own day.
                                                    dayandstatelist.set(k, dayandstatelist.get(k).substring(0, 11)
                                                            + "1");

                                                }
                                            }
                                        }
                                    }

                                    for (int j = 0; j < dayandstatelist.size(); j++) {
                                        // The digit after index 11 is the state of that day.
                                        daystatelist.add(dayandstatelist.get(j).substring(11));
                                    }
                                }
                                commoditytemp.setDayandstatelist(dayandstatelist);
                                commoditytemp.setDaystatelist(daystatelist);
                                // This item's days are appended after those of the earlier items,
                                // so the flat index of a day is the sum of the earlier items'
                                // sizes plus its index within its item; the end-date listener
                                // relies on this layout.
                                commodity.addAll(dayandstatelist);
                                inforList.add(commoditytemp);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Also reached after a parse exception, in which case the fields get whatever was built
        // before it.
        this.commodity = commodity;
        this.inforList = inforList;
    }

    OnDateSetListener startdateListener = new OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            // The picker's month is 0-based, so 1 is added. Month and day are zero-padded to match
            // the yyyy-MM-dd keys in `commodity`; for example, month 2 and day 5 give "-03-05".
            String _year = String.valueOf(year);
            String _month;
            if ((month + 1) < 10) {
                _month = "0" + String.valueOf(month + 1);
            } else {
                _month = String.valueOf(month + 1);
            }
            String _dayOfMonth;
            if (dayOfMonth < 10) {
                _dayOfMonth = "0" + String.valueOf(dayOfMonth);
            } else {
                _dayOfMonth = String.valueOf(dayOfMonth);
            }
            selected_start_time = _year + "-" + _month + "-" + _dayOfMonth;
            tv_starttime.setText(selected_start_time);
            // A new start date clears the end date, which forces the range to be checked and
            // priced again.
            selected_end_time = "";
            tv_endtime.setText("");
        }
    };

    OnDateSetListener enddateListener = new OnDateSetListener() {
        boolean mFired = true; // 首次选择也要处理

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            if (mFired) {
                // An end date is handled only after a start date has been picked.
                if (!CommonUtil.isEmpty(selected_start_time)) {
                    String _year = String.valueOf(year);
                    String _month;
                    if ((month + 1) < 10) {
                        _month = "0" + String.valueOf(month + 1);
                    } else {
                        _month = String.valueOf(month + 1);
                    }
                    String _dayOfMonth;
                    if (dayOfMonth < 10) {
                        _dayOfMonth = "0" + String.valueOf(dayOfMonth);
                    } else {
                        _dayOfMonth = String.valueOf(dayOfMonth);
                    }
                    selected_end_time = _year + "-" + _month + "-" + _dayOfMonth;
                    // Padded dates compare as strings in date order. An end equal to the start is
                    // rejected, so a range covers at least two days.
                    if (selected_start_time.compareTo(selected_end_time) < 0) {
                        // The end date is shown before the check; if the range is refused, the
                        // dates are cleared again below.
                        tv_endtime.setText(selected_end_time);
                        // 1.安全性校验，中间部分是否有休息，或者已经有订单

                        // 遍历月薪时间表
                        for (int k = 0; k < commodity.size(); k++) {
                            // 首先找到selected_start_time的首个位置，且该日已发布
                            if (commodity.get(k).substring(0, 10).equals(selected_start_time)
                                    && !commodity.get(k).substring(11, 12).equals("2")) {

                                // 1.遍历所有的商品
                                int m = k;
                                // Turns the flat index k into m, an index within a single item, by
                                // subtracting the sizes of earlier items until it fits. For
                                // example, with item sizes 30 and 20 and k equal to 35, the first
                                // item is too short (30 is less than 36), m becomes 5, and the
                                // second item is used.
                                for (int j = 0; j < inforList.size(); j++) {
                                    Commodity commoditytemp = inforList.get(j);

                                    // 2.判断该k属于那个商品：
                                    if (commoditytemp.getDayandstatelist().size() < m + 1) {
                                        m = m - commoditytemp.getDayandstatelist().size();
                                        continue;
                                    }

                                    // 3.获取该商品的数据表
                                    List<String> daystatelist = commoditytemp.getDaystatelist();

                                    // 4.判断所选日之间是否有不可购买的天，若无，统计出总价和起止时间
                                    // 所选天数，包含首尾在内
                                    int daynum = DateUtil.getMargin(selected_end_time, selected_start_time) + 1;
                                    boolean isCanbuy = true;
                                    int canmonth = 1;
                                    int bao_price_1 = 0;
                                    int bao_price_2 = 0;
                                    int bao_price_total = 0;
                                    String bao_time_1_start = "";
                                    String bao_time_1_end = "";
                                    String bao_time_2_start = "";
                                    String bao_time_2_end = "";
                                    int bao_1_num = 0;
                                    int bao_2_num = 0;
                                    // The whole range must fit inside this item's days from m
                                    // onward; a range that runs past the item's last day is
                                    // refused.
                                    if ((daystatelist.size() - m) >= (canmonth * daynum)) {

                                        // Every day from m through m plus daynum minus 1 must be
                                        // in state 0; the first day that is not clears all choices
                                        // and stops.
                                        for (int h = m; h < canmonth * daynum + m; h++) {
                                            if (!daystatelist.get(h).equals("0")) {
                                                CommonUtil.toast(EmployeeYuersaoCalendarActivity.this, "所选时间段，雇员没有充裕的时间，请重新选择！");
                                                tv_baotime.setText("");
                                                tv_price.setText("");
                                                release_price = "";
                                                selected_start_time = "";
                                                selected_end_time = "";
                                                tv_starttime.setText("");
                                                tv_endtime.setText("");

                                                isCanbuy = false;
                                                break;
                                            }
                                        }
                                        if (isCanbuy) {
                                            // 总前保的起始时间，总后保的截止时间，判断是否有保
                                            // 首先计算前保天数
                                            if (yesbao.isChecked()) {
                                                release_isbao = "1";
                                                int p = 0;
                                                // Walks back from m-1 and stops at the first day
                                                // that is not available or at the start of the item.
                                                while ((m - p - 1) >= 0) {
                                                    if (!daystatelist.get(m - p - 1).equals("0")) {
                                                        break;
                                                    } else {
                                                        p++;
                                                    }
                                                }
                                                if (p == 0) {
                                                    bao_price_1 = 0;
                                                    bao_1_num = 0;
                                                } else if (p >= 7) {
                                                    bao_price_1 = 245;
                                                    bao_time_1_start = commoditytemp.getDayandstatelist().get(m - 7)
                                                            .substring(0, 10);
                                                    bao_time_1_end = commoditytemp.getDayandstatelist().get(m - 1)
                                                            .substring(0, 10);
                                                    bao_1_num = 7;
                                                } else {
                                                    bao_price_1 = p * 35;
                                                    bao_time_1_start = commoditytemp.getDayandstatelist().get(m - p)
                                                            .substring(0, 10);
                                                    bao_time_1_end = commoditytemp.getDayandstatelist().get(m - 1)
                                                            .substring(0, 10);
                                                    bao_1_num = p;
                                                }
                                                // 计算后保天数
                                                int q = 0;
                                                // Walks forward from the first day after the range
                                                // and stops at a day that is not available or at the
                                                // end of the item.
                                                while (((canmonth * daynum + m - 1 + q + 1) < daystatelist.size())
                                                        && (daystatelist.get(canmonth * daynum + m - 1 + q + 1)
                                                                .equals("0"))) {
                                                    q++;

                                                }
                                                if (q == 0) {
                                                    bao_price_2 = 0;
                                                    bao_2_num = 0;
                                                } else if (q >= 7) {
                                                    bao_price_2 = 245;
                                                    bao_time_2_end = commoditytemp.getDayandstatelist()
                                                            .get((canmonth * daynum + m - 1 + 7)).substring(0, 10);

                                                    bao_time_2_start = commoditytemp.getDayandstatelist()
                                                            .get((canmonth * daynum + m)).substring(0, 10);
                                                    bao_2_num = 7;
                                                } else {
                                                    bao_price_2 = q * 35;
                                                    bao_time_2_end = commoditytemp.getDayandstatelist()
                                                            .get(canmonth * daynum + m - 1 + q).substring(0, 10);
                                                    bao_time_2_start = commoditytemp.getDayandstatelist()
                                                            .get((canmonth * daynum + m)).substring(0, 10);
                                                    bao_2_num = q;
                                                }
                                                bao_price_total = bao_price_1 + bao_price_2;
                                                // 计算时间区间
                                                String baotimetemp = bao_time_1_start + "~" + bao_time_1_end + " " + "和"
                                                        + " " + bao_time_2_start + "~" + bao_time_2_end;
                                                Log.e("tag", bao_time_1_start);
                                                Log.e("tag", bao_time_1_end);
                                                Log.e("tag", baotimetemp + "");
                                                tv_baotime.setText(baotimetemp);
                                            } else {
                                                // Without guarantee both guarantee counts stay 0, so
                                                // the released range equals the chosen range.
                                                release_isbao = "0";
                                                tv_baotime.setText("无");
                                            }
                                            // 计算出报价
                                            int totalprice = priceperunit * daynum * canmonth + bao_price_total;
                                            // 计算出含保期在内的起止时间
                                            String totao_start = commoditytemp.getDayandstatelist().get(m - bao_1_num)
                                                    .substring(0, 10);
                                            String totao_end = commoditytemp.getDayandstatelist()
                                                    .get((canmonth * daynum + m - 1 + bao_2_num)).substring(0, 10);
                                            Log.e("tag", totao_start + "~" + totao_end);

                                            Log.e("tag", String.valueOf(totalprice));
                                            release_price = String.valueOf(totalprice) + ".00";
                                            tv_price.setText(release_price);
                                            // These are stored before the rate check below, so the
                                            // buy button can still submit this range when the
                                            // order screen is not opened.
                                            release_start_time = totao_start;
                                            release_end_time = totao_end;
                                            // 跳转到提交订单页面
                                            Intent intent = new Intent();
                                            // 用户电话号码，预留登陆信息
                                            intent.putExtra("tel", tel);
                                            // 雇员的id
                                            intent.putExtra("employeeid", employeeid);
                                            // 是否有保
                                            intent.putExtra("release_isbao", release_isbao);
                                            // 购买时间段的总金额：日薪*天数+保期额外费用
                                            intent.putExtra("release_price", release_price);
                                            // 开始时间
                                            intent.putExtra("release_start_time", release_start_time);
                                            // 结束时间
                                            intent.putExtra("release_end_time", release_end_time);
                                            // 雇员的name
                                            intent.putExtra("employeename", employeename);
                                            // 订单类型
                                            intent.putExtra("ordertype", "yuersao");
                                            // 订单所对应的价格
                                            intent.putExtra("strprice", release_price);
                                            // 订单所对应的保期
                                            intent.putExtra("strbaotime", tv_baotime.getText().toString());
                                            // Display text of the released range, guarantee days
                                            // included.
                                            intent.putExtra("strtime", release_start_time + "~" + release_end_time);
                                            intent.setClass(EmployeeYuersaoCalendarActivity.this,
                                                    CommitOrderActivity.class);
                                            // A rate of 0 means no price was passed in, so the
                                            // order screen is not opened.
                                            if (priceperunit == 0) {
                                                CommonUtil.toast(EmployeeYuersaoCalendarActivity.this,
                                                        "系统错误，请稍后重试！");
                                                return;
                                            }
                                            startActivity(intent);
                                        }
                                        // Only the first matching item is priced; the listener
                                        // ends here whether or not the order screen opened.
                                        return;
                                    } else {
                                        CommonUtil.toast(EmployeeYuersaoCalendarActivity.this, "所选时间段，雇员没有充裕的时间，请重新选择！");
                                        return;
                                    }
                                }
                                // Reached only when no item's run of days holds index k.
                                return;
                            }
                        }

                    } else {
                        // Shown when the end date is not after the start date.
                        CommonUtil.toast(EmployeeYuersaoCalendarActivity.this, "开始时间必须结束时间早！");
                    }
                } else {
                    CommonUtil.toast(EmployeeYuersaoCalendarActivity.this, "请先选择开始日期！");
                }
            } else {
                mFired = true;
            }
        }
    };

    /**
     * Posts the order fields to the commitorder service on a background thread. On the UI thread,
     * a service error shows the connection-error text; when the response is not empty and
     * parseOperatedXml accepts it, a success message is shown and the activity closes. An empty
     * response gives no message.
     */
    private void commitorder(String usertel, String bid, String isbao, String note, String price, String starttime,
            String endtime) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("usertel", usertel);
        params.put("bid", bid);
        params.put("isbao", isbao);
        params.put("note", note);
        params.put("price", price);
        params.put("starttime", starttime);
        params.put("endtime", endtime);
        // A final copy is needed because the anonymous AsyncTask captures it.
        final Map<String, String> param = params;
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                return CommonUtil.getConnectionData("commitorder", param);
            }

            @Override
            protected void onPostExecute(String result) {
                // This shared flag is read after the call returns, so it reflects the outcome of
                // this request.
                if (BaseActivity.serviceIsError) {
                    CommonUtil.toast(EmployeeYuersaoCalendarActivity.this, getResources().getString(R.string.connection_error));
                } else {
                    if (!CommonUtil.isEmpty(result)) {
                        // 获取返回的xml数据
                        if (CommonUtil.parseOperatedXml(result, EmployeeYuersaoCalendarActivity.this)) {
                            CommonUtil.toast(EmployeeYuersaoCalendarActivity.this, "订单提交成功！");
                            // The activity closes only on a successful submit; otherwise it stays
                            // open so the user can try again.
                            finish();
                        }
                    }
                }
            }
        }.execute(null, null, null);
    }

}
