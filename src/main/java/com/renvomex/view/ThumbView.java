/*
 * Placeholder tile for picking an image: it shows a centered add icon over a styled background
 * with a caption pinned to the bottom, optionally preceded by a hint line. Caption, hint and
 * whether to show any text come from XML attributes. Once setImage supplies a bitmap, it becomes
 * the background and the icon and text are hidden.
 */
package com.renvomex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvomex.app.R;

public class ThumbView extends FrameLayout {
	
	private TextView textview;
	private TextView textview2;
	private ImageView img_add;
	/**
	 * These defaults apply only to the one-argument constructor; the XML constructors overwrite
	 * them, and getString yields null when an attribute is missing.
	 */
	private String text="";
	private String text2="";
	private boolean hide=false;

	public ThumbView(Context context) {
		super(context);
		init(context);
	}

	public ThumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.ThumbView);
		text=typedArray.getString(R.styleable.ThumbView_text);
		text2=typedArray.getString(R.styleable.ThumbView_text2);
		hide=typedArray.getBoolean(R.styleable.ThumbView_hide_textview, false);
		// The TypedArray is recycled right after reading, since it is a pooled object that must
		// not be used afterward.
		typedArray.recycle();
		
		init(context);
	}
	
	public ThumbView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.ThumbView);
		text=typedArray.getString(R.styleable.ThumbView_text);
		text2=typedArray.getString(R.styleable.ThumbView_text2);
		hide=typedArray.getBoolean(R.styleable.ThumbView_hide_textview, false);
		typedArray.recycle();
		
		init(context);
	}
	
	/**
	 * 初始化
	 * @param context
	 */
	private void init(Context context){
		
		setBackgroundResource(R.drawable.thumbview_style);
		
		//底部文本
		textview=new TextView(context);
		textview.setBackgroundResource(R.drawable.thumbbottom_style);
		textview.setGravity(Gravity.CENTER);
		LayoutParams text_params=new LayoutParams(LayoutParams.MATCH_PARENT, 
	  			  	LayoutParams.WRAP_CONTENT);
		text_params.gravity=Gravity.BOTTOM;
		textview.setLayoutParams(text_params);
		textview.setTextColor(Color.WHITE);
		// getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
		// scaling it a second time.
		textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.reg_thumb_textsize));
		textview.setText(text);		
		
		//第二行文本提示
		LinearLayout linear=null;
		// isEmpty covers both null and empty, so the hint row exists only when text2 has content;
		// the hint and the caption then stack vertically in a bottom-aligned row.
		if(!TextUtils.isEmpty(text2)){
			textview2=new TextView(context);
			textview2.setGravity(Gravity.CENTER);
			LayoutParams text2_params=new LayoutParams(LayoutParams.WRAP_CONTENT, 
		  			  	LayoutParams.WRAP_CONTENT);
			textview2.setLayoutParams(text2_params);
			textview2.setTextColor(context.getResources().getColor(R.color.thumb_id_hint));
			textview2.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.reg_thumb_textsize));
			textview2.setText(text2);
			
			linear=new LinearLayout(context);
			linear.setOrientation(LinearLayout.VERTICAL);
			linear.setGravity(Gravity.CENTER_HORIZONTAL);
			LayoutParams linear_params=new LayoutParams( LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
			linear_params.gravity=Gravity.BOTTOM;
			linear.setLayoutParams(linear_params);
			linear.addView(textview2);
			linear.addView(textview);
		}
				
		img_add=new ImageView(context);
		img_add.setImageResource(R.drawable.add_img);
		LayoutParams img_params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		img_params.gravity = Gravity.CENTER;
		img_add.setLayoutParams(img_params);
		
		addView(img_add);
		// With hide set, neither text is attached, though the views still exist and removeAddImg
		// can still act on them.
		if(!hide){
			if(linear == null)
				addView(textview);
			else
				addView(linear);
		}
			
		
	}

	/**
	 * 外部设置图片
	 * @param bm
	 */
	public void setImage(Bitmap bm){	
		// The bitmap replaces the thumbview_style background that init set.
		Drawable d=new BitmapDrawable(bm);
		setBackgroundDrawable(d);
        removeAddImg();
	}
	
	/**
	 * 外部设置空白
	 */
	public void setBlankImage(){	
		// Clears the background entirely; it does not bring back the add icon or the text hidden
		// by setImage.
		setBackgroundResource(0);		
	}
		
	/**
	 * 隐藏添加图片及文本
	 */
	private void removeAddImg(){
		img_add.setVisibility(View.GONE);
		if(textview2 != null)
			textview2.setVisibility(View.GONE);
		if(textview != null)
			textview.setVisibility(View.GONE);
	}



}
