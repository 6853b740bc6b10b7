/*
 * Launches the activity the manifest marks as launcher, under Robolectric, and prints its title,
 * each visible non-empty text in its window and, if one shows after half a second, the dialog's
 * title, message and two buttons. It asserts nothing, so it only reports what shows on launch.
 */
package com.sec.splus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start here: launches the manifest's launcher activity under Robolectric, its host,
 * and prints what the window shows. Not part of the test suite; run it with
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher class comes from the package manager's launch intent, which is also passed
		// to the activity so it starts as a launch would.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		System.out.println("== " + launch.getComponent().getShortClassName() + ": " + activity.getTitle());
		print(activity.getWindow().getDecorView());

		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== Dialog: " + shadowOf(dialog).getTitle());
			System.out.println("   " + shadowOf(dialog).getMessage());
			print(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
			print(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
		}
	}

	private static void print(View view) {
		// A view that is not visible hides its whole subtree, so the walk stops there; buttons are
		// TextViews, so their labels print too.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
