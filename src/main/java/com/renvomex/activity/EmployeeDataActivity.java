/*
 * Shows the signed-in worker's profile and lets it be edited and sent back to the server. On
 * create, the id stored in preferences drives a babysitterbyid request. Its XML reply wraps a JSON
 * array, and the first object becomes employee. setdata then fills the form and starts five
 * background loads for the profile images. The action bar button in the parent activity toggles
 * isEditing: the first tap unlocks the inputs and shows the location row, and the second runs
 * editinfor, which validates the form, encodes the bitmaps and posts editemployeeinfo. Tapping the
 * workplace field starts a province, city and district picker fed by findaddress replies, and
 * gallery picks replace the bitmaps through onActivityResult.
 */
package com.renvomex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvomex.adapter.RegionAdapter;
import com.renvomex.app.R;
import com.renvomex.clander.CalendarActivity;
import com.renvomex.model.Employee;
import com.renvomex.model.Region;
import com.renvomex.utils.CommonUtil;
import com.renvomex.utils.RenvomexUtils;
import com.renvomex.utils.SharedPreferencesUtils;
import com.renvomex.view.RenvomexDialog;
import com.renvomex.view.PromptDialog;
import com.renvomex.view.ThumbView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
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
 * 服务者数据类，个人信息界面
 *
 */
public class EmployeeDataActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Confirmation dialog reused by editinformation; its buttons are set again on every call.
     */
    private RenvomexDialog dialog;
    /**
     * Each image slot is both the click target that opens the gallery and the display for its
     * matching bitmap field below.
     */
    private ThumbView thumb_employee_head;
    private ThumbView thumb_employee_id;
    private ThumbView thumb_employee_cert;
    private ThumbView thumb_employee_cert_1;
    private ThumbView thumb_employee_cert_2;

    /**
     * Request codes for startActivityForResult, one per image slot; onActivityResult compares them
     * to decide which bitmap field and which ThumbView a picked image replaces.
     */
    private final int THUMB_EMPLOYEE_HEAD = 1;
    private final int THUMB_EMPLOYEE_ID = 2;
    private final int THUMB_EMPLOYEE_CERT = 3;
    private final int THUMB_EMPLOYEE_CERT_1 = 4;
    private final int THUMB_EMPLOYEE_CERT_2 = 5;

    private EditText et_input_name;
    private EditText et_age;
    private CheckBox cb_male;
    private CheckBox cb_female;
    private EditText et_id;
    private EditText et_workplace;
    private EditText et_place_detail;
    /**
     * cb_yuesao maps to type "0" and cb_yuersao to "1" in both setdata and editinfor; the
     * listeners in setupViews keep at most one of them checked.
     */
    private CheckBox cb_yuesao,cb_yuersao;

    private EditText et_train;
    private EditText et_mobile;
    private Button release;
    private Button commodity;
    /**
     * Raw reply of the editemployeeinfo call, written on the background thread and read afterwards
     * in onPostExecute.
     */
    private String result;
    private ImageView star1,star2,star3,star4,star5,star6,star7,star8,star9;
    private LinearLayout star_layout,location_layout;
    private EditText et_location;
    private ListView selectlistview;
    private Region globalregion;//选定的省市区
    /**
     * Region ids, not display names, of the picked levels; editinfor sends them as provincesid,
     * cityid and districtid and refuses to submit while any is empty.
     */
    private String province;
    private String city;
    private String area;
    private String userid;
    private List<Region> provincelist=new ArrayList<Region>();
    private List<Region> citylist=new ArrayList<Region>();
    private List<Region> arealist=new ArrayList<Region>();
    /**
     * Filled in onCreate from the "agentid" preference and sent as employeeid to the detail and
     * edit requests and to the release and calendar screens.
     */
    private String employeeid;
    /**
     * The images editinfor uploads. setdata nulls them and refills them from the server URLs,
     * gallery picks replace them, and submission is refused while any of the five is null.
     */
    private Bitmap headbitmap;
    private Bitmap idbitmap;
    private Bitmap certbitmap;
    private Bitmap certbitmap1;
    private Bitmap certbitmap2;
    private TextView actionbar_modify;
    /**
     * Shown for the whole editemployeeinfo request and dismissed when it answers.
     */
    PromptDialog promptDialog;
    private RegionAdapter adapter;
    /**
     * Backing list shared with adapter and the region ListView. It is cleared before each
     * findaddress request and filled by parseRegionlistXml, so every change must be followed by
     * notifyDataSetChanged to reach the screen.
     */
    private List<Region> infoList=new ArrayList<Region>();
    /**
     * False in read mode, true from the first tap on the action bar button until a save succeeds;
     * onRestart skips the reload while it is true.
     */
    private boolean isEditing=false;
    /**
     * Last profile parsed from babysitterbyid, null until the first reply arrives. setdata reads
     * it, the release button passes its day price, and editinfor takes the company id from it.
     */
    private Employee employee;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_data_layout);
        dialog = new RenvomexDialog(this);
        promptDialog=new PromptDialog(this);
        // Options used by imageLoader.loadImageSync in setdata: the icon stands in for empty or
        // failed URLs, and results are cached in memory and on disk. RGB_565 stores two bytes per
        // pixel instead of the four of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon)
                .showImageOnFail(R.drawable.icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
       employeeid= SharedPreferencesUtils.getParam(this,"agentid","").toString();
        // setupViews has to run before the request, because the reply's callback writes into the
        // views it looks up.
        setupViews();
        // The request runs in the background; the form is filled once "babysitterbyid" answers.
        getemployeedetialinfor("","",employeeid);//个人信息获取
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Lifecycle calls are logged under the tag "tag" only for tracing; they change no state.
        Log.e("tag", "EmployeeDataActivity onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from another screen (发布 sets her price) and not editing: the profile is loaded
        // again, so 发布 is handed her current price.
        if(!isEditing){
            getemployeedetialinfor("","",employeeid);
        }
        Log.e("tag", "EmployeeDataActivity onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first show and on every return, including from the map screen opened by
        // et_location. The field therefore reflects whatever coordinates preferences hold at that
        // moment: both present reads 已选, and either one missing asks for a pick.
        if(CommonUtil.isEmpty(SharedPreferencesUtils.getParam(this,"latitude","").toString())||
                CommonUtil.isEmpty(SharedPreferencesUtils.getParam(this,"longitude","").toString())){
            et_location.setText("点击选择地理位置");
            et_location.setTextColor(getResources().getColor(R.color.bg_gray));
        }else{
            et_location.setText("已选");
            et_location.setTextColor(getResources().getColor(R.color.bg_gray));
        }

        Log.e("tag", "EmployeeDataActivity onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("tag", "EmployeeDataActivity onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("tag", "EmployeeDataActivity onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The coordinates stay while the screen is only in the background (the map or the
        // gallery is open); entering edit mode clears them, so each edit needs a fresh pick.
        SharedPreferencesUtils.setParam(this,"latitude","");
        SharedPreferencesUtils.setParam(this,"longitude","");
        Log.e("tag", "EmployeeDataActivity onDestroy");
    }
    /**
     * 获取服务者详情信息。
     * @param agentid
     * @param employeetype
     * @param employeeid
     */
    private void getemployeedetialinfor(String agentid,String employeetype,String employeeid){
        // Callers pass empty agentid and employeetype, so only employeeid identifies the profile.
        Map<String,String> params=new HashMap<String,String>();
        params.put("agentid",agentid);
        params.put("employeetype",employeetype);
        params.put("employeeid",employeeid);
        final Map<String,String> parm=params;
        // The reply is handled on the UI thread. If serviceIsError, a state flag not declared in
        // this class, is set, a toast is shown. An empty reply is ignored, and anything else is
        // parsed into employee and the form.
        new AsyncTask<String, String, String>(){
            @Override
            protected String doInBackground(String... strings) {
                return CommonUtil.getConnectionData("babysitterbyid",parm);
            }
            @Override
            protected void onPostExecute(String result) {
                if(serviceIsError){
                    CommonUtil.toast(EmployeeDataActivity.this, getResources().getString(R.string.connection_error));
                }else{
                    if(!CommonUtil.isEmpty(result)){
                        parsEemployeedetialinforXml(result);
                    }
                }
            }
        }.execute(null,null,null);
    }
    /**
     * Walks the reply with a pull parser. An errormsg element is shown as a toast, and a
     * returninfo element holds a JSON array whose first object is the profile; both are handled in
     * document order if both appear. XML and JSON errors are only logged, and the form keeps what
     * it showed before.
     */
    private void parsEemployeedetialinforXml(String xmlStr){
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        try {
            parser.setInput(new StringReader(xmlStr)); //设置输入流
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name != null && "errormsg".equals(name)) {
                            String errormsg=parser.nextText();
                            CommonUtil.toast(this,errormsg);
                        }
                        if (name != null && "returninfo".equals(name)) {
                            String returninfo=parser.nextText();
                            try {
                                JSONArray jsonArray=new JSONArray(returninfo);
                                // An empty array throws JSONException here, and entries after the
                                // first are ignored.
                                JSONObject object=jsonArray.getJSONObject(0);
                                // Every key below is read with getString, which throws on a
                                // missing key, so one absent field skips setdata for the whole
                                // reply.
                                employee=new Employee();
                                employee.setThumburl(object.getString("logoimg"));
                                employee.setIdimg(object.getString("idcardimg"));
                                employee.setCertificateimg(object.getString("fileimg"));
                                employee.setName(object.getString("name"));
                                employee.setIdcard(object.getString("idcard"));
                                employee.setAge(object.getString("age"));
                                employee.setGender(object.getString("sex"));
                                employee.setPlace(object.getString("workarea"));
                                employee.setAddress(object.getString("address"));
                                employee.setMobile(object.getString("tel"));
                                employee.settype(object.getString("type"));
                                employee.setTrain(object.getString("trainingname"));
                                employee.setId(object.getString("id"));
                                employee.setCompany(object.getString("companyid"));
                                employee.setCompanyname(object.getString("companyname"));
                                employee.setDayprice(object.getString("dayprice"));
                                employee.setFileimg_back(object.getString("fileimg_back"));
                                employee.setIdcardimg_back(object.getString("idcardimg_back"));
                                // setdata does not touch et_workplace, so the work area is written
                                // here, after it.
                                setdata();
                                et_workplace.setText(employee.getPlace());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                // nextText leaves the parser on the element's END_TAG, so next() carries on after
                // that element.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 数据初始化和监听事件注册。
     */
    private void setupViews() {
        // The edit/confirm button belongs to the parent activity's layout. This screen therefore
        // only works when hosted inside a parent activity; getParent() returns null otherwise.
        actionbar_modify=(TextView) getParent().findViewById(R.id.actionbar_modify);
        actionbar_modify.setOnClickListener(this);
        View thumbgroup = findViewById(R.id.thumbgroup_employee);
        thumbgroup.setVisibility(View.VISIBLE);
        thumb_employee_head = (ThumbView) findViewById(R.id.thumb_employee_head);
        thumb_employee_id = (ThumbView) findViewById(R.id.thumb_employee_id);
        thumb_employee_cert = (ThumbView) findViewById(R.id.thumb_employee_cert);
        thumb_employee_cert_1 = (ThumbView) findViewById(R.id.thumb_cert_1);
        thumb_employee_cert_2 = (ThumbView) findViewById(R.id.thumb_cert_2);
        // Clicks are wired now, but setVieweditablefalse at the end disables the slots, so the
        // gallery only opens in edit mode.
        thumb_employee_head.setOnClickListener(this);
        thumb_employee_id.setOnClickListener(this);
        thumb_employee_cert.setOnClickListener(this);
        thumb_employee_cert_1.setOnClickListener(this);
        thumb_employee_cert_2.setOnClickListener(this);

        et_input_name=(EditText) findViewById(R.id.et_input_name);
        et_age=(EditText) findViewById(R.id.et_age);
        cb_male=(CheckBox) findViewById(R.id.cb_male);
        cb_female=(CheckBox) findViewById(R.id.cb_female);
        // Each pair acts like radio buttons: checking one unchecks the other. Tapping a checked
        // box still clears it, so both may end up unchecked, which editinfor reports as a missing
        // gender or type.
        if (cb_male!=null&&cb_female!=null) {
            cb_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        cb_female.setChecked(false);
                    }
                }
            });
            cb_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        cb_male.setChecked(false);
                    }
                }
            });
        }
        cb_yuesao=(CheckBox) findViewById(R.id.cb_yuesao);
        cb_yuersao=(CheckBox) findViewById(R.id.cb_yuersao);
        if (cb_yuesao!=null&&cb_yuersao!=null) {
            cb_yuesao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        cb_yuersao.setChecked(false);
                    }
                }
            });
            cb_yuersao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        cb_yuesao.setChecked(false);
                    }
                }
            });
        }
        et_id = (EditText) findViewById(R.id.et_id);
        et_workplace = (EditText) findViewById(R.id.et_workplace);
        // While disabled the field ignores taps; in edit mode a tap restarts the region picker in
        // onClick.
        et_workplace.setOnClickListener(this);
        et_place_detail = (EditText) findViewById(R.id.et_place_detail);
        et_train = (EditText) findViewById(R.id.et_train);

        et_mobile=(EditText) findViewById(R.id.et_mobile);
        // et_location is in neither enable list. It can only be reached while location_layout is
        // visible, which setstarvisible and setstarinvisible control.
        et_location=(EditText) findViewById(R.id.et_location);
        et_location.setOnClickListener(this);
        selectlistview=(ListView) findViewById(R.id.select_list);
        adapter=new RegionAdapter(this,infoList);
        selectlistview.setAdapter(adapter);
        // Each pick descends one level. A province (level "0") replaces the text and requests its
        // cities. A city (level "1") or a district (level "2") is appended after two spaces, so
        // picking A, B and C leaves "A  B  C" in the field, with province, city and area holding
        // their ids. The list is cleared at once and stays empty until the next findaddress reply
        // refills it; a district pick ends the chain with the list empty.
        selectlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Region region=infoList.get(position);
                if(region.getLevel().equals("0")){
                    // globalregion is only kept for a finished district pick; choosing a higher
                    // level again resets it to null.
                    globalregion=null;
                    et_workplace.setText(region.getAreaname());
                    province=region.getAreaid();
                    infoList.clear();
                    getRegionlist("1",region.getAreaid());
                    adapter.notifyDataSetChanged();
                }else if(region.getLevel().equals("1")){
                    globalregion=null;
                    String strregion=et_workplace.getText().toString()+"  ";
                    et_workplace.setText(strregion+region.getAreaname());
                    city=region.getAreaid();
                    infoList.clear();
                    getRegionlist("2",region.getAreaid());
                    adapter.notifyDataSetChanged();
                }else if(region.getLevel().equals("2")){
                    globalregion=region;
                    String strregion=et_workplace.getText().toString()+"  ";
                    et_workplace.setText(strregion+region.getAreaname());
                    area=region.getAreaid();
                    infoList.clear();
                }
                // Also runs on the district branch, where no request follows, so the emptied list
                // is redrawn right away.
                adapter.notifyDataSetChanged();
            }
        });

        release = (Button) findViewById(R.id.release);
        commodity = (Button) findViewById(R.id.commodity);
        release.setOnClickListener(this);
        commodity.setOnClickListener(this);
        // findstar must come before setVieweditablefalse's counterpart setstarinvisible can be
        // used, and the form starts read-only until the action bar button enables it.
        findstar();
        setVieweditablefalse();
    }
    /**
     * Looks up the required-field stars and the location row. setstarvisible and setstarinvisible
     * dereference these fields, so this has to run first.
     */
    private void findstar(){
        star_layout=(LinearLayout) findViewById(R.id.star_layout);
        location_layout=(LinearLayout) findViewById(R.id.location_layout);
        star1=(ImageView) findViewById(R.id.star1);
        star2=(ImageView) findViewById(R.id.star2);
        star3=(ImageView) findViewById(R.id.star3);
        star4=(ImageView) findViewById(R.id.star4);
        star5=(ImageView) findViewById(R.id.star5);
        star6=(ImageView) findViewById(R.id.star6);
        star7=(ImageView) findViewById(R.id.star7);
        star8=(ImageView) findViewById(R.id.star8);
        star9=(ImageView) findViewById(R.id.star9);
    }
    /**
     * Read-mode view: hides the star layout and the location row, and sets each star INVISIBLE
     * rather than GONE, so each still takes up its space.
     */
    private void setstarinvisible(){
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
     * Edit-mode view: shows the stars and the location row, and clears the stored coordinates, so
     * editinfor refuses to save until a new map pick stores them again.
     */
    private void setstarvisible(){
        star_layout.setVisibility(View.VISIBLE);
        location_layout.setVisibility(View.VISIBLE);
        // The text is set here directly, because onResume does not run when edit mode is switched
        // on while the screen is already showing.
        et_location.setText("点击选择地理位置");
        SharedPreferencesUtils.setParam(this,"latitude", "");
        SharedPreferencesUtils.setParam(this,"longitude", "");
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
     * view不可编辑。
     */
    private void setVieweditablefalse(){
        // et_mobile and et_location are in neither this list nor the one in setVieweditabletrue,
        // so their enabled state does not follow edit mode.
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
     * view可编辑。
     */
    private void setVieweditabletrue(){
        // Mirrors setVieweditablefalse control for control; a control added to one list has to be
        // added to the other, or it stays locked or unlocked in both modes.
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
     * 设置控件数据
     */
    public void setdata() {
        // Fills the form from employee. A gender or type code of "0" or "1" checks one box, whose
        // listener then unchecks its partner. Any other code leaves both boxes as they were.
        if(employee!=null){
            et_mobile.setText(employee.getMobile());
            et_input_name.setText(employee.getName());
            et_age.setText(employee.getAge());
            if (employee.getGender().equals("0")){
                cb_female.setChecked(true);
            }else if(employee.getGender().equals("1")){
                cb_male.setChecked(true);
            }
            if (employee.getType().equals("0")){
                cb_yuesao.setChecked(true);
            }else if(employee.getType().equals("1")){
                cb_yuersao.setChecked(true);
            }
            et_id.setText(employee.getIdcard());
            et_place_detail.setText(employee.getAddress());
            et_train.setText(employee.getTrain());

            // The bitmaps are nulled before the reloads start. Until each task finishes, editinfor
            // refuses to submit with need_picture. A gallery pick made before setdata runs again
            // (on cancel or on a failed save) is replaced by the server image.
            headbitmap=null;
            idbitmap=null;
            certbitmap=null;
            certbitmap1=null;
            certbitmap2=null;
            // Five independent tasks, one per image. Each loads its URL synchronously on a
            // background thread with options and shows the bitmap in its slot only if one came
            // back; a failed load leaves the field null.
            new AsyncTask<String, String, String>(){
                @Override
                protected void onPreExecute() {
                }
                @Override
                protected String doInBackground(String... strings) {
                    // thumb_employee_cert_1 and certbitmap1 carry the image from
                    // getCertificateimg, sent first in certificateimg.
                    certbitmap1=imageLoader.loadImageSync(employee.getCertificateimg(),options);
                    return "";
                }
                @Override
                protected void onPostExecute(String info) {
                    if(certbitmap1!=null){thumb_employee_cert_1.setImage(certbitmap1);}
                }
            }.execute(null,null,null);
            new AsyncTask<String, String, String>(){
                @Override
                protected void onPreExecute() {
                }
                @Override
                protected String doInBackground(String... strings) {
                    // thumb_employee_cert_2 and certbitmap2 carry the image from getFileimg_back,
                    // sent second in certificateimg.
                    certbitmap2=imageLoader.loadImageSync(employee.getFileimg_back(),options);

                    return "";
                }
                @Override
                protected void onPostExecute(String info) {
                    if(certbitmap2!=null){thumb_employee_cert_2.setImage(certbitmap2);}
                }
            }.execute(null,null,null);
            new AsyncTask<String, String, String>(){
                @Override
                protected void onPreExecute() {
                }
                @Override
                protected String doInBackground(String... strings) {
                    headbitmap=imageLoader.loadImageSync(employee.getThumburl(),options);
                    return "";
                }
                @Override
                protected void onPostExecute(String info) {
                    if(headbitmap!=null){thumb_employee_head.setImage(headbitmap);}
                }
            }.execute(null,null,null);
            new AsyncTask<String, String, String>(){
                @Override
                protected void onPreExecute() {
                }
                @Override
                protected String doInBackground(String... strings) {
                    // idbitmap carries getIdimg, the first half of idimg on upload.
                    idbitmap=imageLoader.loadImageSync(employee.getIdimg(),options);
                    return "";
                }
                @Override
                protected void onPostExecute(String info) {
                    if(idbitmap!=null){thumb_employee_id.setImage(idbitmap);}
                }
            }.execute(null,null,null);
            new AsyncTask<String, String, String>(){
                @Override
                protected void onPreExecute() {
                }
                @Override
                protected String doInBackground(String... strings) {
                    // thumb_employee_cert and certbitmap carry the image from getIdcardimg_back,
                    // which editinfor sends after idbitmap in idimg.
                    certbitmap=imageLoader.loadImageSync(employee.getIdcardimg_back(),options);
                    return "";
                }
                @Override
                protected void onPostExecute(String info) {
                    if(certbitmap!=null){thumb_employee_cert.setImage(certbitmap);}
                }
            }.execute(null,null,null);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The same button toggles between two modes. The first tap enables editing and
            // relabels the button "确定". The second tap asks for confirmation and submits. isEditing
            // records which mode the screen is in.
            case R.id.actionbar_modify:
                if(isEditing){
                    editinformation();
                }else{
                    // The placeholder text is not empty, so it passes editinfor's workplace check
                    // by itself; province, city and area are set only by picks in the region list.
                    et_workplace.setText("请选择省市区");
                    isEditing=true;
                    actionbar_modify.setText("确定");
                    setVieweditabletrue();
                    setstarvisible();
                }
                break;
            case R.id.et_workplace:
                // The soft keyboard is hidden so that it does not cover the region list the picker
                // is about to fill.
                View view = this.getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // A tap restarts the chain from the top: the text and all three ids are cleared,
                // and the province list (type "0", no parent id) is requested.
                et_workplace.setText("");
                province="";
                city="";
                area="";
                globalregion=null;
                infoList.clear();
                getRegionlist("0","");
                adapter.notifyDataSetChanged();
                break;
            case R.id.et_location:
                // Started without a result. The coordinates are read back from preferences in
                // onResume and in editinfor.
                Intent locationIntent = new Intent(this, LocationMapActivity.class);
                startActivity(locationIntent);
                break;
            case R.id.release:
                Intent releaseintent=new Intent(this,ReleaseActivity.class);
                releaseintent.putExtra("employeeid",employeeid);
                // employee comes from the detail request. Its day price is passed on as the
                // current price; while it is missing (the request failed or is not back) 发布
                // shows none.
                if(employee!=null){
                    releaseintent.putExtra("currentprice", employee.getDayprice());
                }
                startActivity(releaseintent);
                break;
            case R.id.commodity:
                // The calendar screen is given only the employee id.
                Intent commodityintent=new Intent(this,CalendarActivity.class);
                commodityintent.putExtra("employeeid",employeeid);
                startActivity(commodityintent);
                break;
            case R.id.thumb_employee_head:
                // v is the slot whose listener fired, so the field keeps pointing at the tapped
                // view; onActivityResult shows the picked image through it.
                if (v instanceof ThumbView) {
                    thumb_employee_head = (ThumbView) v;
                }
                // ACTION_PICK on the external image store opens a gallery chooser. The request
                // code is what tells onActivityResult which slot the chosen image belongs to; the
                // four cases below differ only in slot and code.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, THUMB_EMPLOYEE_HEAD);
                break;
            case R.id.thumb_employee_id:
                if (v instanceof ThumbView) {
                    thumb_employee_id = (ThumbView) v;
                }
                Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent1, THUMB_EMPLOYEE_ID);
                break;
            case R.id.thumb_employee_cert:
                if (v instanceof ThumbView) {
                    thumb_employee_cert = (ThumbView) v;
                }
                Intent intent2 = new Intent(Intent.ACTION_PICK, null);
                intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent2, THUMB_EMPLOYEE_CERT);
                break;
            case R.id.thumb_cert_1:
                if (v instanceof ThumbView) {
                    thumb_employee_cert_1 = (ThumbView) v;
                }
                Intent intent3 = new Intent(Intent.ACTION_PICK, null);
                intent3.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent3, THUMB_EMPLOYEE_CERT_1);
                break;
            case R.id.thumb_cert_2:
                if (v instanceof ThumbView) {
                    thumb_employee_cert_2 = (ThumbView) v;
                }
                Intent intent4 = new Intent(Intent.ACTION_PICK, null);
                intent4.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent4, THUMB_EMPLOYEE_CERT_2);
                break;
        }
    }
    /**
     * Asks for confirmation before saving. The left button submits through editinfor. The right
     * one calls setdata, which reloads the server values and images but leaves isEditing true, so
     * the form stays editable after a cancel.
     */
    private void editinformation() {
        dialog.setMyTitle(getString(R.string.dialog_title1));
        dialog.setMyMessage("您确定要修改信息吗！");
        dialog.setMyLeftBtn("确定",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                editinfor();
            }
        });
        dialog.setMyRightBtn(getResources().getString(R.string.str_cancel),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setdata();
            }
        });
        dialog.show();
    }

    /**
     * 获取地理地址（省市区）
     * @param type
     * @param id
     */
    private void getRegionlist(final String type,String id) {
        // type names the level wanted: "0" with an empty id lists provinces, "1" with a province
        // id lists cities, and "2" with a city id lists districts.
        Map<String,String> params=new HashMap<String,String>();
        params.put("type",type);
        params.put("id",id);
        final Map<String,String> parm=params;
        new AsyncTask<String, String, String>(){
            @Override
            protected String doInBackground(String... strings) {
                return CommonUtil.getConnectionData("findaddress",parm);
            }
            @Override
            protected void onPostExecute(String result) {
                if(serviceIsError){
                    CommonUtil.toast(EmployeeDataActivity.this, getResources().getString(R.string.connection_error));
                }else{
                    if(!CommonUtil.isEmpty(result)){
                        parseRegionlistXml(result);
                        // A province with exactly one city skips the city step. The field text is
                        // replaced by that city's name, its id becomes city, and districts are
                        // requested at once. Example: a reply holding one entry X sets the text to
                        // "X" and starts a type "2" request for X's id.
                        if("1".equals(type)&&infoList.size()==1){
                            Region region=infoList.get(0);
                            et_workplace.setText(region.getAreaname());
                            city=region.getAreaid();
                            infoList.clear();
                            getRegionlist("2",region.getAreaid());
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }.execute(null,null,null);
    }
    /**
     * Appends one Region per JSON object in returninfo, taking id, name and lv as areaid, areaname
     * and level; the level string picks the branch in the item click listener. infoList is not
     * cleared here, so callers clear it before each request. A JSON error partway keeps the
     * entries appended so far.
     */
    private void parseRegionlistXml(String result_xml) {
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        try {
            parser.setInput(new StringReader(result_xml)); //设置输入流
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name != null && "returninfo".equals(name)) {
                            String returninfo=parser.nextText();
                            try {
                                JSONArray jsonArray=new JSONArray(returninfo);
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject object=jsonArray.getJSONObject(i);
                                    Region region=new Region();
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
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 修改信息
     */
    private void editinfor() {
        // Gathers the form and the stored coordinates, checks them in a fixed order, and stops at
        // the first failure with a toast, so each attempt reports one problem. The order is
        // mobile, name, workplace text, detailed address, the five images, age, gender, type,
        // coordinates, then province, city and area.
        String latitude= SharedPreferencesUtils.getParam(this,"latitude","").toString();
        String longitude=SharedPreferencesUtils.getParam(this,"longitude","").toString();
        String mobile = et_mobile.getText().toString();
        String input_name = et_input_name.getText().toString();
        String age = et_age.getText().toString();
        // The checkboxes become the same codes setdata reads: male "1", female "0". An empty
        // string means neither box is checked.
        String gender="";
        if(cb_male.isChecked()){
            gender="1";
        }else if(cb_female.isChecked()){
            gender="0";
        }
        String employee_type="";
        if(cb_yuesao.isChecked()){
            employee_type="0";
        }else if(cb_yuersao.isChecked()){
            employee_type="1";
        }
        String id = et_id.getText().toString();
        String workplace = et_workplace.getText().toString();
        String place_detail = et_place_detail.getText().toString();
        String train = et_train.getText().toString();

        if(CommonUtil.isEmpty(mobile)){
            CommonUtil.toast(this, getResources().getString(R.string.need_mobile));
            return;
        }
        if (CommonUtil.isEmpty(input_name)){
            CommonUtil.toast(this, getResources().getString(R.string.need_input_name));
            return;
        }
        if(CommonUtil.isEmpty(workplace)){
            CommonUtil.toast(this, getResources().getString(R.string.need_workplace));
            return;
        }
        if(CommonUtil.isEmpty(place_detail)){
            CommonUtil.toast(this, getResources().getString(R.string.need_place_detail));
            return;
        }
        if (headbitmap==null) {
            CommonUtil.toast(this, getResources().getString(R.string.need_picture));
            return;
        }
        if (idbitmap==null) {
            CommonUtil.toast(this, getResources().getString(R.string.need_picture));
            return;
        }

        if(certbitmap==null || certbitmap1==null || certbitmap2==null){
            CommonUtil.toast(this, getResources().getString(R.string.need_picture));
            return;
        }
        if(CommonUtil.isEmpty(age)){
            CommonUtil.toast(this, getResources().getString(R.string.need_age));
            return;
        }
        if(CommonUtil.isEmpty(gender)) {
            CommonUtil.toast(this, getResources().getString(R.string.need_sex));
            return;
        }
        if(CommonUtil.isEmpty(employee_type)){
            CommonUtil.toast(this, getResources().getString(R.string.need_employee_type));
            return;
        }
        // The region ids are only checked once both coordinates are present, so a missing location
        // is reported first.
        if (CommonUtil.isEmpty(latitude)||CommonUtil.isEmpty(longitude)) {
            CommonUtil.toast(this, getResources().getString(R.string.need_location));
            return;
        }else {
            if(CommonUtil.isEmpty(province)||CommonUtil.isEmpty(city)||CommonUtil.isEmpty(area)) {
                CommonUtil.toast(this, getResources().getString(R.string.need_province_city_area));
                return;
            }
        }
        // Each image is sent as the string ImageToBytes returns. The ID images go as front|back
        // (idbitmap then certbitmap) and the certificates as certbitmap1|certbitmap2, so five
        // images travel in three fields. employee must be non-null here, because its company id is
        // sent as agentid.
        editemployeeinfor(mobile, input_name, age, gender, id, workplace,
                place_detail, employee.getCompany(), employeeid,
                train,employee_type, CommonUtil.ImageToBytes(headbitmap),
                CommonUtil.ImageToBytes(idbitmap)+"|"
                        +CommonUtil.ImageToBytes(certbitmap),
                CommonUtil.ImageToBytes(certbitmap1)+"|"
                        +CommonUtil.ImageToBytes(certbitmap2),
                latitude,longitude, province, city, area);
    }

    private void editemployeeinfor(String phonenumber,String name,String age,String gender,String idnumber,String workarea,
                                   String address,String agentid,String employeeid,String train,String type,String headimg,
                                   String idimg,String certificateimg,String lat,String lon,String provincesid,String cityid,String districtid){
        // Each argument goes under its request key. agentid carries the company id, and workyears
        // is always sent empty.
        Map<String,String> params=new HashMap<String,String>();
        params.put("mobile", phonenumber);
        params.put("name", name);
        params.put("age", age);
        params.put("gender",gender);
        params.put("idnumber",idnumber);
        params.put("workarea", workarea);
        params.put("address",address);
        params.put("agentid", agentid);
        params.put("employeeid",employeeid);
        params.put("train",train);
        params.put("employeetype", type);
        params.put("headimg", headimg);
        params.put("idimg", idimg);
        params.put("certificateimg", certificateimg);
        params.put("lat", lat);
        params.put("lon", lon);
        params.put("provincesid", provincesid);
        params.put("cityid", cityid);
        params.put("districtid", districtid);
        params.put("workyears","");
        final Map<String,String> parm=params;
        // The prompt is shown before the task starts and dismissed first thing in onPostExecute,
        // on every path.
        promptDialog.show();
        new AsyncTask<String, String, String>(){
            @Override
            protected void onPreExecute() {
            }
            @Override
            protected String doInBackground(String... strings) {
                // The answer is written to the result field, which onPostExecute reads.
                result= CommonUtil.getConnectionData("editemployeeinfo",parm);
                return "";
            }
            @Override
            protected void onPostExecute(String info) {
                promptDialog.dismiss();
                // On a service error the form is refilled from employee, which drops the edits and
                // picks, but isEditing stays true and the form remains editable.
                if(serviceIsError){
                    setdata();//重置默认数据，放在修改失败的时候。
                    CommonUtil.toast(EmployeeDataActivity.this, getResources().getString(R.string.connection_error));
                    return;
                }
                if(!CommonUtil.isEmpty(result)){
                    // parseOperatedXml decides success from the reply, and only then does the
                    // screen return to read mode; on false the form stays editable with the user's
                    // input intact. employee is not updated here, so it keeps the old values until
                    // the next babysitterbyid load, which onRestart starts when not editing.
                    if(CommonUtil.parseOperatedXml(result, EmployeeDataActivity.this)){
                        CommonUtil.toast(EmployeeDataActivity.this,"修改成功！");
                        isEditing=false;
                        actionbar_modify.setText("编辑");
                        setVieweditablefalse();
                        setstarinvisible();
                    }
                }
            }
        }.execute(null,null,null);
    }

    /**
     * Handles the five gallery picks the same way. It decodes the chosen Uri and rejects it with a
     * toast if its size exceeds regist_bitmap_max_size. Otherwise it keeps compressImage's result
     * for upload, recycles the decoded original, and shows a round-cornered version in the slot.
     * Only data and its Uri are checked, not resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == THUMB_EMPLOYEE_HEAD && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                Bitmap bm = null;
                // 检测图片大小
                try {
                    bm = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    if (CommonUtil.geturisize(EmployeeDataActivity.this,uri) >CommonUtil.regist_bitmap_max_size) {
                        CommonUtil.toast(EmployeeDataActivity.this, "图片过大，请重新选择！");
                        return;
                    }
                } catch (FileNotFoundException e) {} catch (IOException e) {}
                // bm stays null when the Uri cannot be opened or decoded, since both exceptions
                // are swallowed above, and the pick is then ignored without a message.
                if (bm != null) {
                    Bitmap orc_bp = CommonUtil.compressImage(bm);
                    // 摧毁之前图片释放内存
                    if (bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                    System.gc();
                    // The upload uses this compressed bitmap; the rounded one made below is only
                    // for display.
                    headbitmap=orc_bp;
                    // 修改后保存到临时变量图片缓存
                    if (thumb_employee_head != null) {
                        Bitmap view_bm=RenvomexUtils.getInstance().getCircleCorner(orc_bp);
                        thumb_employee_head.setImage(view_bm);
                    }
                }
            }
        }else if (requestCode == THUMB_EMPLOYEE_ID && data != null) {
            // Same steps as the head slot. The result lands in idbitmap, the front ID image that
            // editinfor sends first in idimg.
            Uri uri = data.getData();
            if (uri != null) {
                Bitmap bm = null;
                // 检测图片大小
                try {
                    bm = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    if (CommonUtil.geturisize(EmployeeDataActivity.this,uri) >CommonUtil.regist_bitmap_max_size) {
                        CommonUtil.toast(EmployeeDataActivity.this, "图片过大，请重新选择！");
                        return;
                    }
                } catch (FileNotFoundException e) {} catch (IOException e) {}
                if (bm != null) {
                    Bitmap orc_bp = CommonUtil.compressImage(bm);
                    // 摧毁之前图片释放内存
                    if (bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                    System.gc();
                    idbitmap=orc_bp;
                    if (thumb_employee_id != null) {
                        Bitmap view_bm=RenvomexUtils.getInstance().getCircleCorner(orc_bp);
                        thumb_employee_id.setImage(view_bm);
                    }
                }
            }
        }else if (requestCode == THUMB_EMPLOYEE_CERT&&data != null) {
            // Same steps; the result lands in certbitmap, sent after the front ID image in idimg.
            Uri uri = data.getData();
            if (uri != null) {
                Bitmap bm = null;
                // 检测图片大小
                try {
                    bm = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    if (CommonUtil.geturisize(EmployeeDataActivity.this,uri) > CommonUtil.regist_bitmap_max_size) {
                        CommonUtil.toast(EmployeeDataActivity.this, "图片过大，请重新选择！");
                        return;
                    }
                } catch (FileNotFoundException e) {} catch (IOException e) {}
                if (bm != null) {
                    Bitmap orc_bp = CommonUtil.compressImage(bm);
                    // 摧毁之前图片释放内存
                    if (bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                    System.gc();
                    certbitmap=orc_bp;
                    if (thumb_employee_cert != null) {
                        Bitmap view_bm=RenvomexUtils.getInstance().getCircleCorner(orc_bp);
                        thumb_employee_cert.setImage(view_bm);
                    }
                }
            }
        }else if (requestCode ==THUMB_EMPLOYEE_CERT_1&&data != null) {
            // Same steps; the result lands in certbitmap1, the first half of certificateimg.
            Uri uri = data.getData();
            if (uri != null) {
                Bitmap bm = null;
                // 检测图片大小
                try {
                    bm = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    if (CommonUtil.geturisize(EmployeeDataActivity.this,uri) > CommonUtil.regist_bitmap_max_size) {
                        CommonUtil.toast(EmployeeDataActivity.this, "图片过大，请重新选择！");
                        return;
                    }
                } catch (FileNotFoundException e) {} catch (IOException e) {}
                if (bm != null) {
                    Bitmap orc_bp = CommonUtil.compressImage(bm);
                    // 摧毁之前图片释放内存
                    if (bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                    System.gc();
                    certbitmap1=orc_bp;
                    if (thumb_employee_cert_1 != null) {
                        Bitmap view_bm=RenvomexUtils.getInstance().getCircleCorner(orc_bp);
                        thumb_employee_cert_1.setImage(view_bm);
                    }
                }
            }
        }else if (requestCode ==THUMB_EMPLOYEE_CERT_2&&data != null) {
            // Same steps; the result lands in certbitmap2, the second half of certificateimg.
            Uri uri = data.getData();
            if (uri != null) {
                Bitmap bm = null;
                // 检测图片大小
                try {
                    bm = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    if (CommonUtil.geturisize(EmployeeDataActivity.this,uri) > CommonUtil.regist_bitmap_max_size) {
                        CommonUtil.toast(EmployeeDataActivity.this, "图片过大，请重新选择！");
                        return;
                    }
                } catch (FileNotFoundException e) {} catch (IOException e) {}
                if (bm != null) {
                    Bitmap orc_bp = CommonUtil.compressImage(bm);
                    // 摧毁之前图片释放内存
                    if (bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                    System.gc();
                    certbitmap2=orc_bp;
                    if (thumb_employee_cert_2 != null) {
                        Bitmap view_bm=RenvomexUtils.getInstance().getCircleCorner(orc_bp);
                        thumb_employee_cert_2.setImage(view_bm);
                    }
                }
            }
        }
    }
}
