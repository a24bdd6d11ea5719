/*
 * Dialog that shows promptdialog_layout across the full screen width at a tenth of the screen
 * height, centered. It cannot be dismissed by the back key or an outside tap, so the code that
 * shows it must also dismiss it.
 */
package com.renvomex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.renvomex.app.R;

public class PromptDialog extends Dialog {

	public PromptDialog(Context context, int theme) {
		super(context, R.style.MyDialog);
		init(context);
	}
	
	public PromptDialog(Context context) {
		super(context, R.style.MyDialog);
		init(context);
	}

	
	private void init(Context context){
		
		View root=LayoutInflater.from(context).inflate(R.layout.promptdialog_layout, null);		
		WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int scr_width=wm.getDefaultDisplay().getWidth();
		int scr_height=wm.getDefaultDisplay().getHeight();
		int width=scr_width;
		// For example, on a 1080x1920 screen the content is 1080 by 192 pixels; the cast truncates
		// any fraction.
		int height=(int)(scr_height *0.1);
		
		ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(width, height);
		getWindow().setGravity(Gravity.CENTER);

		setCanceledOnTouchOutside(false);
		setCancelable(false);
		setContentView(root, params);
	}
	
	

	


}
