/*
 * Runs the game on the Cocos2d-x engine: it loads the native "game" library, checks for OpenGL ES
 * 2.0, sets up the GL surface view and renderer, and finishes when ES 2.0 is not supported.
 * BUILD_MODE switches optional features on: modes 1 and 3 start the Heyzap SDK, a banner AdView
 * and Flurry sessions, and mode 3 also registers a billing observer. That observer's purchase
 * callbacks pass item codes to renderer.onBuyItem. The static helpers for ads, purchases, the
 * notification service and URLs all act through the static me reference, so onCreate must run
 * first. A screen wake lock is held from onResume until onPause.
 */
package org.brasato.wf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.heyzap.sdk.HeyzapLib;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.InterstitialOverlay;

import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.brasato.wf_free.R;

public class wild_fresh extends Cocos2dxActivity {

    static {
        // Loads the native library when the class is initialized, before any instance of the
        // activity exists.
        System.loadLibrary("game");
    }

	/**
	 * A new lock is made in every onResume and released in onPause, so those two calls must stay
	 * paired.
	 */
	protected PowerManager.WakeLock mWakeLock;
	public Cocos2dxGLSurfaceView mGLView;

    private Cocos2dxRenderer renderer;
    /**
     * Set in onCreate; every static helper dereferences it.
     */
    private static wild_fresh me = null;
    /**
     * With the value 1, the ad and analytics blocks run, and the billing blocks, which need 3, are
     * skipped.
     */
    private static int BUILD_MODE = 1;

    static final String TAG = "bbr";
    private AdView mAdView;

    // Does this user have a premium version?
    boolean mIsPremium = false;
    private AbstractBillingObserver mBillingObserver;

    static final int RC_REQUEST = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me = this;

        // reqGlEsVersion is compared against 2.0 in detectOpenGLES20.
        if (detectOpenGLES20()) {
            // get the package name
            String packageName = this.getApplication().getPackageName();
            super.setPackageName(packageName);

            setContentView(R.layout.game_demo);

            // Cocos2dxGLSurfaceView
            mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);

            // Asks for an ES 2 context, which matches the check above.
            mGLView.setEGLContextClientVersion(2);

            renderer = new Cocos2dxRenderer();
            mGLView.setCocos2dxRenderer(renderer);

            if ((BUILD_MODE == 1) || (BUILD_MODE == 3))
            {
                HeyzapLib.load(this, false);
                HeyzapAds.start(this);
            }

            if ((BUILD_MODE == 1) || (BUILD_MODE == 3))
            {
                // The banner is hidden but still loaded, so ShowAds can reveal it later.
                mAdView = (AdView) me.findViewById(R.id.adView);
                mAdView.setVisibility(View.INVISIBLE);
                AdRequest adRequest = new AdRequest();
                mAdView.loadAd(adRequest);

                HideAds();
            }

            if (BUILD_MODE == 3)
            {
                // Forwards each library callback to the activity's own methods of the same name.
                mBillingObserver = new AbstractBillingObserver(this) {
                    public void onBillingChecked(boolean success) {
                        wild_fresh.this.onBillingChecked(success);
                    }

                    public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
                        wild_fresh.this.onPurchaseStateChanged(itemId, state);
                    }

                    public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
                        wild_fresh.this.onRequestPurchaseResponse(itemId, response);
                    }

                    public void onSubscriptionChecked(boolean success) {
                        wild_fresh.this.onSubscriptionChecked(success);
                    }
                };
                BillingController.registerObserver(mBillingObserver);
                BillingController.checkBillingSupported(this);
                // These support checks lead to onBillingChecked, which restores transactions;
                // updateOwnedItems then applies purchases the library already knows about.
                BillingController.checkSubscriptionSupported(this);

                // load the state
                updateOwnedItems();
            }
        }
        else {
            Log.d("activity", "don't support gles2.0");
            finish();
        }
    }

    private void restoreTransactions() {
        // The observer tracks whether a restore has already run, so it is requested only once.
        if (!mBillingObserver.isTransactionsRestored()) {
            BillingController.restoreTransactions(this);
        }
    }

    public void onBillingChecked(boolean supported) {
        if (supported) {
            restoreTransactions();
        }
    }

    public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
        // Only PURCHASED counts. The mapping is money0 to 101, money1 to 102, money2 to 103, and
        // bbr.addfree to 104. bbr.addfree also sets mIsPremium, which stops ShowAds from showing
        // the banner.
        if (state == Transaction.PurchaseState.PURCHASED) {
            // update World
            if (itemId.equals("money0")) {
                renderer.onBuyItem(101);
            }
            else if (itemId.equals("bbr.addfree")) {
                mIsPremium = true;
                renderer.onBuyItem(104);
            }
            else if (itemId.equals("money1")) {
                renderer.onBuyItem(102);
            }
            else if (itemId.equals("money2")) {
                renderer.onBuyItem(103);
            }

        }
    }

    /**
     * Both callbacks are required by the observer and do nothing here.
     */
    public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {}
    public void onSubscriptionChecked(boolean supported) {}

    public static void BuyItem(String what)
    {
        // The purchase is made through the static activity reference; its result comes back
        // through onPurchaseStateChanged.
        BillingController.requestPurchase(me, what, true, null);
    }

    private void updateOwnedItems() {
        // Only the bbr.addfree product changes state here, by restoring premium and sending code
        // 104 to the renderer.
        List<Transaction> transactions = BillingController.getTransactions(this);
        List<String> itemIds = new ArrayList<String>();

        for (Transaction t : transactions) {
            if (t.purchaseState == Transaction.PurchaseState.PURCHASED) {
                itemIds.add(t.productId);

                if (t.productId.equals("bbr.addfree")) {
                    mIsPremium = true;
                    renderer.onBuyItem(104);
                }


            }
        }
    }

    public static void ShowFSAds(String msg)
    {
        // Shows an interstitial over the current activity.
        InterstitialOverlay.display(me);
    }

    public static void ShowAds() {
        if ((BUILD_MODE == 1) || (BUILD_MODE == 3))
        {
            if (!me.mIsPremium)
            {
                // View.post runs the change on the UI thread, whichever thread calls ShowAds.
                me.mAdView.post(new Runnable() {

                    @Override
                    public void run() {
                        me.mAdView.setVisibility(View.VISIBLE);
                        AdRequest adRequest = new AdRequest();
                        // Every show loads a new ad request.
                        me.mAdView.loadAd(adRequest);
                    }
                });
            }
        }
    }

    public static void HideAds() {

        if ((BUILD_MODE == 1) || (BUILD_MODE == 3))
        {
            // Hiding has no premium check, so it works in every ad-enabled mode.
            me.mAdView.post(new Runnable() {

                @Override
                public void run() {
                    me.mAdView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    public static void StopNotif()
    {
        Intent intent = new Intent(me, bbr_notif.class);
        // Stopping the service makes its onDestroy remove the pending checks and close its
        // database.
        me.stopService(intent);
    }

    public static void StartNotif()
    {
        // Each call reaches the service's onStart, which posts another check pass.
        me.startService(new Intent(me, bbr_notif.class));
    }

    @Override
    protected void onStart() {
        super.onStart();

        if ((BUILD_MODE == 1) || (BUILD_MODE == 3))
        {
            String MY_FLURRY_APPLICATION_API_KEY = "YOUR_FLURRY_API_KEY";
            // Each session opened here is closed by onEndSession in onStop.
            FlurryAgent.onStartSession(this, MY_FLURRY_APPLICATION_API_KEY);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if ((BUILD_MODE == 1) || (BUILD_MODE == 3))
        {
            FlurryAgent.onEndSession(this);
        }
    }

    @Override
    public void onDestroy() {
        if (BUILD_MODE == 3)
        {
            // Unregisters only in mode 3, the only mode that registered the observer.
            BillingController.unregisterObserver(mBillingObserver);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Releases the lock taken in onResume, so the screen can dim while the game is paused.
        mWakeLock.release();
        super.onPause();
        mGLView.onPause();
    }

    @Override
    protected void onResume() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while the activity is in
        // the foreground.
        this.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
        this.mWakeLock.acquire();
        super.onResume();
        mGLView.onResume();
    }

    // Detect openGL ES 2.0 supported.
    private boolean detectOpenGLES20() {
        ActivityManager am =
            (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // The major version sits in the upper 16 bits, so 0x20000 means 2.0; for example, 0x30000
        // (3.0) passes and 0x10001 (1.1) fails.
        return (info.reqGlEsVersion >= 0x20000);
    }

    public Cocos2dxGLSurfaceView getGLView() {
        return mGLView;
    }
    
    public static void OpenUrl(String url)
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // ACTION_VIEW with the parsed URI lets the system pick an app that handles it, started
        // from the static activity reference.
        i.setData(Uri.parse(url));
        me.startActivity(i);
    }
}
