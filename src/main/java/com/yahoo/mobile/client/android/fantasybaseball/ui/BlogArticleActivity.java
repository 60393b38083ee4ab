package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.controller.FantasyBaseballManager;
import com.yahoo.mobile.client.android.fantasybaseball.controller.ImageManager;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlBlogData;
import com.yahoo.mobile.client.android.fantasybaseball.job.ITicketListener;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketListenerData;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketProcessorData;
import com.yahoo.mobile.client.android.fantasybaseball.network.NetworkUtils;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;
import com.yahoo.mobile.client.android.tracking.Tracking;

/**
 * BlogArticleActivity
 *
 * Activity for blog articles.
 */
public class BlogArticleActivity extends BaseActivity
                                 implements ITicketListener, View.OnClickListener {

    /**
     * A static (global) BlogData object used to pass data from the
     * caller to the BlogArticleActivity object.
     */
    public static XmlBlogData s_passedInBlogData = null;

    /**
     * A private (local) BlogData object used to hold a copy of the
     * passed in blog data object for the BlogArticleActivity object.
     * Get reset from the global variable before the start of the UI
     * processing.
     */
    private XmlBlogData p_passedInBlogData = null;


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug("In BlogArticleActivity.onCreate()");

        // Set content view.
        setContentView(R.layout.blog_article_activity);

        // Get memory store.
        MemoryStore memoryStore = MemoryStore.getInstance();


        // NOTE : The static data variable needs to be CLEARED after restore is successful!
        if (!checkRestart(memoryStore, s_passedInBlogData)) {

            // Get copy of passed blog data.
            p_passedInBlogData = s_passedInBlogData;

            checkOutOfMemory();


            // Initialize UI elements. /////////////////////////////////////////////////////////////
            // Initialize the progress bar and loading header for the activity.
            m_progressBar = (ProgressBar)findViewById(R.id.loadProgress);

            // Both loading views must be looked up before executeTicketGetBlogArticle, which makes
            // them visible when a fetch starts.
            m_loadingHeader = (LinearLayout)findViewById(R.id.loadingHeader);

            // With no blog data, nothing is filled in or fetched, and only the title bar, fonts
            // and tracking are set up.
            if (p_passedInBlogData != null) {
                // Initialize the blog article title UI information.
                initializeUiBlogArticleTitle(p_passedInBlogData);

                // Execute the ticket to get the blog article content for the blog article.
                // Then call off to execute fetching the blog picture.
                executeTicketGetBlogArticle(p_passedInBlogData);
            }
            // End initialization of UI elements. //////////////////////////////////////////////////


            // Initialize the app title bar.
            initializeBackTitleBar(this, "ROTO ARCADE");

            // Set static fonts.
            setStaticFonts();


            // Track the page view.
            Tracking.getInstance(getApplicationContext())
                    .addPageTracking(YahooFantasyBaseballApp.SPACE_ID_ROTO_ARCADE_DETAIL);

        }
    }

    //////////////////////////////////
    // Execute UI code.
    //////////////////////////////////

    /**
     * Set the fonts for various views in the activity.
     */
    private void setStaticFonts() {
        setBolTypeface((TextView)findViewById(R.id.title));
        setBokTypeface((TextView)findViewById(R.id.source));
        setBokTypeface((TextView)findViewById(R.id.timestamp));
        setBokTypeface((TextView)findViewById(R.id.article_content));
    }




    //////////////////////////////////
    // Initialize UI code.
    //////////////////////////////////

    /**
     * Initialize the blog article title UI information.
     */
    private void initializeUiBlogArticleTitle(XmlBlogData blogData) {

        // Initialize the title and source for the blog article.
        TextView titleTv = (TextView)findViewById(R.id.title);
        String title = blogData.getBlogTitle();
        if (title == null) {
            title = "";
        }
        titleTv.setText(title);

        TextView sourceTv = (TextView)findViewById(R.id.source);
        // Source comes from the generic key lookup. Null shows an empty line; otherwise it is
        // prefixed, e.g. "X" becomes "By X".
        String source = (String)blogData.get("source");
        if (source == null) {
            source = "";
        }
        else {
            source = "By " + source;
        }
        sourceTv.setText(source);

        // Initialize the timestamp.
        TextView timestampTv = (TextView)findViewById(R.id.timestamp);
        String timestampStr = blogData.getBlogTimestamp2Str();
        // A null timestamp leaves the view's layout text as it is.
        if (timestampStr != null) {
            timestampTv.setText(timestampStr);
        }

    }

    /**
     * Initialize the blog article content.
     */
    private void initializeUiBlogArticleContent(String articleContent) {

        TextView articleTv = (TextView)findViewById(R.id.article_content);
        // Article content is HTML; Html.fromHtml turns its markup into styled text.
        articleTv.setText(Html.fromHtml(articleContent));
    }



    //////////////////////////////////
    // Get UI data using tickets.
    //////////////////////////////////

    /**
     * Execute a ticket to get data for the blog article.
     */
    private void executeTicketGetBlogArticle(XmlBlogData blogData) {

        // Check to see if we have the article content info.
        String article = blogData.getArticle();

        // If we don't have the blog article info, fetch it.
        // Otherwise, initialize the UI with the article content.
        if (article == null) {
            // Loading views are shown only when a network fetch starts. onTicketReturn hides them
            // once the live request count reaches zero.
            m_loadingHeader.setVisibility(View.VISIBLE);
            m_progressBar.setVisibility(View.VISIBLE);
            // Listener id 222 routes the result to the article case in onTicketReturn. The ids
            // 222, 223 and 224 here must match the switch cases there.
            Ticket pTicketBlogArticle = new Ticket("TICKET_ID_BLOG_ARTICLE",
                                                   new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_BLOG_ARTICLE),
                                                   null,
                                                   new Object[]{blogData});
            pTicketBlogArticle.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_BLOG_ARTICLE));
            FantasyBaseballManager.getInstance(getApplicationContext()).getBlogArticleData(pTicketBlogArticle, blogData);
            executeTicket(pTicketBlogArticle);
        }
        else {
            initializeUiBlogArticleContent(article);
        }


        // Check to see if we have the picture url for the blog article.
        String blogPictureUrl = blogData.getPictureUrl();

        // If we don't have the picture url, get the full article data.
        if (blogPictureUrl == null) {
            // Without a picture url the full article info is fetched first. Its result supplies
            // the url and starts the picture fetch from onTicketReturn. This can run alongside the
            // article fetch.
            Ticket pTicketBlogFullArticle = new Ticket("TICKET_ID_BLOG_FULL_ARTICLE",
                                                       new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_BLOG_FULL_ARTICLE),
                                                       null,
                                                       new Object[]{blogData});
            pTicketBlogFullArticle.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_BLOG_FULL_ARTICLE));
            FantasyBaseballManager.getInstance(getApplicationContext()).getBlogFullArticleInfo(pTicketBlogFullArticle, blogData);
            executeTicket(pTicketBlogFullArticle);
        }
        else {
            executeTicketGetBlogPicture(blogPictureUrl);
        }


    }

    /**
     * A null or empty url starts no fetch, so the picture view keeps its layout content.
     */
    private void executeTicketGetBlogPicture(String imageUrl) {
        // get Image using an imageUrl directly
        if (imageUrl != null && imageUrl.length() != 0) {
            String resourceServiceUrl = NetworkUtils.genImageUrl(imageUrl, -1, 280);
            // The ticket carries the raw imageUrl, not the service url. The image case in
            // onTicketReturn uses it as the key for setImageView.
            Ticket pTicketImage = new Ticket("TICKET_ID_BLOG_IMAGE",
                                             new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_BLOG_IMAGE),
                                             null,
                                             new Object[]{imageUrl});

            pTicketImage.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_BLOG_IMAGE));
            ImageManager.getInstance(getApplicationContext()).getImage(pTicketImage, resourceServiceUrl, resourceServiceUrl, false);
            executeTicket(pTicketImage);
        }
    }



    //////////////////////////////////////////
    // Override implemented functions.
    //////////////////////////////////////////

    /**
     * (non-Javadoc)
     * @see com.yahoo.mobile.client.android.fantasybaseball.ui.BaseActivity#getActivityTag()
     */
    @Override
    protected String getActivityTag() {
        return "BlogArticleActivity";
    }

    /**
     * (non-Javadoc)
     * @see com.yahoo.mobile.client.android.fantasybaseball.ui.BaseActivity#refreshFromApiData()
     */
    @Override
    protected void refreshFromApiData() {
        // Do nothing for now.
    }




    //////////////////////////////////////////
    // Interface implementations.
    //////////////////////////////////////////

    /**
     * (non-Javadoc)
     * @see com.yahoo.mobile.client.android.fantasybaseball.job.ITicketListener#onTicketReturn(Ticket, int, String)
     */
    @Override
    public synchronized void onTicketReturn(Ticket ticket, final int errorCode, String msg) {

        // Results are handled under this object's lock, and every view change is posted with
        // runOnUiThread.
        Logger.debug("In BlogArticleActivity.onTicketReturn, errorCode = " + errorCode + ", msg=" + msg);

        // Decremented for every result, errors included, before any zero check. Only then can the
        // last returning request hide the loading views.
        decreaseNumLiveRequests(ticket.toString());


        // Handle error case.
        if (errorCode != 0) {
            // m_activityExited is checked before posting and again inside run, since the activity
            // can exit between the two.
            if (!m_activityExited) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!m_activityExited) {
                            // On error the loading views are hidden only if no other request is
                            // still outstanding. The error message is shown regardless.
                            if (getNumLiveRequests() == 0) {
                                m_loadingHeader.setVisibility(View.GONE);
                                m_progressBar.setVisibility(View.INVISIBLE);
                            }
                            UiUtils.showErrorMessage(getApplicationContext(), errorCode);
                            checkRelogin(errorCode);
                        }
                    } // end run()
                });
            }
            // Returning here skips the success switch and the final hide check, which the error
            // branch has already done.
            return;
        }

        // Handle success cases.

        switch (ticket.getListenerData().getID())
        {
            case FantasyUiConsts.TICKET_ID_BLOG_ARTICLE:
            {
                final String blogArticle = (String)ticket.getProcessorData().getData();
                // A null article leaves the content view empty; the loading views are still
                // cleared by the final check.
                if ((blogArticle != null) && (!m_activityExited)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!m_activityExited) {
                                initializeUiBlogArticleContent(blogArticle);
                            }
                        } // end run()
                    });
                }
            }
            break;
                
            case FantasyUiConsts.TICKET_ID_BLOG_FULL_ARTICLE:
            {
                final String pictureUrl = (String)ticket.getProcessorData().getData();

                // Get the blog object we're parsing.
                XmlBlogData blogData = (XmlBlogData)ticket.getTicketParams()[0];

                if (pictureUrl != null) {
                    // We need to UPDATE the passed in blog object with the picture url!
                    blogData.setPictureUrl(pictureUrl);

                    if(m_activityExited == false) {
                        // The picture fetch is chained only while the activity is alive.
                        executeTicketGetBlogPicture(pictureUrl);
                    }
                }
            }
            break;

            case FantasyUiConsts.TICKET_ID_BLOG_IMAGE:
            {
                // Get blog image from passed in data and image url (the index to image manager) from ticket.
                final byte[] picture = (byte[])ticket.getProcessorData().getData();
                // The raw url placed in the ticket params by executeTicketGetBlogPicture.
                final String imageUrl = (String)ticket.getTicketParams()[0];

                if ((picture != null) && (!m_activityExited)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!m_activityExited) {
                                ImageView pictureIv = (ImageView)findViewById(R.id.blog_picture);
                                setImageView(pictureIv, imageUrl, picture);
                            }
                        } // end run()
                    });
                }
            }
            break;
        }

        // No more live requests, current page has fully loaded.
        if (!m_activityExited) {
            // Runs after every successful result, but hides the loading views only when the last
            // outstanding request has returned.
            runOnUiThread(new Runnable() {
                public void run() {
                    if ((getNumLiveRequests() == 0) && (!m_activityExited)) {
                        m_loadingHeader.setVisibility(View.GONE);
                        m_progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

    }


    //////////////////////////////////////////
    // Event handlers.
    //////////////////////////////////////////

    @Override
    public void onClick(View v) {
        // Only the title bar's left button is handled; it closes the activity.
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the static value stops a later launch from picking up this blog. The instance
        // copy in p_passedInBlogData is what this activity used.
        super.onDestroy();

        // The instance that a configuration change creates next reads the same hand-off.
        if (isChangingConfigurations()) {
            return;
        }
        // Clear static variable.
        s_passedInBlogData = null;
    }

}
