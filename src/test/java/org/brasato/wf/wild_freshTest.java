/*
 * Tests the wild_fresh activity through the SDK and engine classes it calls, each of which logs
 * every call under its own tag. The logs helper gathers one tag's messages in order, so the
 * assertions check both which calls the game made and their sequence. launch, which the other test
 * classes share, sets the static BUILD_MODE by reflection and builds the activity from the
 * package's launch intent. resetMode restores the mode to 1 and empties the billing class's static
 * transactions, since both outlive a test. The billing tests launch with mode 3, the rest with
 * mode 1.
 */
package org.brasato.wf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;

import org.brasato.wf_free.R;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class wild_freshTest {

    /**
     * Returns only the message text, in logging order, so tests can compare exact strings or rely
     * on positions.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Builds the launcher activity, on a device with GL ES 2.0 when gles2 is set. */
    static ActivityController<wild_fresh> launch(boolean gles2, int buildMode) {
        // BUILD_MODE is static, so it must be set before the activity is built and stays set until
        // something changes it.
        ReflectionHelpers.setStaticField(wild_fresh.class, "BUILD_MODE", buildMode);
        Context context = RuntimeEnvironment.getApplication();
        if (gles2) {
            ConfigurationInfo info = new ConfigurationInfo();
            // Android packs the GL ES major version into the high 16 bits, so 0x20000 is version
            // 2.0. Without this the device keeps Robolectric's default, which
            // startWithoutGles2Finishes shows the game rejects.
            info.reqGlEsVersion = 0x20000;
            shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        }
        // The intent comes from the launcher entry of package org.brasato.wf_free, the package
        // whose R class this test imports.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("org.brasato.wf_free");
        return Robolectric.buildActivity(wild_fresh.class, intent);
    }

    private static void purchased(String itemId) {
        // This both records the transaction and tells every currently registered observer, so a
        // call made before launch reaches the game only through a restore.
        BillingController.onPurchaseStateChanged(itemId, Transaction.PurchaseState.PURCHASED);
    }

    @After
    public void resetMode() {
        ReflectionHelpers.setStaticField(wild_fresh.class, "BUILD_MODE", 1);
        // getTransactions hands back the live static list, so clearing it stops one test's
        // purchases from being restored in the next.
        BillingController.getTransactions(null).clear();
    }

    @Test
    public void startShowsGameViewAndLoadsHiddenBanner() {
        wild_fresh game = launch(true, 1).setup().get();

        View glView = game.findViewById(R.id.game_gl_surfaceview);
        assertTrue(glView instanceof Cocos2dxGLSurfaceView);
        assertEquals(glView, game.getGLView());
        // The GL view must be given client version 2 before the renderer, as positions 0 and 1.
        assertEquals("setEGLContextClientVersion 2", logs("Cocos2dxGLSurfaceView").get(0));
        assertTrue(logs("Cocos2dxGLSurfaceView").get(1).startsWith("setCocos2dxRenderer org.cocos2dx.lib.Cocos2dxRenderer@"));
        assertEquals("load " + game + " false", logs("HeyzapLib").get(0));
        assertEquals("start " + game, logs("HeyzapAds").get(0));
        // The banner is requested once at start but kept invisible.
        assertEquals(View.INVISIBLE, game.findViewById(R.id.adView).getVisibility());
        assertEquals(1, logs("AdView").size());
    }

    @Test
    public void startWithoutGles2Finishes() {
        // Only create runs, so the game must detect the missing GL ES 2.0 and finish during
        // onCreate.
        wild_fresh game = launch(false, 1).create().get();

        assertEquals("don't support gles2.0", logs("activity").get(0));
        assertTrue(game.isFinishing());
    }

    @Test
    public void wakeLockHeldOnlyWhileResumed() {
        ActivityController<wild_fresh> controller = launch(true, 1).setup();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // The flags are private to the lock, so they are read by reflection.
        assertEquals(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, (int) ReflectionHelpers.getField(lock, "mFlags"));
        // Position 2 follows the version and renderer lines logged during creation.
        assertEquals("onResume", logs("Cocos2dxGLSurfaceView").get(2));

        controller.pause();
        // Pausing must release the lock, so the screen is held bright only while the game is
        // resumed.
        assertFalse(lock.isHeld());
        assertEquals("onPause", logs("Cocos2dxGLSurfaceView").get(3));
    }

    @Test
    public void analyticsSessionFollowsStartAndStop() {
        ActivityController<wild_fresh> controller = launch(true, 1).setup();
        wild_fresh game = controller.get();
        assertEquals("onStartSession " + game + " YOUR_FLURRY_API_KEY", logs("FlurryAgent").get(0));

        controller.pause().stop();
        // The session ends on stop, not on pause.
        assertEquals("onEndSession " + game, logs("FlurryAgent").get(1));
    }

    @Test
    public void bannerShowsUnlessPremiumAndHides() {
        wild_fresh game = launch(true, 1).setup().get();
        View banner = game.findViewById(R.id.adView);

        wild_fresh.ShowAds();
        // ShowAds reaches the banner through the main looper, so the looper must idle before the
        // view changes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The second AdView line shows that ShowAds requested a fresh ad.
        assertEquals(2, logs("AdView").size());

        wild_fresh.HideAds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, banner.getVisibility());

        game.mIsPremium = true;
        wild_fresh.ShowAds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        // When premium, ShowAds neither shows the banner nor requests an ad, so the count stays 2.
        assertEquals(2, logs("AdView").size());
    }

    @Test
    public void fullScreenAdShownOverGame() {
        wild_fresh game = launch(true, 1).setup().get();

        wild_fresh.ShowFSAds("level done");
        assertEquals("display " + game, logs("InterstitialOverlay").get(0));
    }

    @Test
    public void openUrlStartsViewIntent() {
        wild_fresh game = launch(true, 1).setup().get();

        wild_fresh.OpenUrl("http://localhost/page");
        // Robolectric records the started activity without running it, so the test can inspect the
        // intent.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://localhost/page", started.getDataString());
    }

    @Test
    public void buyItemCreditsOnlyPurchasedKnownItems() {
        ActivityController<wild_fresh> controller = launch(true, 3).setup();
        wild_fresh game = controller.get();

        wild_fresh.BuyItem("money1");
        // The billing class answers a purchase request as cancelled straight away, so nothing is
        // credited yet.
        assertTrue(logs("BillingController").contains("requestPurchase money1"));
        assertTrue(logs("Cocos2dxRenderer").isEmpty());

        BillingController.onPurchaseStateChanged("money0", Transaction.PurchaseState.CANCELLED);
        purchased("other");
        // A cancelled purchase and an unknown item id both credit nothing.
        assertTrue(logs("Cocos2dxRenderer").isEmpty());

        purchased("money0");
        purchased("money1");
        purchased("money2");
        assertFalse(game.mIsPremium);
        purchased("bbr.addfree");
        // Each known item is credited to the renderer with its own code: money0 gives 101, money1
        // 102, money2 103 and bbr.addfree 104. Only bbr.addfree sets mIsPremium, as the check
        // before it shows.
        assertEquals(List.of("onBuyItem 101", "onBuyItem 102", "onBuyItem 103", "onBuyItem 104"), logs("Cocos2dxRenderer"));
        assertTrue(game.mIsPremium);

        wild_fresh.ShowAds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, game.findViewById(R.id.adView).getVisibility());
        // Full teardown unregisters the game's observer from the static billing class, so it does
        // not receive later tests' purchases.
        controller.pause().stop().destroy();
    }

    @Test
    public void startRestoresOwnedAdFreeOnceAndDestroyUnregisters() {
        // The purchase is recorded before any observer is registered, so the game learns of it
        // only by restoring transactions.
        purchased("bbr.addfree");
        ActivityController<wild_fresh> controller = launch(true, 3).setup();
        wild_fresh game = controller.get();

        assertTrue(game.mIsPremium);
        assertTrue(logs("Cocos2dxRenderer").contains("onBuyItem 104"));
        BillingController.checkBillingSupported(game);
        List<String> billing = logs("BillingController");
        // Position 0 is the onPurchaseStateChanged line from the purchase made above, so
        // registration comes next.
        assertTrue(billing.get(1).startsWith("registerObserver "));
        // Checking billing support again must not trigger a second restore: the observer remembers
        // that it has already restored.
        assertEquals(1, billing.stream().filter(m -> m.startsWith("restoreTransactions")).count());

        controller.pause().stop().destroy();
        // Destroying the activity must leave unregistering as the last billing call.
        assertTrue(logs("BillingController").get(logs("BillingController").size() - 1).startsWith("unregisterObserver "));
    }
}
