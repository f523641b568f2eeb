/*
 * Shows a full-brightness colored screen whose color follows the touch position, for use as a
 * light. On creation the splash layout fades out once, and the four label images fade on every
 * resume and again after each touch. A touch first cancels any running label fade, then recolors
 * the root layout, and also the splash while it is still visible. The options menu opens a web
 * page, or shows one of two dialogs by id through the activity's managed-dialog callbacks: a
 * changelog read from a raw resource, or a web view.
 */
package com.zenvira.flashlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FlashlightActivity extends Activity
{	
	private static final String LOG_TAG = "FlashlightActivity";
	
	/**
	 * Menu item ids, given to menu.add and matched again in onOptionsItemSelected; they share
	 * values with the dialog ids, but the two sets are only compared in separate switches.
	 */
	private static final int MENU_WEBSITE 	= 0;
	private static final int MENU_CHANGELOG = 1;
	private static final int MENU_MOREAPPS 	= 2;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
    	//Keep the screen on while the activity is visible
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
    	// BRIGHTNESS_OVERRIDE_FULL raises only this window's brightness, without changing the
    	// system setting, and the copy must be written back with setAttributes to take effect.
    	WindowManager.LayoutParams lp = getWindow().getAttributes();
    	lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
    	getWindow().setAttributes(lp);
    	
    	//Force the activity into portrait.
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	
    	//fade out the splash screen.
		fadeSplash(1500);
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	//fade out the color labels.
    	fadeLabels(1500);
    	
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
    	// Clearing drops the fill-after end state, so labels that had already faded reappear until
    	// the new fade at the end of this method runs.
    	cancelFade();
    	
    	int screenh = getWindowManager().getDefaultDisplay().getHeight();
	  	int screenw = getWindowManager().getDefaultDisplay().getWidth();
	  	
    	// Scales the touch point to 0..255 of the screen width and height; a touch at the centre
    	// of a 480x800 screen gives x=127, y=127.
    	int x = (int) (255.0*(event.getX()/screenw));
    	int y = (int) (255.0*(event.getY()/screenh));
    	
		//map the touch position to a color, then brighten until one channel is full
    	int r = cap(255-x-y);
    	int g = cap(x-y);
    	int b = cap(y-x);

  		// Raises all channels equally until the largest reaches 255, so no channel can pass 255;
  		// the centre touch 1,0,0 becomes 255,254,254 and bottom-right 0,0,0 becomes white.
  		while (r < 255 && g < 255 && b < 255)
       	{
   			r++;
   			g++;
   			b++;
       	}
  		
    	LinearLayout root = (LinearLayout)findViewById(R.id.Root);
    	root.setBackgroundColor(Color.rgb(r,g,b));
    	
    	LinearLayout splash = (LinearLayout)findViewById(R.id.Splash);
    	// Once the splash fade has ended, its listener has made it invisible, so only a touch
    	// during the fade tints it.
    	if (splash.getVisibility() == View.VISIBLE)
    	{
    		splash.setBackgroundColor(Color.rgb(r,g,b));
    	}
    	
    	fadeLabels(1000);
    	
    	return true;
    }
    
    /**
     * Clamps to the color range 0..255, e.g. cap(-40) is 0 and cap(300) is 255.
     */
    public static int cap(int n)
    {
    	if (n < 0) { n = 0; }
    	if (n > 255) { n = 255; }
    	
    	return n;
    }
    
    public void fadeLabels(long fadeTime)
    {
    	//fade out over 'fadeTime' milliseconds.
    	ImageView r = (ImageView)findViewById(R.id.Root_RedLabel);
        ImageView b = (ImageView)findViewById(R.id.Root_BlueLabel);
        ImageView g = (ImageView)findViewById(R.id.Root_GreenLabel);
        ImageView w = (ImageView)findViewById(R.id.Root_WhiteLabel);
    	// One animation object drives all four labels; fill-after leaves them transparent when the
    	// fade ends instead of restoring full opacity.
    	Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    	anim.setFillAfter(true);
    	anim.setDuration(fadeTime);
    	r.startAnimation(anim);
    	b.startAnimation(anim);
    	g.startAnimation(anim);
    	w.startAnimation(anim);
    }
    
    public void fadeSplash(long fadeTime)
    {
    	//fade out over 'fadeTime' milliseconds.
    	final LinearLayout splash = (LinearLayout)findViewById(R.id.Splash);
    	Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    	anim.setFillAfter(true);
    	anim.setDuration(fadeTime);
    	
    	anim.setAnimationListener(new Animation.AnimationListener()
    	{
			public void onAnimationEnd(Animation animation) 
			{
				// Hiding the splash at the end also stops onTouchEvent from recoloring it.
				splash.setVisibility(View.INVISIBLE);
			}

			public void onAnimationRepeat(Animation animation) { }

			public void onAnimationStart(Animation animation) { }
    	});
    	
    	splash.startAnimation(anim);
    }
    
    public void cancelFade()
    {
    	ImageView r = (ImageView)findViewById(R.id.Root_RedLabel);
        ImageView b = (ImageView)findViewById(R.id.Root_BlueLabel);
        ImageView g = (ImageView)findViewById(R.id.Root_GreenLabel);
        ImageView w = (ImageView)findViewById(R.id.Root_WhiteLabel);
        
        r.clearAnimation();
        b.clearAnimation();
        g.clearAnimation();
        w.clearAnimation();
    }

	//Menu Support
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	// All items use group 0 and order 0, so they keep the order in which they are added.
    	menu.add(0, MENU_WEBSITE, 0, R.string.menu_web).setAlphabeticShortcut('w').setIcon(R.drawable.icon_globe);
    	menu.add(0, MENU_CHANGELOG, 0, R.string.menu_changelog).setAlphabeticShortcut('c').setIcon(R.drawable.ic_menu_info_details);
    	menu.add(0, MENU_MOREAPPS, 0, R.string.menu_moreapps).setAlphabeticShortcut('m').setIcon(R.drawable.icon_bag);
    	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Stays false for any id other than the three items above, so the framework handles those.
        boolean result = false;
        
        switch (item.getItemId()) 
        {
        	case MENU_WEBSITE:
        		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appvendor.example/android.html")));
        		result = true;
        		break;
        	case MENU_CHANGELOG:
        		// showDialog calls onCreateDialog only the first time for an id and reuses that
        		// dialog afterwards, so the changelog is read once.
        		showDialog(DIALOG_CHANGELOG);
        		result = true;
        		break;
        	case MENU_MOREAPPS:
        		showDialog(DIALOG_MOREAPPS);
        		result = true;
        		break;
        }
        
        return result;
    }
    
    /**
     * Dialog ids shared by showDialog, onCreateDialog and removeDialog.
     */
    public static final int DIALOG_CHANGELOG = 0;
	public static final int DIALOG_MOREAPPS = 1;
	
    @Override
	public Dialog onCreateDialog(int id)
	{
    	Dialog result = null;
    	
    	switch(id)
    	{
    		case DIALOG_CHANGELOG:
    		{
    			StringBuilder sb = null;
    			
    			//Attempt to load the resource "changelog" into a stringbuilder shown in a dialog.
        		try
        		{
        			InputStream is = getResources().openRawResource(R.raw.changelog);
            		InputStreamReader isr = new InputStreamReader(is);
        			
            		sb = new StringBuilder();
        			
            		int c;
                    
            		// Reads one character at a time with the platform default charset until read
            		// returns -1 at end of stream.
            		while(true)
            		{
            			c = isr.read();
                        
            			if (c == -1)
            			{
            				break;
            			}
            			else
            			{
            				sb.append((char)c);
            			}
            		}
        			
            		isr.close();
            		is.close();
            		
        		}
        		catch(IOException e)
        		{
        			Log.e(LOG_TAG, "Unable to load resource. IOException.");
        		}
        		catch(Resources.NotFoundException e)
        		{
        			Log.e(LOG_TAG, "Resource not found.");
        		}
        		catch(NullPointerException e)
        		{
        			Log.e(LOG_TAG, "Caught null pointer in changelog dialog.");
        		}
        	
        		//show the text in a dialog
        		AlertDialog.Builder db = new AlertDialog.Builder(this);
        		db.setTitle("What's New?");
        		db.setNeutralButton("OK", null);
				
        		// The ScrollView lets a changelog longer than the dialog be scrolled.
        		ScrollView sv = new ScrollView(this);
               	TextView tv = new TextView(this);
                tv.setPadding(10, 0, 0, 10);
                tv.setTextSize(16);
                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                
                // subSequence over the full length passes the whole loaded text.
                tv.setText(sb.subSequence(0, sb.length()));
                sv.addView(tv);
                
               	db.setView(sv);
               	result = db.create();
    		}
    		break;
        	case DIALOG_MOREAPPS:
        	{
        		//The DIALOG that shows the site for more apps.
    			WebView wv = new WebView(this);
    			wv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    			// LOAD_NO_CACHE, set just below, makes the view fetch from the network instead of
    			// using cached copies.
    			wv.loadUrl("http://www.appvendor.example/android/flashlight.html"); 
    			wv.getSettings().setSupportZoom(false);
    			wv.getSettings().setBuiltInZoomControls(false);
    			wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    			wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    			
    			AlertDialog.Builder db = new AlertDialog.Builder(this);
    			db.setTitle("More Apps");
    			db.setView(wv);
    			db.setNegativeButton("Close", null);
    			
    			result = db.create();
    			
    			// Removing the dialog on dismiss discards it, so the next
    			// showDialog(DIALOG_MOREAPPS) builds a fresh WebView that loads the page again,
    			// unlike the changelog dialog, which is kept.
    			result.setOnDismissListener(new DialogInterface.OnDismissListener() 
    			{
    				public void onDismiss(DialogInterface di)
    				{
    					removeDialog(DIALOG_MOREAPPS);
    				}
    			});
        	}
    	}
    	
    	// Stays null for an id not handled above.
    	return result;
	}
}
