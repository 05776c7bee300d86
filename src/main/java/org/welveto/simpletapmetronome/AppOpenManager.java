/*
 * Shows a full-screen app open ad when the whole app comes back to the foreground, spaced by a
 * stored minimum gap and skipped when the premium flag is set. The constructor hooks the object
 * into both the activity callbacks and the process lifecycle. The activity callbacks keep
 * currentActivity pointing at the activity last started or resumed. The process ON_START event
 * runs onStart, which checks shared preferences and calls showAdIfAvailable. That method shows the
 * cached ad or, when none is ready, only starts a load. A loaded ad counts as available for four
 * hours; after dismissal it is dropped and the next one is fetched.
 */
package org.welveto.simpletapmetronome;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/** Prefetches App Open Ads. */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Static, so it is shared by every instance. It is set only after the SDK reports the ad on
     * screen and cleared on dismissal, which keeps showAdIfAvailable from showing a second ad over
     * the first.
     */
    private static boolean showingAd = false;

    public String AD_UNIT = "ca-app-pub-0000000000000000/0000000000";
    public String AD_UNIT_ID_TEST = "ca-app-pub-3940256099942544/3419835294";
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final MyApplication application;
    private Activity currentActivity;

    /**
     * Epoch milliseconds when the cached ad arrived; 0 until the first load succeeds.
     */
    private long loadTime = 0;

    public AppOpenManager(MyApplication application) {

        this.application = application;
        // This registration is what keeps currentActivity filled, which show() and
        // PonTiempoUltimoAnuncio need.
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Hours are turned into milliseconds: for 4 hours the limit is 3600000 * 4 = 14400000 ms, so
     * an ad loaded 15000000 ms ago is stale.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = new Date().getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * Stores the current epoch time under tiempo_anuncio, the value onStart subtracts from the
     * clock. commit writes synchronously, so the timestamp is saved before the method returns.
     */
    public void PonTiempoUltimoAnuncio() {

        long tiempoactual = System.currentTimeMillis(); //Milisegundos desde 1/1/1970
        SharedPreferences preferencias = currentActivity.getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();
        editor.putLong("tiempo_anuncio", tiempoactual);

        editor.commit();
    }

    /** Loads an app open ad unless one is already available. */
    public void fetchAd() {
        // Have unused ad, no need to fetch another.
        if (isAdAvailable()) {
            // Skipping here keeps a still-fresh ad from being replaced by a second request.
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        // This time starts the four-hour validity window checked by isAdAvailable.
                        loadTime = (new Date()).getTime();
                    }

                    // A failed load leaves appOpenAd as it was, so a later foreground simply
                    // requests again through showAdIfAvailable.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                };
        AdRequest request = createAdRequest();
        AppOpenAd.load(
                application, AD_UNIT, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }


    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {

        // Reads the same "Preferencias" file that PonTiempoUltimoAnuncio writes.
        SharedPreferences preferencias = application.getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        Boolean premium = preferencias.getBoolean("premium", false);
        long tiempo_ultimo_anuncio = preferencias.getLong("tiempo_anuncio", 0);
        // Minimum gap between ads in milliseconds, 45000 when no value is stored.
        long tiempo_sin_anuncios_final = preferencias.getLong("t_sin_anuncios_final", 45000);

        Log.d("AAA", "tiempo sin anuncio final " + tiempo_sin_anuncios_final);

        if (premium) {
            return;
        }

        // With no ad recorded yet, tiempo_anuncio is 0, so the difference is the whole current
        // epoch time, far above the default gap.
        long elapsedTime = System.currentTimeMillis()
                - tiempo_ultimo_anuncio;

        // With the default gap, an ad shown 30000 ms ago blocks this (30000 < 45000), while one
        // shown 60000 ms ago lets it through.
        if (elapsedTime > tiempo_sin_anuncios_final) {
            showAdIfAvailable();
            Log.d("AAA", "si ha pasado tiempo y se deberia mostrar si hubiera disponibilidad " + tiempo_sin_anuncios_final);
        }
        else
        {
            Log.d("AAA", "no ha pasado tiempo " + tiempo_sin_anuncios_final);
        }

    }

    public void showAdIfAvailable() {

        // If the app open ad is already showing or not available yet, load the ad instead.
        if (showingAd || !isAdAvailable()) {
            // When no fresh ad is cached, this foreground only requests one; it can be shown on a
            // later foreground once it has arrived.
            fetchAd();
            return;
        }

        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null;
                        showingAd = false;
                        // Fetching right after dismissal keeps one ad ready for the next
                        // foreground.
                        fetchAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {}

                    @Override
                    public void onAdShowedFullScreenContent() {

                        showingAd = true;

                    }
                };

        // The callback is attached before show() so the display and dismissal events reach it.
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(currentActivity);
        // The timestamp is stored when show() is called, so the gap is measured from the start of
        // the ad rather than its dismissal.
        PonTiempoUltimoAnuncio();

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Don't need to implement 
        
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;

    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Don't need to implement 
        
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Don't need to implement 
        
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // Don't need to implement 
        
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        // Cleared so a destroyed activity is not held; it is set again on the next start or
        // resume.
        currentActivity = null;
    }
}
