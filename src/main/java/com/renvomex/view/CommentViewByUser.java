/*
 * Hosts the larger rating form of seven rating bars, a comment box and a submit button, inflated
 * from comment_big_layout. The caller attaches its submit handler with setBtnListener, reads each
 * rating and the text through the getters, and calls clear after use to set all seven bars to 0
 * and empty the text.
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
 * @Description: 雇主或者中介点评阿姨界面view
 */
public class CommentViewByUser extends FrameLayout {

	private RatingBar ratebar_chanfu;	//产妇	
	private RatingBar ratebar_kainai;	//看奶	
	private RatingBar ratebar_yuezican;	//月子餐	
	private RatingBar ratebar_xizao;	//洗澡	
	private RatingBar ratebar_xixin;	//细心	
	private RatingBar ratebar_weisheng;	//卫生	
	private RatingBar ratebar_yuyan;	//语言
	private EditText et_comment;
	private Button btn_comment;

	public CommentViewByUser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CommentViewByUser(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommentViewByUser(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context){
		// Inflated without a parent, so the layout root's layout_ attributes are dropped and
		// addView applies this frame's default params.
		View root=LayoutInflater.from(context).inflate(R.layout.comment_big_layout, null);
		// A null listener still marks the root clickable, so taps on empty parts of the form stop
		// here instead of passing through to whatever lies below.
		root.setOnClickListener(null);
		
		ratebar_chanfu=(RatingBar)root.findViewById(R.id.ratebar_chanfu);
		ratebar_kainai=(RatingBar)root.findViewById(R.id.ratebar_kainai);
		ratebar_yuezican=(RatingBar)root.findViewById(R.id.ratebar_yuezican);
		ratebar_xizao=(RatingBar)root.findViewById(R.id.ratebar_xizao);
		ratebar_xixin=(RatingBar)root.findViewById(R.id.ratebar_xixin);
		ratebar_weisheng=(RatingBar)root.findViewById(R.id.ratebar_weisheng);
		ratebar_yuyan=(RatingBar)root.findViewById(R.id.ratebar_yuyan);
		et_comment=(EditText)root.findViewById(R.id.et_comment);
		btn_comment=(Button)root.findViewById(R.id.btn_comment);
		
		addView(root);
	}
	
	public float getRateChanfu(){
		// Ratings are floats; with a step size of 0.5 a tap can give 4.5, so callers should not
		// assume whole numbers.
		return ratebar_chanfu.getRating();
	}
	
	public float getRateKainai(){
		return ratebar_kainai.getRating();
	}
	public float getRateYuezican(){
		return ratebar_yuezican.getRating();
	}
	public float getRateXizao(){
		return ratebar_xizao.getRating();
	}
	
	public float getRateXixin(){
		return ratebar_xixin.getRating();
	}
	
	public float getRateWeisheng(){
		return ratebar_weisheng.getRating();
	}
	
	public float getRateYuyan(){
		return ratebar_yuyan.getRating();
	}
	
	public String getText(){
		// Returns the text exactly as typed, including surrounding spaces.
		return et_comment.getText().toString();
	}
	
	public void setBtnListener(View.OnClickListener listener){
		btn_comment.setOnClickListener(listener);
	}
	
	public void clear(){
		ratebar_chanfu.setRating(0f);
		ratebar_kainai.setRating(0f);
		ratebar_yuezican.setRating(0f);
		ratebar_xizao.setRating(0f);
		ratebar_xixin.setRating(0f);
		ratebar_weisheng.setRating(0f);
		ratebar_yuyan.setRating(0f);
		et_comment.setText("");
	}
}
