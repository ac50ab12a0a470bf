/*
 * Shared activity base that runs this app's ads, its invite and share flows, the local promo
 * dialogs and the notification checks, using the MainApplication taken in onCreate for config
 * values, preferences, the clock and event logging. Ad setup goes through ensureAdsInitialized,
 * which blocks a worker thread on initLock until a consent callback calls onAdsInitialized. The
 * banner and interstitial loaders run on new threads and post view work back with runOnUiThread.
 * Pacing counters for popups, upgrade promos, bonus app views and local ad hits are kept in the
 * app's SharedPreferences and committed right after each change. onBackPressed uses these pieces
 * to show at most one exit dialog before the activity finishes.
 */
package com.zalvonex.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;
import org.json.JSONTokener;

public class BaseActivity extends Activity 
{	
	/**
	 * Set in onCreate and read by nearly every method, so nothing else here may run before
	 * onCreate.
	 */
	public MainApplication app;
	
	/**
	 * Read only by onBackPressed. onCreate sets it to false, so exit dialogs stay off unless
	 * something sets it to true later.
	 */
	public boolean exitAdsEnabled;
	/**
	 * Set once an invite dialog or local ad is shown from the back button. The next back press
	 * then finishes the activity directly, and nothing here clears it again.
	 */
	public boolean exitAdShown;
	/**
	 * Set when the bonus apps screen is started so the pause that follows skips one stats upload.
	 * onResume clears it.
	 */
	public boolean bonusAppOpened;
	public boolean exiting;
	/**
	 * Marks that an ad load has started. waitForBannerAd only polls while this is true and
	 * initialization is unfinished.
	 */
	public boolean adLoadPending;
	public boolean adsInitialized;
	/**
	 * Holds one permit. ensureAdsInitialized acquires it twice, and the second acquire waits until
	 * onAdsInitialized releases it.
	 */
	public Semaphore initLock;
	public boolean personalizedAds;
	/**
	 * Guards the check-and-create of interstitialAd in loadInterstitialAd, so two loader threads
	 * do not each build an instance.
	 */
	public Semaphore interstitialLock;
	/**
	 * True while a load started from onAdClosed is in flight. That ad is kept for later instead of
	 * being shown when it arrives.
	 */
	public boolean interstitialCaching;
	/**
	 * Pixel height chosen by loadBannerAd, including any scaling. It stays 0 until a banner has
	 * been built.
	 */
	public int adHeight;
	
	public AdView bannerAd;
	public InterstitialAd interstitialAd;
	
	/**
	 * MediaStore entry written by shareImage for the share chooser. onResume deletes it when the
	 * user comes back.
	 */
	public Uri tempShareImageUri;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Each new activity instance starts from these values. Both semaphores start with a single
		// permit.
		exitAdShown = false;
		exitAdsEnabled = false;
		bonusAppOpened = false; 
		exiting = false;
		adLoadPending = false;
		adsInitialized = false;
		initLock = new Semaphore(1);
		personalizedAds = false;
		interstitialLock = new Semaphore(1);
		interstitialCaching = false;
		adHeight = 0;
		tempShareImageUri = null;

        // The cast needs the application object to be a MainApplication, otherwise it throws
        // ClassCastException.
        app = (MainApplication) getApplicationContext();
        
        // Must run before any code that reads app.prefs or app.prefsEditor.
        app.initPrefs();        
 	}
	
	@Override
	public void onDestroy() 
	{
		// Releases the banner's resources before the activity itself is torn down.
		if (bannerAd != null) bannerAd.destroy();
		super.onDestroy();
	}
	
	@Override
    public void onPause() 
	{		
        app.logEvent("app_pause");
        
        if (app.loggingEnabled)
        {
        	// Returning from the bonus apps screen skips exactly one upload and re-arms the flag.
        	if (bonusAppOpened)
        	{
        		// the bonus apps screen was launched, so stats are not uploaded this time
        		bonusAppOpened = false;
        	}
        	else
        	{
        		app.sendStats();
        	}
        }
        
        super.onPause();
    }
	
	@Override
    public void onResume() 
	{
        super.onResume();

        app.logEvent("app_resume");
        
        bonusAppOpened = false;
        
        // Removes the image that shareImage put into the media store once the chooser has
        // returned. rows is the number of entries deleted, which is 0 when the entry is already
        // gone.
        if (tempShareImageUri != null)
        {
			int rows = getContentResolver().delete(tempShareImageUri, null, null);
			app.logEvent("ACTION/ShareImage/TempDelete/" + rows);
        	tempShareImageUri = null;
        }
    }
	
	/**
	 * Needs config ML equal to 1, then holds popups back until the elapsed figure reaches
	 * ML.Start. Example: with start 5, elapsed 3 gives false and elapsed 5 gives true. A start or
	 * elapsed value of 0 turns the hold-back off.
	 */
	public boolean shouldShowPopupAds()
	{
		if (app.getConfigInt("ML") != 1) return false;
		
		int start = app.getConfigInt("ML.Start"); 
		int elapsed = app.getElapsedSinceInstall();
		
		if (start > 0 && elapsed > 0 && elapsed < start) return false;
		
		return true;
	}
    
	/**
	 * Runs loadInterstitialAd on a new thread because it may block in ensureAdsInitialized.
	 * Nothing happens while app.adsEnabled is false.
	 */
	public void loadPopupAdAsync()
	{
		if (!app.adsEnabled) return;
		
		final BaseActivity activity = this;
		
		Thread thread = new Thread(
			new Runnable() 
			{
				public void run()
				{
					activity.loadInterstitialAd();
				}   
			}
		);
	
		thread.start();
	}
	
	/**
	 * Builds the single interstitial, using app.adUnitPrefix as its unit id, when ads are enabled
	 * and ML.Popup is 1. It does not request an ad itself: showInterstitialIfLoaded and the close
	 * handler start loads. It can block inside ensureAdsInitialized, so its callers run it on
	 * worker threads.
	 */
	public void loadInterstitialAd()
	{
		if (!app.adsEnabled) return;
		
		if (app.getConfigInt("ML.Popup") != 1) return;
		
		if (app.adUnitPrefix == null)
		{
			return;
		}
		
		try
		{
			// The permit is meant to be held until the release after the try block, or until the
			// early return just below.
			interstitialLock.acquire();
		}
		catch (Exception e)
		{
			interstitialLock.release();
		}
		
		// An existing instance is reused, so only the first successful call builds one.
		if (interstitialAd != null)
		{
			interstitialLock.release();
			return;
		}
		
		try
		{
    		if (ensureAdsInitialized() == false) return;
    			
			interstitialAd = new InterstitialAd(this);
      		interstitialAd.setAdUnitId(app.adUnitPrefix);
      		// The listener reloads and shows this same captured instance, even if the field is
      		// later reassigned.
      		final InterstitialAd ad = interstitialAd;
      		final BaseActivity activity = this;
      		interstitialAd.setAdListener(new AdListener() 
      		{
      		    @Override
      		    public void onAdLoaded() 
      		    {
      				// A load that onAdClosed started with caching on is only marked done and waits
      				// for showInterstitialIfLoaded. Any other completed load is shown at once.
      				if (interstitialCaching) 
      				{
      					interstitialCaching = false;
      					app.logEvent("ACTION/AdInterstitialCacheDone");
      				}
      				else
      				{
      					app.logEvent("ACTION/AdInterstitialLoad");
      					ad.show();
      				}
      		    }
      		    
      		    @Override
      		    public void onAdFailedToLoad(int errorCode) 
      		    {
                  	app.logEvent("ACTION/AdInterstitialLoadError");
          	    	app.logEvent("ACTION/AdInterstitialLoadError/" + errorCode);
          	    	// A failed cache load leaves the next load to be shown.
          	    	interstitialCaching = false;
      		    }
      		    
      		    @Override
      		    public void onAdOpened() 
      		    {
      		    	app.logEvent("ACTION/AdInterstitialView");
      		    }
      		    
      		    @Override
      		    public void onAdClicked() 
      		    {
      		    	app.logEvent("ACTION/AdInterstitialClick");
      		    }

      		    @Override
      		    public void onAdClosed() 
      		    {
		            // After an ad closes, this may offer an upgrade dialog and then prefetch the
		            // next interstitial.
		            MainApplication app = activity.app;
		            
		            // ML.PopupUpgradePromo is the maximum number of promos per install, capped at
		            // 10. A value of 0 or less turns them off.
		            int promos = app.getConfigInt("ML.PopupUpgradePromo");
		            
		            if (promos > 0)
		            {
		            	if (promos > 10) promos = 10;
		            	
		            	String upgradeURL = app.getConfigValue("APB.URL");
		            	
		            	if (upgradeURL != null)
		            	{
		            		int intervalSeconds = 0;
		            		
		            		SharedPreferences p = app.prefs;
		            		
		            		int promoCount = p.getInt("PopupUpgradePromo", 0);

		            		int last = p.getInt("PopupUpgradePromoLast", 0);
		            		
		            		// Before the first promo, the wait is measured from the install time.
		            		if (last == 0) last = app.installTime;
		            		
		            		if (promoCount < promos)
		            		{		
		            			// The wait grows with the number of promos already shown: none for
		            			// the first, then 1, 7 and 30 days, and 90 days from the fifth on.
		            			if (promoCount == 0)
		            			{
		            				// don't pester first time
		            			}
		            			else if (promoCount == 1)
		            			{
		            				intervalSeconds = 60*60*24*1;
		            			}
		            			else if (promoCount == 2)
		            			{
		            				intervalSeconds = 60*60*24*7;
		            			}
		            			else if (promoCount == 3)
		            			{
		            				intervalSeconds = 60*60*24*30;
		            			}
		            			else
		            			{
		            				intervalSeconds = 60*60*24*90;
		            			}
		            			
		            			// Example: with promoCount 2 and the last promo 3 days ago, 259200
		            			// is less than 604800, so no dialog is shown. An interval of 0
		            			// always passes.
		            			if (intervalSeconds <= 0 || activity.app.currentTimeSeconds() - last >= intervalSeconds)
		            			{		            			
		            				// The count and timestamp are committed before the dialog
		            				// appears, so a dismissed dialog still uses up its slot.
		            				promoCount++;
		            				
		            				app.prefsEditor.putInt("PopupUpgradePromo", promoCount);
		    		    			app.prefsEditor.putInt("PopupUpgradePromoLast", app.currentTimeSeconds());
		    		    			app.prefsEditor.commit();    
		    		    			
		    		    			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    			            builder.setCancelable(true);
		    			            
		    			            builder.setInverseBackgroundForced(true);
		    			            
		    			            builder.setMessage("Upgrade to Pro and never see another Ad again!");
		    			            
		    			            builder.setPositiveButton("Yes!", new DialogInterface.OnClickListener() 
		    			            {
		    			                public void onClick(DialogInterface dialog, int which) 
		    			                {
		    			                	try
		    			                	{
		    			                		Intent intent = new Intent(Intent.ACTION_VIEW); 
		    			                		intent.setData(Uri.parse(upgradeURL)); 
		    			                		startActivity(intent); 
		    			                	}
		    			                	catch (Exception e)
		    			                	{
		    			                		e.printStackTrace();
		    			                	}
		    			                	
			    		    			    activity.app.trackEvent("ACTION/AdInterstitialUpgradePromoClick");
			    		                	activity.app.trackEvent("ACTION/AdInterstitialUpgradePromoClick/" + upgradeURL);
		    			                }
		    			            });
		    			            
		    			            builder.setNegativeButton("No", new DialogInterface.OnClickListener() 
		    			            {
		    			               public void onClick(DialogInterface dialog, int whichButton)
		    			               {
			    		    			    activity.app.trackEvent("ACTION/AdInterstitialUpgradePromoNo");
		    			               }
		    			            });
		    			            
		    			        	AlertDialog dialog = builder.create();
		    			        	
		    			        	app.trackEvent("ACTION/AdInterstitialUpgradePromo");
		    	            		app.trackEvent("ACTION/AdInterstitialUpgradePromo/" + promoCount);
		    			        	
		    			        	dialog.show();
		            			}
		            		}
		            	}
		            }
		            
		      		// With ML.PopupCache set to 1, the next ad is requested into the same instance
		      		// right away and flagged so it is held rather than shown.
		      		if (app.getConfigInt("ML.PopupCache") == 1)
		      		{	
		      			activity.interstitialCaching = true;
		      			ad.loadAd(activity.buildAdRequest()); 
		      			app.logEvent("ACTION/AdInterstitialCacheStart");
		      		}
      		    }
      		});           		
    	} 
    	catch (Exception e) 
    	{
    		e.printStackTrace();
    	}
    	
		interstitialLock.release();
	}
	
	/**
	 * Called on the UI thread. It returns true whenever an interstitial object exists, whether
	 * that ad was shown now or a load was started that shows it on arrival. It returns false only
	 * when there is no instance or the call throws.
	 */
	public boolean showInterstitialIfLoaded()
	{
		boolean shown = false;
		
		try
		{
			if (interstitialAd != null)
			{
				if (interstitialAd.isLoaded())
				{
					interstitialAd.show();
				}
				else
				{
					interstitialAd.loadAd(buildAdRequest());
				}
				
				shown = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return shown;
	}
	
	/**
	 * Runs on the worker thread that maybeShowPopup starts, because loadInterstitialAd may block.
	 * When an ad object exists, the UI-thread step shows or loads it and zeroes the page and time
	 * counters that maybeShowPopup reads, and stamps the show time. The remaining code logs the
	 * session time of the first popup, once per session.
	 */
	public void showInterstitialAfterDelay()
	{
		try
		{
			loadInterstitialAd();
			
			if (interstitialAd == null)
			{
          		app.logEvent("ACTION/AdInterstitialNotDefined");
          		app.logEvent("WARN/AdInterstitialNotDefined");
          		
          		return;
			}
			
			final BaseActivity activity = this;
			
			runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						boolean shown = activity.showInterstitialIfLoaded();
						
						if (shown)
						{
							SharedPreferences.Editor editor = app.prefsEditor;
		            		
		            		editor.putInt("PopupPagesCount", 0);	            		
							editor.putInt("PopupPagesLastTime", app.currentTimeSeconds());
							
							editor.putInt("PopupTimeTotal", 0);		
		                	
                			editor.commit();
						}
					}
				}
			);
			
			// sessionActive makes the timing log below happen at most once per session.
			if (app.sessionActive) return;
			
	        app.sessionActive = true;
			
			int elapsed = app.currentTimeSeconds() - app.sessionStartTime;
				
			if (elapsed <= 0) return;
			
			// Adding 1 before flooring to a power of two gives, for example, 5 s to 6 to 4, and 10
			// s to 11 to 8.
			elapsed++;
			
			int rounded;
			
			try
			{
				// round down to a power of two
				rounded = (int) Math.pow(2, (int) (Math.log(elapsed) / Math.log(2)));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				app.logEvent("ACTION/AdInterstitialCrash");
				app.logEvent("WARN/AdInterstitialCrash");
				return;
			}
      		
      		// %04d pads with zeros, so a bucket of 8 is logged as 0008.
      		app.logEvent("ACTION/AdInterstitialFirst/" + String.format("%04d", rounded));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			app.logEvent("ACTION/AdInterstitialCrash");
			app.logEvent("WARN/AdInterstitialCrash");
		}
	}
	
	/**
	 * Returns the same value shouldShowPopupAds compares against ML.Start.
	 */
	public int getSessionCount()
	{
		return app.getElapsedSinceInstall();
	}
	
	public void requestWriteStoragePermission()
	{
		// Below API 23 nothing is requested, because the manifest permission is granted at install
		// time. The request uses request code 1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
			{
				app.logEvent("ACTION/Permission/WriteExternalStorage/Request");
				ActivityCompat.requestPermissions(this, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
			}
			else
			{
				app.logEvent("ACTION/Permission/WriteExternalStorage/Granted");
			}
		}
	}
	
	/**
	 * Counts popup opportunities against a page budget (ML.PopupPages, counted in calls) and a
	 * time budget (ML.PopupTimer, in seconds). When the last popup is more than the return
	 * interval old (default 80000 s), both budgets fall to their Return values or to half. When a
	 * budget is met, the interstitial is shown on a new thread, and showInterstitialAfterDelay
	 * then zeroes the counters. Every path returns false.
	 */
	public boolean maybeShowPopup()
	{
		int maxPages = app.getConfigInt("ML.PopupPages");
		int maxTime = app.getConfigInt("ML.PopupTimer");
		
		if (maxPages <= 0 && maxTime <= 0) return false;
		
		SharedPreferences p = app.prefs;
		
		// Until a popup has been shown, the return interval is measured from the install time.
		int lastTime = p.getInt("PopupPagesLastTime", app.installTime);
		
		int timeReturnInterval = app.getConfigInt("ML.PopupPagesReturnInterval");
		
		if (timeReturnInterval <= 0) timeReturnInterval = 80000;
		
		int nextTime = lastTime + timeReturnInterval;
		
		if (nextTime < app.currentTimeSeconds())
		{
			if (maxPages > 0)
			{
				int newMaxPages = app.getConfigInt("ML.PopupPagesReturn");
				
				// Example: ML.PopupPages 6 with no PopupPagesReturn value gives 3 pages after a
				// long absence.
				if (newMaxPages <= 0) newMaxPages = maxPages / 2;
				
				maxPages = newMaxPages;
			}
				
			if (maxTime > 0)
			{
				int newMaxTime = app.getConfigInt("ML.PopupTimerReturn");
				
				if (newMaxTime <= 0)
				{
					newMaxTime = maxTime / 2;
					
					if (newMaxTime == 0) newMaxTime = 1; // keep at least one second
				}
				
				maxTime = newMaxTime;
			}
		}
		
		int pagesCount = 0; 
		
		if (maxPages > 0)
		{
			pagesCount = p.getInt("PopupPagesCount", 0);
			
			if (pagesCount < 0) pagesCount = 0; // in case we wrap
			
			pagesCount++;

			app.prefsEditor.putInt("PopupPagesCount", pagesCount);
			app.prefsEditor.commit();
		}
		
		int timeCount = 0;
		
		if (maxTime > 0 && app.getConfigInt("ML.PopupTimer") != 0)
		{
			timeCount = p.getInt("PopupTimeTotal", 0);		
					
			if (timeCount < 0) timeCount = 0; // in case we wrap
			
			// PopupTimeLast is the time of the previous call, so the gap since then is added to
			// the running total.
			lastTime = p.getInt("PopupTimeLast", 0);		
			
			int now = app.currentTimeSeconds();
			
			// A clock that has gone back gives a zero gap, which the clamp below raises to 1.
			if (now < lastTime)
			{
				lastTime = now;
			}
			else if (lastTime == 0)
			{
				lastTime = app.sessionStartTime;
			}
			
			// Example: a previous call 600 s ago gives between 600 and moves lastTime to now minus
			// 30, so only 30 s is added. newTime is used only in the log.
			if (now > lastTime + 30)
			{
				int amt = 30;
				int cap = 300;
				int between = now - lastTime;
				int newTime = ((between / amt) + 1) * amt;
				
				// count at most one increment for a long gap
				lastTime = now - amt;
				
				if (newTime > cap) newTime = cap;
				
				app.logEvent("ACTION/AdIncrementPopupTimeLimit/" + amt);
				app.logEvent("ACTION/AdIncrementPopupTimeLimitExceed/" + newTime);
			}
			
			int elapsed = now - lastTime;
			
			// Every call adds at least one second, so calls made in the same second still move the
			// timer forward.
			if (elapsed < 1) elapsed = 1;
			
			timeCount += elapsed;
			
			app.prefsEditor.putInt("PopupTimeTotal", timeCount);
			app.prefsEditor.putInt("PopupTimeLast", now);
			
			app.prefsEditor.commit();
		}
		
		boolean showPopup = false;
		
		// When a time budget is set it alone decides. The page count matters only when
		// ML.PopupTimer is off.
		if (maxTime > 0)
		{
			if (timeCount >= maxTime) showPopup = true;
		}
		else if (maxPages > 0)
		{
			if (pagesCount >= maxPages) showPopup = true;
		}
		
		if (showPopup == false) return false;
		
		final BaseActivity activity = this;
		
		Thread thread = new Thread(
				new Runnable() 
				{
					public void run()
					{
						activity.showInterstitialAfterDelay();
					}   
				}
			);
		
		thread.start();
		
		return false;
	}
	
	/**
	 * Offers the invite dialog at most once per install (the tryInviteAll pref), never within 15 s
	 * of install, and only when SHARE.AllOnBack is 1. If showInviteDialog throws, the flag stays 0
	 * and the offer can come back on a later exit.
	 */
	public boolean tryInviteAllOnBack()
	{
		if (app.currentTimeSeconds() - app.installTime < 15)
		{
			return false;
		}
		
		if (app.getConfigInt("SHARE.AllOnBack") != 1)
		{
			return false;
		}
		
		SharedPreferences p = app.prefs;
		
		int tryInviteAll = p.getInt("tryInviteAll", 0);		
		
		if (tryInviteAll == 0)
		{
			try 
			{
				showInviteDialog();
				app.prefsEditor.putInt("tryInviteAll", 1);
				app.prefsEditor.commit();
	        	
	        	return true;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		return false;
	}

	/**
	 * The invite dialog takes priority. Otherwise a local ad may show, and showLocalAdsOnExit sets
	 * exitAdShown on its own when it does.
	 */
	public void maybeShowExitAd()
	{
		if (tryInviteAllOnBack())
		{
			exitAdShown = true;
		}
		else
		{
			showLocalAdsOnExit(true);
		}
	}
	
	/**
	 * Blocking handshake with the consent callbacks: the first acquire takes the only permit,
	 * requestConsent starts the async update, and the second acquire waits until onAdsInitialized
	 * puts the permit back. It returns at once after initialization. An interrupted acquire is
	 * printed and the flow continues.
	 */
	public boolean ensureAdsInitialized()
	{		
		if (adsInitialized) 
		{
			return true;
		}
		
		// Lets waitForBannerAd know an initialization is in progress.
		adLoadPending = true;
		
		try 
		{
			initLock.acquire();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// Another thread may have finished initialization while this one waited for the permit.
		// The permit goes back, since that thread may still be waiting for it.
		if (adsInitialized) 
		{
			initLock.release();
			return true;
		}
		
		requestConsent();
		
		// blocks until onAdsInitialized releases the lock
		try 
		{
			initLock.acquire();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// Puts the permit back for later callers.
		initLock.release();
		
		return adsInitialized;
	}

	/**
	 * Both consent callbacks set personalizedAds and end in onAdsInitialized, so the thread
	 * waiting in ensureAdsInitialized is released whichever one fires. app.userAgent is passed as
	 * the only publisher id.
	 */
	public void requestConsent()
	{
		final BaseActivity activity = this;
		
		ConsentInformation consentInformation = ConsentInformation.getInstance(this);
		String[] publisherIds = {app.userAgent};
		
		if (app.getConfigInt("ML.GAD.TestGDPR") == 1) // test devices with the geography forced to the EEA
		{
			ConsentInformation.getInstance(this).addTestDevice("11796B48C7A7F38C87C820A9EF65703A");
			ConsentInformation.getInstance(this).addTestDevice("E6CE77E63757526382FB8E118C9E0F68");
	    	ConsentInformation.getInstance(this).addTestDevice("EBD2BF8087E7A26730A013B308ACA435");
	    	
			ConsentInformation.getInstance(this).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
		}
		
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() 
		{
		    @Override
		    public void onConsentInfoUpdated(ConsentStatus consentStatus) 
		    {
		    	app.logEvent("ACTION/Ad/GAD/ConsentInfoSuccess");
		    	
		        // User's consent status successfully updated.
		    	boolean EEA = ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown();
		    	
		    	// A request located in the EEA, or whose location is unknown, gets
		    	// non-personalized ads.
		    	if (EEA) 
		    	{
		    		app.logEvent("ACTION/Ad/GAD/ConsentEEA");
		    		activity.personalizedAds = false;
		    	} 
		    	else 
		    	{
		    		app.logEvent("ACTION/Ad/GAD/ConsentNotEEA");
		    		activity.personalizedAds = true;
		    	}
		    	
		        onAdsInitialized();
		    }
		    
		    @Override
		    public void onFailedToUpdateConsentInfo(String errorDescription) 
		    {
		    	app.logEvent("ACTION/Ad/GAD/ConsentInfoError/" + errorDescription);
		    	app.logEvent("WARN/Ad/GAD/ConsentInfoError/" + errorDescription);
		    	
		        // User's consent status failed to update.
		    	activity.personalizedAds = false;
		    	onAdsInitialized();
		    }
		});
	}
	
	/**
	 * Passes app.deviceModel as the second argument to MobileAds.initialize. adsInitialized is set
	 * before the release so the woken thread reads true.
	 */
	public void onAdsInitialized()
	{
        MobileAds.initialize(this, app.deviceModel);
        adsInitialized = true;
        initLock.release();
        app.logEvent("ACTION/Ad/GAD/Init/" + MobileAds.getVersionString()); 
	}
	
	/**
	 * Prefers the height computed at load, then the banner's own height (0 before layout), then an
	 * estimate of 50 dp. Example: density 2.0 gives 100 pixels. Returns 0 when app.adsEnabled is
	 * false or popup ads are off.
	 */
	public int getAdHeight()
	{
		// Gives a banner that is still loading up to about a second to appear before falling back
		// to estimates.
		waitForBannerAd();
		
		if (adHeight > 0) return adHeight;
		if (bannerAd != null ) return bannerAd.getHeight();
		
		if (!app.adsEnabled) return 0;
		
		if (shouldShowPopupAds())
		{
			final float scale = app.density;
			int pixels = (int) (scale * 50.0f);
			
			return pixels;
		}
		
		return 0;
	}
	
	/**
	 * Blocks the calling thread, polling every 100 ms until bannerAd exists. It returns at once
	 * when ads are disabled, initialization has finished, or no load has started.
	 */
	public void waitForBannerAd()
	{
		if (!app.adsEnabled) return;
		
		if (adsInitialized) return;
		
		if (adLoadPending == false) return;
		
		int count = 0;
		int limit = 10; // about one second in total
		int sleepTime = 100;
		
		while (count < limit)
		{
			View adView = getBannerView();
			
			if (adView != null) return;
			
			try 
			{
				Thread.sleep(sleepTime);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			count++;
		}
	}
	
	public View getBannerView()
	{
		if (bannerAd != null) return bannerAd;
		
		return null;
	}
	
	/**
	 * Requests a new ad into the existing view. It does nothing before loadBannerAd has created
	 * one.
	 */
	public void refreshBannerAd()
	{
		if (bannerAd != null)
		{
			AdRequest adRequest = buildAdRequest();
    			
			bannerAd.loadAd(adRequest); 
		}
	}
	
	/**
	 * personalizedAds stays false until a consent callback sets it, so early requests carry the
	 * non-personalized flag. ML.GAD.Test only triggers a debug log and does not change the
	 * request.
	 */
	public AdRequest buildAdRequest()
	{
		AdRequest.Builder builder = new AdRequest.Builder();
		
        if (app.getConfigInt("ML.GAD.Test") == 1)
        {
        	logDebug("WARN DEBUG TEST: no ML.GAD.Test without DEBUG mode");
        }
		
		if (personalizedAds)
		{
			app.logEvent("ACTION/Ad/GAD/GADRequestPersonalized");
		}
		else		
		{
			app.logEvent("ACTION/Ad/GAD/GADRequestNotPersonalized");
			
			Bundle extras = new Bundle();
			// npa set to 1 in the AdMob adapter extras asks the network for non-personalized ads.
			extras.putString("npa", "1");
			builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}
		
		AdRequest result = builder.build();

		String requestInfo = "getMaybePersonalizedAdRequest: personalized: " + personalizedAds + ", .isTestDevice(): " + result.isTestDevice(this);
		app.hook();
		
		return result;
	}
	
	public void logDebug(String string)
	{
		app.hook();
	}

	/**
	 * The first call starts loadBannerAd on a worker thread, because initialization can block.
	 * Later calls move the existing banner into layout and reload it, touching views directly, so
	 * they belong on the UI thread. A null app.buildFlavor, which serves as the unit id, means no
	 * banner is built.
	 */
	public void showBannerInLayout(final TableLayout layout) 
	{
		if (!app.adsEnabled)
		{
			return;
		}
		
		if (app.getConfigInt("ML") != 1)
		{
			return;
		}
		
		if (bannerAd != null)
		{
			if (layout != null)
			{
				attachBannerAd(layout);
				refreshBannerAd();
			}
			
			return;
		}
			
		if (app.buildFlavor == null)
		{
			return;
		}
		
		adLoadPending = true;
		
		final BaseActivity activity = this;
		
		Thread thread = new Thread(
			new Runnable() 
			{
				public void run()
				{
					activity.loadBannerAd(layout);
				}   
			}
		);
	
		thread.start();
	}
	
	/**
	 * Runs on a worker thread: it waits for initialization, builds and sizes the banner, then
	 * posts attach and load to the UI thread. Example: if dipToPixels gives 640 by 100 and
	 * tableWidth is 960, the factor 1.5 scales the banner to 960 by 150 and adHeight becomes 150.
	 * Factors from 0.95 to 1 leave it unscaled. Any exception before the post ends the method
	 * without attaching.
	 */
	public void loadBannerAd(final TableLayout tableLayout)
	{
		try 
		{
			if (ensureAdsInitialized() == false) return;
			
			bannerAd = new AdView(this);
		    bannerAd.setAdSize(AdSize.BANNER);
		    
            bannerAd.setAdUnitId(app.buildFlavor);
            
            AdListener adListener = new AdListener()
    		{
	            @Override
	            public void onAdLoaded() //  Called when an ad is received.
	            {
	            	app.logEvent("ACTION/AdView");
	            }
	            
	            @Override
	            public void onAdFailedToLoad(int error) //  Called when an ad cannot be loaded.
	            {
	            	app.logEvent("ACTION/AdLoadError/" + error);
	            }
	            
	            @Override
	            public void onAdOpened()
	            {
	            	app.logEvent("ACTION/AdClick");
	            }
	        };
	        
	        bannerAd.setAdListener(adListener);
	    				
			int desiredWidth = app.dipToPixels(320);
			int desiredHeight = app.dipToPixels(50);
			
			adHeight = desiredHeight;
			
			// scale the banner to the available width
			float scaleWidth = app.tableWidth;
			float fullScaleFactor = scaleWidth / desiredWidth;
			
			if (fullScaleFactor > 1 || fullScaleFactor < 0.95f)
			{
				bannerAd.setScaleX(fullScaleFactor);
				bannerAd.setScaleY(fullScaleFactor);
				
				desiredHeight = (int) (desiredHeight * fullScaleFactor);
				desiredWidth = (int) (desiredWidth * fullScaleFactor);
				
				bannerAd.setMinimumHeight(desiredHeight);
				bannerAd.setMinimumWidth(desiredWidth);
				
				adHeight = desiredHeight;
			}
		
			try
			{
				TableRow.LayoutParams params = new TableRow.LayoutParams(desiredWidth, desiredHeight);
				bannerAd.setLayoutParams(params);
			}
			catch (Exception e)
		  	{
				e.printStackTrace();
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		
		final BaseActivity activity = this;
		
		// View changes must happen on the UI thread, so attach and first load are posted there.
		runOnUiThread(new Runnable() 
			{
              public void run()
              {
	              	if (tableLayout != null)
	              	{
	            		activity.attachBannerAd(tableLayout);
	            		activity.refreshBannerAd();
	              	}
              }
            }
        );
	}
	
	/**
	 * A view can have only one parent, and addView throws IllegalStateException otherwise, so the
	 * banner is detached from any earlier layout first. The target layout is made visible because
	 * it may have been hidden while empty.
	 */
	public void attachBannerAd(TableLayout tableLayout)
	{
		if (bannerAd == null) return;
		
		ViewGroup p = (ViewGroup) bannerAd.getParent();
		
		if (p != null) 
		{
			app.hook();
			p.removeView(bannerAd);	
		}
		
		if (app.buildFlavor != null)
		{
			String msg = "moveAd: adding adView to tableView: " + tableLayout;
			app.hook();
			tableLayout.setVisibility(View.VISIBLE);
			tableLayout.addView(bannerAd);
		}
	}

	/**
	 * Opens the bonus apps screen only when all these hold: at least 30 s since install,
	 * PUB.BonusApps is 1, exit or launch mode is enabled, fewer than the view limit (default 2),
	 * and the interval since the last view has passed (default 3 days). onLaunch only changes the
	 * logged label.
	 */
	public boolean tryLaunchBonusAppsOnExit(boolean onLaunch) 
	{
		int elapsedSinceInstall = app.getSecondsSinceInstall();
		
		if (elapsedSinceInstall < 30) return false;

		if (app.getConfigInt("PUB.BonusApps") != 1) return false;
		
		if (app.getConfigInt("PUB.BonusAppsOnExit") != 1 && app.getConfigInt("PUB.BonusAppsOnLaunch") != 1)
		{
			return false;
		}
		
		// With update reset on, a new appVersion clears the view count, so each app version gets
		// the full view limit again.
		if (app.getConfigInt("PUB.BonusAppsUpdateReset") == 1)
		{
			SharedPreferences p = app.prefs;
			
			int bonusAppsOnce = p.getInt("BonusAppsOnce", 0);
			
			int appVersion = app.appVersion;
			
			if (appVersion != bonusAppsOnce)
			{
				app.prefsEditor.putInt("BonusAppsOnce", appVersion).commit();
				app.prefsEditor.putInt("BonusAppsViews", 0).commit();
			}
		}
		
		SharedPreferences p = app.prefs;
		
		int views = p.getInt("BonusAppsViews", 0);
		
		int viewsLimit = app.getConfigInt("PUB.BonusAppsViewsLimit");
		
		// Only an exact 0 falls back to the default limit.
		if (viewsLimit == 0) viewsLimit = 2;
		
		int lastTime = p.getInt("BonusAppsLastTime", 0);
		
		int intervalSeconds = app.getConfigInt("PUB.BonusAppsIntervalSeconds");
		
		if (intervalSeconds == 0)
		{
			intervalSeconds = 60*60*24*3; // 3 days
		}
		
		if (views >= viewsLimit) 
		{
			return false;
		}
		
		// Example: with the default interval and a last view 2 days ago, 172800 is less than
		// 259200, so it returns false. A lastTime of 0 means no earlier view.
		if (lastTime + intervalSeconds >= app.currentTimeSeconds()) 
		{
			return false;
		}
		
		views++;
		
		app.prefsEditor.putInt("BonusAppsViews", views).commit();
		app.prefsEditor.putInt("BonusAppsLastTime", app.currentTimeSeconds()).commit();
		
		// Makes the next onPause skip its stats upload.
		bonusAppOpened = true;
		
		String when = onLaunch ? "OnLaunch" : "OnExit";
		
		app.logEvent("ACTION/BonusApps" + when + "/" + views);
	    
    	Intent intent = new Intent(this, BonusAppsActivity.class);
    	
    	startActivityForResult(intent, 0);
    	
    	return true;
	}

	/**
	 * Throttled by PUB.LocalAdsUseInterval (default 600 s) against app.lastLocalAdTime. The stamp
	 * is written before an ad is picked, so a call that finds no ad still starts a new wait. The
	 * Post pass runs only when Pre is off or found nothing, and exitAdShown is set only for
	 * back-button calls.
	 */
	public void showLocalAdsOnExit(boolean onBack) 
	{
		int intervalSeconds = app.getConfigInt("PUB.LocalAdsUseInterval");
		
		if (intervalSeconds == 0) intervalSeconds = 60*10;
		
		if (app.currentTimeSeconds() - app.lastLocalAdTime < intervalSeconds)
		{
			return;
		}
		
		app.lastLocalAdTime = app.currentTimeSeconds();
		
		app.prefsEditor.putInt("LocalAdLastTime", app.currentTimeSeconds()).commit();
		
		boolean didShowAd = false;
		
		if (app.getConfigInt("PUB.LocalAdsOnExitPre") == 1)
		{
			didShowAd = showLocalAd(onBack);
			
			if (didShowAd)
			{
				if (onBack) exitAdShown = true;
				return;
			}
		}
		
		if (didShowAd == false)
		{
			if (app.getConfigInt("PUB.LocalAdsOnExitPost") == 1)
			{
				didShowAd = showLocalAd(onBack);
				
				if (didShowAd)
				{
					if (onBack) exitAdShown = true;
				}
			}
		}
	}
	
	/**
	 * Unless isShareAllEnabled returns true, this tracks the contacts error event and falls back
	 * to plain text sharing.
	 */
	public void shareAppMain()
	{
		app.trackEvent("ACTION/ShareAppMain");
		
		if (app.getConfigInt("SHARE.All") == 1) 
		{
			if (isShareAllEnabled() == true)
			{
				showInviteDialog();
				return;
			}
			
			app.trackEvent("ACTION/ShareAppAllErrorContacts");
		}
		
		shareAppText(false);
	}

	/**
	 * Returns false here, which hides the All button in showInviteDialog and sends shareAppMain to
	 * plain sharing.
	 */
	public boolean isShareAllEnabled()
	{
		return false;
	}

	/**
	 * Dialog texts come from config with built-in defaults, and %N in the body becomes the
	 * configured NAME, or an empty string. Yes shares plain text, All (shown only when
	 * isShareAllEnabled is true) shares with the All label, and No only tracks.
	 */
	public final void showInviteDialog() 
	{
		boolean all = isShareAllEnabled();
		
		app.trackEvent("ACTION/ShareAppAllMaybe");
		
		String title = app.getConfigString("SHARE.AllTitle", "Invite Friends");
		
		String yesText = app.getConfigString("SHARE.AllButtonYes", "Yes");
		String allText = app.getConfigString("SHARE.AllButtonAll", "All!");
		String noText = app.getConfigString("SHARE.AllButtonNo", "No");
		
		String message;
		
		String appName = app.getConfigString("NAME", "");
		
		if (all)
		{
			message = app.getConfigString("SHARE.AllBodyAll", "Invite your Friends to Download %N now!");
			
			message = message.replace("%N", appName);
		}
		else
		{
			message = app.getConfigString("SHARE.AllBody", "Invite your Friends to Download %N now!");
			
			message = message.replace("%N", appName);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        
        builder.setInverseBackgroundForced(true);
        
        builder.setMessage(message);
       
        builder.setPositiveButton(yesText, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
            	app.trackEvent("ACTION/ShareAppAll/Yes");
            	shareApp();
            }
        });
        
        if (all)
        {
        	builder.setNeutralButton(allText, new DialogInterface.OnClickListener() 
        	{
        		public void onClick(DialogInterface dialog, int which) 
        		{
        			app.trackEvent("ACTION/ShareAppAll/All");
        			shareAppText(true);
        		}
        	});
        }
        
        builder.setNegativeButton(noText, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
            	app.trackEvent("ACTION/ShareAppAll/No");
            }
        });
        
        AlertDialog alert = builder.create();
        
		try
		{	
			// show can throw when the activity's window is no longer usable. That failure is only
			// printed.
			alert.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}	
	
	public final void shareApp() 
	{
		shareAppText(false);
	}

	/**
	 * The all flag changes only the tracked event label. The message text is the same either way.
	 */
	public final void shareAppText(boolean all)
	{
		String appName = app.getConfigValue("NAME");
		
		if (appName == null)
		{
			appName = "";
		}
		
		app.trackEvent("ACTION/ShareAppDo" + (all ? "All" : "Simple"));
			
		sendEmail("Love this " + appName + " app!  Download it now: " + app.getConfigValue("SHARE.URL"), appName + "!", "Share " + appName + "!");
	}

	public void sendEmail(String content, String subject, String caption)
	{
		sendEmailTo(content, subject, caption, null);
	}
	
	/**
	 * Sends a plain-text ACTION_SEND through a chooser titled with caption. Exceptions, such as
	 * having no activity to handle it, are printed and ignored.
	 */
	public void sendEmailTo(String content, String subject, String caption, String to)
	{
		if (to == null) to = "";
		
		String launchMessage = "here in launchMessage " + content + "," + subject + "," + caption + ",to:" + to;
		
		app.hook();
		
		try 
		{
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_EMAIL, "");
			i.putExtra(Intent.EXTRA_SUBJECT, subject);
			i.putExtra(Intent.EXTRA_TEXT, content);
			startActivity(Intent.createChooser(i, caption));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes the bitmap into the media store so it can be shared by URI. When image is null or the
	 * insert fails, the method returns without sharing.
	 */
	public void shareImage(String content, String subject, Bitmap image) 
	{
		if (image != null)
		{
			String msg = "launchShareImage bitmap: " + image;
			
			app.hook();
		}
		
		Uri uri = null;
		
		if (image != null)
		{	
			String extr = Environment.getExternalStorageDirectory().toString();
	        String name = app.getConfigValue("NAME");
	        
	        if (name == null)
	        {
	        	name = "App Saves";
	        }
	        
	        String fixName = name + " Share";
	        
	        try 
	        {
				// insertImage returns the new URI as a string, or null on failure. Parsing null
				// throws, and the catch leaves uri null.
				uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), image, fixName, null));
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
		}
		
		if (uri == null)
		{
			return;
		}
		
		// deleted again in onResume
		tempShareImageUri = uri;
		
		try 
		{
			Intent i = new Intent(Intent.ACTION_SEND);
			
			i.setType("image/*");
			i.putExtra(Intent.EXTRA_STREAM, uri);
		    i.putExtra(Intent.EXTRA_SUBJECT, subject);
    		i.putExtra(Intent.EXTRA_TEXT,  content);

			startActivity(Intent.createChooser(i, "Share Image Via"));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Scans config slots PUB.LocalAds0 to PUB.LocalAds10 in order. Each slot is tab-separated and
	 * holds a market, http or https URL. Slots whose stored clicks, views or last time break the
	 * configured limits are skipped. The first remaining slot whose Weight beats a random number
	 * in [0,1) wins, so earlier slots come first. A limit left at 0 rejects every slot while the
	 * hits JSON parses.
	 */
	public JSONObject pickLocalAd()
	{
		SharedPreferences p = app.prefs;
		
		JSONObject hits = null;
		
		// LocalAdsHits is one JSON object that maps each ad URL to its clicks, views and last
		// time.
		String hitsString = p.getString("LocalAdsHits", "{}");
		
		try 
		{
			hits = (JSONObject) new JSONTokener(hitsString).nextValue();	
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		JSONObject result = null;
		
		final int viewsLimit = app.getConfigInt("PUB.LocalAdsViewsLimit");
		final int clicksLimit = app.getConfigInt("PUB.LocalAdsClicksLimit");
		final int intervalSeconds = app.getConfigInt("PUB.LocalAdsIntervalSeconds");
		final int maxCount = 10; // highest ad slot index checked
		
		for (int i = 0; i <= maxCount; ++i)
		{
			final String key = "PUB.LocalAds" + i;
			
			String value = app.getConfigValue(key);
			
			if (value != null)
			{	
				JSONObject test = new JSONObject();
				
				// tab separated: URL, title, message, weight
				String[] list = value.split("\t", 4);
				
				String url = list[0];
				
				if (url.matches("^(market|http|https)://.*$"))
				{
					int clickCount = 0;
					int viewCount = 0;
					int lastTime = 0;
					
					boolean inRange = true;
					
					if (hits != null)
					{
						String hitsValue = hits.optString(url);
						
						String[] values = new String[3];
						values[0] = "0";
						values[1] = "0";
						values[2] = "0";
						
						if (hitsValue != null)
						{
							// A missing URL gives an empty string, which fails the pattern and
							// keeps 0:0:0.
							if (hitsValue.matches("^[0-9]+:[0-9]+:[0-9]+$"))
							{
								try 
								{
									values = hitsValue.split(":");	
								} 
								catch (Exception e) 
								{
									e.printStackTrace();
								}
							}
						}
						
						clickCount = Integer.parseInt(values[0]);
						viewCount = Integer.parseInt(values[1]);
						lastTime = Integer.parseInt(values[2]);
						
						if (clickCount >= clicksLimit)
						{
							inRange = false;
						}
						else if (viewCount >= viewsLimit)
						{
							inRange = false;
						}
						else if (lastTime + intervalSeconds > app.currentTimeSeconds())
						{
							inRange = false;
						}
					}
					
					if (inRange)
					{
						try 
						{
							test.put("URL", url);
							// A slot with fewer than four fields throws here, and the catch skips
							// that slot.
							test.put("Title", list[1]);
							test.put("Main", list[2]);
							test.put("Weight", list[3]);
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
							continue;
						}
						
						double extra = Math.random();
						
						// Example: a weight of 0.3 is picked about 30 percent of the times this
						// slot is reached. A weight of 1 or more is always picked, and a
						// non-numeric weight never is.
						if (test.optDouble("Weight") > extra)
						{
							result = test;
							break;
						}
					}
				}
			}
		}
		
		if (result == null) return null;
		
		// An ad with neither a title nor a body is dropped, even though it won the draw.
		if (result.optString("Title").length() != 0 || result.optString("Main").length() != 0) return result;
		
		return null;
	}
	
	/**
	 * Returns true as soon as an ad has been picked, even if showing the dialog throws. Yes
	 * records a click and opens the URL. On the back-button path, Yes and No both call
	 * onBackPressed again, which then finishes because showLocalAdsOnExit has set exitAdShown.
	 */
	public boolean showLocalAd(final boolean onBack)
	{
		JSONObject ad = pickLocalAd();
		
		if (ad == null) return false;
		
		final String url = ad.optString("URL");
		
		final String shortUrl = url.replaceAll("://", ":");
		
		final BaseActivity activity = this;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(ad.optString("Title"));
        
        builder.setMessage(ad.optString("Main"));
        
        builder.setInverseBackgroundForced(true);
       
        builder.setPositiveButton(app.getConfigValue("PUB.LocalAdsYesButton"), new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
            	try
            	{
            		activity.recordLocalAdHit(url, true, false);
            		
            		// The pause caused by opening the URL should still upload stats.
            		activity.bonusAppOpened = false;
            		
            		activity.app.trackEvent("ACTION/LocalAds/Yes");
                	activity.app.trackEvent("ACTION/LocalAds/" + shortUrl + "/Yes");
            		
                	Intent intent = new Intent(Intent.ACTION_VIEW); 
            		intent.setData(Uri.parse(url)); 
            		startActivity(intent); 
            		
            		if (onBack)
            		{
            			activity.onBackPressed();
            		}
            	}
            	catch (Exception e)
            	{
            		e.printStackTrace();
            	}
            }
        });
        
        builder.setNegativeButton(app.getConfigValue("PUB.LocalAdsNoButton"), new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
            	activity.app.trackEvent("ACTION/LocalAds/No");
            	activity.app.trackEvent("ACTION/LocalAds/" + shortUrl + "/No");
            	if (onBack)
            	{
            		activity.onBackPressed();
            	}
            }	
        });
        
        AlertDialog alert = builder.create();
        
		try
		{	
			alert.show();
			
			// Recording the view also stamps the last time, which starts this URL's interval in
			// pickLocalAd.
			activity.recordLocalAdHit(url, false, true);
			
			activity.app.trackEvent("ACTION/LocalAds/View");
        	activity.app.trackEvent("ACTION/LocalAds/" + shortUrl + "/View");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * Reads the hits map, adds a click and/or a view for this URL, and writes it back with the
	 * current time. Counts outside 0 to 100 restart at 0 first. Example: 2:5:1000 with a click
	 * becomes 3:5 followed by the current time.
	 */
	public void recordLocalAdHit(String url, boolean didClick, boolean didView)
	{
		if (url == null) return;
		
		SharedPreferences p = app.prefs;
		
		JSONObject hits = null;
		
		String hitsString = p.getString("LocalAdsHits", "{}");
		
		try 
		{
			hits = (JSONObject) new JSONTokener(hitsString).nextValue();	
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		String hitsValue = hits.optString(url);
		
		// clicks:views:last time
		String[] values = new String[3];
		values[0] = "0";
		values[1] = "0";
		values[2] = "0";
		
		if (hitsValue != null)
		{
			if (hitsValue.matches("^[0-9]+:[0-9]+:[0-9]+$"))
			{
				try 
				{
					values = hitsValue.split(":");	
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				if (values[1] == null)
				{
					values = null;
				}
			}
		}
		
		int clickCount = Integer.parseInt(values[0]);
		int viewCount = Integer.parseInt(values[1]);
		
		if (clickCount < 0 || clickCount > 100)
		{
			clickCount = 0;
		}
		
		if (viewCount < 0 || viewCount > 100)
		{
			viewCount = 0;
		}
		
		if (didClick)
		{
			clickCount++;
		}
		
		if (didView)
		{
			viewCount++;
		}
		
		String newValue = clickCount + ":" + viewCount + ":" + app.currentTimeSeconds();
		
		try 
		{
			hits.put(url, newValue);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		app.prefsEditor.putString("LocalAdsHits", hits.toString());
		app.prefsEditor.commit();
	}

	/**
	 * On API 26 and up, it checks the channel whose id is the package name, creating it if it is
	 * missing. Only importance NONE counts as off. Below that, API 24 and 25 ask
	 * NotificationManagerCompat, API 19 to 23 ask AppOpsManager through reflection, and older
	 * versions count as enabled.
	 */
	public boolean areNotificationsEnabled()
	{
		final String CHECK_OP_NO_THROW = "checkOpNoThrow";
		final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

		String pkg = getAppPackage();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			if (pkg == null) return false;
			
			if (pkg.length() <= 0) return false;
			
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			NotificationChannel channel = null;
			
			channel = manager.getNotificationChannel(pkg);
			
			if (channel == null)
			{
				try
				{
					createNotificationChannel();
				}
				catch (Exception e)
				{
					app.logEvent("WARN/CreateNotificationChannelFail");
					e.printStackTrace();
				}
				
				channel = manager.getNotificationChannel(pkg);
				
				if (channel == null)
				{
					app.logEvent("WARN/CreateNotificationChannelNone");
					return false;
				}
			}
			
			int importance = channel.getImportance();
			app.logEvent("ACTION/NotificationChannel/Importance/" + importance);
			app.logEvent("ACTION/NotificationsType/" + importance);
			
			switch	(importance)
			{
				case NotificationManager.IMPORTANCE_DEFAULT: // 3
				{
					return true;
				}
				case NotificationManager.IMPORTANCE_LOW: // 2
				{
					return true;
				}
				case NotificationManager.IMPORTANCE_MAX: // 5
				{
					return true;
				}
				case NotificationManager.IMPORTANCE_MIN: // 1
				{
					return true;
				}
				case NotificationManager.IMPORTANCE_NONE: // 0
				{
					return false;
				}
				default:
				{
					return true;
				}
			}
		}
		else 
		{
			NotificationManagerCompat compat = NotificationManagerCompat.from(this);
			
			boolean enabled = true;
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 
			{
				enabled = compat.areNotificationsEnabled();
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
			{
				AppOpsManager appOps = (AppOpsManager) this.getSystemService(Context.APP_OPS_SERVICE);
				ApplicationInfo appInfo = this.getApplicationInfo();
				int uid = appInfo.uid;
				
				Class appOpsClass = null;
				
				try 
				{
					appOpsClass = Class.forName(AppOpsManager.class.getName());
					Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
					Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
					// The field is static, so the object passed to get is ignored.
					int value = (int) opPostNotificationValue.get(Integer.class);
					
					enabled = ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
				} 
				catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException 
						| InvocationTargetException | IllegalAccessException | RuntimeException e) 
				{
					// Any reflection failure counts as enabled.
					enabled = true;
				}
			}
			
			app.logEvent("ACTION/NotificationsType/" + (enabled ? 1 : 0));
			
			return enabled;
		}
	}
	
	public String getAppPackage()
	{
		return getPackageName();
	}
	
	/**
	 * The channel id is the package name, which areNotificationsEnabled looks up. Importance is
	 * HIGH unless NOTIFY.ImportanceLow is 1, which gives DEFAULT.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public final void createNotificationChannel() 
	{		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
		{
			String id = getAppPackage();
			String name = app.getConfigString("NOTIFY.ChannelName", "Updates");
			int importance = NotificationManager.IMPORTANCE_HIGH;
			
			if (app.getConfigInt("NOTIFY.ImportanceLow") == 1)
			{
				importance = NotificationManager.IMPORTANCE_DEFAULT;
			}
			
			String description = app.getConfigString("NOTIFY.ChannelDescription", "Get the latest app updates here!");

			app.logEvent("ACTION/NotificationChannelCreate/" + id + "/" + name + "/" + importance);
			
			NotificationChannel channel = new NotificationChannel(id, name, importance);
			
			channel.setDescription(description);
		
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
		
			notificationManager.createNotificationChannel(channel);
		}
	}
	
	/**
	 * True only when the QuotesNotificationsEnabled pref is 1 and the system allows notifications.
	 * Logging happens on every call.
	 */
	public boolean isQuotesNotificationEnabled()
	{
		SharedPreferences p = app.prefs;
		
		int wantsQuotes = p.getInt("QuotesNotificationsEnabled", 0);
	
		app.logEvent("ACTION/QuotesScheduledCheckEnabled/" + wantsQuotes);
		
		if (wantsQuotes == 1)
		{
			return areNotificationsEnabled();
		}
		
		return false;
	}
	
	/**
	 * Each side is truncated to whole inches before the root. Example: 1080 by 1920 at 480 dpi
	 * gives 2 and 4, so sqrt(20) is about 4.47.
	 */
	public float getScreenDiagonal()
	{
	    // compute the screen size in whole inches
	    Display display = getWindowManager().getDefaultDisplay();
	    DisplayMetrics metrics = new DisplayMetrics();
	    display.getMetrics(metrics);

	    int widthPixels = metrics.widthPixels;
	    int heightPixels = metrics.heightPixels;
	    int densityDpi = metrics.densityDpi;

	    int width = widthPixels / densityDpi;
	    int height = heightPixels / densityDpi;

		return (float) Math.sqrt(width * width + height * height);
	}
	
	/**
	 * Without exit ads, or with ads off, it exits at once. Otherwise the first press tries
	 * maybeShowExitAd. If that showed something, the activity stays open and the next press exits.
	 * If nothing was shown, it exits now.
	 */
	@Override
	public void onBackPressed()  
	{
		if (exitAdsEnabled == false || !app.adsEnabled)
		{
			exiting = true;
			
			app.logEvent("app_backexit");
			
			super.onBackPressed();

			return;
		}
		
		if (exitAdShown)
		{
			exiting = true;
			super.onBackPressed();
			return;
		}
		
		maybeShowExitAd();
		
		if (exitAdShown) return;
		
		exiting = true;
		
		app.logEvent("app_backexit");
		
		super.onBackPressed();
	}
}
