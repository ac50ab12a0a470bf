package com.zalvonex.collection;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvonex.main.BaseActivity;
import com.zalvonex.wallpaper.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * The launcher's base: hands the flavor on to the application, loads the config and lists the
 * categories.
 */
public class CollectionActivity extends BaseActivity
{
	// Set by CollectionConfigActivity before this onCreate runs.
	public String buildFlavor;
	public boolean adsEnabled;
	public String adUnitPrefix;
	public String APP_ID;
	public String BANNER_AD_UNIT;
	public String INTERSTITIAL_AD_UNIT;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		app.buildFlavor = buildFlavor;
		app.adsEnabled = adsEnabled;
		app.adUnitPrefix = adUnitPrefix;
		app.proVersion = !adsEnabled;

		// The config shipped for the flavor; the remote one is loaded after it.
		app.configId = buildFlavor;
		try
		{
			InputStream in = getAssets().open(buildFlavor + ".json");
			app.defaultConfig = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
		}
		catch (Exception e)
		{
			throw new RuntimeException("no config shipped for " + buildFlavor, e);
		}
		app.baseUrl = app.getConfigValue("BASE.URL");

		setContentView(R.layout.gallery_loading);

		new LoadConfigTask().execute(app.baseUrl + "/config?cfg=" + app.configId + app.getVisitParameters());
	}

	// Fetches the remote config in the background; without an answer the app runs on the defaults.
	public class LoadConfigTask extends AsyncTask<String, Void, Void>
	{
		@Override
		public Void doInBackground(String ...configUrls)
		{
			app.remoteConfig = app.fetchJsonWithRetry(configUrls[0], 2, 0);
			return null;
		}

		@Override
		public void onPostExecute(Void result)
		{
			app.onConfigLoaded();
			app.initLocalAdTimer();
			app.logAppStart();

			if (app.getConfigInt("PUB.BonusAppsOnLaunch") == 1)
				tryLaunchBonusAppsOnExit(true);

			showCollection();
		}
	}

	// The configured categories, then Favorites; a tap opens the gallery.
	public void showCollection()
	{
		final ArrayList<String> categories = new ArrayList<String>();
		String names = app.getConfigValue("COLLECTION.Categories");
		if (names != null)
		{
			for (String name : names.split(","))
				categories.add(name);
		}
		categories.add("Favorites");

		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, categories));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(CollectionActivity.this, CollectionGalleryActivity.class);
				intent.putExtra("category", categories.get(position));
				intent.putExtra("categoryDisplay", categories.get(position));
				startActivity(intent);
			}
		});
		setContentView(list);
	}

	@Override
	public void onBackPressed()
	{
		if (app.getConfigInt("PUB.BonusAppsOnExit") == 1 && tryLaunchBonusAppsOnExit(false))
			return;

		super.onBackPressed();
	}
}
