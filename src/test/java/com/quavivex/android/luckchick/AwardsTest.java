/*
 * Drives the liked list, the award history and the my-prize screen against GameServer's data
 * through AppTestBase's helpers. Each test launches the app fresh and builds its state on the
 * server by tapping through screens: liking, drawing, exchanging. It then checks both what the
 * screens show and what GameServer's account records. Screens the app would start are built
 * directly with Robolectric, from the intent the app started or from extras made by hand.
 */
package com.quavivex.android.luckchick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.quavivex.android.luckchick.activity.ActivityAwardHistory;
import com.quavivex.android.luckchick.activity.ActivityMain;
import com.quavivex.android.luckchick.activity.ActivityMyPrizeDetail;
import com.quavivex.android.luckchick.activity.ActivityPrizeDetail;
import com.quavivex.android.luckchick.activity.ActivityShop;
import com.quavivex.android.luckchick.activity.FragmentFavoriteGifts;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Liked prizes, award history, my prize detail. */
public class AwardsTest extends AppTestBase {

	@Test
	public void likedPrizesListOpenAndRemove() throws Exception {
		final ActivityMain main = launchLoaded();
		main.findViewById(R.id.tab_exchange_prize).performClick();
		final View likes = fragment(main, FragmentFavoriteGifts.class).getView();
		// The first visit finds an empty list and queries; once the server answers, the empty view
		// shows.
		waitFor("the empty view", new Callable<Boolean>() {
			public Boolean call() {
				return likes.findViewById(R.id.btn_no_item).getVisibility() == View.VISIBLE;
			}
		});

		main.findViewById(R.id.tab_prize).performClick();
		// Waiting for the prize page's two rows makes sure its data has loaded before the detail
		// screen is built.
		waitForRows(main.findViewById(R.id.list_prize_actions).getRootView(), R.id.list_prizes, 2);
		// The extras are set by hand under their names "gift_id" and "comefrom", with 1 as the
		// origin.
		ActivityPrizeDetail detail = Robolectric.buildActivity(ActivityPrizeDetail.class,
				new Intent().putExtra("gift_id", 1002).putExtra("comefrom", 1)).setup().get();
		detail.findViewById(R.id.btn_favorite).performClick();
		// This dialog carries the server's answer to the like.
		waitForDialog();

		// Going back to the tab calls onFocus. The like left the shared list empty, so the tab
		// queries again and gets one row.
		main.findViewById(R.id.tab_exchange_prize).performClick();
		ListView list = waitForRows(likes, R.id.list_prizes, 1);
		assertEquals("小鸡贴纸", text(list.getChildAt(0), R.id.txt_prize_name));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		// 5 is the origin the liked list passes as COMEFROM_MY_FAVORITE.
		assertEquals(5, open.getIntExtra("comefrom", 0));
		ActivityPrizeDetail liked = Robolectric.buildActivity(ActivityPrizeDetail.class, open).setup().get();
		assertEquals("小鸡贴纸", text(liked.getWindow().getDecorView(), R.id.txt_prize_name));
		// Opened from the liked list, the detail hides its like button.
		assertEquals(View.GONE, liked.findViewById(R.id.btn_favorite).getVisibility());

		// The row's heart removes the like. The empty view coming back and the server's empty
		// likes list both confirm it.
		list.getChildAt(0).findViewById(R.id.img_heart).performClick();
		waitFor("the like removed", new Callable<Boolean>() {
			public Boolean call() {
				return likes.findViewById(R.id.btn_no_item).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(0, serverAccount().likes.size());
	}

	@Test
	public void historyShowsAwardsAndExchangedPages() throws Exception {
		ActivityMain main = launchLoaded();
		// One draw, leaving x2, gives the account the award for the history's award page.
		draw(main.getWindow().getDecorView(), "x2");
		ActivityShop shop = Robolectric.buildActivity(ActivityShop.class).setup().get();
		ListView goods = waitForRows(shop.getWindow().getDecorView(), R.id.list_prizes, 2);
		// Buying the first shop item fills the exchanged page.
		goods.performItemClick(goods.getChildAt(0), 0, 0);
		ActivityPrizeDetail detail = Robolectric.buildActivity(ActivityPrizeDetail.class, shadowOf(shop).getNextStartedActivity()).setup().get();
		detail.findViewById(R.id.btn_control).performClick();
		click(waitForDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
		waitFor("the exchange", new Callable<Boolean>() {
			public Boolean call() {
				return "兑换成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// Pages are the fragments with "comefrom" 3 (awards) and 4 (exchanged), and each must show
		// one row.
		ActivityController<ActivityAwardHistory> controller = Robolectric.buildActivity(ActivityAwardHistory.class).setup();
		waitForBothPages(controller.get());
		// a rotation: the pager gets back the pages it had
		controller.recreate();
		final ActivityAwardHistory history = controller.get();
		waitForBothPages(history);
		// The lists are fetched again from the rebuilt activity, and populateItems lays out their
		// rows before any text is read.
		ListView awards = list(history, 3);
		shadowOf(awards).populateItems();
		assertEquals("小鸡U盘", text(awards.getChildAt(0), R.id.txt_prize_name));
		assertEquals("状态：未发放", text(awards.getChildAt(0), R.id.txt_prize_info));
		awards.performItemClick(awards.getChildAt(0), 0, 0);
		Intent open = shadowOf(history).getNextStartedActivity();
		assertEquals(ActivityMyPrizeDetail.class.getName(), open.getComponent().getClassName());
		// The detail opens the award by the server's own id for it, not by its position in the
		// list.
		assertEquals(serverAccount().awards.get(0).actionGiftId, open.getIntExtra("gift_id", 0));
		ListView exchanged = list(history, 4);
		shadowOf(exchanged).populateItems();
		assertEquals("小鸡耳机", text(exchanged.getChildAt(0), R.id.txt_prize_name));
		exchanged.performItemClick(exchanged.getChildAt(0), 0, 0);
		// Exchanged rows open with origin 4, the page's own comefrom.
		assertEquals(4, shadowOf(history).getNextStartedActivity().getIntExtra("comefrom", 0));
	}

	@Test
	public void claimShowsHowToGetItAndHidesTheButtons() throws Exception {
		// openWonAward leaves the account after one draw with one award that is not yet claimed.
		ActivityMyPrizeDetail award = openWonAward();
		final View page = award.getWindow().getDecorView();
		assertEquals("小鸡U盘", text(page, R.id.txt_prize_name));
		assertEquals("获得地区：幸运小鸡", text(page, R.id.txt_region_name));
		assertEquals("状态：未发放", text(page, R.id.txt_prize_state));
		// Claiming hides the bottom bar, with both buttons, once the server answers.
		page.findViewById(R.id.btn_lingqu).performClick();
		waitFor("the claim", new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(R.id.bottom_bar_container).getVisibility() == View.GONE;
			}
		});
		// The expected text embeds the award's id from the server, so it matches only that award's
		// code.
		String getWay = "领取方式：兑换码 LC" + serverAccount().awards.get(0).actionGiftId + "，请到活动页面凭码领取";
		assertEquals(getWay, text(page, R.id.txt_prize_state));
		Dialog shown = ShadowDialog.getLatestDialog();
		// The same text must also appear in a dialog's message view.
		assertEquals(getWay, text(shown.findViewById(R.id.message).getRootView(), R.id.message));
	}

	@Test
	public void exchangeAddsCoinsAndAlreadyDealtIsRefused() throws Exception {
		ActivityMyPrizeDetail award = openWonAward();
		final View page = award.getWindow().getDecorView();
		assertTrue(page.findViewById(R.id.btn_exchange).isEnabled());
		page.findViewById(R.id.btn_exchange).performClick();
		waitFor("the exchange", new Callable<Boolean>() {
			public Boolean call() {
				return "兑换成功，金币已增加！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The server account must hold 160 coins after the exchange.
		assertEquals(160, serverAccount().coins);
		assertEquals(View.GONE, page.findViewById(R.id.bottom_bar_container).getVisibility());
		assertEquals("状态：已换成金币", text(page, R.id.txt_prize_state));

		// performClick runs the listener even on a hidden view, so the server itself is asked and
		// must refuse a second action on the same award.
		page.findViewById(R.id.btn_lingqu).performClick();
		assertEquals("操作失败！原因：该奖品已经处理过了", shadowOf(waitForDialog()).getMessage().toString());
	}

	@Test
	public void exchangeIsDisabledBelowZeroDiscount() throws Exception {
		ActivityMain main = launchLoaded();
		View page = main.getWindow().getDecorView();
		// Three draws take the count from x2 down to x0, and btn_sure is tapped on each result
		// dialog.
		draw(page, "x2").findViewById(R.id.btn_sure).performClick();
		draw(page, "x1").findViewById(R.id.btn_sure).performClick();
		draw(page, "x0").findViewById(R.id.btn_sure).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// The started intent must carry the id of the server's second award, the one named in the
		// assertion below.
		assertEquals(serverAccount().awards.get(1).actionGiftId, open.getIntExtra("gift_id", 0));
		ActivityMyPrizeDetail sticker = Robolectric.buildActivity(ActivityMyPrizeDetail.class, open).setup().get();
		assertEquals("小鸡贴纸", text(sticker.getWindow().getDecorView(), R.id.txt_prize_name));
		// The exchange button must be disabled for this award.
		assertFalse(sticker.findViewById(R.id.btn_exchange).isEnabled());
	}

	/** Wins the first draw and opens it through the result dialog's "look award". */
	private static ActivityMyPrizeDetail openWonAward() throws Exception {
		ActivityMain main = launchLoaded();
		draw(main.getWindow().getDecorView(), "x2").findViewById(R.id.btn_sure).performClick();
		return Robolectric.buildActivity(ActivityMyPrizeDetail.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static void waitForBothPages(final ActivityAwardHistory history) throws Exception {
		waitFor("both pages", new Callable<Boolean>() {
			public Boolean call() {
				// Both pages must have one row. rows gives -1 while a page's fragment is not yet
				// added, which also fails the check.
				return rows(history, 3) == 1 && rows(history, 4) == 1;
			}
		});
	}

	private static ListView list(ActivityAwardHistory history, int comefrom) {
		for (Fragment fragment : history.getSupportFragmentManager().getFragments()) {
			// Pages are told apart by their "comefrom" argument, not by their position in the
			// manager.
			if (fragment instanceof ActivityAwardHistory.GiftListFragment && fragment.getArguments().getInt("comefrom") == comefrom) {
				return ((ActivityAwardHistory.GiftListFragment) fragment).getListView();
			}
		}
		return null;
	}

	private static int rows(ActivityAwardHistory history, int comefrom) {
		ListView list = list(history, comefrom);
		// -1 marks a missing page, apart from the 0 of an empty list.
		return list == null ? -1 : list.getCount();
	}
}
