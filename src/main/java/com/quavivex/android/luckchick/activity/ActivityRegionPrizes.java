/*
 * Hosts the prize list for a single draw region. onCreate sets the layout and, only when
 * ServiceAccount holds account info, runs initData then initViews. initData picks the RegionInfo
 * whose type matches the intent extra and builds a FragmentPrizes whose arguments carry that type.
 * initViews sets the title from the region's comments and adds the fragment. onResume calls the
 * fragment's onFocus on each return to the screen.
 */
package com.quavivex.android.luckchick.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.quavivex.android.luckchick.R;
import com.quavivex.android.luckchick.manager.ServiceAccount;
import com.quavivex.android.luckchick.manager.ServiceErnie;
import com.quavivex.android.luckchick.model.RegionInfo;
import com.quavivex.android.luckchick.widget.TopBar;

import java.util.List;

/**
 * 抽奖区域
 */
public class ActivityRegionPrizes extends ActivityBase{

	public static final String BUNDLE_KEY_REGION_TYPE = "region_type";
	private TopBar mTopBar;
	private RegionInfo mRegionInfo;
	private FragmentPrizes mFragmentPrizes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_region);
		if(ServiceAccount.getInstance().getAccountInfo() != null){
			initData();
			initViews();
		}
	}
	
	private void initData(){
		String regionType = getIntent().getStringExtra(BUNDLE_KEY_REGION_TYPE);
		List<RegionInfo> regions = ServiceErnie.getInstance().getmRegionInfoList();
		for(RegionInfo region : regions){
			// The first region whose type equals the extra is chosen; each region's getType() must
			// be non-null for the comparison.
			if(region.getType().equals(regionType)){
				mRegionInfo = region;
				break;
			}
		}
		
		mFragmentPrizes = FragmentPrizes.newInstance();
		Bundle bundle = new Bundle();
		// The fragment receives the matched region's own type under the same key the activity was
		// started with.
		bundle.putString(BUNDLE_KEY_REGION_TYPE, mRegionInfo.getType());
		mFragmentPrizes.setArguments(bundle);
	}
	
	private void initViews(){
		initTopBar();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// add, not replace: the fragment goes into the ernie_fragment_id container once per
		// onCreate that passes the account check.
		ft.add(R.id.ernie_fragment_id, mFragmentPrizes);
		ft.commit();
	}
	
	private void initTopBar(){
		mTopBar = (TopBar) findViewById(R.id.top_bar);
		if(mTopBar != null){
			mTopBar.reset();
			String title = String.format(getString(R.string.prize_list_title), mRegionInfo.getComments());
			mTopBar.getTitle().setText(title);
			mTopBar.getTitle().setVisibility(View.VISIBLE);
			mTopBar.getBtnBack().setVisibility(View.VISIBLE);
			mTopBar.getBtnBack().setText(R.string.back);
			mTopBar.getBtnBack().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Same account guard as onCreate, because mFragmentPrizes exists only when initData ran.
		if(ServiceAccount.getInstance().getAccountInfo() != null){
			mFragmentPrizes.onFocus();
		}
	}
	
}
