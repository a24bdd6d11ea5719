/*
 * Inflates a layout with a refusal count, seven rating bars and a comment list into this frame,
 * and keeps references to those views along with the context.
 */
package com.renvomex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renvomex.adapter.CommentAdapter;
import com.renvomex.app.R;

public class CommentDetailView extends FrameLayout {
	
	private Context context;
	private TextView tv_refuse_number;		//拒绝参评人数
	private RatingBar ratebar_chanfu;		//产妇	
	private RatingBar ratebar_kainai;		//看奶	
	private RatingBar ratebar_yuezican;		//月子餐	
	private RatingBar ratebar_xizao;		//洗澡	
	private RatingBar ratebar_xixin;		//细心	
	private RatingBar ratebar_weisheng;		//卫生	
	private RatingBar ratebar_yuyan;		//语言
	
	private ListView listview;
	private CommentAdapter adapter_comment;

	public CommentDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CommentDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommentDetailView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		this.context=context;		
		// Inflated with no parent, so the layout root's own layout_ attributes are ignored and
		// addView gives it this FrameLayout's default params.
		View root=LayoutInflater.from(context).inflate(R.layout.comment_detail_layout, null);
		
		// Each lookup returns null if the layout lacks that id, and the cast then leaves a null
		// field rather than failing here.
		tv_refuse_number=(TextView)root.findViewById(R.id.tv_refuse_number);
		ratebar_chanfu=(RatingBar)root.findViewById(R.id.ratebar_chanfu);
		ratebar_kainai=(RatingBar)root.findViewById(R.id.ratebar_kainai);
		ratebar_yuezican=(RatingBar)root.findViewById(R.id.ratebar_yuezican);
		ratebar_xizao=(RatingBar)root.findViewById(R.id.ratebar_xizao);
		ratebar_xixin=(RatingBar)root.findViewById(R.id.ratebar_xixin);
		ratebar_weisheng=(RatingBar)root.findViewById(R.id.ratebar_weisheng);
		ratebar_yuyan=(RatingBar)root.findViewById(R.id.ratebar_yuyan);
		
		listview=(ListView)root.findViewById(R.id.listview_comment);
				
		addView(root);
	}
}
