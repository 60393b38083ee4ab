package com.yahoo.mobile.client.share.update;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.network.DefaultNetworkApi;
import com.yahoo.mobile.client.share.network.HttpConnector;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Checks UPDATE_URL (formatted with the app's version code) for a newer version of the app, in
 * the background: on the first getInstance and then whenever CHECK_INTERVAL ms (while security is
 * disabled, CHECK_INTERVAL_SECURITY_DISABLED ms) have passed since the last check. The answer is
 * an XML file:
 *
 * <pre>
 * &lt;update&gt;
 *   &lt;versionCode&gt;12&lt;/versionCode&gt;         newest version code
 *   &lt;versionName&gt;1.2&lt;/versionName&gt;
 *   &lt;url&gt;market://details?id=...&lt;/url&gt;    where to get it
 *   &lt;minVersionCode&gt;10&lt;/minVersionCode&gt;   older versions must update (optional)
 *   &lt;securityDisabled&gt;false&lt;/securityDisabled&gt; this version may not be used (optional)
 *   &lt;dependency package="..." name="..." versionName="..." minVersionCode="3" url="..."/&gt;
 * &lt;/update&gt;
 * </pre>
 *
 * Until an answer has been read nothing is available, mandatory or disabled.
 */
public final class SoftwareUpdateManager {

    private static final String TAG = "SoftwareUpdateManager";

    private static SoftwareUpdateManager sInstance;

    private long mLastCheck = -1;
    private boolean mChecking = false;

    private int mLatestVersionCode = -1;
    private String mUpdateVersionName;
    private String mUpdateURL;
    private int mMinVersionCode = -1;
    private boolean mSecurityDisabled = false;
    /** Each {package, name, versionName, minVersionCode (Integer), url}. */
    private Vector<Object[]> mDependencies = new Vector<Object[]>();
    private int mDismissedVersionCode = -1;

    private SoftwareUpdateManager() {
    }

    public static synchronized SoftwareUpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new SoftwareUpdateManager();
        }
        sInstance.checkIfDue();
        return sInstance;
    }

    private synchronized void checkIfDue() {
        final long lInterval = ApplicationBase.getLongConfig(mSecurityDisabled
                ? ApplicationBase.KEY_CHECK_INTERVAL_SECURITY_DISABLED : ApplicationBase.KEY_CHECK_INTERVAL);
        if (mChecking || (mLastCheck >= 0 && System.currentTimeMillis() - mLastCheck < lInterval)) {
            return;
        }
        mChecking = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                check();
            }
        }, TAG).start();
    }

    private void check() {
        InputStream lStream = null;
        try {
            final String lUrl = String.format(ApplicationBase.getStringConfig(ApplicationBase.KEY_UPDATE_URL),
                    ApplicationBase.getInstance().getVersionCode());
            final HttpConnector lConnector = new HttpConnector(ApplicationBase.getInstance(), new DefaultNetworkApi());
            lStream = lConnector.doHttpGetRequest(lUrl, null);
            if (lConnector.getReturnCode() == 200) {
                read(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(lStream));
                // AppUpdateReceiver shows the prompt on the visible screen for these broadcasts.
                final String lAction = isUpdateAvailable() ? "com.yahoo.mobile.android.swupdate.new.update"
                        : isDependencyUpdateRequired().isEmpty() ? null : "com.yahoo.mobile.android.swupdate.new.dependency";
                if (lAction != null) {
                    ApplicationBase.getInstance().sendBroadcast(new Intent(lAction).putExtra("swupd.app.id",
                            ApplicationBase.getStringConfig(ApplicationBase.KEY_APP_ID)));
                }
            }
        } catch (Exception e) {
            if (Log.sLogLevel <= Log.WARN) {
                Log.w(TAG, "update check failed: " + e);
            }
        } finally {
            if (lStream != null) {
                try {
                    lStream.close();
                } catch (Exception e) {
                    // nothing to do
                }
            }
            synchronized (this) {
                mLastCheck = System.currentTimeMillis();
                mChecking = false;
            }
        }
    }

    private static String text(final Element pRoot, final String pTag) {
        final NodeList lNodes = pRoot.getElementsByTagName(pTag);
        return lNodes.getLength() > 0 ? lNodes.item(0).getTextContent().trim() : null;
    }

    private static int number(final String pValue) {
        try {
            return pValue == null ? -1 : Integer.parseInt(pValue.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private synchronized void read(final Document pDocument) {
        final Element lRoot = pDocument.getDocumentElement();
        mLatestVersionCode = number(text(lRoot, "versionCode"));
        mUpdateVersionName = text(lRoot, "versionName");
        mUpdateURL = text(lRoot, "url");
        mMinVersionCode = number(text(lRoot, "minVersionCode"));
        mSecurityDisabled = Boolean.parseBoolean(text(lRoot, "securityDisabled"));

        final Vector<Object[]> lDependencies = new Vector<Object[]>();
        final NodeList lNodes = lRoot.getElementsByTagName("dependency");
        for (int i = 0; i < lNodes.getLength(); i++) {
            final Element lDependency = (Element) lNodes.item(i);
            lDependencies.add(new Object[] {
                    lDependency.getAttribute("package"),
                    lDependency.getAttribute("name"),
                    lDependency.getAttribute("versionName"),
                    Integer.valueOf(number(lDependency.getAttribute("minVersionCode"))),
                    lDependency.getAttribute("url") });
        }
        mDependencies = lDependencies;
    }

    /** A newer version exists that is mandatory, or that the user has not dismissed. */
    public synchronized boolean isUpdateAvailable() {
        return mLatestVersionCode > ApplicationBase.getInstance().getVersionCode()
                && (isUpdateMandatory() || mLatestVersionCode != mDismissedVersionCode);
    }

    /** This version is older than the oldest one still allowed. */
    public synchronized boolean isUpdateMandatory() {
        return ApplicationBase.getInstance().getVersionCode() < mMinVersionCode;
    }

    public synchronized boolean isSecurityDisabled() {
        return mSecurityDisabled;
    }

    /** The dependencies that are missing or older than required: {package, name, versionName, minVersionCode, url}. */
    public synchronized Vector<Object[]> isDependencyUpdateRequired() {
        final Vector<Object[]> lRequired = new Vector<Object[]>();
        final PackageManager lPackageManager = ApplicationBase.getInstance().getPackageManager();
        for (Object[] lDependency : mDependencies) {
            PackageInfo lInfo = null;
            try {
                lInfo = lPackageManager.getPackageInfo((String) lDependency[0], 0);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
            if (lInfo == null || lInfo.versionCode < (Integer) lDependency[3]) {
                lRequired.add(lDependency);
            }
        }
        return lRequired;
    }

    public synchronized String getUpdateVersionName() {
        return mUpdateVersionName;
    }

    public synchronized String getUpdateURL() {
        return mUpdateURL;
    }

    /** The user declined this version; it is not offered again (unless it becomes mandatory). */
    public synchronized void dismissUpdate() {
        mDismissedVersionCode = mLatestVersionCode;
    }
}
