/*
 * Adapts a shared OpenID login screen with its own look, sign-up action and options menu. When the
 * base layout is present, onCreate hides its logo, lays a full-size splash image over a black
 * background, raises the login box above it, and then clears the password field. The sign-up
 * button opens a configured registration URL, and other clicks go to the base class. The menu
 * opens bundled privacy and terms pages in a WebView activity, external customer-care or app-store
 * pages, or an about dialog, and records page tracking for several of these.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;
import com.yahoo.mobile.client.android.tracking.Tracking;
import com.yahoo.mobile.client.share.activity.OpenIdLoginActivity;
import com.yahoo.mobile.client.share.apps.ApplicationBase;

public class FantasyLoginActivity extends OpenIdLoginActivity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout lo = (RelativeLayout) findViewById(R.id.login_lo);
        // Restyling applies only when the inherited layout contains login_lo.
        if (lo != null) {
            View logo = findViewById(R.id.splash_logo);
            logo.setVisibility(View.GONE);
            lo.setBackgroundResource(R.color.ff_black);
            ImageView iv = new ImageView(this);
            iv.setImageResource(R.drawable.splash);
            iv.setScaleType(ImageView.ScaleType.CENTER);
            iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            ((RelativeLayout.LayoutParams)iv.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The image is added after the existing children, so it draws over them. That is why
            // the login box is brought to the front next.
            lo.addView(iv);
            LinearLayout dialog = (LinearLayout) lo.findViewById(R.id.ldialog);
            if (dialog != null) {
                dialog.setBackgroundResource(R.color.login_bg);
                dialog.bringToFront();
            }
        }
        
        // Clears any password text the field holds when the screen is created.
        EditText pwdEditText = (EditText) findViewById(R.id.ldialog_box_pwd);
        if (pwdEditText != null) {
            pwdEditText.setText("");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ldialog_btn_signup:
            Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_GAME_REGISTRATION);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The registration address is read from app config under this key.
            intent.setData(Uri.parse(ApplicationBase.getStringConfig("GAME_REGISTRATION_URL")));
            startActivity(intent);
            break;

        default:
            super.onClick(v);
            break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.login_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.privacy_policy:
            Intent i = new Intent(this, WebViewActivityNoOptionMenu.class);
            // Both legal pages use request type 2 with a raw resource id and a title string. Only
            // the resource and the title differ.
            i.putExtra("REQUEST_TYPE_KEY", 2);
            i.putExtra("RESOURCE_ID_RES", R.raw.privacy);
            i.putExtra("PAGE_TITLE_KEY", getResources().getString(R.string.privacy_policy));
            startActivity(i);
            break;
            
        case R.id.terms_of_service:
            Intent i2 = new Intent(this, WebViewActivityNoOptionMenu.class);
            i2.putExtra("REQUEST_TYPE_KEY", 2);
            i2.putExtra("RESOURCE_ID_RES", R.raw.tos);
            i2.putExtra("PAGE_TITLE_KEY", getResources().getString(R.string.terms_of_service));
            startActivity(i2);
            break;

        case R.id.contact_customer_care:
            Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_CUSTOMER_CARE);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApplicationBase.getStringConfig("APP_LOGIN_CUSTOMER_CARE")));
            startActivity(intent);
            break;

        case R.id.other_yahoo_apps:
            Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_OTHER_YAHOO_APPS);
            // A market: URI that searches the app store by publisher. ActivityNotFoundException is
            // caught, so nothing happens on devices without a handler.
            String url = "market://search?q=pub:\"Yahoo! Inc.\"";
            Intent i3 = new Intent(Intent.ACTION_VIEW);
            i3.setData(Uri.parse(url));
            try {
                startActivity(i3);
            }
            catch (ActivityNotFoundException e) {
            }
            break;

        case R.id.about:
            UiUtils.showAbout(this);
            break;
        
        }
        // Returns true for every item, including ones that no case handles.
        return true;
    }
}
