package com.quavivex.android.luckchick.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.quavivex.android.luckchick.R;
import com.quavivex.android.luckchick.manager.ServiceErnie;
import com.quavivex.android.luckchick.model.RegionInfo;
import com.quavivex.android.luckchick.util.LuckSQLiteOpenHelper;

import java.util.List;

/**
 * Base for region fragments. Finds the region from the arguments, and looks up the loading and
 * error views in its own layout on first use after each time the view is created.
 */
public abstract class FragmentBase extends Fragment {
	private static final String TAG = FragmentBase.class.getSimpleName();
	protected SQLiteDatabase mSQLiteDatabase;
	protected LuckSQLiteOpenHelper mDBHelper;

	public static final String ARGUMENT_KEY_REGION_TYPE = "region_type";

	// 标记Fragment是否位于ViewPager中
	public static final String ARGUMENT_KEY_IS_IN_VIEW_PAGER = "is_in_view_pager";

	public abstract void onBlur();

	public abstract void onFocus();

	/**
	 * 获取当前Region数据
	 */
	protected RegionInfo getRegionInfo() {
		RegionInfo info = null;
		Bundle args = getArguments();
		// Arguments must be set. A region type in them takes precedence; only when it is absent
		// and the host is an ActivityMain that is not finishing does its current region fill in.
		String regionType = args.getString(ARGUMENT_KEY_REGION_TYPE);
		if (regionType == null && getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof ActivityMain) {
			ActivityMain activity = (ActivityMain) getActivity();
			if (activity.getCurrentRegionInfo() != null) {
				regionType = activity.getCurrentRegionInfo().getType();
			}
		}
		if (regionType != null) {
			List<RegionInfo> regionList = ServiceErnie.getInstance().getmRegionInfoList();
			if (regionList != null) {
				for (RegionInfo regionInfo : regionList) {
					if (regionType.equals(regionInfo.getType())) {
						info = regionInfo;
						break;
					}
				}
			}

		}

		// Null when no type resolves, the region list is null, or no region has that type.
		return info;
	}

	/**
	 * 是否在ViewPager中
	 */
	protected boolean isInViewPager() {
		// False when the flag was never put into the arguments.
		return getArguments().getBoolean(ARGUMENT_KEY_IS_IN_VIEW_PAGER);
	}

	private View mLoadingView;
	private View mNetConnectFailedView;

	/** A pager may destroy the view and create a new one for the same instance. */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mLoadingView = null;
		mNetConnectFailedView = null;
	}

	protected void showLoading() {
		// The view is looked up once per created view and cached. While the fragment has no view
		// yet, nothing is shown.
		if (mLoadingView == null && getView() != null) {
			mLoadingView = getView().findViewById(R.id.webview_loading_layout);
		}

		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}

	protected void hideLoading() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
	}

	protected void showLoadErrorView(final OnClickErrorView listener) {
		if (mNetConnectFailedView == null && getView() != null) {
			mNetConnectFailedView = getView().findViewById(R.id.layout_net_connect_failed);
		}

		if (mNetConnectFailedView != null) {
			// Each call replaces the click listener. A null listener makes a click do nothing.
			mNetConnectFailedView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick();
					}
				}
			});
			mNetConnectFailedView.setVisibility(View.VISIBLE);
		}
	}

	protected void hideLoadErrorView() {
		if (mNetConnectFailedView != null) {
			mNetConnectFailedView.setVisibility(View.GONE);
		}
	}

	interface OnClickErrorView {
		void onClick();
	}
}
