/*
 * Shows a full-screen WebView under a close title bar, titled from PAGE_TITLE_KEY or
 * DEFAULT_TITLE_STRING. REQUEST_TYPE_KEY chooses the content. EXTERNAL_URL_TYPE, which is also the
 * default, loads the URL in EXTERNAL_URL_RES_KEY. Any other value reads the raw resource given by
 * RESOURCE_ID_RES_KEY as HTML text. Links starting with GOOGLE_MAKET_LINK are opened outside the
 * WebView through an ACTION_VIEW intent. The close button finishes the activity, and onDestroy
 * passes the WebView to cleanupWebview before the base teardown.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class WebViewActivity extends BaseActivity implements View.OnClickListener
{
    public static final String DEFAULT_TITLE_STRING = "Fantasy Baseball";
    
    public static final String PAGE_TITLE_KEY = "PAGE_TITLE_KEY";
    public static final String REQUEST_TYPE_KEY = "REQUEST_TYPE_KEY";
    public static final String EXTERNAL_URL_RES_KEY  = "EXTERNAL_URL_RES";    
    public static final String RESOURCE_ID_RES_KEY   = "RESOURCE_ID_RES";
    
    public static final int    EXTERNAL_URL_TYPE     = 1;
    public static final int    INTERNAL_RESOURCE_TYPE = 2;
    
    public static final String GOOGLE_MAKET_LINK = "https://market.android.com";
    
    
    @Override
    protected String getActivityTag() {
        return "WebViewActivity";
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview_activity);
        
        WebView content = (WebView) findViewById(R.id.content);
        content.setWebViewClient(new CustomWebViewClient());
        
        int typeRequest;
        String title = DEFAULT_TITLE_STRING;
        Intent i = getIntent();
        // A missing type extra counts as EXTERNAL_URL_TYPE.
        typeRequest = i.getIntExtra(REQUEST_TYPE_KEY,EXTERNAL_URL_TYPE);
        String pageTitle = i.getStringExtra(PAGE_TITLE_KEY);
        if(pageTitle != null){
            title = pageTitle;
        }
        initializeCloseTitleBar(this, title);
        setTitleFonts();
        
        switch(typeRequest){
            case EXTERNAL_URL_TYPE:
                // get the URL to load from the intent
                String externalUrl = i.getStringExtra(EXTERNAL_URL_RES_KEY);
                // If no URL extra is given, the WebView stays empty.
                if (externalUrl != null) {
                    content.loadUrl(externalUrl);
                }
                break;
            default:
                // -1 stands for a missing resource id; in that case nothing is loaded.
                int resourceId = i.getIntExtra(RESOURCE_ID_RES_KEY,-1);
                if(resourceId != -1){
                    BufferedReader br = null;
                    StringBuilder data = new StringBuilder(2014);             
                    try {
                    br = new BufferedReader(new InputStreamReader(getResources().openRawResource(resourceId)));
                    while(true){
                        String line = br.readLine();
                        if(line == null){
                            break;
                        }
                        // readLine drops line terminators, so a newline is appended after each
                        // line.
                        data.append(line).append('\n');
                    }
                    // On the normal path the reader is closed here; the catch closes it only after
                    // a read failure.
                    br.close();
                    } catch (IOException e) {
                        if (br != null) {
                            try {
                                br.close();
                            } catch (IOException e1) {
                                // ignore close failure
                            }
                        }
                    }
                    // If reading fails partway, the lines read before the failure are still
                    // loaded. The base URL is null.
                    content.loadDataWithBaseURL(null, data.toString(), "text/html", "UTF-8", null);
                }    
        }
        
        // Ensure that d-pads or arrow keys can give the focus to the webview
        content.requestFocus(View.FOCUS_DOWN);
        // A touch down or up gives the WebView focus when it lacks it. Returning false lets the
        // WebView still handle the touch itself.
        content.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
    }
    
   private void setTitleFonts()
   {
       TextView teamNameTv = (TextView)findViewById(R.id.title_caption);
       setBolTypeface(teamNameTv);
   }
    
    @Override
    protected void refreshFromApiData() {
        // not used
    }

    private class CustomWebViewClient extends WebViewClient {
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;
            // Returning true stops the WebView from loading the link; every other URL returns
            // false and loads in place.
            if (url.startsWith(GOOGLE_MAKET_LINK)) {
                handled = true;
                Intent intent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse(url));
                startActivity(intent);
            }
            
            return handled;
        }
    }

    /**
     * The only click handled is the close button, which ends the activity.
     */
    public void onClick(View view)
    {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy()
    {
        // The WebView is cleaned up before super.onDestroy runs.
        WebView wv = (WebView)findViewById(R.id.content);
        cleanupWebview(wv);
        super.onDestroy();

    }
}
