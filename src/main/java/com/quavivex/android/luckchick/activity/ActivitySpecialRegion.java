/*
 * Shows one region, chosen by the type string in the launching intent: it finds the matching
 * RegionInfo in ServiceErnie's region list, passes that type to a FragmentErnie through its
 * arguments, adds the fragment, then asks ServiceErnie for the region's gift action list. Results
 * come back through one listener that posts its work to the main thread. Success hides the
 * fragment's loading view and refreshes it. Failure offers a retry dialog that runs the same query
 * with the same listener. Setup runs only when ServiceAccount has account info.
 */
package com.quavivex.android.luckchick.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.quavivex.android.luckchick.R;
import com.quavivex.android.luckchick.manager.IServiceExecuteListener;
import com.quavivex.android.luckchick.manager.ServiceAccount;
import com.quavivex.android.luckchick.manager.ServiceErnie;
import com.quavivex.android.luckchick.model.AccountInfo;
import com.quavivex.android.luckchick.model.RegionInfo;
import com.quavivex.android.luckchick.widget.TopBar;

import java.util.List;

public class ActivitySpecialRegion extends ActivityBase {
	/**
	 * Intent extra key; its value is compared with RegionInfo.getType() to pick the region.
	 */
	public final static String BUNDLE_KEY_REGION_TYPE = "region_type";

	private RegionInfo mRegionInfo;
	private TopBar mTopBar;
	private FragmentErnie mFragmentErnie;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * query listener run there.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_region);
		if (ServiceAccount.getInstance().getAccountInfo() != null) {
			initData();
			initViews();
		}
	}

	private void initData() {
		String regionType = getIntent().getStringExtra(BUNDLE_KEY_REGION_TYPE);
		List<RegionInfo> regions = ServiceErnie.getInstance().getmRegionInfoList();
		// Stops at the first region whose type equals the extra; later regions with the same type
		// are ignored.
		for (RegionInfo region : regions) {
			if (region.getType().equals(regionType)) {
				mRegionInfo = region;
				break;
			}
		}
		mFragmentErnie = FragmentErnie.newInstance();
		// newInstance may already have set arguments, so an existing bundle is kept and the region
		// type is added to it.
		Bundle bundle = mFragmentErnie.getArguments();
		if (bundle == null) {
			bundle = new Bundle();
		}
		// FragmentBase.getRegionInfo reads this key to find the same region in ServiceErnie's
		// list.
		bundle.putString(FragmentBase.ARGUMENT_KEY_REGION_TYPE, mRegionInfo.getType());
		mFragmentErnie.setArguments(bundle);
	}

	private void initViews() {
		initTitleBar();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.ernie_fragment_id, mFragmentErnie);
		transaction.commit();
		// The listener field is passed, so the retry dialog can send the query again with the same
		// callbacks.
		ServiceErnie.getInstance().queryGiftActionList(this, mRegionInfo, mQueryGiftActionListServiceExecuteListener);
	}

	private void initTitleBar() {
		mTopBar = (TopBar) findViewById(R.id.top_bar);
		mTopBar.reset();
		mTopBar.getTitle().setText(mRegionInfo.getComments());
		mTopBar.getTitle().setVisibility(View.VISIBLE);
		mTopBar.getBtnBack().setText(R.string.back);
		mTopBar.getBtnBack().setVisibility(View.VISIBLE);
		mTopBar.getBtnBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private IServiceExecuteListener mQueryGiftActionListServiceExecuteListener = new IServiceExecuteListener() {
		@Override
		public void onServiceExecuteSuccess(Object msg) {
			// isFinishing is checked before posting and again inside the runnable, because the
			// activity may finish in between.
			if (!isFinishing()) {
				mHandler.post(new Runnable() {
					public void run() {
						if (!isFinishing()) {
							mFragmentErnie.hideLoading();
							mFragmentErnie.refreshAccountRegionInfoViews();
						}
					}
				});
			}
		}

		@Override
		public void onServiceExecuteFailed(Object msg) {
			if (!isFinishing()) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (!isFinishing()) {
							mFragmentErnie.hideLoading();
							// Choosing no only dismisses the dialog, and the loading view stays
							// hidden.
							new AlertDialog.Builder(ActivitySpecialRegion.this)
									.setTitle(R.string.hint)
									.setMessage(R.string.msg_network_error)
									.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Retry shows loading again and sends the same query,
											// so each new failure hides it and shows this dialog
											// again.
											mFragmentErnie.showLoading();
											ServiceErnie.getInstance().queryGiftActionList(ActivitySpecialRegion.this, mRegionInfo,
													mQueryGiftActionListServiceExecuteListener);
										}
									}).setNegativeButton(R.string.no, null).show();
						}
					}
				});
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		if (ServiceAccount.getInstance().getAccountInfo() != null) {
			AccountInfo accountInfo = ServiceAccount.getInstance().getAccountInfo();
			// Region account entries are keyed by region type; with no entry for this type the
			// loading view is shown, and the query listener hides it on success or failure.
			AccountInfo.RegionAccountInfo regionAccountInfo = accountInfo.getRegionAccountInfos().get(mRegionInfo.getType());
			if (regionAccountInfo == null) {
				mFragmentErnie.showLoading();
			}
		}
	}

}
