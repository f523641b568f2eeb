/*
 * Robolectric tests that launch FlashlightActivity and check its window settings, touch-driven
 * colours, splash visibility and options menu. Three static helpers do the driving, and the
 * launcher in the same package reuses them. touch sends a raw ACTION_DOWN through
 * dispatchTouchEvent and reads back a view's ColorDrawable colour. optionsMenu builds a fresh
 * RoboMenu through onCreateOptionsMenu, and select fires items by alphabetic shortcut. Each menu
 * test then inspects what the selection left behind, either the latest dialog or the next started
 * intent.
 */
package com.zenvira.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FlashlightActivityTest
{
	//a touch-down at x,y as the device delivers it; returns the view's background colour
	static int touch(FlashlightActivity activity, int x, int y, int viewId)
	{
		// Down time and event time are both now, with meta state 0; dispatching through the
		// activity lets its own touch handling choose the colour before the view is read.
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Throws ClassCastException if the view's background is not a ColorDrawable.
		return ((ColorDrawable) activity.findViewById(viewId).getBackground()).getColor();
	}

	//the options menu, as built by the activity
	static RoboMenu optionsMenu(FlashlightActivity activity)
	{
		// A new menu is built on every call, so items from earlier calls never pile up.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	//selects the options menu item with the given shortcut
	static RoboMenu select(FlashlightActivity activity, char shortcut)
	{
		RoboMenu menu = optionsMenu(activity);
		// Every item whose shortcut matches is selected, so duplicates each fire; with no match
		// nothing happens. The menu is returned so callers can inspect the same items that were
		// selected.
		for (int i = 0; i < menu.size(); i++)
		{
			MenuItem item = menu.getItem(i);
			if (item.getAlphabeticShortcut() == shortcut)
			{
				activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
			}
		}
		return menu;
	}

	@Test
	public void launchKeepsScreenOnBrightInPortraitAndFadesSplash()
	{
		// setupActivity runs the whole lifecycle through visible, after which the splash is
		// expected to be hidden.
		FlashlightActivity activity = Robolectric.setupActivity(FlashlightActivity.class);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(1.0f, lp.screenBrightness, 0f);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.Splash).getVisibility());
	}

	@Test
	public void touchAtEachCornerPicksItsColour()
	{
		FlashlightActivity activity = Robolectric.setupActivity(FlashlightActivity.class);
		// 319 and 469 are the last column and row of Robolectric's default 320 by 470 screen, so
		// the four touches hit the four corners.
		assertEquals(0xFFFF0000, touch(activity, 0, 0, R.id.Root));
		assertEquals(0xFF02FF01, touch(activity, 319, 0, R.id.Root));
		assertEquals(0xFF0201FF, touch(activity, 0, 469, R.id.Root));
		assertEquals(0xFFFFFFFF, touch(activity, 319, 469, R.id.Root));
	}

	@Test
	public void touchWhileSplashShowsRecoloursSplash()
	{
		// Stopping at resume skips the postCreate and visible steps that setupActivity performs;
		// the splash is still visible here, and a touch colours the splash rather than the root.
		FlashlightActivity activity = Robolectric.buildActivity(FlashlightActivity.class).create().start().resume().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.Splash).getVisibility());
		assertEquals(0xFFFF0000, touch(activity, 0, 0, R.id.Splash));
	}

	@Test
	public void whatsNewShowsTheChangelog() throws Exception
	{
		FlashlightActivity activity = Robolectric.setupActivity(FlashlightActivity.class);
		select(activity, 'c');
		ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
		assertEquals("What's New?", dialog.getTitle());
		// The changelog dialog's view is a ScrollView whose first child is the TextView holding
		// the text.
		TextView text = (TextView) ((ScrollView) dialog.getView()).getChildAt(0);
		try (InputStream is = activity.getResources().openRawResource(R.raw.changelog))
		{
			// The shown text must equal the raw resource exactly after UTF-8 decoding.
			assertEquals(new String(is.readAllBytes(), StandardCharsets.UTF_8), text.getText().toString());
		}
	}

	@Test
	public void moreAppsShowsTheSiteAndIsRebuiltAfterClose()
	{
		FlashlightActivity activity = Robolectric.setupActivity(FlashlightActivity.class);
		select(activity, 'm');
		AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("More Apps", shadowOf(first).getTitle());
		assertEquals("http://www.appvendor.example/android/flashlight.html", shadowOf((WebView) shadowOf(first).getView()).getLastLoadedUrl());
		// Clicking Negative and idling the main looper lets the dismissal run before the second
		// selection; a different latest dialog shows it is built anew rather than reshown.
		first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		select(activity, 'm');
		assertNotSame(first, ShadowDialog.getLatestDialog());
	}

	@Test
	public void websiteIsInTheMenuAndOpensTheSite()
	{
		FlashlightActivity activity = Robolectric.setupActivity(FlashlightActivity.class);
		RoboMenu menu = select(activity, 'w');
		// The count and order come from the same onCreateOptionsMenu call that selected Website.
		assertEquals(3, menu.size());
		assertEquals("Website", menu.getItem(0).getTitle().toString());
		// getNextStartedActivity removes the intent it returns, so only the intent fired by this
		// selection is seen.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.appvendor.example/android.html", intent.getDataString());
	}
}
