/*
 * Lets the user edit contact details prefilled from the account held by ServiceAccount, then
 * submit them. On save the fields are checked in a fixed order: name not empty, phone not empty
 * and then exactly 11 digits once trimmed, then the email pattern. The first failing check shows a
 * toast and stops. When all checks pass, a progress dialog is shown and a new AccountInfo is sent
 * through ServiceAccount.submitUserInfo. The listener closes the dialog on the main thread and
 * toasts the outcome. Setup is skipped when no account info exists.
 */
package com.quavivex.android.luckchick.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quavivex.android.luckchick.R;
import com.quavivex.android.luckchick.manager.IServiceExecuteListener;
import com.quavivex.android.luckchick.manager.ServiceAccount;
import com.quavivex.android.luckchick.model.AccountInfo;
import com.quavivex.android.luckchick.widget.TopBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivitySubmitUserInfo extends ActivityBase {
	private TopBar mTopBar;
	/**
	 * Read once in initData; it fills the fields and supplies the device IDs for the submission.
	 */
	private AccountInfo mAccountInfo;
	private EditText txtNickName;
	private EditText txtboxName;
	private EditText txtboxEmail;
	private EditText txtboxPhone;
	private Button btnSave;
	private ProgressDialog mProgressDialog;
	/**
	 * Each callback checks isFinishing before and inside runOnUiThread, so no dialog or toast is
	 * touched after the activity starts finishing. The dialog is cancelled only if it is still
	 * showing.
	 */
	private IServiceExecuteListener submitUserInfoServiceExecuteListener = new IServiceExecuteListener() {
		
		@Override
		public void onServiceExecuteSuccess(Object msg) {
			if (!isFinishing()) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (!isFinishing()) {
							if (mProgressDialog
									.isShowing()) {
								mProgressDialog
										.cancel();
							}
							Toast.makeText(
									ActivitySubmitUserInfo.this,
									"提交成功！", Toast.LENGTH_LONG)
									.show();
						}
					}
				});
			}
		}
		
		@Override
		public void onServiceExecuteFailed(Object msg) {
			if (!isFinishing()) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (!isFinishing()) {
							if (mProgressDialog
									.isShowing()) {
								mProgressDialog
										.cancel();
							}
							Toast.makeText(
									ActivitySubmitUserInfo.this,
									"提交失败，请重试！", Toast.LENGTH_LONG)
									.show();
						}
					}
				});
			}
		}
	};
	
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_user_info);
		if (ServiceAccount.getInstance().getAccountInfo() != null) {
			initData();
			initViews();
		}
	}

	private void initData() {
		mAccountInfo = ServiceAccount.getInstance().getAccountInfo();
	}

	private void initViews() {
		mTopBar = (TopBar) findViewById(R.id.top_bar);
		mTopBar.reset();
		mTopBar.getBtnBack().setText(R.string.back);
		mTopBar.getBtnBack().setVisibility(View.VISIBLE);
		mTopBar.getBtnBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTopBar.getTitle().setVisibility(View.VISIBLE);
		mTopBar.getTitle().setText(R.string.submit_user_info_title);
		// All four fields are prefilled from the stored account. Only name, email and phone are
		// read back when saving.
		txtNickName = (EditText)findViewById(R.id.txtbox_nicky);
		txtNickName.setText(mAccountInfo.getNickyName());
		txtboxName = (EditText)findViewById(R.id.txtbox_name);
		txtboxName.setText(mAccountInfo.getAccountName());
		txtboxEmail = (EditText)findViewById(R.id.txtbox_email);
		txtboxEmail.setText(mAccountInfo.getAccountEmail());
		txtboxPhone = (EditText)findViewById(R.id.txtbox_phone);
		txtboxPhone.setText(mAccountInfo.getPhoneNumber());
		
		btnSave = (Button)findViewById(R.id.btn_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checked untrimmed, so a name of only spaces passes here; the value that is sent
				// is trimmed.
				if (TextUtils.isEmpty(txtboxName.getText().toString())) {
					Toast.makeText(ActivitySubmitUserInfo.this, "请输入您的姓名！", Toast.LENGTH_LONG).show();
				} else {
					if (TextUtils.isEmpty(txtboxPhone.getText())) {
						Toast.makeText(ActivitySubmitUserInfo.this, "请输入您的手机号码！", Toast.LENGTH_LONG).show();
					} else {
						// Text of only spaces passes the empty check above but trims to "", which
						// fails the length test below.
						String phoneNumber = txtboxPhone.getText().toString().trim();
						// Example: "12345678901" passes; "1234567890" (10 digits) or "1234567890a"
						// fails and shows the toast asking for 11 digits.
						if (TextUtils.isDigitsOnly(phoneNumber) && phoneNumber.length() == 11) {
							String mail = txtboxEmail.getText().toString().trim();
							if (isEmail(mail)) {
								// A second tap while a dialog is showing keeps that dialog but
								// still sends another submission.
								if (mProgressDialog == null || !mProgressDialog.isShowing()) {
									mProgressDialog = ProgressDialog.show(ActivitySubmitUserInfo.this, null, "正在提交，请稍候！");
								}
								// A fresh object carrying only the trimmed name, email, phone and
								// the stored account's two device IDs; the nickname is not copied.
								AccountInfo accountInfo = new AccountInfo();
								accountInfo.setAccountName(txtboxName.getText().toString().trim());
								accountInfo.setAccountEmail(mail);
								accountInfo.setPhoneNumber(phoneNumber);
								accountInfo.setDeviceIdA(mAccountInfo.getDeviceIdA());
								accountInfo.setDeviceIdB(mAccountInfo.getDeviceIdB());
								ServiceAccount.getInstance().submitUserInfo(ActivitySubmitUserInfo.this, accountInfo, submitUserInfoServiceExecuteListener);
							} else {
								Toast.makeText(ActivitySubmitUserInfo.this, "您输入的邮箱地址不正确，请重新输入！", Toast.LENGTH_LONG).show();
							}
							
						} else {
							Toast.makeText(ActivitySubmitUserInfo.this, "您输入的手机号码不正确，请输入11位数字！", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});
	}
	
	/**
	 * 判断是否符合邮箱
	 */
	private static boolean isEmail(String email){
		// Null or empty input returns false before the pattern is compiled.
		if (null==email || "".equals(email)) return false;
		// Example: "a.b@x-y.com" matches as "a", ".b", "@", "x", "-y", ".com"; "a@b" fails because
		// a dot-prefixed part must follow the domain.
		Pattern p =  Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");//复杂匹配
		
		Matcher m = p.matcher(email);
		return m.matches();
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish(), sliding the body view out from left to right.
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.sliding_out_left2right);
		findViewById(R.id.body).startAnimation(anim);
	}

}
