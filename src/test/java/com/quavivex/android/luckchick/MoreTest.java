/*
 * Covers the More tab: its buttons, the user-info form, feedback, and the version check and update
 * download, all under Robolectric against the GameServer. Each test taps views and then polls for
 * the latest toast or dialog, since replies arrive off the main thread. Stopping the server
 * partway shows the failure path and that local state changes only after a success.
 */
package com.quavivex.android.luckchick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.quavivex.android.luckchick.activity.ActivityAwardHistory;
import com.quavivex.android.luckchick.activity.ActivityFeedback;
import com.quavivex.android.luckchick.activity.ActivityMain;
import com.quavivex.android.luckchick.activity.ActivityShop;
import com.quavivex.android.luckchick.activity.ActivitySubmitUserInfo;
import com.quavivex.android.luckchick.activity.FragmentMore;
import com.quavivex.android.luckchick.manager.ServiceAccount;

import gameserver.GameServer;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

/** The More tab, user info, feedback, version check and update. */
public class MoreTest extends AppTestBase {

	/**
	 * getNextStartedActivity removes each intent it returns, so each pass of the loop sees only
	 * the screen its button opened; the version button then reports the newest version, as the
	 * server still gives 1.0.
	 */
	@Test
	public void moreButtonsOpenTheirScreens() throws Exception {
		ActivityMain main = launchLoaded();
		View more = showMore(main);
		int[] buttons = { R.id.btn_input_user_info, R.id.btn_shop, R.id.btn_award_history, R.id.btn_feedback };
		Class<?>[] screens = { ActivitySubmitUserInfo.class, ActivityShop.class, ActivityAwardHistory.class, ActivityFeedback.class };
		for (int i = 0; i < buttons.length; i++) {
			more.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		more.findViewById(R.id.btn_version_update).performClick();
		waitForToast(main.getString(R.string.check_upate_newest));
	}

	@Test
	public void userInfoIsCheckedInOrderThenSent() throws Exception {
		launchLoaded();
		ActivitySubmitUserInfo form = Robolectric.buildActivity(ActivitySubmitUserInfo.class).setup().get();
		// Each row holds the name, phone and email entered, then the toast expected. The rows show
		// the order of checks: name, then phone present, then exactly 11 digits (10 digits fail,
		// and so do 11 digits with spaces), then the email form.
		String[][] steps = {
				{ "", "", "", "请输入您的姓名！" },
				{ "小明", "", "", "请输入您的手机号码！" },
				{ "小明", "1380000000", "", "您输入的手机号码不正确，请输入11位数字！" },
				{ "小明", "138 0000 0000", "", "您输入的手机号码不正确，请输入11位数字！" },
				{ "小明", "13800000000", "xiaoming@", "您输入的邮箱地址不正确，请重新输入！" } };
		for (String[] step : steps) {
			fill(form, step[0], step[1], step[2]);
			assertEquals(step[3], ShadowToast.getTextOfLatestToast());
		}
		// A valid form reaches the server and also updates the local account record.
		fill(form, "小明", "13800000000", "xiaoming@example.com");
		waitForToast("提交成功！");
		assertEquals("小明", serverAccount().accountName);
		assertEquals("13800000000", ServiceAccount.getInstance().getAccountInfo().getPhoneNumber());
		assertEquals("xiaoming@example.com", ServiceAccount.getInstance().getAccountInfo().getAccountEmail());

		// A failed send leaves the local name as it was, so the record changes only on success.
		GameServer.get().stop();
		fill(form, "小红", "13900000000", "xiaohong@example.com");
		waitForToast("提交失败，请重试！");
		assertEquals("小明", ServiceAccount.getInstance().getAccountInfo().getAccountName());
	}

	@Test
	public void feedbackIsSentAndKeptAndAnEmptyOneIsNot() throws Exception {
		launchLoaded();
		ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
		// An empty box is refused locally with a hint and nothing is sent; the text entered next
		// is sent and stored once on the server.
		feedback.findViewById(R.id.btn_submit).performClick();
		assertEquals(feedback.getString(R.string.feedback_remark), ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.txtbox_feedback_content)).setText("抽奖动画很可爱");
		feedback.findViewById(R.id.btn_submit).performClick();
		waitForToast("提交成功，谢谢您的反馈！");
		assertEquals(1, serverAccount().feedbacks.size());
		assertEquals("抽奖动画很可爱", serverAccount().feedbacks.get(0));

		// The text is still in the box, so this tap reaches the server and gets the failure toast.
		GameServer.get().stop();
		feedback.findViewById(R.id.btn_submit).performClick();
		waitForToast("提交失败，请重试！");
	}

	@Test
	public void newerVersionDownloadsAndTheUnsignedPackageIsDeleted() throws Exception {
		ActivityMain main = launchLoaded();
		View more = showMore(main);
		// A newer version that is not forced; external storage is marked mounted so the download
		// may start.
		GameServer.get().setVersion("2.0", false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		more.findViewById(R.id.btn_version_update).performClick();
		AlertDialog dialog = waitForDialog();
		assertEquals(main.getString(R.string.check_upate_has_newer, "2.0"), shadowOf(dialog).getMessage().toString());
		updateDeletesTheUnsignedPackage(main, dialog);
	}

	/**
	 * With a forced update set before launch, the dialog shows at start and the account is not
	 * loaded meanwhile, leaving the draw count empty; a second launch then tries the download with
	 * the server down and gets the failure toast.
	 */
	@Test
	public void forcedUpdateDownloadsAndChecksThePackageOrShowsTheFailure() throws Exception {
		GameServer.get().setVersion("2.0", true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityMain main = launch();
		updateDeletesTheUnsignedPackage(main, waitForDialog());
		assertEquals("the account waits for the update", "", text(main.getWindow().getDecorView(), R.id.txt_remain_ernie_times));

		launch();
		AlertDialog dialog = waitForDialog();
		GameServer.get().stop();
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		waitForToast("更新失败，请检查SD卡及网络状态");
	}

	@Test
	public void forcedUpdateAndUnreachableServer() throws Exception {
		ActivityMain main = launchLoaded();
		View more = showMore(main);
		// The version rises only after launchLoaded, so the forced notice comes from the manual
		// check; with the server stopped the check itself fails.
		GameServer.get().setVersion("2.0", true);
		more.findViewById(R.id.btn_version_update).performClick();
		assertEquals(main.getString(R.string.check_upate_must_update, "2.0"), shadowOf(waitForDialog()).getMessage().toString());

		GameServer.get().stop();
		more.findViewById(R.id.btn_version_update).performClick();
		waitForToast(main.getString(R.string.check_failed));
	}

	/** Taps Yes, waits for the download to end, and checks that the unsigned file is deleted, not installed. */
	private static void updateDeletesTheUnsignedPackage(ActivityMain main, AlertDialog dialog) throws Exception {
		// The download runs behind a progress dialog; the wait ends once the latest progress
		// dialog is the download one and has closed.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		final File apk = new File(Config.FILE_SAVE_PATH + "luck_chick_brife_version.apk");
		waitFor("the download", new Callable<Boolean>() {
			public Boolean call() {
				android.app.Dialog progress = ShadowProgressDialog.getLatestDialog();
				return progress != null && "正在下载更新包...".equals(shadowOf((AlertDialog) progress).getMessage().toString())
						&& !progress.isShowing();
			}
		});
		// No failure toast means the download finished, so a missing file means it was deleted
		// afterwards.
		assertNotEquals("更新失败，请检查SD卡及网络状态", ShadowToast.getTextOfLatestToast());
		assertFalse("not this app's signed package", apk.exists());
		// No ACTION_VIEW intent was started, so the package was not passed on to be opened.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertTrue(started == null || !Intent.ACTION_VIEW.equals(started.getAction()));
	}

	private static View showMore(ActivityMain main) {
		main.findViewById(R.id.tab_more).performClick();
		// Reads the fragment's view straight after the tap, with no wait.
		return fragment(main, FragmentMore.class).getView();
	}

	private static void fill(ActivitySubmitUserInfo form, String name, String phone, String email) {
		((EditText) form.findViewById(R.id.txtbox_name)).setText(name);
		((EditText) form.findViewById(R.id.txtbox_phone)).setText(phone);
		((EditText) form.findViewById(R.id.txtbox_email)).setText(email);
		// Each call overwrites all three boxes, so every step starts from a known form.
		form.findViewById(R.id.btn_save).performClick();
	}

	private static void waitForToast(final String text) throws Exception {
		// Only the latest toast counts, so a matching toast followed by another one does not end
		// the wait.
		waitFor("the message " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
