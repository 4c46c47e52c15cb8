package com.quavivex.android.luckchick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;

import com.quavivex.android.luckchick.activity.ActivityMain;
import com.quavivex.android.luckchick.activity.FragmentPrizes;
import com.quavivex.android.luckchick.manager.IServiceExecuteListener;
import com.quavivex.android.luckchick.manager.ServiceAccount;
import com.quavivex.android.luckchick.net.RequestClient;

import gameserver.GameServer;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start, the version check and the retry when the server can't be reached. */
public class StartTest extends AppTestBase {

	@Test
	public void launcherShowsTheDrawPageWithTheAccount() throws Exception {
		ActivityMain main = launchLoaded();
		View page = main.getWindow().getDecorView();
		assertEquals(View.VISIBLE, page.findViewById(R.id.btn_ernie).getVisibility());
		assertEquals("x3", text(page, R.id.txt_remain_ernie_times));
		assertEquals("100", text(page, R.id.txt_coin));
		assertEquals("1", text(page, R.id.txt_level));
		assertNull("the same version asks nothing", ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void recreatedMainScreenStillSwitchesTabs() throws Exception {
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		waitForAccount(controller.get());
		// a rotation: the pager gets back the pages it had without asking for them again
		controller.recreate();
		ActivityMain main = controller.get();
		waitForAccount(main);
		main.findViewById(R.id.tab_prize).performClick();
		assertTrue(((RadioButton) main.findViewById(R.id.tab_prize)).isChecked());
		waitForRows(fragment(main, FragmentPrizes.class).getView(), R.id.list_prizes, 2);
		main.findViewById(R.id.tab_ernie).performClick();
		assertTrue(((RadioButton) main.findViewById(R.id.tab_ernie)).isChecked());
	}

	private static void waitForAccount(final ActivityMain main) throws Exception {
		waitFor("the account", new Callable<Boolean>() {
			public Boolean call() {
				return "x3".equals(text(main.getWindow().getDecorView(), R.id.txt_remain_ernie_times));
			}
		});
	}

	/** Wi-Fi that is on but not connected: the start reads the carrier's proxy, if it may. */
	@Test
	public void apnProxyIsReadWithoutConnectedWifiAndARefusedApnSetsNone() throws Exception {
		LuckChickApplication app = (LuckChickApplication) RuntimeEnvironment.getApplication();
		NetworkInfo wifi = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		assertTrue(wifi.isAvailable());
		assertFalse(wifi.isConnected());
		Robolectric.setupContentProvider(Apn.class, "telephony");
		try {
			Apn.proxy = "proxy.example";
			app.initConnectProxy();
			assertEquals("proxy.example", LuckChickApplication.getProxy().getHostName());
			assertEquals(3128, LuckChickApplication.getProxy().getPort());
		} finally {
			Apn.proxy = null;
			app.initConnectProxy();
		}
		assertNull(LuckChickApplication.getProxy());
	}

	/** The carrier settings: the preferred APN with its proxy, or, when proxy is null, a refusal. */
	public static class Apn extends ContentProvider {
		static String proxy;

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			if (proxy == null) {
				throw new SecurityException("No permission to access APN settings");
			}
			MatrixCursor cursor = new MatrixCursor(new String[] { "proxy", "port" });
			cursor.addRow(new Object[] { proxy, 3128 });
			return cursor;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void newerVersionAsksAndEitherAnswerReloadsTheAccount() throws Exception {
		GameServer.get().setVersion("2.0", false);
		final ActivityMain main = launch();
		final AlertDialog dialog = waitForDialog();
		assertEquals(main.getString(R.string.check_upate_has_newer, "2.0"), shadowOf(dialog).getMessage().toString());
		serverAccount().coins = 150;
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		waitFor("the reloaded coins", new Callable<Boolean>() {
			public Boolean call() {
				return "150".equals(text(main.getWindow().getDecorView(), R.id.txt_coin));
			}
		});
		assertFalse(main.isFinishing());
	}

	@Test
	public void forcedUpdateAsksAndNoClosesTheApp() throws Exception {
		GameServer.get().setVersion("2.0", true);
		ActivityMain main = launch();
		AlertDialog dialog = waitForDialog();
		assertEquals(main.getString(R.string.check_upate_must_update, "2.0"), shadowOf(dialog).getMessage().toString());
		assertEquals("the account waits for the update", "", text(main.getWindow().getDecorView(), R.id.txt_remain_ernie_times));
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void unreachableServerOffersRetryThatLoadsOnceItIsBack() throws Exception {
		GameServer.get().stop();
		RequestClient.setAuthID(null);
		final ActivityMain main = launch();
		AlertDialog dialog = waitForDialog();
		assertEquals(main.getString(R.string.msg_network_error), shadowOf(dialog).getMessage().toString());
		GameServer.get().start();
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		waitFor("the account after the retry", new Callable<Boolean>() {
			public Boolean call() {
				return "x3".equals(text(main.getWindow().getDecorView(), R.id.txt_remain_ernie_times));
			}
		});
	}

	@Test
	public void unreachableServerNoClosesTheApp() throws Exception {
		GameServer.get().stop();
		ActivityMain main = launch();
		click(waitForDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void refusedTokenIsRenewedAndTheCallGoesThrough() throws Exception {
		launchLoaded();
		RequestClient.setAuthID("never-issued");
		final AtomicReference<String> result = new AtomicReference<String>();
		ServiceAccount.getInstance().queryAccountInfo(RuntimeEnvironment.getApplication(), new IServiceExecuteListener() {
			public void onServiceExecuteSuccess(Object data) {
				result.set("ok");
			}

			public void onServiceExecuteFailed(Object data) {
				result.set("failed");
			}
		});
		waitFor("the account query", new Callable<Boolean>() {
			public Boolean call() {
				return result.get() != null;
			}
		});
		assertEquals("ok", result.get());
	}
}
