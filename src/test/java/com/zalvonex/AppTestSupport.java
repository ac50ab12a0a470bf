package com.zalvonex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalvonex.collection.CollectionConfigActivity;
import com.zalvonex.collection.CollectionGalleryActivity;
import com.zalvonex.main.MainApplication;
import com.zalvonex.wallpaper.R;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as a person does: the stub backend, then the launcher, then a category. */
public final class AppTestSupport {
	public static final int BACKEND_PORT = 8089;

	/** Starts stubs/backend/StubServer.java, as the README does, unless something answers on its port. */
	public static void startBackend() throws Exception {
		if (backendAnswers()) return;
		File out = new File("target/stub-backend.out");
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/backend/StubServer.java")
			.redirectErrorStream(true).redirectOutput(out).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 200 && !backendAnswers(); i++) Thread.sleep(100);
		if (!backendAnswers()) fail("stub backend did not start, see " + out);
	}

	static boolean backendAnswers() {
		try (Socket socket = new Socket("localhost", BACKEND_PORT)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Runs the main looper until the condition holds; AsyncTasks and ad threads run on real threads. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(25);
		}
		fail("timed out waiting");
	}

	/** Starts the launcher activity and waits for its category list. */
	public static ActivityController<CollectionConfigActivity> launcher() throws Exception {
		startBackend();
		ActivityController<CollectionConfigActivity> controller = Robolectric.buildActivity(CollectionConfigActivity.class).setup();
		waitFor(() -> categoryList(controller.get()) != null);
		return controller;
	}

	public static CollectionConfigActivity launch() throws Exception {
		return launcher().get();
	}

	public static ListView categoryList(CollectionConfigActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return content.getChildAt(0) instanceof ListView ? (ListView) content.getChildAt(0) : null;
	}

	/** Taps the category at position in the launcher's list and returns the intent that it starts. */
	public static Intent tapCategory(CollectionConfigActivity launcher, int position) {
		ListView list = categoryList(launcher);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(launcher).getNextStartedActivity();
	}

	/** Starts the gallery with that intent and waits for its first page and its thumbnails. */
	public static ActivityController<CollectionGalleryActivity> galleryController(Intent intent) throws Exception {
		ActivityController<CollectionGalleryActivity> controller = Robolectric.buildActivity(CollectionGalleryActivity.class, intent).setup();
		CollectionGalleryActivity gallery = controller.get();
		waitFor(() -> gallery.headerLeft != null && gallery.headerLeft.getText().length() > 0
			&& gallery.imageViews[0].getDrawable() != null);
		// the storage permission request that initViews starts
		shadowOf(gallery).getNextStartedActivity();
		return controller;
	}

	/** Opens the category at position from a new launcher. */
	public static CollectionGalleryActivity openCategory(int position) throws Exception {
		return galleryController(tapCategory(launch(), position)).get();
	}

	/** Taps the thumbnail at index on the page and waits for the popup's full image. */
	public static ImageView openImage(CollectionGalleryActivity gallery, int index) throws Exception {
		gallery.imageViews[index].performClick();
		ImageView image = gallery.popupView.findViewById(R.id.popup_image_view);
		waitFor(() -> image.getDrawable() != null && gallery.progressBar.getVisibility() == View.GONE);
		return image;
	}

	/** A quick horizontal swipe from fromX to toX, its touch events handed to target. */
	public static void swipe(Predicate<MotionEvent> target, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float[] xs = {fromX, (fromX + toX) / 2, toX};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++)
			target.test(MotionEvent.obtain(t, t + 10 * i, actions[i], xs[i], 100, 0));
	}

	public static MainApplication app(android.app.Activity activity) {
		return (MainApplication) activity.getApplication();
	}
}
