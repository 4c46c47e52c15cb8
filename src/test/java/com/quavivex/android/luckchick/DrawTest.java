/*
 * Drives the main screen's draw tab, score-wall points and Back key under Robolectric against the
 * GameServer, checking both the screen and the server's account record. Each test starts from
 * launchLoaded, then taps views or feeds sensor and key events, and waits or idles the main looper
 * before it reads dialogs, toasts and text. The draw tests rely on the account starting with three
 * draws on the server's region "1". shakeDrawsOnlyWhileTheDrawTabIsInFront confirms that count of
 * three while no draw has yet been sent.
 */
package com.quavivex.android.luckchick;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.view.KeyEvent;
import android.view.View;

import com.adsmogo.offers.MogoOffer;
import com.quavivex.android.luckchick.activity.ActivityMain;
import com.quavivex.android.luckchick.activity.ActivityMyPrizeDetail;
import com.quavivex.android.luckchick.activity.FragmentErnie;

import gameserver.GameServer;

import java.security.Permission;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The draw, the score wall and ad points, Back twice to leave. */
public class DrawTest extends AppTestBase {

	/**
	 * Uses up all three draws: the first wins, the second loses and the third wins, so the server
	 * ends with two awards and a count of zero.
	 */
	@Test
	public void drawsWinLoseAndStopWhenNoneAreLeft() throws Exception {
		ActivityMain main = launchLoaded();
		View page = main.getWindow().getDecorView();

		// draw is given the remaining-count text expected after the draw, so "x2" means one of the
		// three draws has been spent; the winning dialog names the prize and its button offers to
		// show the award.
		Dialog win = draw(page, "x2");
		assertEquals(main.getString(R.string.msg_ernie_award, "小鸡U盘"), text(win.findViewById(R.id.message).getRootView(), R.id.message));
		assertEquals(main.getString(R.string.look_award), text(win.findViewById(R.id.btn_sure).getRootView(), R.id.btn_sure));
		win.findViewById(R.id.btn_sure).performClick();
		// Confirming the win opens the prize detail for the server's first award with comefrom 3;
		// the prizes tab uses 1 and the shop 2.
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityMyPrizeDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(serverAccount().awards.get(0).actionGiftId, detail.getIntExtra("gift_id", 0));
		assertEquals(3, detail.getIntExtra("comefrom", 0));

		Dialog lose = draw(page, "x1");
		assertEquals(main.getString(R.string.msg_ernie_none), text(lose.findViewById(R.id.message).getRootView(), R.id.message));
		lose.findViewById(R.id.btn_sure).performClick();
		// The third draw's dialog is closed at once; its result shows only in the award count
		// below, where two awards mean it was a win.
		draw(page, "x0").findViewById(R.id.btn_sure).performClick();
		assertEquals(2, serverAccount().awards.size());

		// With no draws left, a tap only shows the no-draws hint: the server count stays at zero
		// and no award is added.
		page.findViewById(R.id.btn_ernie).performClick();
		Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.msg_have_no_ernie_times), text(hint.findViewById(R.id.message).getRootView(), R.id.message));
		assertEquals("nothing is sent", Integer.valueOf(0), serverAccount().actionTimes.get("1"));
		assertEquals(2, serverAccount().awards.size());
	}

	/**
	 * Two taps before the first result arrives spend one draw only: the server count drops from
	 * three to two, not to one.
	 */
	@Test
	public void aSecondTapWhileDrawingSendsNothing() throws Exception {
		ActivityMain main = launchLoaded();
		View page = main.getWindow().getDecorView();
		page.findViewById(R.id.btn_ernie).performClick();
		page.findViewById(R.id.btn_ernie).performClick();
		waitForResultDialog();
		assertEquals(Integer.valueOf(2), serverAccount().actionTimes.get("1"));
	}

	/**
	 * After a network failure, cancelling the error dialog resets the draw state, so a later draw
	 * runs and still reaches "x2" as the first spent draw.
	 */
	@Test
	public void failedDrawShowsTheNetworkErrorAndClosingItEndsTheDraw() throws Exception {
		ActivityMain main = launchLoaded();
		GameServer.get().stop();
		main.findViewById(R.id.btn_ernie).performClick();
		android.app.AlertDialog error = waitForDialog();
		assertEquals(main.getString(R.string.msg_ernie_network_error), shadowOf(error).getMessage().toString());
		// Back, or a tap outside it
		error.cancel();
		// Runs the cancel handling queued on the main looper before the server starts again.
		shadowOf(getMainLooper()).idle();
		GameServer.get().start();
		draw(main.getWindow().getDecorView(), "x2");
	}

	@Test
	public void shakeStartsADraw() throws Exception {
		ActivityMain main = launchLoaded();
		// A shake on the draw tab runs a draw just as a tap does, leaving two draws.
		shake(fragment(main, FragmentErnie.class));
		waitForResultDialog();
		assertEquals("x2", text(main.getWindow().getDecorView(), R.id.txt_remain_ernie_times));
	}

	@Test
	public void shakeDrawsOnlyWhileTheDrawTabIsInFront() throws Exception {
		ActivityMain main = launchLoaded();
		FragmentErnie ernie = fragment(main, FragmentErnie.class);
		// Kept so that a new dialog can be told from one already shown; the check below compares
		// references.
		Dialog before = ShadowDialog.getLatestDialog();
		main.findViewById(R.id.tab_prize).performClick();
		shadowOf(getMainLooper()).idle();
		shake(ernie);
		// Gives any wrongly started draw half a second of real time to reach the server before the
		// count is read.
		Thread.sleep(500);
		shadowOf(getMainLooper()).idle();
		assertEquals("nothing is sent", Integer.valueOf(3), serverAccount().actionTimes.get("1"));
		assertTrue("no dialog", ShadowDialog.getLatestDialog() == before);

		// Back on the draw tab, the same listener now starts a draw.
		main.findViewById(R.id.tab_ernie).performClick();
		shadowOf(getMainLooper()).idle();
		shake(ernie);
		waitForResultDialog();
		assertEquals(Integer.valueOf(2), serverAccount().actionTimes.get("1"));
	}

	/** Two accelerometer samples more than 100 ms apart, far enough apart to count as a shake. */
	private static void shake(FragmentErnie ernie) throws InterruptedException {
		// Calls the fragment's listener directly, so the sensor manager plays no part; between the
		// two samples the reading rises by 18, 9 and 4.2 on x, y and z.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ernie.mySensorEventListener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 2f, 1f, 9.8f }).build());
		Thread.sleep(150);
		ernie.mySensorEventListener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 20f, 10f, 14f }).build());
	}

	/**
	 * Score-wall points become coins: 30 points raise the coin text to 130, the same total sent
	 * again adds nothing, and a failed send changes nothing.
	 */
	@Test
	public void scoreWallPointsBecomeCoinsOnce() throws Exception {
		final ActivityMain main = launchLoaded();
		main.findViewById(R.id.btn_score_wall).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		MogoOffer.setPoints(30);
		MogoOffer.RefreshPoints(main);
		waitFor("the coins from the points", new Callable<Boolean>() {
			public Boolean call() {
				return "130".equals(text(main.getWindow().getDecorView(), R.id.txt_coin));
			}
		});
		// With the server's points record cleared, a second send of the same 30 would show up
		// again as coins, so coins staying at 130 show that an unchanged total is not sent.
		serverAccount().points = 0;
		MogoOffer.RefreshPoints(main);
		Thread.sleep(500);
		shadowOf(getMainLooper()).idle();
		assertEquals("the same points send nothing", 130, serverAccount().coins);

		// With the server down, a new total of 60 fails with a toast saying it will retry, and the
		// coin text keeps the last confirmed value.
		GameServer.get().stop();
		MogoOffer.setPoints(60);
		MogoOffer.RefreshPoints(main);
		waitFor("the failure to send the points", new Callable<Boolean>() {
			public Boolean call() {
				return "更新积分墙信息失败，稍后将重试".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("130", text(main.getWindow().getDecorView(), R.id.txt_coin));
	}

	/**
	 * The first Back only shows the leave hint and is consumed; after 2.1 s, past the two-second
	 * window, the next Back starts over with the hint.
	 */
	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		ActivityMain main = launchLoaded();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		assertEquals(main.getString(R.string.logout_hint), ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100);
		assertTrue("too late: only the hint again", main.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		assertFalse(main.isFinishing());

		// System.exit would end the test JVM, so this security manager turns it into a
		// SecurityException that carries the exit status; its checkPermission allows everything,
		// so installing and later removing it are not refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// This Back follows the previous one inside the window, so it must reach
			// System.exit(0); a normal return reaches the AssertionError, which the catch does not
			// take.
			main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
			throw new AssertionError("the app did not leave");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// Removed in every case so that code run afterwards can exit and set permissions as
			// usual.
			System.setSecurityManager(null);
		}
		// The activity is already finishing, so finish is called before exit, which cut the call
		// short.
		assertTrue(main.isFinishing());
	}
}
