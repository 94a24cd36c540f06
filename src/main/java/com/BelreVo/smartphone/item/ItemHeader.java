/*
 * A header bar inflated from item_header, with a left button, a centered title and a right button.
 * When built from XML, the title comes from the ItemHead styleable; the buttons receive text and
 * become visible only through their setters.
 */
package com.BelreVo.smartphone.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BelreVo.smartphone.R;

public class ItemHeader extends LinearLayout {
	private Button left_btn,right_btn ;
	private TextView mTitle ;
	private String title ;

	public ItemHeader(Context context) {
		super(context);
		setInitView();
	}

	public ItemHeader(Context context, AttributeSet attrs){
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemHead);
		// Index 0 is the first attribute declared in R.styleable.ItemHead; recycle returns the
		// TypedArray for reuse, so it is read before that call.
		title = a.getString(0);
		a.recycle();
		setInitView();
	}
	
	public void setInitView(){
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View  view =layoutInflater.inflate(R.layout.item_header, this);
		left_btn = (Button) view.findViewById(R.id.ItemHeader_Left_Btn);
		mTitle = (TextView) view.findViewById(R.id.ItemHeader_Title);
		right_btn = (Button) view.findViewById(R.id.ItemHeader_Right_Btn);
		// A missing or empty attribute leaves the title blank.
		if(title != null && !title.equals("") ){
			mTitle.setText(title);
		}else{
			mTitle.setText("");
		}
	}
	
	public void setHeaderTitle(String title){
		mTitle.setText(title);
	}

	public TextView getTitle() {
		return mTitle;
	}

	/**
	 * Replaces only the reference: the passed TextView is not added to this layout, yet
	 * setHeaderTitle writes to it afterwards.
	 */
	public void setTitle(TextView title) {
		this.mTitle = title;
	}
	
	public void setLeft_btn(String text){
		left_btn.setText(text);
		// Visibility is forced here, so calling this makes the button show whatever the layout
		// declared.
		left_btn.setVisibility(View.VISIBLE);
	}
	
	public void setRight_btn(String text){
		right_btn.setText(text);
		right_btn.setVisibility(View.VISIBLE);
	}
	
	public Button getLeft_btn(){
		return left_btn ;
	}
	
	public Button getRight_btn(){
		return right_btn ;
	}

}
