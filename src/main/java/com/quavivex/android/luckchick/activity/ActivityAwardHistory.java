/*
 * Shows the signed-in account's award history and exchange history as two pages of a ViewPager,
 * each page a list fragment backed by an adapter over one of the account's lists. On creation,
 * with an account present, initData builds the adapters, fragments and pager adapter and raises
 * the service's need-to-query flag. initViews then wires the views and asks ServiceErnie for the
 * list, showing a loading view until the listener refreshes both adapters or offers a retry. Row
 * thumbnails load lazily: getView queues image views, a single-thread executor downloads bitmaps,
 * and mHandler applies each one only if the view still shows that item. The view queue is shared
 * by the UI thread and the download thread and is guarded by synchronizing on itself.
 */
package com.quavivex.android.luckchick.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivex.android.luckchick.R;
import com.quavivex.android.luckchick.manager.IServiceExecuteListener;
import com.quavivex.android.luckchick.manager.ServiceAccount;
import com.quavivex.android.luckchick.manager.ServiceErnie;
import com.quavivex.android.luckchick.model.AccountInfo;
import com.quavivex.android.luckchick.model.GiftInfo;
import com.quavivex.android.luckchick.model.Pair;
import com.quavivex.android.luckchick.model.UserAwardInfo;
import com.quavivex.android.luckchick.net.NetUtils;
import com.quavivex.android.luckchick.widget.TopBar;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActivityAwardHistory extends ActivityBase{

	private TopBar mTopBar;
	private View viewLoading;

	private ViewPager mPager;
	private HistoryPagerAdapter pageAdapter;
	private ArrayList<Fragment> fragmentList;
	private ArrayList<String> titles;
	
	private AwardListAdapter awardHistoryAdapter, exchangeHistoryAdapter;

	private ExecutorService mExecutorService;

	/**
	 * Both callbacks post their work to mHandler, so view changes run on the thread that created
	 * the handler with the activity. isFinishing is checked before posting and again inside the
	 * runnable, because the activity can finish while the runnable waits in the queue.
	 */
	private IServiceExecuteListener mLoadAwardHistoryServiceExecuteListener = new IServiceExecuteListener() {
		@Override
		public void onServiceExecuteSuccess(final Object msg) {
			if (!isFinishing()) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (!isFinishing()) {
							viewLoading.setVisibility(View.GONE);
							awardHistoryAdapter.notifyDataSetChanged();
							exchangeHistoryAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}

		@Override
		public void onServiceExecuteFailed(final Object msg) {
			if (!isFinishing()) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (!isFinishing()) {
							viewLoading.setVisibility(View.GONE);
							// Choosing yes calls loadUserAwardHistory again, which queries only if
							// the service still reports that the list needs querying; choosing no
							// just closes the dialog.
							new AlertDialog.Builder(ActivityAwardHistory.this)
							.setTitle(R.string.hint)
							.setMessage(R.string.msg_network_error)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									loadUserAwardHistory();
								}
							}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).show();
						}
					}
				});
			}
		}
	};

	/**
	 * Image views waiting for a thumbnail, in first-in first-out order. getView adds and removes
	 * entries on the UI thread, the download runnable takes them from the executor thread, and
	 * handleMessage checks membership, so every access holds this list's lock.
	 */
	private LinkedList<ImageView> mNeedShowImageViewQueue = new LinkedList<ImageView>();
	/**
	 * Drains the queue one view at a time. getView submits this runnable on every thumbnail miss,
	 * so many runs can wait on the single thread; a later run simply finds the queue empty and
	 * returns. The loop also stops once the activity is finishing.
	 */
	private Runnable mShowThumbnailRunnable = new Runnable() {
		@Override
		public void run() {
			while (!mNeedShowImageViewQueue.isEmpty() && !isFinishing()) {
				ImageView imgView = null;
				GiftInfo giftInfo = null;
				synchronized (mNeedShowImageViewQueue) {
					// getView may have taken the last view since the check above.
					if (mNeedShowImageViewQueue.isEmpty()) {
						break;
					}
					imgView = mNeedShowImageViewQueue.removeFirst();
					giftInfo = (GiftInfo)imgView.getTag();
				}
				// The download runs outside the lock so getView on the UI thread is not blocked
				// while it waits. When no bitmap comes back, no message is sent and the row keeps
				// its placeholder image.
				Bitmap bitmap = NetUtils.downloadImageByUrl(giftInfo.getSpicUrl(), null);
				giftInfo.setsPicBitmap(bitmap);
				if (giftInfo.getsPicBitmap() != null) {
					Pair<ImageView, GiftInfo> pair = new Pair<ImageView, GiftInfo>(imgView, giftInfo);
					Message msg = mHandler.obtainMessage(0, pair);
					mHandler.sendMessage(msg);
				}
			}
		}
	};
	/**
	 * Receives what0 messages whose obj is an (ImageView, GiftInfo) pair from the download
	 * runnable and, running on the UI thread, sets the bitmap on the view.
	 */
	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Pair<ImageView, GiftInfo> pair = (Pair<ImageView, GiftInfo>) msg.obj;
			ImageView imgView = pair.first;
			GiftInfo giftInfo = pair.second;
			
			synchronized (mNeedShowImageViewQueue) {
				// A view that is queued again, or whose tag names another item, has been reused for
				// another row, so this result would belong to a different item. It is skipped.
				if (!mNeedShowImageViewQueue.contains(imgView) && imgView.getTag() == giftInfo) {
					imgView.setImageBitmap(giftInfo.getsPicBitmap());
					giftInfo.removeSPicBitmapReference();
				}
			}
			
		}
	};

	/**
	 * Without an account neither init method runs, so the adapters, pager and executor stay null
	 * and only the bare layout is shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_award_history);

		if (ServiceAccount.getInstance().getAccountInfo() != null) {
			initData();
			initViews();
		}
	}

	/**
	 * shutdown stops new tasks from being accepted; a download already running finishes its
	 * current image and then leaves its loop because isFinishing is true. The null check covers
	 * the case where onCreate skipped initData.
	 */
	@Override
	protected void onDestroy() {
		// The download thread ends with the screen.
		if (mExecutorService != null) {
			mExecutorService.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.sliding_out_left2right);
		findViewById(R.id.body).startAnimation(anim);
	}

	/**
	 * Must run before initViews: initViews hands pageAdapter to the pager, and
	 * loadUserAwardHistory relies on the flag set at the end of this method. Raising that flag
	 * here makes every opening of the screen query the list again.
	 */
	private void initData() {
		mExecutorService = Executors.newSingleThreadExecutor();
		AccountInfo account = ServiceAccount.getInstance().getAccountInfo();
		// The same source codes go into the fragment arguments and into the detail screen's
		// "comefrom" extra.
		awardHistoryAdapter = new AwardListAdapter(account.getUserAwardList(), ActivityPrizeDetail.COMEFROM_MY_AWARD);
		exchangeHistoryAdapter = new AwardListAdapter(account.getUserExchangeGiftList(), ActivityPrizeDetail.COMEFROM_MY_EXCHANGE);
		
		fragmentList = new ArrayList<Fragment>();
		titles = new ArrayList<String>();
		
		ListFragment awardFragment = GiftListFragment.getInstance();
		Bundle bundle = new Bundle();
		bundle.putInt(GiftListFragment.ARGUMENT_KEY_COMEFROM, ActivityPrizeDetail.COMEFROM_MY_AWARD);
		awardFragment.setArguments(bundle);
		awardFragment.setListAdapter(awardHistoryAdapter);
		fragmentList.add(awardFragment);
		titles.add(getResources().getString(R.string.pager_title_award));
		
		ListFragment exchangeFragment = GiftListFragment.getInstance();
		Bundle bundle1 = new Bundle();
		bundle1.putInt(GiftListFragment.ARGUMENT_KEY_COMEFROM, ActivityPrizeDetail.COMEFROM_MY_EXCHANGE);
		exchangeFragment.setArguments(bundle1);
		exchangeFragment.setListAdapter(exchangeHistoryAdapter);
		fragmentList.add(exchangeFragment);
		titles.add(getResources().getString(R.string.pager_title_exchanged));
		// The adapter receives the same fragment and title lists, so page 0 is awards and page 1
		// is exchanges, in the order they were added above.
		pageAdapter = new HistoryPagerAdapter(getSupportFragmentManager(), fragmentList, titles);
		
		ServiceErnie.getInstance().setNeedQueryUserGiftList(true);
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
		mTopBar.getTitle().setText(R.string.btn_award_history);
		
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(pageAdapter);
		
		PagerTabStrip pagerTabStrip = (PagerTabStrip)findViewById(R.id.pager_tab_strip);
		pagerTabStrip.setTextColor(0xFF622909);
		pagerTabStrip.setTabIndicatorColor(0xFFC89341);
		
		viewLoading = findViewById(R.id.loading);
		
		loadUserAwardHistory();
		
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.sliding_in_right2left);
		findViewById(R.id.body).startAnimation(anim);
	}
	
	/**
	 * Shows the loading view and starts the query only while the service's flag is set. The
	 * region_type extra is null when the starting intent did not supply it, and it is passed on
	 * unchanged.
	 */
	private void loadUserAwardHistory() {
		if (ServiceErnie.getInstance().isNeedQueryUserGiftList()) {
			viewLoading.setVisibility(View.VISIBLE);
			String regionType = getIntent().getStringExtra("region_type");
			ServiceErnie.getInstance().queryUserGiftList(this,
				mLoadAwardHistoryServiceExecuteListener, regionType);
		}
	}

	/**
	 * Adapts a list of UserAwardInfo for one history page. The list object is held rather than
	 * copied, and the item id is simply the position.
	 */
	private class AwardListAdapter extends BaseAdapter {

		private List<UserAwardInfo> awards;
		private int comefrom;

		public AwardListAdapter(List<UserAwardInfo> awards, int comefrom) {
			this.awards = awards;
			this.comefrom = comefrom;
		}

		@Override
		public int getCount() {
			return awards.size();
		}

		@Override
		public Object getItem(int position) {
			return awards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when given one. The row's image view is taken out of the queue and
		 * retagged inside one lock, so a download still pending for the row's previous item is
		 * dropped, and a result that arrives later fails the tag check in handleMessage.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_award_history, null);
			}
			// Guards against a position past the end of the list, for example when the list has
			// shrunk before the adapter was notified; the row is then returned with its old
			// contents.
			if (awards.size() > position) {
				UserAwardInfo giftInfo = awards.get(position);
				ImageView imgPrize = (ImageView) convertView.findViewById(R.id.img_prize);
				synchronized (mNeedShowImageViewQueue) {
					mNeedShowImageViewQueue.remove(imgPrize);
					imgPrize.setTag(giftInfo);
				}
				Bitmap prizeImage = giftInfo.getsPicBitmap();
				if (prizeImage != null) {
					imgPrize.setImageBitmap(prizeImage);
				} else {
					// Shows the placeholder, queues the view and submits a download run; because
					// the executor has a single thread, runs execute one after another rather than
					// in parallel.
					imgPrize.setImageResource(R.drawable.image_stump);
					synchronized (mNeedShowImageViewQueue) {
						mNeedShowImageViewQueue.add(imgPrize);
					}
					mExecutorService.execute(mShowThumbnailRunnable);
				}
				TextView txtPrizeName = (TextView) convertView.findViewById(R.id.txt_prize_name);
				txtPrizeName.setText(giftInfo.getGiftName());
				TextView txtPrizeDesc = (TextView) convertView.findViewById(R.id.txt_prize_description);
				txtPrizeDesc.setText(giftInfo.getGiftDesc());
				TextView txtPrizeInfo = (TextView) convertView.findViewById(R.id.txt_prize_info);

				// A provided prize with non-empty ext info shows the authorisation text. Any
				// other case shows the state string rendered as HTML.
				if (UserAwardInfo.ACTIONGIFT_PROVIDETYPE_PROVIDED.equals(giftInfo.getProvideState()) && !TextUtils.isEmpty(giftInfo.getExtInfo())) {
					String prizeInfoStr = getString(R.string.prize_info_authorize, giftInfo.getExtInfo());
					txtPrizeInfo.setText(prizeInfoStr);
				} else {
					String prizeInfoStr = getString(R.string.prize_info_state, giftInfo.getProvideStateStr());
					txtPrizeInfo.setText(Html.fromHtml(prizeInfoStr));
				}
			}
			return convertView;
		}
	}
	
	/**
	 * Public and static so the framework can recreate it with its no-argument constructor. The
	 * page's source code comes from its arguments, which initData sets before the fragment is
	 * added.
	 */
	public static class GiftListFragment extends ListFragment {
		
		public static final String ARGUMENT_KEY_COMEFROM = "comefrom";
		
		/**
		 * Reads the source code from the arguments bundle; getInt yields 0 when the key is absent,
		 * and getArguments is null if no bundle was set.
		 */
		final int getComefrom(){
			return getArguments().getInt(ARGUMENT_KEY_COMEFROM);
		}
		
		public static GiftListFragment getInstance() {
			return new GiftListFragment();
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			setEmptyText(getResources().getString(R.string.have_nothing));
			getListView().setDivider(new ColorDrawable(0xFF999999));
			getListView().setDividerHeight(1);
			getListView().setCacheColorHint(0);
			// The clicked gift id is read again from the account's list by position rather than
			// from the adapter. This matches because the adapter was built on the list returned
			// for that same source code. If the source code matches neither constant, no gift id
			// is put and only the source code is passed on.
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(getActivity(), ActivityMyPrizeDetail.class);
					Bundle bundle = new Bundle();
					if (getComefrom() == ActivityPrizeDetail.COMEFROM_MY_AWARD) {
						bundle.putInt(ActivityPrizeDetail.GIFT_ID_PARAM_NAME, ServiceAccount.getInstance().getAccountInfo().getUserAwardList().get(position).getActionGiftId());
					} else if (getComefrom() == ActivityPrizeDetail.COMEFROM_MY_EXCHANGE) {
						bundle.putInt(ActivityPrizeDetail.GIFT_ID_PARAM_NAME, ServiceAccount.getInstance().getAccountInfo().getUserExchangeGiftList().get(position).getActionGiftId());
					}
					bundle.putInt(ActivityPrizeDetail.COMEFROM_PARAM_NAME, getComefrom());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Serves a fixed set of pages from the lists given to it; the page count is the fragment
	 * list's size.
	 */
	private static class HistoryPagerAdapter extends FragmentPagerAdapter {
		
		private List<Fragment> fragments;
		private List<String> titles;
		
		public HistoryPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
			super(fm);
			this.fragments = fragments;
			this.titles = titles;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		/** A page restored after the activity is recreated gets the list of the one built here. */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns the fragment the FragmentManager already holds for this position when
			// there is one, otherwise the one from getItem.
			ListFragment fragment = (ListFragment) super.instantiateItem(container, position);
			fragment.setListAdapter(((ListFragment) fragments.get(position)).getListAdapter());
			return fragment;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}
}
