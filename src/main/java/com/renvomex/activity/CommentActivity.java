/*
 * Shows one person's order counts, seven rating bars and a list of reviews. onCreate reads two
 * counts and a phone number from the launching Intent. getcomments then posts the phone number to
 * the findbabysitterskill service on a background thread. onPostExecute passes the XML reply to
 * parseCommentsXml on the UI thread, which fills the bars through setRate and the list through
 * setCommentList. setupViews must bind every view before the reply arrives, because the parser
 * writes straight into them.
 */
package com.renvomex.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renvomex.adapter.CommentAdapter;
import com.renvomex.app.R;
import com.renvomex.model.Comment;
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

public class CommentActivity extends Activity{
	
	private TextView actionbar_back;
	private TextView actionbar_title;
	private TextView actionbar_ok;
	private TextView actionbar_modify;
	
	private TextView tv_receive_number;
	private TextView tv_refuse_number;
	
	/**
	 * Each bar is filled by setRate from one position, 0 to 6, of the stars string, in the order
	 * these fields are declared.
	 */
	private RatingBar ratebar_chanfu;
	private RatingBar ratebar_kainai;
	private RatingBar ratebar_yuezican;
	private RatingBar ratebar_xizao;
	private RatingBar ratebar_xixin;
	private RatingBar ratebar_weisheng;
	private RatingBar ratebar_yuyan;
	
	private ListView listview;
	private CommentAdapter adapter_comment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_detail_layout);
		
		setupActionbar();
		setupViews();
	}
	
	private void setupActionbar() {
		actionbar_back = (TextView) findViewById(R.id.actionbar_back);
		actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		actionbar_ok = (TextView) findViewById(R.id.actionbar_ok);
		actionbar_modify = (TextView) findViewById(R.id.actionbar_modify);		
		
		actionbar_title.setText(R.string.employee_comment);
		actionbar_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionbar_back.setVisibility(View.VISIBLE);
		actionbar_ok.setVisibility(View.GONE);
		actionbar_modify.setVisibility(View.GONE);
	}
	
	private void setupViews() {
		tv_refuse_number = (TextView) findViewById(R.id.tv_refuse_number);
		tv_receive_number = (TextView) findViewById(R.id.tv_receive_number);
		ratebar_chanfu = (RatingBar) findViewById(R.id.ratebar_chanfu);
		ratebar_kainai = (RatingBar) findViewById(R.id.ratebar_kainai);
		ratebar_yuezican = (RatingBar) findViewById(R.id.ratebar_yuezican);
		ratebar_xizao = (RatingBar) findViewById(R.id.ratebar_xizao);
		ratebar_xixin = (RatingBar) findViewById(R.id.ratebar_xixin);
		ratebar_weisheng = (RatingBar) findViewById(R.id.ratebar_weisheng);
		ratebar_yuyan = (RatingBar) findViewById(R.id.ratebar_yuyan);
		
		listview = (ListView) findViewById(R.id.listview_comment);
		
		// The profile hands over the nanny's phone and her accepted / refused counts.
		setRefuseNumber(Integer.parseInt(getIntent().getStringExtra("noordercount")));
		// The accepted count is shown as raw text, but the refused count above goes through
		// parseInt. So noordercount must be a decimal string; a missing or non-numeric value
		// throws NumberFormatException during onCreate.
		tv_receive_number.setText(getIntent().getStringExtra("yesordercount"));
		// The phone number is sent unchanged as the only request parameter.
		getcomments(getIntent().getStringExtra("tel"));
	}

	/**
	 * Loads her reviews and the mean of each of the seven ratings from findbabysitterskill.
	 */
	private void getcomments(String tel) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tel", tel);
		// The map is held in a final local so the anonymous AsyncTask can capture it;
		// doInBackground ignores its own varargs.
		final Map<String, String> param = params;
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return CommonUtil.getConnectionData("findbabysitterskill", param);
			}

			@Override
			protected void onPostExecute(String result) {
				// The flag is read on the UI thread after the reply is back. When it is set, only
				// a toast is shown and nothing is parsed; an empty result is dropped without any
				// message.
				if (BaseActivity.serviceIsError) {
					CommonUtil.toast(CommentActivity.this, getResources().getString(R.string.connection_error));
				} else if (!CommonUtil.isEmpty(result)) {
					parseCommentsXml(result);
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * Walks the pull events once. An errormsg tag is shown as a toast, and a returninfo tag
	 * carries a JSON array whose first object holds the stars string and an assessinginfos array.
	 * Any XML, IO or JSON error is printed and ends the walk, and whatever was already applied
	 * stays on screen.
	 */
	private void parseCommentsXml(String xmlStr) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(xmlStr));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String nodename = parser.getName();
					if ("errormsg".equals(nodename)) {
						// nextText reads up to the matching end tag, so the next() below moves
						// past that element.
						CommonUtil.toast(this, parser.nextText());
					} else if ("returninfo".equals(nodename)) {
						// Only element 0 is read; an empty array throws JSONException, which the
						// catch below handles.
						JSONObject temp = new JSONArray(parser.nextText()).getJSONObject(0);
						// Example: "5|4|3|5|4|5|4" splits into seven parts and becomes
						// {5,4,3,5,4,5,4}. Each part must parse as an int.
						String[] stars = temp.getString("stars").split("\\|");
						int[] rates = new int[stars.length];
						for (int i = 0; i < stars.length; i++) {
							rates[i] = Integer.parseInt(stars[i]);
						}
						// Ratings are applied before the reviews are read, so a bad assessinginfos
						// entry still leaves the bars set.
						setRate(rates);
						JSONArray assess = temp.getJSONArray("assessinginfos");
						ArrayList<Comment> list = new ArrayList<Comment>();
						for (int i = 0; i < assess.length(); i++) {
							JSONObject item = assess.getJSONObject(i);
							Comment comment = new Comment();
							comment.setContent(item.getString("note"));
							comment.setTime(item.getString("time"));
							list.add(comment);
						}
						// A new adapter replaces any earlier one rather than adding to it.
						setCommentList(list);
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setRefuseNumber(int number) {
		tv_refuse_number.setText(number+"");
	}
	
	/**
	 * Only an array of exactly seven values is used. Any other length, such as the two parts from
	 * "5|4", leaves all bars at their previous ratings.
	 */
	public void setRate(int[] rates) {
		if (rates.length == 7) {
			ratebar_chanfu.setRating(rates[0]);
			ratebar_kainai.setRating(rates[1]);
			ratebar_yuezican.setRating(rates[2]);
			ratebar_xizao.setRating(rates[3]);
			ratebar_xixin.setRating(rates[4]);
			ratebar_weisheng.setRating(rates[5]);
			ratebar_yuyan.setRating(rates[6]);
		}
	}
	
	public void setCommentList(ArrayList<Comment> list) {
		adapter_comment = new CommentAdapter(this, list);
		listview.setAdapter(adapter_comment);
	}
}
