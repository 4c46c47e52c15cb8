/*
 * Hosts the app's main five-tab screen: a ViewPager of fragments driven by radio-button tabs, with
 * a top bar retitled for each page. When an account already exists at creation, onCreate starts a
 * quick connect. Its success runs the update check and, unless a forced update is pending, takes
 * the first region and refreshes the draw and prize pages. Failures show a retry dialog that
 * queries the account again or closes the activity. An update package is downloaded on a
 * background thread and opened in the installer only when its package name and signatures match
 * this app. fragments[] and mCurrentRegionInfo are shared by the pager, the service callbacks and
 * the fragments that reach them through the getters.
 */
package com.quavivex.android.luckchick.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.Toast;

import com.adsmogo.offers.MogoOffer;
import com.quavivex.android.luckchick.Config;
import com.quavivex.android.luckchick.R;
import com.quavivex.android.luckchick.manager.IServiceExecuteListener;
import com.quavivex.android.luckchick.manager.ServiceAccount;
import com.quavivex.android.luckchick.manager.ServiceClient;
import com.quavivex.android.luckchick.manager.ServiceErnie;
import com.quavivex.android.luckchick.model.ClientVersionUpdateInfo;
import com.quavivex.android.luckchick.model.RegionInfo;
import com.quavivex.android.luckchick.net.RequestClient;
import com.quavivex.android.luckchick.util.CommonUtils;
import com.quavivex.android.luckchick.widget.TopBar;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ActivityMain extends ActivityBase {
	/**
	 * Sizes tabs[] and fragments[] and sets the page count, so every TAB_INDEX_* constant below
	 * must stay within 0..TAB_COUNT-1.
	 */
	public static final int TAB_COUNT = 5;
	/**抽奖页索引*/
	public static final int TAB_INDEX_ERNIE = 0;
	/**获奖记录页索引*/
	public static final int TAB_INDEX_PRIZE = 1;
	/**特定地域页索引*/
	public static final int TAB_INDEX_SPECIAL_REGION = 2;
	/**喜欢的奖品列表页面索引*/
	public static final int TAB_INDEX_FAVORITE_GIFTS = 3;
	/**更多页索引*/
	public static final int TAB_INDEX_MORE = 4;
	
	/**
	 * Indexed by the TAB_INDEX_* constants and filled in initViews.
	 */
	private RadioButton[] tabs = new RadioButton[TAB_COUNT];
	private ViewPager pager;
	private TopBar mTopBar;
	/**
	 * A slot stays null until the pager creates or restores that page, so readers such as
	 * handlePlayerAccountInfo check for null first.
	 */
	private FragmentBase[] fragments = new FragmentBase[TAB_COUNT];
	
	/**
	 * Set to the first entry of the service's region list once account info loads, or replaced
	 * through setCurrentRegionInfo.
	 */
	private RegionInfo mCurrentRegionInfo;
	
	/**用户点击两次返回之间的时间间隔*/
	private static final long PRESS_BACK_KEY_INTERVAL = 2 * 1000;
	/**记录上一次按"返回"键的时间*/
	private long mLastPressBackKeyTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Views, pager and the offer SDK are set up only when account info is already loaded;
		// otherwise only the layout is shown.
		if(ServiceAccount.getInstance().getAccountInfo() != null) {
			initData();
			initViews();
			MogoOffer.init(this, "YOUR_ADSMOGO_APP_KEY");
			MogoOffer.setOfferListTitle("免费获取金币");
		}
	}
	private void initData() {
		// Uses the application context so the connection is not tied to this activity; the result
		// comes back through mQuickStartConnectListener.
		ServiceAccount.getInstance().quickStartConnect(getApplicationContext(),
				mQuickStartConnectListener);
	}

	/**
	 * 快速连接回调
	 */
	private IServiceExecuteListener mQuickStartConnectListener = new IServiceExecuteListener() {

		@Override
		public void onServiceExecuteSuccess(Object msg) {
			// The callback may arrive off the UI thread, so the finishing check is repeated inside
			// the Runnable, since the activity may finish before it runs.
			if (isFinishing()) {
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					
					// handleUpdateCheck returns true only for a forced update. In that case the
					// account is not processed: its dialog either closes the app or downloads
					// and installs the update.
					if(!handleUpdateCheck()) {
						// 处理玩家帐户的信息
						handlePlayerAccountInfo();
					}
				}
			});
		}

		@Override
		public void onServiceExecuteFailed(Object msg) {
			if (isFinishing()) {
				return;
			}
			// Dismisses the shared progress dialog before the retry prompt appears.
			CommonUtils.MissProgressDialog();
			handleLoadPlayerAccountInfoError();
		}
	};

	/**
	 * 查询玩家帐户信息的回调
	 */
	private IServiceExecuteListener mQueryAccountServiceExecuteListener = new IServiceExecuteListener() {

		@Override
		public void onServiceExecuteSuccess(Object msg) {
			if (isFinishing()) {
				return;
			}
			// mHandler was created on the UI thread when the activity was built, so the posted
			// Runnable touches the views there.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					CommonUtils.MissProgressDialog();
					handlePlayerAccountInfo();
				}
			});
		}

		@Override
		public void onServiceExecuteFailed(Object msg) {
			if (isFinishing()) {
				return;
			}
			CommonUtils.MissProgressDialog();
			handleLoadPlayerAccountInfoError();
		}
	};

	/**
	 * 处理玩家帐户的信息
	 */
	private void handlePlayerAccountInfo() {
		// 地区数据
		List<RegionInfo> regionList = ServiceErnie.getInstance()
				.getmRegionInfoList();
		// An empty region list leaves mCurrentRegionInfo and both pages unchanged; the read of the
		// region's active info below still runs.
		if (regionList.size() > 0) {
			mCurrentRegionInfo = regionList.get(0);

			// 刷新抽奖页
			FragmentErnie fragmentErnie = (FragmentErnie) fragments[TAB_INDEX_ERNIE];
			// Null while the pager has not yet created this page.
			if(fragmentErnie != null) {
				fragmentErnie.refreshAccountRegionInfoViews();
				// Hides the draw page's in-progress message once the account data is ready.
				fragmentErnie.mTxtErnieingMsg.setVisibility(View.GONE);
			}
		
			// 刷新奖品列表
			FragmentPrizes fragmentPrize = (FragmentPrizes) fragments[TAB_INDEX_PRIZE];
			if(fragmentPrize != null) {
				fragmentPrize.refreshPrizeList(true);
			}
		}

		// 获取后台配置，是否正在抽奖
		ServiceErnie.getInstance().readRegionActiveInfo(this);
	}

	/**
	 * 获取账户信息失败
	 */
	private void handleLoadPlayerAccountInfoError() {
		if (isFinishing()) {
			return;
		}
		// Yes shows a progress dialog and queries the account again; another failure leads back
		// here, so the prompt repeats until the user answers No, which closes the activity.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				// 提示框
				new AlertDialog.Builder(ActivityMain.this)
						.setTitle(R.string.hint)
						.setMessage(R.string.msg_network_error)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 显示加载框
										CommonUtils
												.ShowProgressDialog(
														ActivityMain.this,
														R.string.msg_connecting_network);
										ServiceAccount.getInstance().queryAccountInfo(
												ActivityMain.this,
												mQueryAccountServiceExecuteListener);
									}
								})
						.setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).show();
				// 抽奖页
				FragmentErnie fragmentErnie = (FragmentErnie) fragments[TAB_INDEX_ERNIE];
				if(fragmentErnie != null) {
					// Runs whether or not the user retries, so the draw page never keeps showing
					// its in-progress message after a failure.
					fragmentErnie.mTxtErnieingMsg.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Callback for ServiceClient.checkUpdate, which the retry dialog below issues again with this
	 * same listener.
	 */
	private IServiceExecuteListener mCheckUpdateServiceExecuteListener = new IServiceExecuteListener(){
		@Override
		public void onServiceExecuteSuccess(Object msg) {
			if (isFinishing()) {
				return;
			}
			CommonUtils.MissProgressDialog();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					// Unless a forced update dialog has taken over, the account is queried next.
					if(!handleUpdateCheck()) {
						ServiceAccount.getInstance().queryAccountInfo(
								ActivityMain.this,
								mQueryAccountServiceExecuteListener);
					}
				}
			});
			
		}

		@Override
		public void onServiceExecuteFailed(Object msg) {
			if (isFinishing()) {
				return;
			}
			CommonUtils.MissProgressDialog();
			// 提示框
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					new AlertDialog.Builder(ActivityMain.this)
					.setTitle(R.string.hint)
					.setMessage(R.string.msg_network_error)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 显示加载框
									CommonUtils
											.ShowProgressDialog(
													ActivityMain.this,
													R.string.msg_connecting_network);
									// Passes this same listener again, so each failure offers the
									// dialog again.
									ServiceClient.getInstance().checkUpdate(ActivityMain.this, mCheckUpdateServiceExecuteListener);
								}
							})
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).show();
				}
			});
			
		}
	};
	
	/**
	 * Set by showDownloadDialog and cleared by downloadUpdateFinishCB on the UI thread; null means
	 * no download dialog is showing.
	 */
	private ProgressDialog mProgressDialog = null;
	private void showDownloadDialog() {
		// The four-argument ProgressDialog.show makes the dialog indeterminate and not cancelable,
		// so it stays until the download callback dismisses it.
		mProgressDialog=ProgressDialog.show(ActivityMain.this, "请稍等...",
				"正在下载更新包...", true);
	}
	
	
	/**
	 * Joined to Config.FILE_SAVE_PATH both for the download target and for the file installApk
	 * opens, so the two paths match.
	 */
	private static final String saveFileName = "luck_chick_brife_version.apk";

	/**
	 * Returns silently when the file is missing. An archive that fails the signature check is
	 * deleted, so it is not opened later.
	 */
	void installApk(String fileName) {
		File apkfile = new File(fileName);
		if (!apkfile.exists()) {
			return;
		}
		if (!isSignedAsThisPackage(apkfile.getAbsolutePath())) {
			apkfile.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(i);
	}
	/**
	 * True only when the archive parses, declares this app's package name, has at least one
	 * signature, and its signature array equals the installed one element by element in order. For
	 * example, an archive signed with the same single certificate passes; one with a different or
	 * an extra signature fails.
	 */
	private boolean isSignedAsThisPackage(String archivePath) {
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(archivePath,
				PackageManager.GET_SIGNATURES);
		if (archiveInfo == null
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] archiveSigs = archiveInfo.signatures;
			Signature[] installedSigs = installedInfo.signatures;
			return archiveSigs != null && archiveSigs.length > 0
					&& installedSigs != null
					&& Arrays.equals(archiveSigs, installedSigs);
		} catch (PackageManager.NameNotFoundException e) {
			// Reading the installed package fails here, so the archive is treated as a mismatch.
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Completion callback passed to RequestClient.loadFileFromUrl, reporting whether the update
	 * download succeeded or failed.
	 */
	public interface DownloadUpdateFinishCB {
		void doSuccess();
		void doFail();
	}
	/**
	 * Both methods may be called off the UI thread, so each switches to it, dismisses the download
	 * dialog, and then installs the package or shows a toast.
	 */
	private DownloadUpdateFinishCB downloadUpdateFinishCB = new DownloadUpdateFinishCB() {
		@Override
		public void doSuccess() {
			if(isFinishing()) {
				return;
			}
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(isFinishing()) {
						return;
					}
					if(mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					// Installs from the same path that handleUpdateCheck passed as the download
					// target.
					installApk(Config.FILE_SAVE_PATH + saveFileName);
				}
			});
			
		}
		
		@Override
		public void doFail() {
			if(isFinishing()) {
				return;
			}
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(isFinishing()) {
						return;
					}
					if(mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					Toast.makeText(getBaseContext(), "更新失败，请检查SD卡及网络状态",
							Toast.LENGTH_LONG).show();
				}
			});
		}
	};
	
	/**
	 * 下载更新包并安装
	 * 
	 * @param url
	 *            下载链接
	 * @param fileName
	 *            本地保存的文件名
	 * @param handler
	 *            更新UI线程
	 */
	void downloadAndInstallUpdate(final String url,
			final String fileName, final Handler handler) {

		// Only external storage in the MOUNTED state is accepted; any other state shows a toast
		// and starts nothing.
		String storageState = Environment.getExternalStorageState();
		if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(getBaseContext(), "更新失败，SD不存在", Toast.LENGTH_LONG)
					.show();
		} else {
			// Posted to the UI thread so the dialog can be shown whatever thread calls this
			// method.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDownloadDialog();
				}
			});
			// Directory creation and the network download run on a new thread; loadFileFromUrl
			// reports back through downloadUpdateFinishCB.
			new Thread() {
				public void run() {

					File storageDir = new File(Config.FILE_SAVE_PATH);
					// 加载下载位置
					if (!storageDir.exists()) {
						// mkdirs creates any missing parent directories as well.
						storageDir.mkdirs();
					}
					RequestClient.loadFileFromUrl(url, fileName, downloadUpdateFinishCB);
				}
			}.start();
		}

	}
	
	
	
	/**
	 * 检测是否有更新
	 */
	boolean handleUpdateCheck() {
		// A forced update shows a dialog whose answers either download or finish, and the method
		// returns true. Otherwise, when the installed versionName is not string-equal to the max
		// version, an optional dialog offers the download and queries the account on either
		// answer, and false is returned. Example: installed 1.2 with max 1.3 and no force shows
		// the optional dialog; 1.3 and 1.3 shows nothing; 1.4 and 1.3 also prompts, since only
		// equality is tested.
		boolean isNeedUpdate = false;
		final ClientVersionUpdateInfo updateInfo = ServiceClient.getInstance()
				.getClientVersionUpdateInfo();
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(packageInfo == null) {
			ServiceAccount.getInstance().queryAccountInfo(this, mQueryAccountServiceExecuteListener);
		}
		// 是否强制更新
		if (updateInfo.isForceUpdate()) {
			// Not cancelable, so the back key cannot dismiss it; the user must choose to download
			// or to close the activity.
			new AlertDialog.Builder(this)
					.setTitle(R.string.hint)
					.setCancelable(false) // 可否用返回键取消,默认为true
					.setMessage(
							getString(R.string.check_upate_must_update,
									updateInfo.getMaxVersion()))
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										downloadAndInstallUpdate(
												updateInfo.getSwLink(),
												Config.FILE_SAVE_PATH
														+ saveFileName,
												mHandler);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							})
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).show();
			isNeedUpdate = true;

		} else if (!packageInfo.versionName.equals(updateInfo
				.getMaxVersion())) {

			new AlertDialog.Builder(this)
					.setTitle(R.string.hint)
					.setMessage(
							getString(R.string.check_upate_has_newer,
									updateInfo.getMaxVersion()))
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										downloadAndInstallUpdate(
												updateInfo.getSwLink(),
												Config.FILE_SAVE_PATH
														+ saveFileName,
												mHandler);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// The account is queried right after the download starts, so
									// loading goes on while the package downloads.
									ServiceAccount
											.getInstance()
											.queryAccountInfo(
													ActivityMain.this,
													mQueryAccountServiceExecuteListener);
								}
							})
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ServiceAccount
											.getInstance()
											.queryAccountInfo(
													ActivityMain.this,
													mQueryAccountServiceExecuteListener);
								}
							}).show();
		}
		return isNeedUpdate;
	}

	private void initViews() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(ActivityMain.this);
		// Read before the flag is written as true, so the help mask appears only on the first run
		// that reaches initViews.
		boolean isHelpShowed = pref.getBoolean(Config.PREFERENCE_IS_SHOW_KEY, false);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(Config.PREFERENCE_IS_SHOW_KEY, true);
		editor.commit();
		if (isHelpShowed == false) {
			final View rl = findViewById(R.id.half_trans_mask);
			rl.setVisibility(View.VISIBLE);
			// Tapping either the mask or the chick area hides the mask.
			rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					rl.setVisibility(View.GONE);
				}
			});
			View chickArea = findViewById(R.id.luckchick_area);
			chickArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					rl.setVisibility(View.GONE);
				}
			});
		}

		mTopBar = (TopBar) findViewById(R.id.top_bar);
		tabs[TAB_INDEX_ERNIE] = (RadioButton) findViewById(R.id.tab_ernie);
		tabs[TAB_INDEX_PRIZE] = (RadioButton) findViewById(R.id.tab_prize);
		tabs[TAB_INDEX_SPECIAL_REGION] = (RadioButton)findViewById(R.id.tab_special_region);
		tabs[TAB_INDEX_FAVORITE_GIFTS] = (RadioButton) findViewById(R.id.tab_exchange_prize);
		tabs[TAB_INDEX_MORE] = (RadioButton) findViewById(R.id.tab_more);

		// Matches the pager's first page and the top bar set up below.
		tabs[TAB_INDEX_ERNIE].setChecked(true);

		// Every tab shares one listener, which maps the clicked view back to its index.
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setOnClickListener(tabOnClickListener);
		}

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Page changes do not update the tab, fragment focus or top bar while there is no
				// account info. Every other page created so far loses focus.
				if(ServiceAccount.getInstance().getAccountInfo()!=null){
					tabs[position].setChecked(true);
					for (FragmentBase fragment : fragments) {
						if (fragment != null && fragment != fragments[position]) fragment.onBlur();
					}
					fragments[position].onFocus();
					initTopBarByPage(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float offset,
					int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The pager does not report its first page as selected, so the top bar is set for page 0
		// here.
		initTopBarByPage(TAB_INDEX_ERNIE);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.sliding_in_right2left);
		// Slides the main body in from right to left when the screen opens.
		findViewById(R.id.body).startAnimation(anim);
	}

	/**
	 * FragmentStatePagerAdapter calls getItem only when it needs a fragment. Each page it shows,
	 * also one it restores after the activity is recreated, is kept in fragments[] so other code can
	 * reach it by tab index.
	 */
	private class PagerAdapter extends FragmentStatePagerAdapter {

		public PagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public int getCount() {
			// The page count is the length of fragments[], which is TAB_COUNT.
			return fragments.length;
		}

		@Override
		public Fragment getItem(int position) {
			// 以下是对Fragment的缓存操作
			if (fragments[position] == null) {
				// createFragment already stores the new fragment in this slot, so the assignment
				// writes the same value again.
				fragments[position] = createFragment(position);
			}
			return fragments[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass may hand back a fragment restored from saved state instead of one
			// from getItem, so the slot is overwritten with the instance actually shown.
			fragments[position] = (FragmentBase) super.instantiateItem(container, position);
			return fragments[position];
		}
	}

	/**
	 * Builds a new fragment for a tab index and stores it in fragments[]; an index outside the
	 * five cases leaves the slot as it was and returns what it held.
	 */
	private FragmentBase createFragment(int position) {
		switch (position) {
		case TAB_INDEX_ERNIE:
			FragmentErnie fragmentErnie = FragmentErnie.newInstance();
			Bundle bundle = new Bundle();
			// Only the draw page is flagged as living inside a ViewPager. The prize page is given
			// false, and the other three pages get no arguments here.
			bundle.putBoolean(FragmentBase.ARGUMENT_KEY_IS_IN_VIEW_PAGER, true);
			fragmentErnie.setArguments(bundle);
			fragments[position] = fragmentErnie;
			break;
		case TAB_INDEX_PRIZE:
			FragmentPrizes fragmentPrizes = FragmentPrizes.newInstance();
			Bundle bundle1 = new Bundle();
			bundle1.putBoolean(FragmentBase.ARGUMENT_KEY_IS_IN_VIEW_PAGER, false);
			fragmentPrizes.setArguments(bundle1);
			fragments[position] = fragmentPrizes;
			break;
		case TAB_INDEX_SPECIAL_REGION:
			fragments[position] = FragmentSpecialRegions.newInstance();
			break;
		case TAB_INDEX_FAVORITE_GIFTS:
			fragments[position] = FragmentFavoriteGifts.newInstance();
			break;
		case TAB_INDEX_MORE:
			fragments[position] = FragmentMore.newInstance();
			break;
		}
		return fragments[position];
	}

	/**
	 * Each page resets the bar and then shows only its title.
	 */
	private void initTopBarByPage(int position) {
		mTopBar.reset();
		switch (position) {
		case TAB_INDEX_ERNIE:
			mTopBar.getTitle().setText(R.string.ernie);
			mTopBar.getTitle().setVisibility(View.VISIBLE);
			break;
		case TAB_INDEX_PRIZE:
			mTopBar.getTitle().setText(R.string.prizes);
			mTopBar.getTitle().setVisibility(View.VISIBLE);
			break;
		case TAB_INDEX_SPECIAL_REGION:
			mTopBar.getTitle().setText(R.string.region_screen_title);
			mTopBar.getTitle().setVisibility(View.VISIBLE);
			break;
		case TAB_INDEX_FAVORITE_GIFTS:
			mTopBar.getTitle().setText(R.string.like);
			mTopBar.getTitle().setVisibility(View.VISIBLE);
			break;
		case TAB_INDEX_MORE:
			mTopBar.getTitle().setText(R.string.more);
			mTopBar.getTitle().setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Created while the activity is built on the UI thread, so everything posted to it runs there;
	 * used by the listeners and passed to downloadAndInstallUpdate.
	 */
	Handler mHandler = new Handler();

	private View.OnClickListener tabOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Matches by identity; a view that is not one of the tabs does nothing.
			for (int i = 0, length = tabs.length; i < length; i++) {
				if (v == tabs[i]) {
					// Scrolls smoothly; the pager's page-change callback then updates the checked
					// tab, focus and top bar.
					pager.setCurrentItem(i, true);
					break;
				}
			}
		}
	};

	public TopBar getTopBar() {
		return mTopBar;
	}

	public RegionInfo getCurrentRegionInfo() {
		return mCurrentRegionInfo;
	}

	public ViewPager getPager() {
		return pager;
	}

	public void setCurrentRegionInfo(RegionInfo mCurrentRegionInfo) {
		this.mCurrentRegionInfo = mCurrentRegionInfo;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Two back presses within PRESS_BACK_KEY_INTERVAL end the process. Example: presses at t=0
		// and t=1500 ms exit, while presses at t=0 and t=2500 ms only show the hint again and
		// start a new window.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long now = System.currentTimeMillis();
			if (now - mLastPressBackKeyTime < PRESS_BACK_KEY_INTERVAL) {
				finish();
				System.exit(0);
			} else {
				// Returning true consumes the key, so the first press does not reach the default
				// back handling.
				mLastPressBackKeyTime = System.currentTimeMillis();
				Toast.makeText(this, R.string.logout_hint, Toast.LENGTH_SHORT)
						.show();
				return true;
			}
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Clears the offer SDK state started in onCreate; this also runs when setup was skipped
		// because no account existed.
		MogoOffer.clear(this);
		super.onDestroy();
	}
}
