/*
 * Hosts the "more" page: four buttons each open a screen through setStartActivity, and the version
 * button checks for an update. The check shows the progress dialog and asks ServiceClient.
 * mCheckUpdateListener then dismisses the dialog and compares the installed versionName with the
 * max version ServiceClient now holds. The update path casts the host to ActivityMain, so this
 * fragment must live in that activity.
 */
package com.quavivex.android.luckchick.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quavivex.android.luckchick.R;
import com.quavivex.android.luckchick.manager.IServiceExecuteListener;
import com.quavivex.android.luckchick.manager.ServiceClient;
import com.quavivex.android.luckchick.model.ClientVersionUpdateInfo;
import com.quavivex.android.luckchick.util.CommonUtils;

/**
 * 更多: opens the user info, shop, award history and feedback screens, and checks the version.
 */
public class FragmentMore extends FragmentBase {

	public static FragmentMore newInstance() {
		return new FragmentMore();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_more, null);
		setStartActivity(layout, R.id.btn_input_user_info, ActivitySubmitUserInfo.class);
		setStartActivity(layout, R.id.btn_shop, ActivityShop.class);
		setStartActivity(layout, R.id.btn_award_history, ActivityAwardHistory.class);
		setStartActivity(layout, R.id.btn_feedback, ActivityFeedback.class);
		layout.findViewById(R.id.btn_version_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.ShowProgressDialog(getActivity(), R.string.checking_update);
				ServiceClient.getInstance().checkUpdate(getActivity(), mCheckUpdateListener);
			}
		});
		return layout;
	}

	/**
	 * activityClass is captured final, so each button's listener starts its own screen with a
	 * plain explicit intent.
	 */
	private void setStartActivity(View layout, int buttonId, final Class<?> activityClass) {
		layout.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), activityClass));
			}
		});
	}

	/**
	 * The same version only says so; another one goes through ActivityMain's update dialogs.
	 */
	private IServiceExecuteListener mCheckUpdateListener = new IServiceExecuteListener() {
		@Override
		public void onServiceExecuteSuccess(Object data) {
			showResult(true);
		}

		@Override
		public void onServiceExecuteFailed(Object data) {
			showResult(false);
		}

		private void showResult(final boolean isChecked) {
			// The callback may come off the main thread, and getActivity() is null once the
			// fragment is detached, so this check guards the runOnUiThread call itself.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Checked again because the screen may have started finishing by the time the
					// posted runnable runs.
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					CommonUtils.MissProgressDialog();
					if (!isChecked) {
						Toast.makeText(getActivity(), R.string.check_failed, Toast.LENGTH_LONG).show();
						return;
					}
					ClientVersionUpdateInfo updateInfo = ServiceClient.getInstance().getClientVersionUpdateInfo();
					String versionName = "";
					try {
						// Flags 0 asks for the basic package info, which already holds
						// versionName.
						versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					// A forced update always goes to the update dialogs, even on the same version.
					// For example, installed "1.0" against a max of "1.0" that is not forced only
					// shows the newest toast, while a max of "1.1" opens the dialogs.
					if (!updateInfo.isForceUpdate() && versionName.equals(updateInfo.getMaxVersion())) {
						Toast.makeText(getActivity(), R.string.check_upate_newest, Toast.LENGTH_LONG).show();
					} else {
						((ActivityMain) getActivity()).handleUpdateCheck();
					}
				}
			});
		}
	};

	@Override
	public void onFocus() {
	}

	@Override
	public void onBlur() {
	}
}
