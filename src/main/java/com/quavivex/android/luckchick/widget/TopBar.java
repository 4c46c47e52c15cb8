/*
 * A top bar layout that finds its title and three buttons among its inflated children once
 * inflation finishes, blanks and hides them all, and hands them out so callers can set their text,
 * visibility and listeners.
 */
package com.quavivex.android.luckchick.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivex.android.luckchick.R;

public class TopBar extends RelativeLayout {

	private Button mBtnBack;
	
	private TextView mTitle;
	
	private Button mBtnRight;
	
	private Button mBtnLeft;

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		initViews();
	}

	private void initViews() {
		mTitle = (TextView) findViewById(R.id.txt_title);
		mBtnRight = (Button) findViewById(R.id.btn_top_bar_right);
		mBtnLeft = (Button) findViewById(R.id.btn_top_bar_left);
		
		mBtnBack = (Button) findViewById(R.id.btn_top_bar_back);
		
		reset();
	}
	
	/**
	 * All four views end up GONE, so a caller has to make each view visible again after setting
	 * its text.
	 */
	public void reset() {
		mTitle.setText("");
		mTitle.setVisibility(View.GONE);
		
		mBtnRight.setText("");
		mBtnRight.setVisibility(View.GONE);
		
		mBtnLeft.setText("");
		mBtnLeft.setVisibility(View.GONE);
		
		mBtnBack.setText("");
		mBtnBack.setVisibility(View.GONE);
	}
	
	public Button getBtnBack() {
		return mBtnBack;
	}
	
	public TextView getTitle() {
		return mTitle;
	}
	
	public Button getBtnRight() {
		return mBtnRight;
	}
	
	public Button getBtnLeft() {
		return mBtnLeft;
	}
	
	/**
	 * Only the field is replaced, so getBtnLeft and reset then act on the given button.
	 */
	public void setBtnLeft(Button btnLeft) {
		this.mBtnLeft = btnLeft;
	}

}
