package com.pelnenor.ncheckcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.pelnenor.ncheckcloud.logic.MainController;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of the app's start under Robolectric, as Android does it: it starts the launcher
 * activity that the manifest names, grants the permissions that the app asks for, starts the
 * activities that the app starts and hands their results back when they finish. Each screen that it
 * shows is drawn to a PNG under target/screens, and its visible texts are printed. As a test rule,
 * it closes the app's screens after each test, so that no screen's timers outlive the test.
 */
public final class AppHost extends ExternalResource {

	private static final long QUIET_MILLIS = 1500;
	private static final File SCREENS = new File("target/screens");

	private static final class Screen {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	private final List<Screen> screens = new ArrayList<>();
	private int shots;

	/** Starts the app from its launcher and follows it until it waits for the user. */
	public Activity launch() {
		Application application = RuntimeEnvironment.getApplication();
		try {
			// The app's statics outlive one test's application: initialize them for this one.
			Field instance = MainController.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		MainController.initialize(application);
		if (!screens.isEmpty()) {
			screens.get(screens.size() - 1).controller.pause().stop();
		}
		PackageManager packageManager = application.getPackageManager();
		start(packageManager.getLaunchIntentForPackage(application.getPackageName()), -1);
		return follow();
	}

	/**
	 * Starts the app and registers it on the on-premises server at 127.0.0.1:port with the token,
	 * trusting its certificate, as a person does; returns the screen that follows.
	 */
	public Activity registerOnPremises(int port, String token) {
		Activity screen = launch();
		((TextView) screen.findViewById(R.id.text_hostname)).setText("localhost:" + port);
		((TextView) screen.findViewById(R.id.txt_registration_token)).setText(token);
		screen.findViewById(R.id.btn_register).performClick();
		follow(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_trust) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_trust).performClick();
		return follow(() -> screen.isFinishing() || ShadowToast.getLatestToast() != null);
	}

	@Override
	protected void after() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = screens.get(i).controller;
			if (i == screens.size() - 1) {
				controller.pause().stop();
			}
			controller.destroy();
		}
		screens.clear();
	}

	/** The activity on top, or null once the app has closed. */
	public Activity top() {
		return screens.isEmpty() ? null : screens.get(screens.size() - 1).controller.get();
	}

	/**
	 * Runs the app until nothing has changed for a while: grants asked permissions, starts started
	 * activities and closes finished ones, handing their results to the activity that asked.
	 */
	public Activity follow() {
		return follow(null);
	}

	/** Runs the app as {@link #follow()} does, until the condition holds (at most 30 s). */
	public Activity follow(BooleanSupplier until) {
		long start = System.currentTimeMillis();
		long quietSince = start;
		while (!screens.isEmpty() && (until == null ? System.currentTimeMillis() - quietSince < QUIET_MILLIS
				: !until.getAsBoolean() && System.currentTimeMillis() - start < 30000)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (step()) {
				quietSince = System.currentTimeMillis();
			} else {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		return top();
	}

	private boolean step() {
		Activity top = top();
		ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
		if (started != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
			String[] permissions = started.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
			int[] results = new int[permissions.length];
			Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
			top.onRequestPermissionsResult(started.requestCode, permissions, results);
			return true;
		}
		if (started != null && started.intent.getComponent() == null) {
			// Another app's screen, such as the browser: the host has none, so it only tells of it.
			System.out.println("-> " + started.intent);
			return true;
		}
		if (started != null) {
			screens.get(screens.size() - 1).controller.pause().stop();
			start(started.intent, started.requestCode);
			return true;
		}
		for (int i = screens.size() - 1; i >= 0; i--) {
			Screen screen = screens.get(i);
			if (screen.controller.get().isFinishing()) {
				close(i);
				return true;
			}
		}
		return false;
	}

	private void start(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			screens.add(new Screen(controller, intent, requestCode));
			shadowOf(Looper.getMainLooper()).idle();
			show(controller.get());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void close(int index) {
		Screen screen = screens.remove(index);
		Activity activity = screen.controller.get();
		boolean wasTop = index == screens.size();
		screen.controller.pause().stop().destroy();
		if (index > 0 && wasTop) {
			Screen caller = screens.get(index - 1);
			if (screen.requestCode >= 0) {
				ShadowActivity shadow = shadowOf(activity);
				shadowOf(caller.controller.get()).receiveResult(screen.intent, shadow.getResultCode(), shadow.getResultIntent());
			}
			caller.controller.restart().resume();
			shadowOf(Looper.getMainLooper()).idle();
			show(caller.controller.get());
		}
	}

	/** Draws the activity's window to a PNG and prints the texts that it shows. */
	public void show(Activity activity) {
		View root = activity.getWindow().getDecorView();
		String name = String.format("%02d-%s", ++shots, activity.getClass().getSimpleName());
		System.out.println("== " + name);
		printTexts(root);
		// Only native graphics draw what a person sees.
		if (root.getWidth() > 0 && root.getHeight() > 0 && ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			SCREENS.mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println("  " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
