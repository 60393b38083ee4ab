/*
 * Shows a paged list of blog entries fetched through tickets, with pull-down refresh and loading
 * of further pages on scroll. onCreate connects a ListView to an inner adapter that also listens
 * for scrolling, and attaches a PullDownRefresh helper to the list. refreshFromApiData asks for
 * the first page with overwrite set, and reaching the bottom of the list asks for the next page,
 * starting at the adapter's end index. Each result arrives in onTicketReturn, which posts work
 * through runOnUiThread to merge the page into the adapter, hide the loading header once no
 * requests are live, and end any pull-down refresh. Tapping a row passes its data to
 * BlogArticleActivity through a static field and then starts that activity.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.controller.FantasyBaseballManager;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlBlogData;
import com.yahoo.mobile.client.android.fantasybaseball.job.ITicketListener;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketListenerData;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketProcessorData;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;
import com.yahoo.mobile.client.android.tracking.Tracking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BlogListActivity extends BaseActivity implements ITicketListener, View.OnClickListener, PullDownRefresh.DetectTopOfView, PullDownRefreshListener {
    /**
     * A page request starts only while getNumLiveRequests() is below this value, so with 1 it
     * starts only when the count is zero.
     */
    protected static final int THRESHOLD_LIVE_REQUESTS = 1;
    /**
     * Entries kept per page. Requests ask for one more than this (11), so a longer result shows
     * that more entries exist.
     */
    private final int MAX_NUM_BLOG = 10; 
    private ListView mBlogListLayout = null;
    private BlogListAdapter mBlogListAdapter = null;
    private PullDownRefresh mPullDownRefresh = null;
    /**
     * Set by PullDownRefresh through setPullDownRefreshDoneListener. It is told when a refresh
     * ends, after a successful result or an error.
     */
    private PullDownRefreshDoneListener mPullDownRefreshDoneListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("In BlogListActivity.onCreate()");
        setContentView(R.layout.bloglist_activity);
        MemoryStore memStore = MemoryStore.getInstance();
        // When checkRestart returns true, setup stops here, so no views are bound and no request
        // is made.
        if (checkRestart(memStore, new Object())) {
            return;
        }

        checkOutOfMemory();
        // These fields come from the base class. executeTicketGetBlogList shows them and
        // onTicketReturn hides them.
        m_progressBar = (ProgressBar) findViewById(R.id.loadProgress);
        m_loadingHeader = (LinearLayout) findViewById(R.id.loadingHeader);

        mBlogListLayout = (ListView) findViewById(R.id.blog_list);
        mBlogListAdapter = new BlogListAdapter();
        mBlogListLayout.setAdapter(mBlogListAdapter);
        // The adapter also acts as the scroll listener, so scrolling to the end of the list can
        // trigger the next page request.
        mBlogListLayout.setOnScrollListener(mBlogListAdapter);
        // The activity serves as both the top-of-view detector and the refresh listener for the
        // helper.
        mPullDownRefresh = new PullDownRefresh(mBlogListLayout, this, this);
        mPullDownRefresh.setOnRefreshListener(this);
        initializeHomeTitleBar(this, "ROTO ARCADE");

        // Initial load: the first page from index 0 with overwrite set, with the loading header
        // visible.
        refreshFromApiData();
    }

    public void onDestroy() {
        super.onDestroy();
        // mPullDownRefresh stays null when onCreate returned early, hence the check.
        if (mPullDownRefresh != null) {
            mPullDownRefresh.destroy();
        }
    }

    /**
     * Inflates a new blog_item row without attaching it to the parent, then fills it through the
     * three-argument overload.
     */
    private View genBlogView(ViewGroup parent, XmlBlogData blog) {
        LinearLayout root = (LinearLayout) getLayoutInflater().inflate(R.layout.blog_item, parent, false);
        return genBlogView(parent, blog, root);
    }

    /**
     * Fills either a new row or one recycled by the ListView. The blog is stored as the row's tag
     * so onClick can read it back.
     */
    private View genBlogView(ViewGroup parent, XmlBlogData blog, LinearLayout root) {
        root.setTag(blog);
        TextView title = (TextView) root.findViewById(R.id.title);
        String blogTitle = blog.getBlogTitle();
        // A missing title is shown as empty text.
        if (blogTitle == null) {
            blogTitle = "";
        }
        title.setText(blogTitle);
        setBolTypeface(title);

        TextView timestamp = (TextView) root.findViewById(R.id.timestamp);
        String blogTimestamp = blog.getBlogTimestamp2Str();
        if (blogTimestamp != null) {
            timestamp.setText(blogTimestamp);
        }
        setBokTypeface(timestamp);
        root.setOnClickListener(this);
        
        return root;
    }

    /**
     * Shows the loading UI unless isInFLoop is true, which is how scroll-triggered requests keep
     * the header hidden. It then builds a ticket, lets the manager set it up for sIndex and
     * length, and executes it.
     */
    private void executeTicketGetBlogList(int sIndex, int length, boolean overwrite, boolean isInFLoop) {
        if (!isInFLoop) {
            m_loadingHeader.setVisibility(View.VISIBLE);
            m_progressBar.setVisibility(View.VISIBLE);
        }
        // Parameter order matters: onTicketReturn reads index 0 as the start index and index 1 as
        // the overwrite flag.
        Ticket ticket = new Ticket("TICKET_ID_BLOG_LIST",
                                        new TicketProcessorData(null, FantasyUiConsts.TICKET_ID_BLOG_LIST),
                                        null,
                                        new Object[] {new Integer(sIndex), new Boolean(overwrite)});
        // This listener ID routes the returned ticket to the blog-list case in onTicketReturn.
        ticket.setListenerData(new TicketListenerData(this, FantasyUiConsts.TICKET_ID_BLOG_LIST));
        FantasyBaseballManager manager = FantasyBaseballManager.getInstance(getApplicationContext());
        manager.getBlogListData(ticket, sIndex, length);
        executeTicket(ticket);
    }

    /**
     * Holds the merged entries, plus one trailing pagination row while mHasMore is true. The two
     * view types keep blog rows and pagination rows in separate recycling pools.
     */
    private class BlogListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
        private static final int MSG_THREAD_TYPE = 0;
        private static final int PAGINATION_TYPE = 1;
        private static final int TYPE_COUNT = 2;

        private List<XmlBlogData> mBlogList = new ArrayList<XmlBlogData>();
        /**
         * Maps each blog URN to its position in mBlogList. It is rebuilt after every merge and is
         * used to find duplicates in incoming pages.
         */
        private HashMap<String, Integer> mBlogEntries = new HashMap<String, Integer>();
        private boolean mHasMore = false;
        /**
         * End index of the last merged page, with -1 before any page. Pages that end at or before
         * it are ignored.
         */
        private int lastRecvMsg = -1;

        public BlogListAdapter() {
        }

        public BlogListAdapter(List<XmlBlogData> blogList, int startMsg, int endMsg) {
            listMerge(blogList, mBlogList, startMsg, endMsg, true);
            mHasMore = hasMore(blogList, endMsg - startMsg);
        }

        /**
         * True only when the fetched list is longer than the number of entries kept from it,
         * meaning the extra requested entry came back. For example, 11 results with dispLength 10
         * gives true, and 7 with 7 gives false. A null list gives false.
         */
        private boolean hasMore(List<XmlBlogData> blogList, int dispLength) {
            boolean hasMore = false;
            if (blogList != null) {
                if (blogList.size() > dispLength) {
                    hasMore = true;
                }
                else {
                    String s = "No more to show: ";
                    Logger.debug(s + blogList.size() + " dispLength: " + dispLength);
                }
            }
            return hasMore;
        }

        public int getCount() {
            // One extra position for the pagination footer while more pages exist.
            return mHasMore ? mBlogList.size() + 1 : mBlogList.size();
        }

        /**
         * The footer position yields Boolean true. Positions past the footer yield null.
         */
        public Object getItem(int position) {
            if (mBlogList.size() > position) {
                return mBlogList.get(position);
            }
            else if (mHasMore && mBlogList.size() == position) {
                return new Boolean(true);
            }
            else {
                return null;
            }
        }

        public long getItemId(int position) {
            return position;
        }

        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        public int getItemViewType(int position) {
            // The footer is recognised by its Boolean item.
            return (getItem(position) instanceof Boolean) ? PAGINATION_TYPE : MSG_THREAD_TYPE;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            // Positions past the entries are the footer. Because getItemViewType separates the
            // types, a recycled convertView here is a pagination row and is reused as is.
            if (position >= mBlogList.size()) {
                view = (convertView != null) ? (RelativeLayout) convertView :
                                             (RelativeLayout) getLayoutInflater().inflate(R.layout.pagination_item, parent, false);
            }
            else {
                XmlBlogData thread = mBlogList.get(position);
                // Recycled blog rows are refilled in place instead of being inflated again.
                view = (convertView != null) ? genBlogView(parent, thread, (LinearLayout) convertView) :
                        genBlogView(parent, thread);
            }
            return view;
        }

        /**
         * Runs on the UI thread through initializeUi. It merges a page, recomputes mHasMore, and
         * switches between the list and the no-blog message.
         */
        public void updateBlogData(final List<XmlBlogData> blogList, final int startMsg, final int endMsg, final boolean overwrite) {
            listMerge(blogList, mBlogList, startMsg, endMsg, overwrite);
            mHasMore = hasMore(blogList, endMsg - startMsg);
            Logger.debug("updateBlogData: mHashMore: " + mHasMore + "message thread: " + mBlogList.size() +
                    " mHasMore: " + mHasMore + " startMsg: " + startMsg + " endMsg: " + endMsg + " blogList: " + blogList.size());
            // When the merged list is empty, the list view is replaced by the message. Only the
            // non-empty branch notifies the adapter.
            if (mBlogList.size() == 0) {
                ListView blogListLo = (ListView) findViewById(R.id.blog_list);
                TextView noBlogFoundTv = (TextView) findViewById(R.id.no_blog_found_text);
                setMitTypeface(noBlogFoundTv);
                blogListLo.setVisibility(View.GONE);
                noBlogFoundTv.setVisibility(View.VISIBLE);
            } else {
                ListView blogListLo = (ListView) findViewById(R.id.blog_list);
                TextView noBlogFoundTv = (TextView) findViewById(R.id.no_blog_found_text);
                blogListLo.setVisibility(View.VISIBLE);
                noBlogFoundTv.setVisibility(View.GONE);
                this.notifyDataSetChanged();
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        /**
         * The test holds when the last item, usually the footer, is on screen. The next page
         * starts at getEndIndex() without overwrite, and the live-request check stops repeated
         * scroll events from stacking requests.
         */
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if (mHasMore && (getNumLiveRequests() < THRESHOLD_LIVE_REQUESTS)) {
                    executeTicketGetBlogList(getEndIndex(), MAX_NUM_BLOG + 1, false, true);
                }
            }
        }

        /**
         * Appends the first endMsg - startMsg entries of src to targ, so src must hold at least
         * that many. Overwrite clears everything first. When an incoming URN is already present,
         * its old position is removed after appending, so the newest copy wins and sits at the
         * end. For example, targ [A,B,C] merged with page [C,D] becomes [A,B,C,C,D], then index 2
         * is removed, giving [A,B,C,D].
         */
        private void listMerge(List<XmlBlogData> src, List<XmlBlogData> targ, int startMsg, int endMsg, boolean overwrite) {
            int length = endMsg - startMsg;
            ArrayList<Integer> dupRemvList = new ArrayList<Integer>();
            if (overwrite) {
                targ.clear();
                mBlogEntries.clear();
                lastRecvMsg = -1;
            }
            // Drops a page that does not extend past what was already merged. For example, a
            // second delivery of a page ending at 10 after lastRecvMsg has become 10 is ignored.
            if (lastRecvMsg >= endMsg) {
                return;
            }
            lastRecvMsg = endMsg;
            for (int i=0; i<length; i++) {
                if (mBlogEntries.containsKey(src.get(i).getBlogUrn())) {
                    dupRemvList.add(mBlogEntries.get(src.get(i).getBlogUrn()));
                }
                targ.add(src.get(i));
                mBlogEntries.put(src.get(i).getBlogUrn(), targ.size()-1);
            }
            // Removing from the highest index down keeps the lower indexes valid. intValue() makes
            // remove work by position rather than by object.
            Collections.sort(dupRemvList, Collections.reverseOrder());
            for (Integer remvItem : dupRemvList) {
                targ.remove(remvItem.intValue());
            }
            // Removals shift positions, so the URN map is rebuilt from the final list.
            mBlogEntries.clear();
            for (int i = 0; i < targ.size(); i++) {
                mBlogEntries.put(targ.get(i).getBlogUrn(), i);
            }
        }

        /**
         * Always 0, so a refresh reloads from the top.
         */
        public int getStartIndex() {
            return 0;
        }

        /**
         * The next page starts where the last merged page ended, or at 0 before any page.
         */
        public int getEndIndex() {
            return Math.max(0, lastRecvMsg);
        }
    }

    protected String getActivityTag() {
        return "BlogListActivity";
    }

    protected void refreshFromApiData() {
        refreshFromApiData(false);
    }

    /**
     * Reloads from index 0 with overwrite, or does nothing while a request is live.
     */
    protected void refreshFromApiData(boolean isInFLoop) {
        if (getNumLiveRequests() < THRESHOLD_LIVE_REQUESTS) {
            int sIndex = mBlogListAdapter.getStartIndex();
            executeTicketGetBlogList(sIndex, MAX_NUM_BLOG + 1, true, isInFLoop);
        }
    }

    /**
     * Decrements the live count first so the posted runnables see the updated count. UI work goes
     * through runOnUiThread. m_activityExited is checked before posting and again inside each
     * runnable, because the activity may exit in between.
     */
    public synchronized void onTicketReturn(Ticket ticket, final int errCode, final String errMessage) {
        Logger.debug("In BlogListActivity.onTicketReturn, errorCode = " + errCode + ", msg=" + errMessage);
        decreaseNumLiveRequests(ticket.toString());
        Runnable r;
        // Error path: hides the loading UI if nothing else is pending, shows the error for the
        // code, ends the pull-down refresh, calls checkRelogin, and skips the success handling.
        if (errCode != 0) {
            if (!m_activityExited) {
                r = new Runnable() {
                    public void run() {
                        if (!m_activityExited) {
                            if (getNumLiveRequests() == 0) {
                                m_loadingHeader.setVisibility(View.GONE);
                                m_progressBar.setVisibility(View.INVISIBLE);
                            }
                            UiUtils.showErrorMessage(getApplicationContext(), errCode);
                            if (mPullDownRefreshDoneListener != null) {
                                mPullDownRefreshDoneListener.onPullDownRefreshDone(BlogListActivity.this);
                            }
                            checkRelogin(errCode);
                        }
                    }
                };
                runOnUiThread(r);
            }
            return;
        }

        switch(ticket.getListenerData().getID()) {
            case FantasyUiConsts.TICKET_ID_BLOG_LIST:
                // The pull-down refresh ends even when the result holds no entries.
                if (mPullDownRefreshDoneListener != null) {
                    mPullDownRefreshDoneListener.onPullDownRefreshDone(BlogListActivity.this);
                }
                final int sIndex = ((Integer)(ticket.getTicketParams()[0])).intValue();
                final List<XmlBlogData> blogList = (List<XmlBlogData>) ticket.getProcessorData().getData();
                // Caps kept entries at MAX_NUM_BLOG. For example, sIndex 10 with 11 results gives
                // eIndex 20, leaving the eleventh as the more-marker, while 4 results give 14.
                final int eIndex = blogList == null ? sIndex : Math.min(sIndex + MAX_NUM_BLOG, blogList.size() + sIndex);
                final boolean overwrite = (Boolean)ticket.getTicketParams()[1];
                // A null or empty result leaves the list and mHasMore unchanged. The loading UI is
                // still hidden below.
                if (blogList == null || blogList.isEmpty() || m_activityExited) {
                    break;
                }
                r = new Runnable() {
                    public void run() {
                        if (!m_activityExited) {
                            initializeUi(blogList, sIndex, eIndex, overwrite);
                        }
                    }
                };
                runOnUiThread(r);
                break;
            default:
                break;
        }
        // Runs after success and after an empty result, and hides the header only when no other
        // request is live.
        if (!m_activityExited) {
            r = new Runnable() {
                public void run() {
                    if (getNumLiveRequests() == 0) {
                        if (!m_activityExited) {
                            m_loadingHeader.setVisibility(View.GONE);
                            m_progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            };
            runOnUiThread(r);
        }
    }

    /**
     * Page tracking is recorded only for overwrite loads, not for appended pages.
     */
    private void initializeUi(List<XmlBlogData> blogList, int sIndex, int eIndex, boolean overwrite) {
        if (overwrite) {
            Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_ROTO_ARCADE_LIST);
        }
        mBlogListAdapter.updateBlogData(blogList, sIndex, eIndex, overwrite);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.blog_item:
                // The tag was set in genBlogView. The entry is passed through a static field
                // rather than intent extras.
                XmlBlogData blogData = (XmlBlogData) view.getTag();
                BlogArticleActivity.s_passedInBlogData = blogData;
                Intent i = new Intent(this, BlogArticleActivity.class);
                this.startActivity(i);
                break;
            case R.id.left_button:
                finish();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void pulldownRefresh() {
        Tracking.getInstance(getApplicationContext()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_PULL_REFRESH);
        // When manualRefresh returns false, the listener is told at once so the pull-down
        // indicator is released. Otherwise onTicketReturn does it.
        if (!manualRefresh() && mPullDownRefreshDoneListener != null) {
            mPullDownRefreshDoneListener.onPullDownRefreshDone(this);
        }
    }
    
    @Override
    public void setPullDownRefreshDoneListener(PullDownRefreshDoneListener listener) {
        mPullDownRefreshDoneListener = listener;
    }
    
    @Override
    public boolean isTopOfView() {
        Logger.debug("isTopOfView condition check: " + mBlogListLayout.getFirstVisiblePosition() + " getTop: " + mBlogListLayout.getPaddingTop());
        View firstChild = mBlogListLayout.getChildAt(0);
        return firstChild == null || (mBlogListLayout.getFirstVisiblePosition() == 0 && 
                mBlogListLayout.getPaddingTop() == firstChild.getTop());
    }
}
