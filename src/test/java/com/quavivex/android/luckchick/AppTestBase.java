/*
 * Base for the app's Robolectric tests. Before each test it starts GameServer with version "1.0",
 * not forced, and empties the state kept in the service singletons and the dialog shadows. The
 * helpers drive the app through its views. launch starts the manifest's launcher, and waitFor and
 * the other waits let the main looper and the background threads take turns until a view or dialog
 * shows the expected state.
 */
package com.quavivex.android.luckchick;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.adsmogo.offers.MogoOffer;
import com.quavivex.android.luckchick.activity.ActivityMain;
import com.quavivex.android.luckchick.manager.ServiceAccount;
import com.quavivex.android.luckchick.manager.ServiceClient;
import com.quavivex.android.luckchick.manager.ServiceErnie;

import gameserver.GameServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as Robolectric hosts it, against the game server's stand-in from stubs/server.
 * The services work on their own threads and post back to the main looper, which the tests
 * drain while they wait.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void resetSingletons() throws Exception {
		GameServer.get().start();
		// The server reports "1.0" as its max version, not forced; FragmentMore compares this with
		// the installed versionName.
		GameServer.get().setVersion("1.0", false);
		// the services are singletons: each test starts them as a fresh process would
		ServiceAccount.getInstance().getFavorGiftList().clear();
		ServiceAccount.getInstance().setQueryAccountOver(false);
		ServiceClient.getInstance().setClientVersionUpdateInfo(null);
		ServiceErnie.getInstance().getmRegionInfoList().clear();
		ServiceErnie.getInstance().getShopGiftList().clear();
		// The offer points are cleared and set to zero, so no test sees points left by another.
		MogoOffer.clear(null);
		MogoOffer.setPoints(0);
		// Resetting the shadows stops the latest-dialog lookups below from returning a dialog from
		// an earlier test.
		ShadowAlertDialog.reset();
		ShadowDialog.reset();
	}

	/** Clicks a dialog's button; the dialog hands the click on through the main looper. */
	public static void click(android.app.AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/** Lets the main looper run, with its clock moving, until the condition holds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Each try moves the looper clock 50 ms, then sleeps 20 ms of real time so the service
		// threads can run. The 1500 tries give up after at least 30 s of real time and 75 s of
		// looper time.
		for (int i = 0; i < 1500; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// The condition is called once more, so the failure message shows its last value.
		fail("timed out waiting for " + what + ": " + condition.call());
	}

	/** Starts the launcher activity the way Android does, from the manifest. */
	public static ActivityMain launch() throws Exception {
		// getLaunchIntentForPackage reads the MAIN/LAUNCHER entry of the manifest; the cast below
		// throws ClassCastException if that activity is not ActivityMain.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume, and makes it visible.
		return (ActivityMain) Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/** Launches the app and waits for the account and the draw page. */
	public static ActivityMain launchLoaded() throws Exception {
		final ActivityMain main = launch();
		waitFor("the account", new Callable<Boolean>() {
			public Boolean call() {
				TextView times = (TextView) main.findViewById(R.id.txt_remain_ernie_times);
				// The wait ends when the count starts with "x", as in "x2", the form the draw
				// count takes once the account has been read.
				return times != null && times.getText().toString().startsWith("x");
			}
		});
		return main;
	}

	/** Waits for an alert dialog to show and returns it. */
	public static android.app.AlertDialog waitForDialog() throws Exception {
		waitFor("a dialog", new Callable<Boolean>() {
			public Boolean call() {
				android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// ProgressDialog extends AlertDialog, so the loading dialogs are left out and only
				// a real prompt ends the wait.
				return dialog != null && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog);
			}
		});
		// Read again after the wait, so a dialog that replaced the matched one in the meantime is
		// the one returned.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		// Returns the first fragment of the type in the activity's support manager, or null when
		// none is added.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return (T) fragment;
			}
		}
		return null;
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String deviceId() {
		return ServiceAccount.getInstance().getAccountInfo().getDeviceId();
	}

	public static GameServer.Account serverAccount() {
		return GameServer.get().account(deviceId());
	}

	/** Waits for a list to show the given number of rows, laid out. */
	public static ListView waitForRows(View page, int listId, final int rows) throws Exception {
		final ListView list = (ListView) page.findViewById(listId);
		waitFor(rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// populateItems lays the rows out, and getChildCount counts only rows already
				// made, so both counts must agree before a row can be clicked.
				shadowOf(list).populateItems();
				return list.getCount() == rows && list.getChildCount() == rows;
			}
		});
		// One more idle runs whatever the layout posted.
		shadowOf(getMainLooper()).idle();
		return list;
	}

	/** Taps the draw button and waits for the result dialog and the draws left. */
	public static Dialog draw(final View page, final String timesLeft) throws Exception {
		page.findViewById(R.id.btn_ernie).performClick();
		Dialog result = waitForResultDialog();
		// Checked only after the dialog is up, by which time the page shows the new count.
		assertEquals(timesLeft, text(page, R.id.txt_remain_ernie_times));
		return result;
	}

	public static Dialog waitForResultDialog() throws Exception {
		// Captured first, so an older dialog still showing cannot end the wait. The result dialog
		// is told apart by its R.id.message view.
		final Dialog before = ShadowDialog.getLatestDialog();
		waitFor("the result dialog", new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog != before && dialog.isShowing() && dialog.findViewById(R.id.message) != null;
			}
		});
		return ShadowDialog.getLatestDialog();
	}
}
