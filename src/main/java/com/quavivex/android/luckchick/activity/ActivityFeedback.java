/*
 * Lets a signed-in user send free text as feedback. onCreate wires the top bar's back button, then
 * stops before wiring the submit button when ServiceAccount has no account info, so a tap on
 * submit then does nothing. A submit trims the text, refuses an empty one with a toast, shows the
 * shared progress dialog and hands the text to the service. mSubmitListener later dismisses the
 * dialog and reports the outcome in a toast.
 */
package com.quavivex.android.luckchick.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quavivex.android.luckchick.R;
import com.quavivex.android.luckchick.manager.IServiceExecuteListener;
import com.quavivex.android.luckchick.manager.ServiceAccount;
import com.quavivex.android.luckchick.util.CommonUtils;
import com.quavivex.android.luckchick.widget.TopBar;

/**
 * 意见反馈: sends the text through ServiceAccount.submitFeedBack.
 */
public class ActivityFeedback extends ActivityBase {
	private EditText txtboxContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		TopBar topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.getTitle().setText(R.string.feedback_title);
		topBar.getTitle().setVisibility(View.VISIBLE);
		topBar.getBtnBack().setText(R.string.back);
		topBar.getBtnBack().setVisibility(View.VISIBLE);
		topBar.getBtnBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The back button is wired before this check, so the screen can still be left without an
		// account.
		if (ServiceAccount.getInstance().getAccountInfo() == null) {
			return;
		}
		txtboxContent = (EditText) findViewById(R.id.txtbox_feedback_content);
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming first means text made only of spaces counts as empty and is never sent.
				String content = txtboxContent.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(ActivityFeedback.this, R.string.feedback_remark, Toast.LENGTH_LONG).show();
					return;
				}
				CommonUtils.ShowProgressDialog(ActivityFeedback.this, R.string.msg_loading);
				ServiceAccount.getInstance().submitFeedBack(ActivityFeedback.this, content, mSubmitListener);
			}
		});
	}

	private IServiceExecuteListener mSubmitListener = new IServiceExecuteListener() {
		@Override
		public void onServiceExecuteSuccess(Object data) {
			showResult("提交成功，谢谢您的反馈！");
		}

		@Override
		public void onServiceExecuteFailed(Object data) {
			showResult("提交失败，请重试！");
		}

		// The service may call back off the main thread, so the dialog and the toast go through
		// runOnUiThread. When the screen is already finishing, both are skipped.
		private void showResult(final String message) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						CommonUtils.MissProgressDialog();
						Toast.makeText(ActivityFeedback.this, message, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	};
}
