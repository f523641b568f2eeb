/*
 * Boots the flashlight activity under Robolectric and lets a user exercise it from standard input.
 * main runs this class through JUnitCore so its single test method executes inside the Robolectric
 * runner, then turns the result into an exit status. The test method launches the activity from
 * the package's launch intent and prints its startup window state. It then reads commands line by
 * line until end of input, handing touches, menu building and selection to the static helpers of
 * FlashlightActivityTest and printing what each produced.
 */
package com.zenvira.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

//Starts the app under Robolectric, the host standing in for the phone, and drives it with typed commands.
@RunWith(RobolectricTestRunner.class)
public class FlashlightLauncher
{
	public static void main(String[] args)
	{
		// Running through JUnitCore is what gives run() its Robolectric environment; failure
		// traces go to stderr, and the exit code is 0 only when the test passed.
		Result result = new JUnitCore().run(FlashlightLauncher.class);
		for (Failure f : result.getFailures())
		{
			System.err.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception
	{
		//start the activity the way the launcher does
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zenvira.flashlight");
		// setup() drives the lifecycle from create through visible, matching setupActivity in the
		// tests.
		FlashlightActivity activity = Robolectric.buildActivity(FlashlightActivity.class, launch).setup().get();
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		System.out.println("keep screen on: " + ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0));
		System.out.println("brightness: " + lp.screenBrightness);
		System.out.println("portrait: " + (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
		System.out.println("splash visible: " + (activity.findViewById(R.id.Splash).getVisibility() == View.VISIBLE));

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null)
		{
			// A blank line splits into a single empty word, which matches no command and prints
			// the usage.
			String[] w = line.trim().split("\\s+");
			// The whole trimmed line must be touch followed by two unsigned integers; digit
			// strings too large for int make parseInt throw and end the session as a failed test.
			if (line.trim().matches("touch\\s+\\d+\\s+\\d+"))
			{
				int colour = FlashlightActivityTest.touch(activity, Integer.parseInt(w[1]), Integer.parseInt(w[2]), R.id.Root);
				// Masking drops the alpha byte, so 0xFF02FF01 prints as #02FF01.
				System.out.println(String.format("#%06X", colour & 0xFFFFFF));
			}
			else if (w[0].equals("menu"))
			{
				RoboMenu menu = FlashlightActivityTest.optionsMenu(activity);
				for (int i = 0; i < menu.size(); i++)
				{
					MenuItem item = menu.getItem(i);
					System.out.println(item.getAlphabeticShortcut() + " " + item.getTitle());
				}
			}
			else if (w[0].equals("press") && w.length == 2)
			{
				// Only the first character of the argument is used, so press web selects the w
				// item.
				FlashlightActivityTest.select(activity, w[1].charAt(0));
				// A started intent is reported ahead of any dialog; the latest dialog may come
				// from an earlier press, so it counts only while still showing.
				Intent started = shadowOf(activity).getNextStartedActivity();
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (started != null)
				{
					System.out.println("started " + started.getAction() + " " + started.getDataString());
				}
				else if (dialog != null && dialog.isShowing())
				{
					//a dialog's title, then its text or its page
					ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
					View view = shadow.getView();
					System.out.println(shadow.getTitle());
					// A WebView dialog reports its last loaded URL; any other view is taken as a
					// ScrollView wrapping a TextView, as the changelog dialog is built.
					System.out.println(view instanceof WebView ? shadowOf((WebView) view).getLastLoadedUrl()
						: ((TextView) ((ScrollView) view).getChildAt(0)).getText());
				}
				else
				{
					System.out.println("nothing appeared");
				}
			}
			else if (w[0].equals("close"))
			{
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing())
				{
					// Neutral and negative are each clicked when present and visible, covering
					// dialogs that use either one; idling afterwards lets the dismissal run. With
					// no showing dialog nothing is printed.
					for (int which : new int[] { AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE })
					{
						Button button = ((AlertDialog) dialog).getButton(which);
						if (button != null && button.getVisibility() == View.VISIBLE)
						{
							button.performClick();
						}
					}
					ShadowLooper.idleMainLooper();
					System.out.println("closed");
				}
			}
			else
			{
				// Unknown commands, and press without exactly one argument, print this usage.
				System.out.println("commands: touch X Y | menu | press C | close");
			}
		}
	}
}
