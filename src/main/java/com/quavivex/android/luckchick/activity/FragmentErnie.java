/*
 * Runs the draw screen, where shaking the device or pressing the draw button spends one of the
 * region's remaining draw turns. ernie() reads the turn count from ServiceAccount, asks
 * ServiceErnie for a gift and plays a shake animation. The result listener then passes a win or
 * loss animation to playErnieResultAnimation. Runnables on mHandler poll the background
 * AnimationDrawable every 200 ms to track frame progress. Shared flags such as isErnieAnimPlaying
 * and isErnieing set the order of the shake animation, the result animation, the result dialog and
 * the next draw. An offer-wall point callback, registered for the fragment's lifetime, submits
 * changed scores and then refreshes the account views.
 */
package com.quavivex.android.luckchick.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.MogoOfferPointCallBack;
import com.quavivex.android.luckchick.R;
import com.quavivex.android.luckchick.manager.IServiceExecuteListener;
import com.quavivex.android.luckchick.manager.ServiceAccount;
import com.quavivex.android.luckchick.manager.ServiceErnie;
import com.quavivex.android.luckchick.model.AccountInfo;
import com.quavivex.android.luckchick.model.AccountInfo.RegionAccountInfo;
import com.quavivex.android.luckchick.model.RegionInfo;
import com.quavivex.android.luckchick.model.UserAwardInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows account level, coins and remaining draw turns for the region from getRegionInfo; several
 * controls behave differently depending on isInViewPager.
 */
public class FragmentErnie extends FragmentBase{
	
	
    private static final String TAG = "FragmentErnie";
	private View containerLevel;
	private View containerCoin;
	private View containerRemainErnieTimes;
	private TextView txtLevel;
	private TextView txtCoin;
	private TextView txtRemainErnieTimes;
	private TextView txtErnieHint;
	private ImageView btnHistory;
	private ImageView btnGift;
	private ImageView btnScoreWall;
	private View mViewLuckChick;
	/**
	 * Drawing-in-progress hint. It appears when the shake animation ends before the result
	 * arrives, and is hidden by the result animation, a refresh or a network failure.
	 */
	public TextView mTxtErnieingMsg;
	/**
	 * Counts calls to playLuckChickIdleAnim and is never reset, so only the first call animates;
	 * later calls show the still frame.
	 */
	private int mPlayLuckChickIdleAnimCount = 0;
	
	
	/**
	 * Gates ernie(): onBlur clears it and onFocus sets it, so shakes or taps while the page is not
	 * focused start no draw.
	 */
	private boolean isCurrentPage = true;
	
	/**
	 * Every polling runnable and every draw-result callback is posted here, so they run in posting
	 * order on this handler's thread.
	 */
	private Handler mHandler = new Handler();
	
	public static FragmentErnie newInstance(){
		return new FragmentErnie();
	}
	
	
	
	public FragmentErnie(){
	}

	/**
	 * The point callback is registered while the fragment lives, so a destroyed one is neither
	 * notified nor kept by the offer wall. A pager may create the same instance again.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MogoOffer.addPointCallBack(mMogoOfferPointCallback);
	}

	@Override
	public void onDestroy() {
		MogoOffer.removePointCallBack(mMogoOfferPointCallback);
		super.onDestroy();
	}
	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_ernie, null);
		// Views are looked up and their listeners attached before the layout is returned;
		// initViews also fills them from the current account.
		initViews(layout);
		return layout;
	}
	
	
	private void initViews(View root){
		View btnErnie = root.findViewById(R.id.btn_ernie);
		btnErnie.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ernie();
			}
		});
		
		mViewLuckChick = root.findViewById(R.id.luckchick);
		mTxtErnieingMsg = (TextView) root.findViewById(R.id.txt_ernieing_msg);
		
		containerLevel = root.findViewById(R.id.container_level);
		containerCoin = root.findViewById(R.id.container_coin);
		containerRemainErnieTimes = root.findViewById(R.id.container_remain_ernie_times);
		txtLevel = (TextView) root.findViewById(R.id.txt_level);
		txtCoin = (TextView) root.findViewById(R.id.txt_coin);
		txtRemainErnieTimes = (TextView) root.findViewById(R.id.txt_remain_ernie_times);
		txtErnieHint = (TextView) root.findViewById(R.id.txt_ernie_hint);
		
		btnHistory = (ImageView) root.findViewById(R.id.btn_history);
		btnHistory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ActivityAwardHistory.class);
				// The region type is passed only outside the pager and only when a region is
				// known; otherwise the intent carries no region extra.
				if(!isInViewPager()&&getRegionInfo()!=null){
					intent.putExtra("region_type", getRegionInfo().getType());
				}
				startActivity(intent);
			}
		});
		btnGift = (ImageView) root.findViewById(R.id.btn_gift);
		btnGift.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In the pager the gift button scrolls smoothly to the prize tab; on its own it
				// opens this region's prize list, and it does nothing without region info.
				if(isInViewPager()){
					((ActivityMain) getActivity()).getPager().setCurrentItem(ActivityMain.TAB_INDEX_PRIZE, true);
				}else{
					if(getRegionInfo()!=null){
						Intent intent = new Intent(getActivity(), ActivityRegionPrizes.class);
						intent.putExtra(ActivityRegionPrizes.BUNDLE_KEY_REGION_TYPE, getRegionInfo().getType());
						startActivity(intent);
					}
				}
			}
		});
		btnScoreWall = (ImageView) root.findViewById(R.id.btn_score_wall);
		btnScoreWall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside the pager this button opens the same region prize list as the gift
				// button; only in the pager does it open the offer wall.
				if(isInViewPager()){
					MogoOffer.showOffer(getActivity());
				}else{
					if(getRegionInfo()!=null){
						Intent intent = new Intent(getActivity(), ActivityRegionPrizes.class);
						intent.putExtra(ActivityRegionPrizes.BUNDLE_KEY_REGION_TYPE, getRegionInfo().getType());
						startActivity(intent);
					}
				}
			}
		});
		
		
		// Runs after every view field is bound, because the refresh writes to those views.
		refreshAccountRegionInfoViews();
	}
	
	
	
	
	/**
	 * Synchronized because initViews, resume, focus, the offer-wall callback and the draw result
	 * all call it; it returns at once when the fragment has no live activity.
	 */
	public synchronized void refreshAccountRegionInfoViews(){
		if(getActivity()==null||getActivity().isFinishing()){
			return;
		}
		
		
		if(getRegionInfo()!=null){
			AccountInfo accountInfo = ServiceAccount.getInstance().getAccountInfo();
			// Turns are stored per region and looked up by the region's type; a region without an
			// entry hides level, coins and turns.
			RegionAccountInfo regionAccountInfo = accountInfo.getRegionAccountInfos().get(getRegionInfo().getType());
			
			if(regionAccountInfo!=null){
				// Level and coins appear only in the pager; the standalone screen shows the gift
				// button instead. The turn count gets an x prefix, so 3 turns reads as x3.
				if(isInViewPager()){
					containerLevel.setVisibility(View.VISIBLE);
					txtLevel.setText(accountInfo.getAccountClass());
					containerCoin.setVisibility(View.VISIBLE);
					txtCoin.setText(String.valueOf(accountInfo.getCoins()));
				}else{
					btnGift.setVisibility(View.VISIBLE);
				}
				containerRemainErnieTimes.setVisibility(View.VISIBLE);
				txtRemainErnieTimes.setText("x"+regionAccountInfo.getActionTimes());
			}else{
				containerLevel.setVisibility(View.GONE);
				containerCoin.setVisibility(View.GONE);
				containerRemainErnieTimes.setVisibility(View.GONE);
			}
			mTxtErnieingMsg.setVisibility(View.GONE);
		}
		
		
		// The bubble text from the account service replaces the hint only when it is non-empty, so
		// otherwise the layout's own text stays.
		if(!TextUtils.isEmpty(ServiceAccount.getInstance().getBubbleContents())){
			txtErnieHint.setText(ServiceAccount.getInstance().getBubbleContents());
		}
		
		String closeScoreWallVer = ServiceAccount.getInstance().getCloseScoreWallVersion();
		if(isInViewPager()){
		try {
        	String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
	        // Only in the pager, the score wall hides when the close version exactly equals the
	        // installed versionName. A close version equal to the running build hides it; an empty
	        // value or any other version shows it. INVISIBLE keeps the button's layout space.
	        if(closeScoreWallVer==null||closeScoreWallVer.length()==0||!versionName.equals(closeScoreWallVer)){
	        	btnScoreWall.setVisibility(View.VISIBLE);
			}else{
				btnScoreWall.setVisibility(View.INVISIBLE);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the button keeps whatever visibility it had.
			e.printStackTrace();
		}
		}
	}
	
	/**
	 * Built by the field initializer during construction, so it already exists when onCreate
	 * registers it.
	 */
	private MogoOfferPointCallBack mMogoOfferPointCallback = new MogoOfferPointCallBack() {
        @Override
        public void updatePoint(long score) {
        	// Submits only while an activity is alive and only when the wall's score differs from
        	// the score stored in the account, so a repeated report of the same value sends
        	// nothing.
        	if(ServiceAccount.getInstance().getAccountInfo()!=null
        			&&score!=ServiceAccount.getInstance().getAccountInfo().getUserMogoScore()
        			&&getActivity()!=null&&!getActivity().isFinishing()){
    			ServiceAccount.getInstance().submitUserADPoints(getActivity(), score,
    					new IServiceExecuteListener() {
    						@Override
    						public void onServiceExecuteSuccess(Object object) {
    							// The activity is checked both here and inside the runnable,
    							// because it can finish between the network reply and the
    							// UI-thread run.
    							if(getActivity()==null||getActivity().isFinishing()){
    								return;
    							}
    							getActivity().runOnUiThread(new Runnable() {
    								public void run() {
    									if(getActivity()==null||getActivity().isFinishing()){
    										return;
    									}
    									refreshAccountRegionInfoViews();
    								}
    							});
    						}
    						@Override
    						public void onServiceExecuteFailed(Object object) {
    							if(getActivity()==null||getActivity().isFinishing()){
    								return;
    							}
    							getActivity().runOnUiThread(new Runnable() {
    								public void run() {
    									if(getActivity()==null||getActivity().isFinishing()){
    										return;
    									}
    									Toast.makeText(getActivity(), "更新积分墙信息失败，稍后将重试", Toast.LENGTH_LONG).show();
    								}
    							});
    						}
    					});
        	}
       
        }
    };
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Everything waits for account info; before it loads, a resume starts no idle animation,
		// no shake listener and no point refresh.
		if(ServiceAccount.getInstance().getAccountInfo()!=null){
			playLuckChickIdleAnim();
			// Registered on each resume and removed in onPause, so shakes are read only while the
			// fragment is resumed.
			initShakeListener();
			refreshAccountRegionInfoViews();
			MogoOffer.RefreshPoints(getActivity());
		}
	}



	
	private void playLuckChickIdleAnim(){
		// Only the first call plays the idle animation; from the second call on it just sets the
		// still image a_00000, which is what the result sequence and the failure dialog end up
		// showing.
		mPlayLuckChickIdleAnimCount++;
		if(mPlayLuckChickIdleAnimCount>1){
			mViewLuckChick.setBackgroundResource(R.drawable.a_00000);
		}else{
		//无论之前有没有启动待机动画，都需要播放待机动画,
		//因为在俩个页面的启动待机动画是不同的,在这里强制完成前一个待机动画
		Drawable da = mViewLuckChick.getBackground();
		AnimationDrawable anim = null;
		if(da instanceof AnimationDrawable){
			anim = (AnimationDrawable)mViewLuckChick.getBackground();
		}
		if (anim != null){
			if (anim.isRunning()){
				anim.stop();
				// The running animation is stopped and swapped for a blank image, so the old
				// drawable is no longer the background when the new one loads.
				mViewLuckChick.setBackgroundResource(R.drawable.blank);
				System.gc();
				Thread.yield();
			}
		}
		mViewLuckChick.setBackgroundResource(R.anim.luckchick_idle);
		AnimationDrawable anim1 = (AnimationDrawable)mViewLuckChick.getBackground();
		anim1.start();
		// Clearing the cancel flag lets IdleAnimRunnable keep polling; playErnieAnimation and
		// ErnieResultFirstRunnable set it to stop that poll.
		isCancelIdleAnim = false;
		mHandler.postDelayed(new IdleAnimRunnable(), 200);
		}
	}	

	
	/**
	 * Polls the idle animation every 200 ms until its last frame shows, then stops it and sets the
	 * still image. Setting isCancelIdleAnim ends the poll on its next run.
	 */
	class IdleAnimRunnable implements Runnable{
		@Override
		public void run() {
			if(isCancelIdleAnim==false){
				AnimationDrawable anim = null;
				Drawable da = mViewLuckChick.getBackground();
				if(da instanceof AnimationDrawable){
					anim = (AnimationDrawable)mViewLuckChick.getBackground();
				}else{
					//脏数据
					mViewLuckChick.setBackgroundResource(R.drawable.a_00000);
					return;
				}
				if (anim != null){
					int currIndex = anim.getNumberOfFrames() - 1;
					// The end is found by comparing the current drawable with the last frame; an
					// animation still on an earlier frame is checked again 200 ms later.
					if (anim.getCurrent() == anim.getFrame(currIndex)){
						anim.stop();
						//播放结束后恢复为静止图片
						mViewLuckChick.setBackgroundResource(R.drawable.a_00000);
						System.gc();
						Thread.yield();
					}else{
						mHandler.postDelayed(this, 200);
					}
				}
			}
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with initShakeListener in onResume, so a paused fragment starts no draw from
		// shakes.
		unregisterShakeListener();
		releaseMediaPlayer();
	}


	@Override
	public void onFocus() {
		// Refreshing on focus picks up turn and coin changes made while another page was shown.
		refreshAccountRegionInfoViews();
		isCurrentPage = true;
	}
	
	
	//判断是否开始摇晃事件
    private float last_x,last_y,last_z,shake;
    /**
     * lastTime is the time of the last accepted sample; a reading counts only when more than 100
     * ms have passed since then.
     */
    private long lastTime,curTime;
    private float totalShake;
    public final SensorEventListener mySensorEventListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
        	if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){ 
	    	  	float x = event.values[0];// x轴方向的重力加速度，向右为正 
	    	 	float y = event.values[1];// y轴方向的重力加速度，向前为正 
	    	  	float z = event.values[2];// z轴方向的重力加速度，向上为正 
	    	  	curTime = System.currentTimeMillis();
	    	  	if(curTime - lastTime >100){//每隔100毫秒以上取一次数据 
		    	  	// With no stored reading, shake is not recomputed and keeps its previous
		    	  	// value, which is 0 after initShake.
		    	  	if(last_x!=0.0||last_y!=0.0||last_z!=0.0){
		    	  		//计算两次运动之间的偏差值总和 
		    	 		shake = Math.abs(x-last_x)+Math.abs(y-last_y)+Math.abs(z-last_z);
		    	  	} 
		    	  	totalShake+=shake;
	    	 		// Example: readings moving from (0.5, 9.8, 1) to (20, -5, 2) give 19.5 + 14.8
	    	 		// + 1 = 35.3, which is above 30, so a draw starts. initShake clears the state,
	    	 		// but the lines below store this reading and time again, so the next sample is
	    	 		// compared with it.
	    	 		if(shake>30){//偏差值大于30，视为摇动
	    	 			initShake();
	    	 			ernie();
	    	 		}
		    	    last_x = x;// 保存上次的x加速度值 
		    		last_y = y;// 保存上次的y加速度值
		    		last_z = z;// 保存上次的z加速度值 
		    		lastTime=curTime; 
	    	  	} 
        	}
        }

		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    };
    
    private void initShakeListener(){
		SensorManager sm = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE); 
		// 为加速度传感器注册监听器 
		int sensorType = Sensor.TYPE_ACCELEROMETER; 
		// SENSOR_DELAY_FASTEST delivers readings as fast as the device allows; the 100 ms check in
		// onSensorChanged thins them out.
		sm.registerListener(mySensorEventListener, 
			    sm.getDefaultSensor(sensorType), 
			    SensorManager.SENSOR_DELAY_FASTEST);
	}
	
	private void unregisterShakeListener(){
		SensorManager sm = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		// 为加速度传感器注消监听器
		sm.unregisterListener(mySensorEventListener);
	}
	
	/**
	 * Resets the sampling time, the stored reading and the shake sums after a detected shake.
	 */
	public void initShake(){
		lastTime=0;
		curTime=0;
		last_x = 0.0f;
		last_y = 0.0f;
		last_z = 0.0f;
		shake = 0.0f;
		totalShake = 0.0f;
	}
	
	
	private void vibrator(){
		Vibrator vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
		//获取手机震动服务，获取不到时再尝试一次
		if(vibrator==null){
			vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
		}
		// Vibrates for 500 ms on each accepted draw, and also when a draw is refused for lack of
		// turns.
		vibrator.vibrate(500);
	}

	/**
	 * Receives the result of ServiceErnie.actionGift. Both callbacks move to mHandler and recheck
	 * the activity, since it may finish between the reply and the post.
	 */
	private IServiceExecuteListener mErnieServiceListener = new IServiceExecuteListener(){
		@Override
		public void onServiceExecuteSuccess(Object object) {
			if(getActivity()==null||getActivity().isFinishing()){
				return;
			}
			
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(getActivity()==null||getActivity().isFinishing()){
						return;
					}
					
					// 播放摇奖结果信息
	    			if(ServiceErnie.getInstance().getErnieAwardInfo()!=null){
	    				// A non-null award from ServiceErnie selects the win animation, otherwise
	    				// the lost one; the chosen id later decides which dialog
	    				// ErnieResultSecondRunnable builds.
	    				playErnieResultAnimation(R.anim.luckchick_win);
	    			}else{
	    				playErnieResultAnimation(R.anim.luckchick_lost);
	    			}
				}
			});
		}
		@Override
		public void onServiceExecuteFailed(Object object) {
			if(getActivity()==null||getActivity().isFinishing()){
				return;
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(getActivity()==null||getActivity().isFinishing()){
						return;
					}
					
					mTxtErnieingMsg.setVisibility(View.GONE);
					// No result is coming, so the shake animation's end shows no "drawing" hint.
					isCancelErnieAnim = true;
					// isErnieing stays true while this dialog is up, so shakes and taps start
					// nothing until it is answered.
					new AlertDialog.Builder(getActivity())
					.setTitle(R.string.hint)
					.setMessage(R.string.msg_ernie_network_error)
					.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After a network failure the draw ends when the user confirms or
							// cancels the dialog.
							isErnieing = false;
							playLuckChickIdleAnim();
						}
					}).setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							isErnieing = false;
							playLuckChickIdleAnim();
						}
					}).show();
				}
			});
		}
	};
	
	
	//摇奖相关
	private long ernieAnimationSpanTime;
	/**
	 * Shake animation timing: the span is the summed frame duration and the start is the
	 * wall-clock time it began; playErnieResultAnimation subtracts the elapsed time from the span.
	 */
	private long startErnieAnimationTime;
	private int ernieResultResId;
	private MediaPlayer mMediaPlayer;
	/**
	 * True from the start of the shake animation until ErnieAnimRunnable sees its last frame;
	 * ErnieResultFirstRunnable waits on it.
	 */
	private boolean isErnieAnimPlaying;
	/**
	 * Set when the result arrives before the shake span runs out, so ErnieAnimRunnable does not
	 * show the drawing hint.
	 */
	private boolean isWaitingPlayResultAnimation;
	/**
	 * Blocks a new draw from the moment ernie accepts one until the result animation ends or a
	 * dialog that ends the draw is answered.
	 */
	private boolean isErnieing;
	boolean isCancelIdleAnim;
	private boolean isCancelErnieAnim;
	/**
	 * Hint dialog for no turns left, and the dialog with the last result; an older result dialog
	 * is cancelled before a new one replaces it.
	 */
	private Dialog mHintDialog;
	private Dialog mErnieResultDialog;
	
	private void playErnieResultAnimation(int ernieResultResId){
		this.ernieResultResId = ernieResultResId;
		
		// Example: a 1200 ms span begun 500 ms ago leaves 700 ms, so the result is marked as
		// waiting and no drawing hint appears. After 1500 ms, restTime is -300 and the flag stays
		// false; the hint may already be visible until the result animation hides it.
		long restTime = ernieAnimationSpanTime - (System.currentTimeMillis()-startErnieAnimationTime);
		if(restTime>=0){
            isWaitingPlayResultAnimation = true;
		}
		
		// The result animation is not started here; ErnieResultFirstRunnable first waits for the
		// shake animation to finish.
		mHandler.postDelayed(new ErnieResultFirstRunnable(), 200);
	}
	
	
	/**
	 * Retries every 200 ms while isErnieAnimPlaying is true. Once the shake animation has ended,
	 * it stops any running animation, starts the win or lost animation and hands over to
	 * ErnieResultSecondRunnable.
	 */
	class ErnieResultFirstRunnable implements Runnable{
		@Override
		public void run() {
			//无论最后爬到那一帧，停留一段时间，然后播放相对应的显示
			Drawable da = mViewLuckChick.getBackground();
			AnimationDrawable anim = null;
			if(da instanceof AnimationDrawable){
				anim = (AnimationDrawable)mViewLuckChick.getBackground();
			}
			if(isErnieAnimPlaying==false){
				if (anim != null){
					if (anim.isRunning()){
						// Stops an idle poll that may still be running, so it cannot replace the
						// result animation with the still image.
						isCancelIdleAnim = true;
						anim.stop();
						mViewLuckChick.setBackgroundResource(R.drawable.blank);
						System.gc();
						Thread.yield();
					}
				}
				mViewLuckChick.setBackgroundResource(ernieResultResId);
				AnimationDrawable anim1 = (AnimationDrawable)mViewLuckChick.getBackground();
		    	long animationDuration = 0;
		    	int frameCount = anim1.getNumberOfFrames();
	    		for(int i=0;i<frameCount;i++){
	    			animationDuration += anim1.getDuration(i);
	    		}
	
				anim1.start();
				mTxtErnieingMsg.setVisibility(View.GONE);
				mHandler.postDelayed(new ErnieResultSecondRunnable(), 200);
			}else{
				//稍后检查动画是否播放完成,以便播放结果动画
				mHandler.postDelayed(this, 200);
			}
		}
	}
	
	/**
	 * Polls the result animation every 200 ms. At its last frame it returns to the idle image,
	 * shows the result dialog if the fragment is still attached, and ends the draw.
	 */
	class ErnieResultSecondRunnable implements Runnable{
		@Override
		public void run() {
			Drawable da = mViewLuckChick.getBackground();
			AnimationDrawable anim = null;
			if(da instanceof AnimationDrawable){
				anim = (AnimationDrawable)mViewLuckChick.getBackground();
			}
			if (anim != null){
				int currIndex = anim.getNumberOfFrames() - 1;
				if (anim.getCurrent() == anim.getFrame(currIndex)){
					//动画结束
					mTxtErnieingMsg.setVisibility(View.GONE);
					playLuckChickIdleAnim();
					
					//显示对话框,因为异步的操作，需要判断对话框是否需要显示
					if(!isDetached()&&getActivity()!=null&&!getActivity().isFinishing()){
						if(ernieResultResId==R.anim.luckchick_win){
							//刷新用户账户信息
							refreshAccountRegionInfoViews();
							// The award's gift name fills the message format, and its gift id goes
							// to the detail screen when the button is pressed.
							final UserAwardInfo awardInfo = ServiceErnie.getInstance().getErnieAwardInfo();
							String msgWin = getResources().getString(R.string.msg_ernie_award);
							msgWin = String.format(msgWin, awardInfo.getGiftName());
							View contentView = getLayoutInflater(null).inflate(R.layout.ernie_result_dialog, null);
							TextView textView = (TextView) contentView.findViewById(R.id.message);
							textView.setText(msgWin);
							Button sureBtn = (Button) contentView.findViewById(R.id.btn_sure);
							sureBtn.setText(R.string.look_award);
							sureBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									//显示详情
									Intent intent = new Intent(getActivity(), ActivityMyPrizeDetail.class);
									Bundle bundle = new Bundle();
									bundle.putInt(ActivityPrizeDetail.GIFT_ID_PARAM_NAME, awardInfo.getActionGiftId());
									bundle.putInt(ActivityPrizeDetail.COMEFROM_PARAM_NAME, ActivityPrizeDetail.COMEFROM_MY_AWARD);
									intent.putExtras(bundle);
									startActivity(intent);
									mErnieResultDialog.cancel();
								}
							});
							// An earlier result dialog is cancelled so that only one is on screen.
							if(mErnieResultDialog!=null){
								mErnieResultDialog.cancel();
							}
							mErnieResultDialog = new Dialog(getActivity(), R.style.dialog);
							mErnieResultDialog.setContentView(contentView);
							mErnieResultDialog.show();
							
						}else if(ernieResultResId==R.anim.luckchick_lost){
							//刷新用户账户信息
							refreshAccountRegionInfoViews();
							View contentView = getLayoutInflater(null).inflate(R.layout.ernie_result_dialog, null);
							((TextView) contentView.findViewById(R.id.message)).setText(R.string.msg_ernie_none);
							Button sureBtn = (Button) contentView.findViewById(R.id.btn_sure);
							sureBtn.setText(R.string.sure);
							sureBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									mErnieResultDialog.cancel();
								}
							});
							if(mErnieResultDialog!=null){
								mErnieResultDialog.cancel();
							}
							mErnieResultDialog = new Dialog(getActivity(), R.style.dialog);
							mErnieResultDialog.setContentView(contentView);
							mErnieResultDialog.show();
						}
					}
					// Cleared whether or not a dialog was shown, so the next draw can start even
					// while the result dialog is open.
					isErnieing = false;
				}else{
					mHandler.postDelayed(this, 200);
				}
			}
		}
	}
	
	
	private void playSoundById(int resId){
		releaseMediaPlayer();
		mMediaPlayer = MediaPlayer.create(getActivity(), resId);
	    mMediaPlayer.start();
	}
	
	
	/**
	 * Errors while stopping or releasing are printed and swallowed, so onPause carries on.
	 */
	private void releaseMediaPlayer(){
		try{
		if(mMediaPlayer!=null){
			if(mMediaPlayer.isPlaying()){
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Stops a running idle animation and starts the shake animation. It records the shake's span
	 * and start time, resets the flags that link it with the result sequence, then polls with
	 * ErnieAnimRunnable.
	 */
	private void playErnieAnimation(){
				//无论之前有没有启动待机动画，都在这里强制完成前一个动画
				Drawable da = mViewLuckChick.getBackground();
		    	AnimationDrawable anim = null;
		    	if(da instanceof AnimationDrawable){
		    		anim = (AnimationDrawable)mViewLuckChick.getBackground();
		    	}
	    	  	if (anim != null){
	    	  		if (anim.isRunning()){
	    	  			// Without this flag the idle poll would keep running and, at the shake
	    	  			// animation's last frame, stop it and set the still image.
	    	  			isCancelIdleAnim = true;
	    	  			anim.stop();
	    	  			mViewLuckChick.setBackgroundResource(R.drawable.blank);
	    	  			System.gc();
	    	  			Thread.yield();
	    	  		}
	    	  	}
				mViewLuckChick.setBackgroundResource(R.anim.luckchick_shake);
		    	AnimationDrawable anim1 = (AnimationDrawable)mViewLuckChick.getBackground();
		    	
		    	// The total is the sum of all frame durations. Example: 12 frames of 100 ms give
		    	// 1200 ms, used by playErnieResultAnimation.
		    	ernieAnimationSpanTime = 0;
	    		int frameCount = anim1.getNumberOfFrames();
	    		for(int i=0;i<frameCount;i++){
	    			ernieAnimationSpanTime += anim1.getDuration(i);
	    		}
	    		
				anim1.start();
				startErnieAnimationTime = System.currentTimeMillis();
				isWaitingPlayResultAnimation = false;
				isErnieAnimPlaying = true;
				// The waiting flag is reset so that a result from the previous draw cannot
				// suppress this draw's hint.
				isCancelErnieAnim = false;
				mHandler.postDelayed(new ErnieAnimRunnable(), 200);
	}
	
	/**
	 * Polls the shake animation every 200 ms. At its last frame it shows the drawing hint if no
	 * result has come yet, and clears isErnieAnimPlaying, which releases ErnieResultFirstRunnable.
	 * After a network failure, isCancelErnieAnim ends this poll.
	 */
	class ErnieAnimRunnable implements Runnable{
		@Override
		public void run() {
			if(isCancelErnieAnim==false){
				//无论最后爬到那一帧，停留一段时间，然后播放相对应的显示
				AnimationDrawable anim = null;
				Drawable da = mViewLuckChick.getBackground();
				if(da instanceof AnimationDrawable){
					anim = (AnimationDrawable)mViewLuckChick.getBackground();
				}
				if (anim != null){
					int currIndex = anim.getNumberOfFrames() - 1;
					if (anim.getCurrent() == anim.getFrame(currIndex)){
						if(isWaitingPlayResultAnimation==false){
							//已播放完摇动动画，结果未到时显示摇奖中提示
							mTxtErnieingMsg.setText(R.string.msg_ernieing);
							mTxtErnieingMsg.setVisibility(View.VISIBLE);
						}
						isErnieAnimPlaying = false;
					}else{
						mHandler.postDelayed(this, 200);
					}
				}
			}
		}
	}
	
	
	/**
	 * Synchronized and guarded by isErnieing and isCurrentPage, so repeated shake events or taps
	 * during a draw are ignored; every early return clears isErnieing again.
	 */
	private synchronized void ernie(){
		if(isErnieing==false&&isCurrentPage==true){
			isErnieing = true;
			RegionInfo regionInfo = getRegionInfo();
			AccountInfo accountInfo = ServiceAccount.getInstance().getAccountInfo();
			if(regionInfo==null||accountInfo==null||accountInfo.getRegionAccountInfos()==null) {
				isErnieing = false;
    			return;
    		}
    		RegionAccountInfo regionAccountInfo = accountInfo.getRegionAccountInfos().get(regionInfo.getType());
    		if(regionAccountInfo==null) {
    			isErnieing = false;
    			return;
    		}
			
			
			// A draw needs at least one turn and a finished account query. The request, the shake
			// animation and the vibration start together, and the animation plays while the
			// request is pending.
			if(regionAccountInfo.getActionTimes()>0){
	    		if(ServiceAccount.getInstance().isQueryAccountOver()){
					ServiceErnie.getInstance().actionGift(getActivity(), regionInfo, mErnieServiceListener);
					playErnieAnimation();
					vibrator();
				}else{
					// This case ends the draw at once by clearing the flag after the toast.
					Toast.makeText(getActivity(), R.string.msg_still_not_init_account_info, Toast.LENGTH_LONG).show();
					isErnieing = false;
				}
			}else{
				vibrator();
				// With no turns left, the hint dialog is built only when none is showing;
				// isErnieing stays true until it is confirmed or cancelled.
				if(mHintDialog==null||!mHintDialog.isShowing()){//防止误操作
					View contentView = getLayoutInflater(null).inflate(R.layout.ernie_result_dialog, null);
					((TextView) contentView.findViewById(R.id.message)).setText(R.string.msg_have_no_ernie_times);
					Button sureBtn = (Button) contentView.findViewById(R.id.btn_sure);
					sureBtn.setText(R.string.sure);
					sureBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							isErnieing = false;
							mHintDialog.cancel();
						}
					});
					mHintDialog = new Dialog(getActivity(), R.style.dialog);
					mHintDialog.setContentView(contentView);
					mHintDialog.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							isErnieing = false;
						}
					});
					mHintDialog.show();
				}
			}
			
			// The analytics event is logged for every attempt that gets past the region checks,
			// refused ones included.
			if(getActivity()!=null){
				MobclickAgent.onEvent(getActivity(), "shakeEvent");
			}
		}
	}
	
	@Override
	public void onBlur() {
		// Stops shakes from starting draws while another page is shown; the sensor listener itself
		// stays registered until onPause.
		isCurrentPage = false;
	}

}
