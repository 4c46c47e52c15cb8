/*
 * Calls the app's helpers directly: the picture cache kept in LuckSQLiteOpenHelper's table and on
 * disk, RSA and signing in SecurityToolsUtils, the share call of ServiceAccount, and the text,
 * time and network helpers of CommonUtils and NetUtils. Most tests stop the GameServer partway
 * through. This shows which results come from local storage and which fail or return null without
 * the server.
 */
package com.quavivex.android.luckchick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.quavivex.android.luckchick.manager.IServiceExecuteListener;
import com.quavivex.android.luckchick.manager.ServiceAccount;
import com.quavivex.android.luckchick.net.NetUtils;
import com.quavivex.android.luckchick.util.CommonUtils;
import com.quavivex.android.luckchick.util.LuckSQLiteOpenHelper;
import com.quavivex.android.luckchick.util.SecurityToolsUtils;

import gameserver.GameServer;

import java.io.File;
import java.net.URL;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Picture cache, RSA and Base64, share reward, text, time and page helpers. */
public class HelpersTest extends AppTestBase {
	private static final String TABLE = LuckSQLiteOpenHelper.DATABASE_GIFT_PIC_TABLE;
	/**
	 * Two small gift pictures served by the GameServer, giving each test two distinct cache keys.
	 */
	private static final String PIC_A = GameServer.BASE + "/pic/gift1001_s.png", PIC_B = GameServer.BASE + "/pic/gift1002_s.png";

	/**
	 * The cache keeps one record per URL. A download writes a file under Config.FILE_SAVE_PATH,
	 * and a later call reads that file even with the server off. A deleted file is fetched again
	 * under a new file name while the record count stays at one.
	 */
	@Test
	public void pictureIsDownloadedSavedAndThenReadFromItsFile() throws Exception {
		LuckSQLiteOpenHelper helper = LuckSQLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		assertNotNull(CommonUtils.getBitmapByUrlAndSaveToDb(TABLE, db, helper, PIC_A, 0));
		File saved = new File(helper.getPicFileName(TABLE, db, PIC_A, 0));
		assertTrue(saved.getPath().startsWith(new File(Config.FILE_SAVE_PATH).getPath()));
		assertTrue(saved.length() > 0);

		GameServer.get().stop();
		assertNotNull("read from the saved file", CommonUtils.getBitmapByUrlAndSaveToDb(TABLE, db, helper, PIC_A, 0));
		GameServer.get().start();

		assertTrue(saved.delete());
		assertNotNull("a missing file is fetched again", CommonUtils.getBitmapByUrlAndSaveToDb(TABLE, db, helper, PIC_A, 0));
		String again = helper.getPicFileName(TABLE, db, PIC_A, 0);
		assertNotEquals(saved.getPath(), again);
		assertTrue(new File(again).length() > 0);
		assertEquals(1, helper.getAllPicRecords(TABLE, db).getCount());
	}

	@Test
	public void cleanUnusedPicRemovesWhatTheJudgeRejects() throws Exception {
		LuckSQLiteOpenHelper helper = LuckSQLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		CommonUtils.getBitmapByUrlAndSaveToDb(TABLE, db, helper, PIC_A, 0);
		CommonUtils.getBitmapByUrlAndSaveToDb(TABLE, db, helper, PIC_B, 0);
		File fileB = new File(helper.getPicFileName(TABLE, db, PIC_B, 0));
		// The judge is asked about each cached record; returning false for PIC_B removes both its
		// record and its file, while PIC_A stays.
		CommonUtils.cleanUnusedPic(TABLE, db, helper, new CommonUtils.PicJudge() {
			public boolean isExist(String url, int fileSize) {
				return url.equals(PIC_A);
			}
		});
		assertNotNull(helper.getPicFileName(TABLE, db, PIC_A, 0));
		assertNull(helper.getPicFileName(TABLE, db, PIC_B, 0));
		assertFalse(fileB.exists());
	}

	/**
	 * Both key directions round-trip, and the Chinese suffix shows that non-ASCII text comes back
	 * intact.
	 */
	@Test
	public void rsaRoundTripsAndSignature() throws Exception {
		Map<Integer, String> keys = SecurityToolsUtils.generateRSAKeys();
		String publicKey = keys.get(SecurityToolsUtils.RSASECURITY_PUBLICKEY_FLAG);
		String privateKey = keys.get(SecurityToolsUtils.RSASECURITY_PRIVATEKEY_FLAG);
		String text = "lucky chick 幸运";
		assertEquals(text, SecurityToolsUtils.getDecodedDataByRSAPrivateKey(
				SecurityToolsUtils.getEncodedDataByRSAPublicKey(text, publicKey), privateKey));
		assertEquals(text, SecurityToolsUtils.getDecodedDataByRSAPublicKey(
				SecurityToolsUtils.getEncodedDataByRSAPrivateKey(text, privateKey), publicKey));

		// The signing helper is given Base64 text, yet the JDK verifier below checks the raw bytes
		// of "award 42", so the helper signs the decoded bytes with SHA1withRSA; the MIME decoder
		// also accepts Base64 broken into lines.
		String data = Base64.getEncoder().encodeToString("award 42".getBytes("UTF-8"));
		String sign = SecurityToolsUtils.getRSASignByPrivateKey(data, privateKey);
		Signature verify = Signature.getInstance("SHA1withRSA");
		verify.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey))));
		verify.update("award 42".getBytes("UTF-8"));
		assertTrue(verify.verify(Base64.getMimeDecoder().decode(sign)));
	}

	/**
	 * A share adds one draw to region "1": the success data is 1 and the count rises from 3 to 4.
	 * With that region's entry removed the success data is -1, yet the entry is back afterwards
	 * with 5. With the server down the failure callback fires.
	 */
	@Test
	public void shareAddsADrawAndReportsItOrItsFailure() throws Exception {
		launchLoaded();
		assertEquals(1, share());
		assertEquals(4, ServiceAccount.getInstance().getAccountInfo().getRegionAccountInfos().get("1").getActionTimes());

		// without the first region's entry there is no count to compare, but the share goes through
		ServiceAccount.getInstance().getAccountInfo().getRegionAccountInfos().remove("1");
		assertEquals(-1, share());
		assertEquals(5, ServiceAccount.getInstance().getAccountInfo().getRegionAccountInfos().get("1").getActionTimes());

		GameServer.get().stop();
		assertEquals("failed", share());
	}

	private static Object share() throws Exception {
		// Set on the listener's thread and polled here, hence the AtomicReference; a failure
		// stores the marker "failed" to tell it from success data, and a success that delivered
		// null would not end the wait.
		final AtomicReference<Object> added = new AtomicReference<Object>();
		ServiceAccount.getInstance().submitUserShareInfo(RuntimeEnvironment.getApplication(), new IServiceExecuteListener() {
			public void onServiceExecuteSuccess(Object data) {
				added.set(data);
			}

			public void onServiceExecuteFailed(Object data) {
				added.set("failed");
			}
		});
		waitFor("the share", new Callable<Boolean>() {
			public Boolean call() {
				return added.get() != null;
			}
		});
		return added.get();
	}

	/**
	 * CheckTimeFromNow rounds down: 150 s is 2.5 minutes and shows as 2 minutes, 5400 s is 1.5
	 * hours and shows as 1 hour, and three days back falls to a month-day date.
	 */
	@Test
	public void textAndTimeHelpers() {
		assertEquals("中国", CommonUtils.ExtractTextFromLink("<a href=\"http://example.com\">中国</a>"));
		assertNull(CommonUtils.ExtractTextFromLink("中国"));
		long now = new Date().getTime();
		assertEquals("2分钟前", CommonUtils.CheckTimeFromNow(new Date(now - 150 * 1000L)));
		assertEquals("1小时前", CommonUtils.CheckTimeFromNow(new Date(now - 5400 * 1000L)));
		Date older = new Date(now - 3 * 86400 * 1000L);
		// Date.getMonth counts from 0, hence the +1 in the expected month.
		assertEquals((older.getMonth() + 1) + "-" + older.getDate(), CommonUtils.CheckTimeFromNow(older));
		// IsNumeric accepts digits only: a minus sign and the empty string both fail.
		assertTrue(CommonUtils.IsNumeric("13800000000"));
		assertFalse(CommonUtils.IsNumeric("-1"));
		assertFalse(CommonUtils.IsNumeric(""));
	}

	/**
	 * Each network helper returns the page or parsed JSON while the server runs, and null instead
	 * of throwing once it is stopped.
	 */
	@Test
	public void pageHelpers() throws Exception {
		assertTrue(NetUtils.loadWebPage(GameServer.BASE + "/page/region2.html").contains("region2.html"));
		assertEquals("1.0", NetUtils.getJSONObjectFromUrl(GameServer.BASE + "/chick/auth/checkVersion.do").getString("maxVersion"));
		// The region list served here has four entries.
		assertEquals(4, NetUtils.getJSONArrayFromUrl(GameServer.BASE + "/data/regions.json").length());
		assertTrue(NetUtils.getImageSizeByUrl(new URL(PIC_A)) > 0);
		GameServer.get().stop();
		assertNull(NetUtils.loadWebPage(GameServer.BASE + "/page/region2.html"));
		assertNull(NetUtils.getJSONObjectFromUrl(GameServer.BASE + "/chick/auth/checkVersion.do"));
	}
}
