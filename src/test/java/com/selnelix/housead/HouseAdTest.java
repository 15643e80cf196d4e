/*
 * Tests the house-ad code under Robolectric against a local AdServer on a fixed port. The server
 * starts before each test and stops once after all of them, and every test clears GetAdUtil's ads
 * when it ends. The tests cover the parameters loadAdData sends, the caching of banners, the
 * validity checks and the fallback to bundled ads. They also check that the app's own package is
 * left out of the fallback pool, and that clearAdData stops downloads.
 */
package com.selnelix.housead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import adserver.AdServer;
import com.selnelix.puzzlekitchen.AppTestSupport;
import com.selnelix.library.R;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HouseAdTest extends AppTestSupport {

	private Context context;
	private String pkg;

	@Before
	public void setUp() throws Exception {
		AdServer.start(18731);
		context = RuntimeEnvironment.getApplication();
		pkg = context.getPackageName();
	}

	@After
	public void clearAds() {
		GetAdUtil.clearAdData();
	}

	@AfterClass
	public static void stopServer() {
		AdServer.stop();
	}

	@Test
	public void adDataComesFromTheServerWithBothBanners() throws Exception {
		AdInfo ad = load();
		// The parameters of the latest ad request, as the server received them.
		Map<String, String> sent = AdServer.lastAdParams();
		assertEquals(pkg, sent.get("requestingAppId"));
		assertEquals("Free", sent.get("purchaseInfo"));
		assertEquals("800", sent.get("screenWidth"));
		assertEquals("480", sent.get("screenHeight"));
		// The expected id ties the answer to the requesting package and the Free purchase info.
		assertEquals(pkg + "-free", ad.AdId);
		assertTrue(GetAdUtil.isPopupValid(ad) && GetAdUtil.isFullscreenValid(ad));
		// DownloadTask saved each banner under its hashed URL, with the popup in the RIGHT_CORNER
		// folder and the full-screen banner in FULL_SCREEN.
		assertNotNull(Common.getCachedBitmap(ad.PopupBannerUrl, context, FileMgr.HouseAdType.RIGHT_CORNER));
		assertNotNull(Common.getCachedBitmap(ad.FullscreenBannerUrl, context, FileMgr.HouseAdType.FULL_SCREEN));
	}

	@Test
	public void sameAdAgainTakesBannersFromTheCache() throws Exception {
		final AdInfo ad = load();
		String popup = Uri.parse(ad.PopupBannerUrl).getPath();
		String full = Uri.parse(ad.FullscreenBannerUrl).getPath();
		// Counts are taken before the second load, so only its requests are compared.
		int popupHits = AdServer.hits(popup), fullHits = AdServer.hits(full), adHits = AdServer.hits("/ad");
		// Cleared so that the wait below passes only once the second load refills both images.
		ad.PopupImage = null;
		ad.FullScreenImage = null;
		GetAdUtil.loadAdData(pkg, 800, 480, "Free", context);
		assertTrue(waitFor(() -> ad.PopupImage != null && ad.FullScreenImage != null));
		// The ad itself is requested again, but both banner counts stay the same, so the images
		// came from the cache.
		assertTrue(AdServer.hits("/ad") > adHits);
		assertEquals(popupHits, AdServer.hits(popup));
		assertEquals(fullHits, AdServer.hits(full));
	}

	@Test
	public void invalidAdDataFallsBack() throws Exception {
		// An ad with a popup link but no popup image, and a full-screen image whose link is the
		// text null; both checks must reject it.
		AdInfo bad = new AdInfo();
		bad.PopupLink = "https://x";
		bad.FullscreenLink = "null";
		bad.FullScreenImage = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		assertFalse(GetAdUtil.isPopupValid(bad));
		assertFalse(GetAdUtil.isFullscreenValid(bad));

		AdInfo ad = load();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// While a valid ad is loaded, the button's private mUri is the server's popup link.
		assertEquals(Uri.parse(ad.PopupLink), ReflectionHelpers.getField(button(), "mUri"));
		HouseAdFullScreen dialog = HouseAdFullScreen.createFullScreenAd(activity, null);
		assertEquals(Uri.parse(ad.FullscreenLink), ReflectionHelpers.getField(dialog, "mUri"));
		View advertise = (View) ReflectionHelpers.getField(dialog, "la_advertise");
		// assertSame: the dialog shows the downloaded bitmap object itself.
		assertSame(ad.FullScreenImage, ((BitmapDrawable) advertise.getBackground()).getBitmap());

		// The loaded ad is made invalid in place, so both widgets must switch to bundled
		// fallbacks.
		ad.PopupLink = "";
		ad.FullScreenImage = null;
		HouseAdButton fallback = HouseAdButton.LoadHouseAd(activity, new RelativeLayout(activity));
		assertTrue(ReflectionHelpers.getField(fallback, "mUri").toString().contains("rightCornerAd"));
		// a tap past the parental gate opens the fallback's link and counts for no server ad
		int finishHits = AdServer.finishHits().size();
		fallback.onParentSuccess(0);
		// Gives any background request time to reach the server before finish hits are counted.
		Thread.sleep(500);
		assertEquals(finishHits, AdServer.finishHits().size());
		dialog = HouseAdFullScreen.createFullScreenAd(activity, null);
		assertTrue(ReflectionHelpers.getField(dialog, "mUri").toString().contains("fullScreenAd"));
	}

	@Test
	public void ownPackageIsLeftOutOfTheFallbackPool() throws Exception {
		// The pool check below only means something for this package, which has its own bundled
		// ad.
		assertEquals("com.selnelix.puzzlekitchen", pkg);
		@SuppressWarnings("unchecked")
		List<HouseAd> pool = (List<HouseAd>) ReflectionHelpers.getField(button(), "mHouseAdPool");
		// Seven bundled ads remain once the app's own ad is removed.
		assertEquals(7, pool.size());
		for (HouseAd houseAd : pool) {
			assertTrue(houseAd.getmImageDrawable() != R.drawable.ad_puzzle_kitchen);
			// The trailing & makes only an exact id parameter match, not a longer package name
			// that starts with the same text.
			assertFalse(houseAd.getPlayStoreLink().toString().contains("id=" + pkg + "&"));
		}
	}

	@Test
	public void clearAdDataStopsDownloadsAndEmptiesTheList() throws Exception {
		GetAdUtil.loadAdData(pkg, 800, 480, "Free", context);
		// Waits only for the ad data, so the banner downloads can still be running when
		// clearAdData stops them.
		assertTrue(waitFor(() -> GetAdUtil.getAdData(pkg) != null));
		AdInfo ad = GetAdUtil.getAdData(pkg);
		GetAdUtil.clearAdData();
		assertNull(GetAdUtil.getAdData(pkg));
		assertFalse(ad.PopupTask.mIsRunning || ad.FullScreenTask.mIsRunning);

		final Bitmap[] got = new Bitmap[1];
		String path = Uri.parse(ad.PopupBannerUrl).getPath();
		final int hits = AdServer.hits(path);
		// A fresh task whose flag is cleared right after execute. Its request still reaches the
		// server, but the listener must not be called.
		DownloadTask task = new DownloadTask(ad.PopupBannerUrl, "k", (key, bmp) -> got[0] = bmp,
				context, FileMgr.HouseAdType.RIGHT_CORNER);
		task.execute();
		task.mIsRunning = false;
		assertTrue(waitFor(() -> AdServer.hits(path) > hits));
		// Gives the thread time to decode and post a result before got is checked.
		Thread.sleep(300);
		idle();
		assertNull(got[0]);
	}

	@Test
	public void clearAdDataEmptiesAnAdWithoutBanners() {
		AdInfo noBanners = new AdInfo();
		noBanners.FullscreenBannerUrl = "";
		noBanners.PopupBannerUrl = "null";
		// Put straight into the private static map: banner URLs that are empty or the text null,
		// and no download tasks, which clearAdData must still handle.
		ReflectionHelpers.<Map<String, AdInfo>>getStaticField(GetAdUtil.class, "adLists").put(pkg, noBanners);
		GetAdUtil.clearAdData();
		assertNull(GetAdUtil.getAdData(pkg));
	}

	private AdInfo load() throws Exception {
		GetAdUtil.loadAdData(pkg, 800, 480, "Free", context);
		// Waits for both banners to be valid, not just for the ad data to arrive.
		assertTrue(waitFor(() -> GetAdUtil.isPopupValid(GetAdUtil.getAdData(pkg))
				&& GetAdUtil.isFullscreenValid(GetAdUtil.getAdData(pkg))));
		return GetAdUtil.getAdData(pkg);
	}

	private HouseAdButton button() {
		// Built on the application context and used only to read the button's private fields.
		return HouseAdButton.LoadHouseAd(context, new RelativeLayout(context));
	}
}
