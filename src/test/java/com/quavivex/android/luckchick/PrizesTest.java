/*
 * Covers the prizes tab, a region's prizes, the prize detail, the shop and the web view, with the
 * GameServer supplying actions, gifts, coins and likes. Tests open screens through launchLoaded or
 * Robolectric.buildActivity, wait for list rows or toasts, and then check the screen against the
 * server's record. Several tests stop the server or hold its monitor to catch a load that fails or
 * has not yet finished, then check that the page recovers. The helpers at the end open the tab or
 * a detail and run the confirm step of an exchange.
 */
package com.quavivex.android.luckchick;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.quavivex.android.luckchick.activity.ActivityMain;
import com.quavivex.android.luckchick.activity.ActivityPrizeDetail;
import com.quavivex.android.luckchick.activity.ActivityRegionPrizes;
import com.quavivex.android.luckchick.activity.ActivityShop;
import com.quavivex.android.luckchick.activity.ActivityWebview;
import com.quavivex.android.luckchick.activity.FragmentPrizes;
import com.quavivex.android.luckchick.manager.ServiceAccount;
import com.quavivex.android.luckchick.manager.ServiceErnie;
import com.quavivex.android.luckchick.model.RegionInfo;

import gameserver.GameServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Prizes of a region, prize detail, shop and web view. */
public class PrizesTest extends AppTestBase {

	/**
	 * A loaded account shows two actions with the first one's gifts; a gift's picture arrives
	 * later, and choosing the second action swaps in its single gift.
	 */
	@Test
	public void prizesTabListsActionsAndGiftsAndSwitchesAction() throws Exception {
		final View page = showPrizesTab();
		final ListView gifts = waitForRows(page, R.id.list_prizes, 2);
		ListView actions = (ListView) page.findViewById(R.id.list_prize_actions);
		assertEquals(2, actions.getCount());
		assertEquals("本周大奖", text(actions.getChildAt(0), R.id.txt_action_name));
		assertEquals("小鸡U盘", text(gifts.getChildAt(0), R.id.txt_prize_name));
		// The gift count comes from the server and is not fixed, hence the pattern; the value in
		// the list shows whole yuan.
		assertTrue(text(gifts.getChildAt(0), R.id.txt_prize_info).matches("总数：\\d+ 价值：59元"));
		waitFor("the gift picture", new Callable<Boolean>() {
			public Boolean call() {
				// Robolectric does not build a ListView's rows by itself; populateItems builds
				// them again on each poll, so a row redrawn after the picture loads is the one
				// read.
				shadowOf(gifts).populateItems();
				return ((ImageView) gifts.getChildAt(0).findViewById(R.id.img_prize)).getDrawable() instanceof BitmapDrawable;
			}
		});

		// performItemClick with the second row's view and position 1 acts as a tap on that action.
		actions.performItemClick(actions.getChildAt(1), 1, 1);
		waitFor("the other action's gifts", new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(gifts).populateItems();
				return gifts.getCount() == 1 && "小鸡抱枕".equals(text(gifts.getChildAt(0), R.id.txt_prize_name));
			}
		});
		assertLoadingDialogClosed();
	}

	/** The pager drops the page's view two tabs away and makes a new one on the way back. */
	@Test
	public void failedLoadShowsErrorViewAndItsTapRetriesAlsoOnAPageViewMadeAgain() throws Exception {
		ActivityMain main = launchLoaded();
		main.findViewById(R.id.tab_prize).performClick();
		// Kept to show below that the page view returns as a new object.
		View before = fragment(main, FragmentPrizes.class).getView();
		waitForRows(before, R.id.list_prizes, 2);
		tapTab(main, R.id.tab_more);
		tapTab(main, R.id.tab_prize);
		final View page = fragment(main, FragmentPrizes.class).getView();
		assertNotSame(before, page);

		// The server stops only after the new page view exists, so that view handles the failure.
		GameServer.get().stop();
		ListView actions = (ListView) page.findViewById(R.id.list_prize_actions);
		actions.performItemClick(actions.getChildAt(1), 1, 1);
		waitFor("the error view", new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(R.id.layout_net_connect_failed).getVisibility() == View.VISIBLE;
			}
		});
		assertLoadingDialogClosed();
		GameServer.get().start();
		// Tapping the error view hides it, shows the loading layout at once, and loads the action
		// again now that the server is back.
		page.findViewById(R.id.layout_net_connect_failed).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.layout_net_connect_failed).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.webview_loading_layout).getVisibility());
		waitForRows(page, R.id.list_prizes, 1);
	}

	/** Taps a tab and draws the frames of the pager's scroll until it ends. */
	private static void tapTab(ActivityMain main, int tab) {
		main.findViewById(tab).performClick();
		// Each 16 ms step idles the main looper and then calls computeScroll, so the 50 steps
		// cover 800 ms of scrolling.
		for (int frame = 0; frame < 50; frame++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
			main.getPager().computeScroll();
		}
	}

	/** The account asked for again while the gifts show reloads them, and the list keeps up. */
	@Test
	public void accountReloadWhileGiftsShowKeepsTheListInStep() throws Exception {
		// A newer version that is not forced keeps the account unloaded behind its dialog at
		// launch, while the gift list still shows.
		GameServer.get().setVersion("2.0", false);
		ActivityMain main = launch();
		AlertDialog newer = waitForDialog();
		main.findViewById(R.id.tab_prize).performClick();
		View page = fragment(main, FragmentPrizes.class).getView();
		ListView gifts = waitForRows(page, R.id.list_prizes, 2);
		View row = gifts.getChildAt(0);
		// The tap point is taken now, two pixels in from the row's left and halfway down it,
		// because the row will be gone when the tap is made.
		float x = row.getLeft() + 2, y = row.getTop() + row.getHeight() / 2;
		// The server's coins change before No is tapped, so the account loaded afterwards can be
		// told from the first one by its 150.
		serverAccount().coins = 150;
		newer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs main-looper tasks one at a time only until the dialog is gone.
		while (newer.isShowing()) {
			shadowOf(getMainLooper()).runOneTask();
		}
		// Waits up to 1000 times 10 ms, ten seconds, for the account to arrive off the main
		// thread.
		for (int i = 0; i < 1000 && ServiceAccount.getInstance().getAccountInfo().getCoins() != 150; i++) {
			Thread.sleep(10);
		}
		assertEquals(150, ServiceAccount.getInstance().getAccountInfo().getCoins());
		// the account is back; the gift list it asks for again waits for the server, and a tap
		// on a gift row meanwhile finds the list emptied
		synchronized (GameServer.get()) {
			// While this thread holds the GameServer's monitor the re-requested gift list stays
			// waiting, so the rows are emptied but not refilled when the tap lands; a tap that
			// threw on the empty list would fail the test.
			shadowOf(getMainLooper()).idle();
			gifts.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
			gifts.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
			shadowOf(getMainLooper()).idle();
			assertEquals(0, gifts.getAdapter().getCount());
		}
		// Once the monitor is released the reload ends and both rows return.
		waitForRows(page, R.id.list_prizes, 2);
	}

	/** The progress dialog that switching to an unloaded action opens is closed again. */
	private static void assertLoadingDialogClosed() {
		// The latest dialog must be the progress dialog itself; any dialog shown after it would
		// fail the instanceof check.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog);
		assertFalse("the loading dialog is closed", loading.isShowing());
	}

	/**
	 * The region_type extra picks the region: "3" gives that region's title and its one gift.
	 */
	@Test
	public void regionPrizesScreenShowsTheRegionInItsExtra() throws Exception {
		launchLoaded();
		ActivityRegionPrizes region = Robolectric.buildActivity(ActivityRegionPrizes.class,
				new Intent().putExtra("region_type", "3")).setup().get();
		assertEquals("新手专区奖品", text(region.getWindow().getDecorView(), R.id.txt_title));
		ListView gifts = waitForRows(region.getWindow().getDecorView(), R.id.list_prizes, 1);
		assertEquals("新手红包", text(gifts.getChildAt(0), R.id.txt_prize_name));

		// a region whose actions did not come with the account asks for them
		for (RegionInfo info : ServiceErnie.getInstance().getmRegionInfoList()) {
			// Emptying region "3"'s actions in the shared ServiceErnie list makes the next screen
			// fetch them, and it shows the same single action and gift.
			if (info.getType().equals("3")) {
				info.getActionList().clear();
			}
		}
		region = Robolectric.buildActivity(ActivityRegionPrizes.class, new Intent().putExtra("region_type", "3")).setup().get();
		gifts = waitForRows(region.getWindow().getDecorView(), R.id.list_prizes, 1);
		assertEquals("新手红包", text(gifts.getChildAt(0), R.id.txt_prize_name));
		assertEquals(1, ((ListView) region.findViewById(R.id.list_prize_actions)).getCount());
	}

	/**
	 * Gift 1002 is not goods, so the exchange and shop buttons are hidden; a like shows a success
	 * dialog and raises the count by one on screen and on the server.
	 */
	@Test
	public void detailLikesAndHidesExchangeAndTaobaoForOtherThanGoods() throws Exception {
		ActivityPrizeDetail detail = openDetail(1002);
		final View page = detail.getWindow().getDecorView();
		int votes = GameServer.get().gift(1002).votes();
		assertEquals("喜欢：" + votes, text(page, R.id.txt_prize_favorite_count));
		assertEquals(View.GONE, page.findViewById(R.id.btn_control).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.btn_to_taobao).getVisibility());
		page.findViewById(R.id.btn_favorite).performClick();
		assertEquals(detail.getString(R.string.msg_favorite_success), shadowOf(waitForDialog()).getMessage().toString());
		assertEquals("喜欢：" + (votes + 1), text(page, R.id.txt_prize_favorite_count));
		assertEquals(votes + 1, GameServer.get().gift(1002).votes());
		assertEquals(1, serverAccount().likes.size());
	}

	@Test
	public void detailOfGoodsCapsCountsExchangesAndOpensTaobao() throws Exception {
		ActivityPrizeDetail detail = openDetail(1001);
		View page = detail.getWindow().getDecorView();
		assertEquals("小鸡U盘", text(page, R.id.txt_prize_name));
		// Counts above 100 show as "100+"; the price here keeps one decimal, unlike the list's
		// whole-yuan value.
		assertEquals("库存：100+", text(page, R.id.txt_prize_count));
		assertEquals("喜欢：100+", text(page, R.id.txt_prize_favorite_count));
		assertEquals("兑换所需金币：60", text(page, R.id.txt_prize_icon_exchange));
		assertEquals("价值：59.0元", text(page, R.id.txt_prize_price));

		exchange(page);
		waitFor("the exchange", new Callable<Boolean>() {
			public Boolean call() {
				return "兑换成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The account starts with 100 coins, so one exchange at 60 leaves 40, and a second one is
		// refused with the server's coins unchanged.
		assertEquals(40, serverAccount().coins);
		exchange(page);
		assertEquals("兑换失败！原因：金币不足", shadowOf(waitForDialog()).getMessage().toString());
		assertEquals(40, serverAccount().coins);

		// The shop button opens the in-app web view on the gift's page.
		page.findViewById(R.id.btn_to_taobao).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActivityWebview.class.getName(), web.getComponent().getClassName());
		assertEquals(GameServer.BASE + "/page/gift1001.html", web.getStringExtra("url"));
	}

	/**
	 * The shop's first goods cost 80 coins; its heart icon likes it, its row opens the detail with
	 * comefrom 2, and an exchange there leaves 20 of the 100 coins.
	 */
	@Test
	public void shopListsGoodsOpensDetailAndLikes() throws Exception {
		launchLoaded();
		ActivityShop shop = Robolectric.buildActivity(ActivityShop.class).setup().get();
		ListView gifts = waitForRows(shop.getWindow().getDecorView(), R.id.list_prizes, 2);
		assertEquals("小鸡耳机", text(gifts.getChildAt(0), R.id.txt_prize_name));
		assertEquals("需要金币：80 价值：99元", text(gifts.getChildAt(0), R.id.txt_prize_info));

		gifts.getChildAt(0).findViewById(R.id.img_heart).performClick();
		waitFor("the like", new Callable<Boolean>() {
			public Boolean call() {
				return "已加入喜欢！".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		gifts.performItemClick(gifts.getChildAt(0), 0, 0);
		Intent intent = shadowOf(shop).getNextStartedActivity();
		assertEquals(2, intent.getIntExtra("comefrom", 0));
		// The started intent is only recorded, so the detail is built from it here.
		ActivityPrizeDetail detail = Robolectric.buildActivity(ActivityPrizeDetail.class, intent).setup().get();
		exchange(detail.getWindow().getDecorView());
		waitFor("the exchange", new Callable<Boolean>() {
			public Boolean call() {
				return "兑换成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(20, serverAccount().coins);
	}

	@Test
	public void webViewShowsItsUrlAndBackLeaves() throws Exception {
		String url = GameServer.BASE + "/page/region2.html";
		ActivityWebview web = Robolectric.buildActivity(ActivityWebview.class, new Intent().putExtra("url", url)).setup().get();
		// The web view loads exactly the url extra, and the top bar's back button finishes the
		// activity.
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		web.findViewById(R.id.btn_top_bar_back).performClick();
		assertTrue(web.isFinishing());
	}

	/** Opens the detail of a gift from the prizes tab, as a tap on its row does. */
	private static ActivityPrizeDetail openDetail(int giftId) throws Exception {
		// Waiting for the prize rows makes sure the account and gift data are loaded before the
		// detail reads the gift.
		waitForRows(showPrizesTab(), R.id.list_prizes, 2);
		// comefrom 1 marks the prizes tab as the caller, as against 2 from the shop and 3 from a
		// draw.
		Intent intent = new Intent().putExtra("gift_id", giftId).putExtra("comefrom", 1);
		return Robolectric.buildActivity(ActivityPrizeDetail.class, intent).setup().get();
	}

	/** Launches the app and taps the prizes tab. */
	private static View showPrizesTab() throws Exception {
		ActivityMain main = launchLoaded();
		main.findViewById(R.id.tab_prize).performClick();
		return fragment(main, FragmentPrizes.class).getView();
	}

	private static void exchange(View page) throws Exception {
		// Every exchange goes through a confirm dialog; only its Yes button sends the request.
		page.findViewById(R.id.btn_control).performClick();
		AlertDialog confirm = waitForDialog();
		click(confirm, DialogInterface.BUTTON_POSITIVE);
	}
}
