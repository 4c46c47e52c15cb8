package com.quavivex.android.luckchick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.quavivex.android.luckchick.activity.ActivityAwardHistory;
import com.quavivex.android.luckchick.activity.ActivityMain;
import com.quavivex.android.luckchick.activity.ActivityRegionPrizes;
import com.quavivex.android.luckchick.activity.ActivitySpecialRegion;
import com.quavivex.android.luckchick.activity.ActivityWebview;
import com.quavivex.android.luckchick.activity.FragmentSpecialRegions;
import com.quavivex.android.luckchick.manager.ServiceErnie;

import gameserver.GameServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The special regions, their activation and the region's own draw page. */
public class SpecialRegionsTest extends AppTestBase {
	private static final long DAY = 24 * 60 * 60 * 1000L;

	@Test
	public void listsOpenSpecialRegionsAndActivatesOnTap() throws Exception {
		ActivityMain main = launchLoaded();
		ListView regions = showRegions(main);
		assertEquals("合作专区", text(regions.getChildAt(0), R.id.txt_region_name));
		assertEquals("新手专区", text(regions.getChildAt(1), R.id.txt_region_name));
		assertEquals(main.getString(R.string.region_not_active), text(regions.getChildAt(1), R.id.txt_region_active_info));

		regions.performItemClick(regions.getChildAt(1), 1, 1);
		Intent region = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivitySpecialRegion.class.getName(), region.getComponent().getClassName());
		assertEquals("3", region.getStringExtra("region_type"));
		assertTrue(ServiceErnie.getInstance().getmRegionInfoList().get(2).isActive());

		regions.performItemClick(regions.getChildAt(0), 0, 0);
		Intent links = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityWebview.class.getName(), links.getComponent().getClassName());
		assertEquals(GameServer.BASE + "/page/region2.html", links.getStringExtra("url"));

		regions.getAdapter().getView(1, regions.getChildAt(1), regions);
		assertEquals(main.getString(R.string.region_active_expire, 5), text(regions.getChildAt(1), R.id.txt_region_active_info));
		regions.performItemClick(regions.getChildAt(0), 0, 0);
		assertEquals("an active region opens its own page, links or not", ActivitySpecialRegion.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void regionWithLinksOpensItsAppWhenInstalled() throws Exception {
		PackageInfo app = new PackageInfo();
		app.packageName = "com.example.partner";
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).installPackage(app);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = app.packageName;
		launcher.activityInfo.name = "com.example.partner.Home";
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.packageName), launcher);
		ActivityMain main = launchLoaded();
		ListView regions = showRegions(main);
		regions.performItemClick(regions.getChildAt(0), 0, 0);
		assertEquals("com.example.partner.Home", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void activationIsReadBackAfterARestartAndExpiresAfterFiveDays() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("region_active_time_2", System.currentTimeMillis() - 6 * DAY)
				.putLong("region_active_time_3", System.currentTimeMillis() - DAY).commit();
		ActivityMain main = launchLoaded();
		final ListView regions = showRegions(main);
		final String fourDaysLeft = main.getString(R.string.region_active_expire, 4);
		waitFor("the activation read back", new Callable<Boolean>() {
			public Boolean call() {
				regions.getAdapter().getView(1, regions.getChildAt(1), regions);
				return fourDaysLeft.equals(text(regions.getChildAt(1), R.id.txt_region_active_info));
			}
		});
		regions.getAdapter().getView(0, regions.getChildAt(0), regions);
		assertEquals(main.getString(R.string.region_not_active), text(regions.getChildAt(0), R.id.txt_region_active_info));
	}

	@Test
	public void regionPageDrawsAndOpensItsHistoryAndPrizes() throws Exception {
		launchLoaded();
		final ActivitySpecialRegion region = Robolectric.buildActivity(ActivitySpecialRegion.class,
				new Intent().putExtra("region_type", "3")).setup().get();
		final View page = region.getWindow().getDecorView();
		assertEquals("新手专区", text(page, R.id.txt_title));
		waitFor("the region's draws", new Callable<Boolean>() {
			public Boolean call() {
				return "x2".equals(text(page, R.id.txt_remain_ernie_times));
			}
		});
		assertEquals(View.VISIBLE, page.findViewById(R.id.btn_gift).getVisibility());

		page.findViewById(R.id.btn_ernie).performClick();
		waitFor("the result dialog", new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.findViewById(R.id.message) != null && "x1".equals(text(page, R.id.txt_remain_ernie_times));
			}
		});
		assertEquals("3", serverAccount().awards.get(0).regionType);
		assertEquals(Integer.valueOf(3), serverAccount().actionTimes.get("1"));

		page.findViewById(R.id.btn_history).performClick();
		Intent history = shadowOf(region).getNextStartedActivity();
		assertEquals(ActivityAwardHistory.class.getName(), history.getComponent().getClassName());
		assertEquals("3", history.getStringExtra("region_type"));
		page.findViewById(R.id.btn_gift).performClick();
		Intent prizes = shadowOf(region).getNextStartedActivity();
		assertEquals(ActivityRegionPrizes.class.getName(), prizes.getComponent().getClassName());
		assertEquals("3", prizes.getStringExtra("region_type"));
	}

	private static ListView showRegions(ActivityMain main) throws Exception {
		main.findViewById(R.id.tab_special_region).performClick();
		return waitForRows(fragment(main, FragmentSpecialRegions.class).getView(), R.id.list_special_regions, 2);
	}
}
