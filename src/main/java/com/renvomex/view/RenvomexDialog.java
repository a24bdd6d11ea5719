/*
 * Dialog with a title, a message and two buttons inflated from dialog_layout, sized to 70% of the
 * screen width and 30% of its height and centered. Callers fill it through the setMy methods,
 * which write into the views found in init, so they can be called any time after construction.
 */
package com.renvomex.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renvomex.app.R;

/**
 * @Description: 对话框
 */
public class RenvomexDialog extends Dialog {

	private Button btn_left;		//左边按钮
	private Button btn_right;		//右边按钮
	private TextView title;			//标题
	private TextView message;		//内容
	
	public RenvomexDialog(Context context, int theme) {
		super(context, R.style.MyDialog);
		init(context);
	}
	
	public RenvomexDialog(Context context) {
		super(context, R.style.MyDialog);
		init(context);
	}
	
	private void init(Context context){
		
		View root=LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);		
		title=(TextView)root.findViewById(R.id.dialog_title);
		message=(TextView)root.findViewById(R.id.dialog_message);
		// Lets anchor spans in the message respond to taps; without it, links set by the resource
		// overload would show but do nothing.
		if(message != null)
			message.setMovementMethod(LinkMovementMethod.getInstance());
		btn_left=(Button)root.findViewById(R.id.btn_left);
		btn_right=(Button)root.findViewById(R.id.btn_right);		
		
		WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int scr_width=wm.getDefaultDisplay().getWidth();
		int scr_height=wm.getDefaultDisplay().getHeight();
		int width=(int)(scr_width *0.7);
		// For example, a 1080x1920 screen gives 756 by 576 pixels.
		int height=(int)(scr_height *0.3);
		
		ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(width, height);
		getWindow().setGravity(Gravity.CENTER);
		
		setContentView(root, params);
	}
	
	/**
	 * 设置标题
	 * @param text
	 */
	public void setMyTitle(String text){
		title.setText(text);
	}
	
	/**
	 * 设置内容
	 * @param text
	 */
	public void setMyMessage(String text){
		message.setText(text);
	}
	
	/**
	 * 设置带链接的内容
	 * @param context
	 * @param textResId 内容格式串
	 * @param linkResId 链接文本
	 */
	public void setMyMessage(Context context, int textResId, int linkResId){
		// The link text is wrapped in an anchor and passed as the format argument of textResId, so
		// that string needs a placeholder such as %1$s; Html.fromHtml then turns the result into a
		// clickable span.
		String links="<a href=\"http://www.app.example/contract.html\">"+context.getString(linkResId)+"</a>";
		Spanned spanned = Html.fromHtml(context.getString(textResId, links));
		message.setText(spanned);
	}
	
	/**
	 * 设置左边按钮
	 * @param text 文本
	 * @param listener 监听器
	 */
	public void setMyLeftBtn(String text,View.OnClickListener listener){
		btn_left.setText(text);
		// Buttons are revealed only when configured, so a side that is never set keeps the
		// visibility the layout gave it.
		if(btn_left.getVisibility()!=View.VISIBLE)
			btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(listener);
	}
	
	/**
	 * 设置右边按钮
	 * @param text 文本
	 * @param listener 监听器
	 */
	public void setMyRightBtn(String text,View.OnClickListener listener){
		btn_right.setText(text);
		if(btn_right.getVisibility()!=View.VISIBLE)
			btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(listener);
	}
	
	
}
