/*
 * Shows the user agreement page in a WebView. It reuses the website layout, sets the action bar
 * title, hides the ok and modify items and lets the back item close the activity. The WebView gets
 * zoom buttons, plugins, JavaScript and wide-viewport, fit-to-width settings, then loads a fixed
 * address.
 */
package com.renvomex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renvomex.app.R;

public class UserAgreementActivity extends Activity {
    
	private TextView actionbar_back;
	private TextView actionbar_title;
	private TextView actionbar_ok;
	private TextView actionbar_modify;
	private WebView detail_content;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.website_layout);
        
        actionbar_back = (TextView) findViewById(R.id.actionbar_back);
        actionbar_title = (TextView) findViewById(R.id.actionbar_title);
        actionbar_ok = (TextView) findViewById(R.id.actionbar_ok);
        actionbar_modify = (TextView) findViewById(R.id.actionbar_modify);
        actionbar_title.setText("用户协议");
        actionbar_ok.setVisibility(View.GONE);
        actionbar_modify.setVisibility(View.GONE);
        
        actionbar_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserAgreementActivity.this.finish();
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
        
        // The clients are set after loadUrl. With a plain WebViewClient, links the page opens stay
        // inside this view instead of going to an outside browser.
        detail_content.loadUrl("http://www.baidu.com/index.php?tn=49029047_oem_dg&ch=33");
        detail_content.setWebChromeClient(new WebChromeClient());
        detail_content.setWebViewClient(new WebViewClient()); 
    }
}
