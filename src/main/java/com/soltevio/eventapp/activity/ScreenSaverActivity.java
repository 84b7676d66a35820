/*
 * Full-screen idle screen that cycles through three slides until a touch opens MainActivity: a
 * screen-saver fragment, one or two loyalty offers, and a download fragment. Offers are loaded
 * through a CursorLoader in random order into mOffersList, which the offer slide reads. A
 * ScreenSaverSwipeTimer is started in onResume and cancelled in onStop. Its onTick callback drives
 * the circular progress bar, and its onFinish callback swaps to the next slide and restarts the
 * timer. A main-thread handler repeats a vibrate animation on the start button every ten seconds
 * until onDestroy removes it. While on the event bus, a data-check event runs an update when
 * preferences say one is needed.
 */
package com.soltevio.eventapp.activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.squareup.otto.Subscribe;
import com.soltevio.eventapp.Constants;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.fragment.ScreenSaverDownloadFragment;
import com.soltevio.eventapp.fragment.ScreenSaverFragment;
import com.soltevio.eventapp.fragment.ScreenSaverOfferFragment;
import com.soltevio.eventapp.model.LoyaltyGift;
import com.soltevio.eventapp.service.BusEvents;
import com.soltevio.eventapp.service.UpdateManager;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;
import com.soltevio.eventapp.utils.timers.ScreenSaverSwipeTimer;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import java.util.ArrayList;
import java.util.List;

public class ScreenSaverActivity extends EventAppBaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, ScreenSaverSwipeTimer.ScreenSaverSwipeTimerCallbackInterface {

    /**
     * Filled by onLoadFinished. The list is empty until the loader delivers, and until then the
     * offer slide commits nothing.
     */
    private List<LoyaltyGift> mOffersList = new ArrayList<>();

    private Button mStartButton;

    private Handler mHandler;

    private Runnable runnable;

    /**
     * Counts the slides shown; its value modulo 3 picks the next slide.
     */
    private int mCurrentScreenSaver = 0;

    /**
     * Index of the next offer to show. It grows by the number of offers shown and is wrapped
     * modulo the list size when read.
     */
    private int mCurrentOffer = 0;

    private ScreenSaverSwipeTimer screenSaverSwipeTimer;

    private HoloCircularProgressBar holoCircularProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screensaver);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        holoCircularProgressBar = (HoloCircularProgressBar) findViewById(R.id.activity_screensaver_circular_progress_bar);

        // The loader and the first slide start only on a fresh start. The first slide is always
        // ScreenSaverFragment, because mCurrentScreenSaver begins at 0.
        if (savedInstanceState == null) {
            getLoaderManager().initLoader(0, null, this);
            swapToNextScreenSaver();
        }

        mHandler = new Handler(Looper.getMainLooper());

        mStartButton = (Button) findViewById(R.id.fragment_screensaver_start_button);


        runnable = new Runnable() {
            @Override
            public void run() {
                mStartButton.startAnimation(AnimationUtils.loadAnimation(EventAppApplication.getContext(), R.anim.anim_vibrate));
                // Re-posting itself keeps the animation repeating every 10 seconds until onDestroy
                // removes the callback.
                mHandler.postDelayed(runnable, 10000);
            }
        };
        mHandler.postDelayed(runnable, 10000);

        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMainActivity();
            }
        });

        findViewById(R.id.fragment_screensaver_main_relative_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A touch anywhere on the main layout clicks the start button after 300 ms, so it
                // has the same effect as pressing the button.
                mStartButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mStartButton.performClick();
                    }
                }, 300);
            }
        });
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Any interaction shows the start button as pressed before the click leads to
        // MainActivity.
        mStartButton.setPressed(true);
        mStartButton.invalidate();
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish drops the screen saver, so going back from MainActivity does not return to it.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTimer();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventAppApplication.getEventBus().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        endTimer();
        EventAppApplication.getEventBus().unregister(this);
    }


    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(runnable);
        // With the handler cleared, onTick and onFinish stop posting UI work once the activity is
        // destroyed.
        mHandler = null;
        super.onDestroy();
    }

    private void startTimer() {
        // A resume without a stop leaves the last timer running, so it is cancelled first.
        if (screenSaverSwipeTimer != null) {
            screenSaverSwipeTimer.cancel();
        }
        screenSaverSwipeTimer = new ScreenSaverSwipeTimer(this, this, Constants.SCREENSAVER_SWAP_MS, 1000);
        screenSaverSwipeTimer.start();
    }

    private void endTimer() {
        // Cancels the timer from onResume, so no ticks or slide swaps arrive while the activity is
        // stopped.
        screenSaverSwipeTimer.cancel();
    }

    private void swapToNextScreenSaver() {

        // No fragment transaction is made on an activity that is finishing or destroyed.
        if (!(this.isFinishing() || this.isDestroyed())) {
            int nbOfSlides = 3; // ScreenSaverFragment, offers and ScreenSaverDownloadFragment are shown in turn
            switch (mCurrentScreenSaver % nbOfSlides) {
                case 0:
                    // commitAllowingStateLoss lets the swap go through even after the state has
                    // been saved; the change is then not part of that saved state.
                    getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_top, R.animator.slide_out_bottom).replace(R.id.activity_screensaver_framelayout, new ScreenSaverFragment()).commitAllowingStateLoss();
                    break;
                case 1:
                    // With two or more offers, a pair is shown. With 3 offers, mCurrentOffer 0
                    // shows offers 0 and 1, then 2 shows offers 2 and 0, then 4 shows offers 1 and
                    // 2.
                    if (mOffersList.size() > 1) {
                        LoyaltyGift offer = mOffersList.get(mCurrentOffer % mOffersList.size());
                        LoyaltyGift offer2 = mOffersList.get((mCurrentOffer + 1) % mOffersList.size());
                        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_top, R.animator.slide_out_bottom).replace(R.id.activity_screensaver_framelayout, ScreenSaverOfferFragment.newInstance(offer, offer2)).commitAllowingStateLoss();
                        mCurrentOffer += 2;
                    } else if (mOffersList.size() > 0) {
                        LoyaltyGift offer = mOffersList.get((mCurrentOffer) % mOffersList.size());
                        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_top, R.animator.slide_out_bottom).replace(R.id.activity_screensaver_framelayout, ScreenSaverOfferFragment.newInstance(offer, null)).commitAllowingStateLoss();
                        mCurrentOffer += 1;
                    }

                    break;
                case 2:
                    getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_top, R.animator.slide_out_bottom).replace(R.id.activity_screensaver_framelayout, new ScreenSaverDownloadFragment()).commitAllowingStateLoss();
                    break;
                default:
                    break;
            }
            // The counter advances even when the offer slide commits nothing, so the three-slide
            // order is kept.
            mCurrentScreenSaver++;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection is empty with no arguments and the sort order is RANDOM(), so offers come
        // back in a new random order on each load.
        return new CursorLoader(this, LoyaltyGift.CONTENT_URI, null, "", null, "RANDOM()");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mOffersList.clear();
        // The offer index restarts at 0 because a new load may hold a different number of offers
        // in a different order.
        mCurrentOffer = 0;
        while (data.moveToNext()) {
            LoyaltyGift offer = new LoyaltyGift(data);
            mOffersList.add(offer);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Subscribe
    public void onUpdateNeeded(BusEvents.CheckUpdatedData event) {
        // The update runs only when the stored flag says one is needed.
        if (EventAppMerchantSharedPreferences.isUpdateNeeded()) {
            UpdateManager.executeUpdate();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // millisUntilFinished is divided as a long first, so only whole seconds count. At 6500 ms,
        // 6 gives (6 - 2) / 5 = 0.8 and the bar shows 0.2. At 2000 ms the result is 0 and the bar
        // is full.
        final float result = (((float) (millisUntilFinished / 1000)) - 2) / 5;

        if (mHandler != null) {
            // The bar is updated on the main thread through the handler, and only while the
            // handler exists.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    holoCircularProgressBar.setProgress(1 - result);
                }
            });
        }
    }

    @Override
    public void onFinish() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The bar is cleared, the next slide is shown and the same timer is restarted,
                    // so the slides keep cycling for as long as the activity stays resumed.
                    holoCircularProgressBar.setProgress(0);
                    ScreenSaverActivity.this.swapToNextScreenSaver();
                    ScreenSaverActivity.this.screenSaverSwipeTimer.cancel();
                    ScreenSaverActivity.this.screenSaverSwipeTimer.start();
                }
            });
        }
    }
}
