/*
 * Shows a web page chosen by the caller: the Intent extras url and title supply the page address
 * and the action bar title, and each defaults to an empty string when absent. The action bar and
 * WebView are set up the same way as on the user agreement screen, and back closes the activity.
 */
package com.renvomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renvomex.app.R;

public class WebSiteActivity extends Activity {
    
	private TextView actionbar_back;
	private TextView actionbar_title;
	private TextView actionbar_ok;
	private TextView actionbar_modify;
	private WebView detail_content;
	
	private String url = "";
	private String title = "";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.website_layout);
        
        Intent intent = getIntent();
		// The hasExtra checks keep the empty defaults when an extra is missing, so the title is
		// blank and an empty string is passed to loadUrl.
		if(intent.hasExtra("url")) url = intent.getStringExtra("url");
		if(intent.hasExtra("title")) title = intent.getStringExtra("title");
        
        actionbar_back = (TextView) findViewById(R.id.actionbar_back);
        actionbar_title = (TextView) findViewById(R.id.actionbar_title);
        actionbar_ok = (TextView) findViewById(R.id.actionbar_ok);
        actionbar_modify = (TextView) findViewById(R.id.actionbar_modify);
        actionbar_title.setText(title);
        actionbar_ok.setVisibility(View.GONE);
        actionbar_modify.setVisibility(View.GONE);
        
        actionbar_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WebSiteActivity.this.finish();
			}
		});
        actionbar_back.setVisibility(View.VISIBLE);
        
        
        detail_content = (WebView) findViewById(R.id.detail_content);
        detail_content.getSettings().setBuiltInZoomControls(true);//设置显示缩放按钮  
        WebSettings webSettings = detail_content.getSettings();  
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true);         	/* 启用JavaScript  */ 
        webSettings.setUseWideViewPort(true);           	/* 支持viewport  */ 
        webSettings.setLoadWithOverviewMode(true);   		/* 页面缩放至屏幕宽度  */ 
        
        // Loading begins before the clients are set; the plain WebViewClient then keeps later link
        // navigation inside this view.
        detail_content.loadUrl(url);
        detail_content.setWebChromeClient(new WebChromeClient());
        detail_content.setWebViewClient(new WebViewClient()); 
    }
}
