package com.quavivex.android.luckchick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.quavivex.android.luckchick.activity.ActivityMain;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void launcherShowsTheDrawPageWithTheAccount() throws Exception {
		ActivityMain main = launchLoaded();
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_ernie).getVisibility());
		assertEquals("x3", text(main.getWindow().getDecorView(), R.id.txt_remain_ernie_times));
		assertEquals("100", text(main.getWindow().getDecorView(), R.id.txt_coin));
		assertEquals("1", text(main.getWindow().getDecorView(), R.id.txt_level));
		assertNotNull(main.findViewById(R.id.tab_more));
	}
}
