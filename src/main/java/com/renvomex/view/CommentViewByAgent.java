/*
 * Hosts a rating form with four rating bars, a comment box and a submit button. The caller wires
 * the button with setBtnListener, reads the ratings and text through the getters when it fires,
 * and can call clear to reset every bar to zero stars and empty the text.
 */
package com.renvomex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.renvomex.app.R;

/**
 * @Description: 阿姨点评中介界面view
 */
public class CommentViewByAgent extends FrameLayout {

	private RatingBar ratebar_temper;		//素质、态度
	private RatingBar ratebar_generos;		//服务、热情
	private RatingBar ratebar_communicate;	//沟通、反馈
	private RatingBar ratebar_other;		//其它服务	
	private EditText et_comment;
	private Button btn_comment;

	public CommentViewByAgent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CommentViewByAgent(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommentViewByAgent(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context){
		View root=LayoutInflater.from(context).inflate(R.layout.comment_layout, null);
		// Setting even a null listener makes the root clickable, so touches on the form are
		// consumed here and do not reach views underneath.
		root.setOnClickListener(null);
		
		ratebar_temper=(RatingBar)root.findViewById(R.id.ratebar_temper);
		ratebar_generos=(RatingBar)root.findViewById(R.id.ratebar_generos);
		ratebar_communicate=(RatingBar)root.findViewById(R.id.ratebar_communicate);
		ratebar_other=(RatingBar)root.findViewById(R.id.ratebar_other);
		et_comment=(EditText)root.findViewById(R.id.et_comment);
		btn_comment=(Button)root.findViewById(R.id.btn_comment);
		
		addView(root);
	}
	
	public float getRateTemper(){
		// Returns the current stars as a float, for example 3.5 when the bar's step size is 0.5.
		return ratebar_temper.getRating();
	}
	
	public float getRateGeneros(){
		return ratebar_generos.getRating();
	}
	public float getRateCommunicate(){
		return ratebar_communicate.getRating();
	}
	public float getRateOther(){
		return ratebar_other.getRating();
	}
	
	public String getText(){
		// Returns the raw text, empty when nothing was typed; no trimming is done.
		return et_comment.getText().toString();
	}
	
	public void setBtnListener(View.OnClickListener listener){
		btn_comment.setOnClickListener(listener);
	}
	
	public void clear(){
		ratebar_temper.setRating(0f);
		ratebar_generos.setRating(0f);
		ratebar_communicate.setRating(0f);
		ratebar_other.setRating(0f);
		et_comment.setText("");
	}
}
