package com.zalvonex.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.zalvonex.collection.CollectionGalleryActivity;
import com.zalvonex.main.MainApplication;

import java.io.InputStream;
import java.net.URL;

// Loads an image from its URL in the background, through the image cache in app.settingsMap.
public class ImageLoader
{
	// When set, the image is shown as this layout's background instead of in the view.
	public TableLayout fullScreenLayout;
	// When set, the image is cached under this URL instead of the one it is loaded from.
	public String cacheUrl;
	// The bitmap shown last, for save and share.
	public Bitmap bitmap;

	public ImageView view;
	public MainApplication app;
	public CollectionGalleryActivity activity;
	public boolean popup;

	public ImageLoader(ImageView view, MainApplication app, CollectionGalleryActivity activity, Bitmap initialBitmap, boolean popup)
	{
		this.view = view;
		this.app = app;
		this.activity = activity;
		this.popup = popup;
		if (initialBitmap != null) show(initialBitmap);
	}

	public void load(String url)
	{
		String key = cacheUrl != null ? cacheUrl : url;
		Bitmap cached = (Bitmap) app.settingsMap.get(key);
		if (cached != null)
			loaded(key, cached);
		else
			new LoadImageTask(key).execute(url);
	}

	public class LoadImageTask extends AsyncTask<String, Void, Bitmap>
	{
		public String key;

		public LoadImageTask(String key)
		{
			this.key = key;
		}

		@Override
		public Bitmap doInBackground(String ...urls)
		{
			try
			{
				InputStream in = new URL(urls[0]).openStream();
				try
				{
					return BitmapFactory.decodeStream(in);
				}
				finally
				{
					in.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void onPostExecute(Bitmap result)
		{
			loaded(key, result);
		}
	}

	public void loaded(String key, Bitmap result)
	{
		if (result != null)
		{
			app.settingsMap.put(key, result);
			show(result);
		}
		if (popup && activity.progressBar != null)
			activity.progressBar.setVisibility(View.GONE);
	}

	public void show(Bitmap image)
	{
		bitmap = image;
		if (fullScreenLayout != null)
			fullScreenLayout.setBackground(new BitmapDrawable(activity.getResources(), image));
		else
			view.setImageBitmap(image);
	}
}
