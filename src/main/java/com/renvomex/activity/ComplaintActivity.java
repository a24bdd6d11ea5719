/*
 * Sends a text complaint for the stored user to the savefeedbackinfor service. onCreate reads
 * usertype and tel from shared preferences, with empty strings when they are unset. The send
 * button opens a confirmation dialog, and its confirm button runs feedback, which refuses empty
 * text. savefeedback then posts the content, tel and type on a background thread and shows the
 * outcome as a toast on the UI thread.
 */
package com.renvomex.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvomex.app.R;
import com.renvomex.utils.CommonUtil;
import com.renvomex.utils.SharedPreferencesUtils;
import com.renvomex.view.RenvomexDialog;

import java.util.HashMap;
import java.util.Map;

public class ComplaintActivity extends Activity{
	
	private EditText et;
	private RenvomexDialog dialog;
	private String result;
	
	private String type;
	private String usertype;
	private String tel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaint_layout);
		dialog = new RenvomexDialog(this);
		
		// These are read once here, so a change to the stored values takes effect only when the
		// screen is created again.
		usertype = SharedPreferencesUtils.getParam(this, "usertype", "").toString();
		tel = SharedPreferencesUtils.getParam(this, "tel", "").toString();
		
		setupActionbar();
		setupViews();
	}
	
	private void setupActionbar() {
		TextView actionbar_back = (TextView) findViewById(R.id.actionbar_back);
		TextView actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		TextView actionbar_ok = (TextView) findViewById(R.id.actionbar_ok);
		TextView actionbar_modify = (TextView) findViewById(R.id.actionbar_modify);		
		
		actionbar_title.setText(R.string.complaint);
		actionbar_ok.setVisibility(View.GONE);
		actionbar_modify.setVisibility(View.GONE);
		actionbar_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionbar_back.setVisibility(View.VISIBLE);
	}
	
	private void setupViews() {
		et = (EditText) findViewById(R.id.et_complaint);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same dialog object is set up again on every tap; both buttons are assigned
				// before show is called.
				dialog.setMyTitle(getString(R.string.dialog_title1));
				dialog.setMyMessage("您确定发送投诉吗！");
				dialog.setMyLeftBtn("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog is closed before the check and the request start.
						dialog.dismiss();
						feedback();
					}
				});
				dialog.setMyRightBtn(getResources().getString(R.string.str_cancel), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}
	
	private void feedback() {
		String complaint = et.getText().toString();
		// CommonUtil.isEmpty decides; when it is true, nothing is sent and only a toast appears.
		if (!CommonUtil.isEmpty(complaint)) {
			savefeedback(complaint);
		} else {
			CommonUtil.toast(this, "内容不能为空！");
		}
	}	
	
	private void savefeedback(String content) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		params.put("tel", tel);
		// The server key is type, but its value is the stored usertype.
		params.put("type", usertype);
		// The request runs in the background; the input text is kept after a successful send.
		final Map<String, String> param = params;
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return CommonUtil.getConnectionData("savefeedbackinfor", param);
			}

			@Override
			protected void onPostExecute(String result) {
				if (BaseActivity.serviceIsError) {
					CommonUtil.toast(ComplaintActivity.this, getResources().getString(R.string.connection_error));
				} else {
					// A success toast appears only when parseOperatedXml returns true; nothing
					// more is done here when it returns false.
					if (CommonUtil.parseOperatedXml(result, ComplaintActivity.this)) {
						CommonUtil.toast(ComplaintActivity.this, "发送成功！");
					}
				}
			}
		}.execute(null, null, null);
	}
}
