/*
 * Fetches the configuration XML from a URL on a background thread, parses it into a ConfigData and
 * hands the outcome back to the ConfigDataManager on the main thread. doInBackground persists
 * downloaded data only when it differs from the manager's current copy. onPostExecute then passes
 * the result, or null when the data is unchanged or an error occurred, to receivedNewConfigData,
 * which records the check time and clears the manager's running-task slot.
 */
package com.yahoo.mobile.client.android.fantasybaseball.config;

import android.os.AsyncTask;

import com.yahoo.mobile.client.android.fantasybaseball.data.xml.ConfigurationDataHandler;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.network.DefaultNetworkApi;
import com.yahoo.mobile.client.share.network.HttpConnector;
import com.yahoo.mobile.client.share.network.INetworkApi;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Asynchronous task to connect to the config server and get the configDataData
 */
public class ConfigCheckTask extends AsyncTask<Object, Void, ConfigData> {

    private INetworkApi mNetworkApi;
    private ConfigDataManager mConfigDataMgr;


    public ConfigCheckTask(ConfigDataManager pConfigMgr) {
        mNetworkApi = null;
        mConfigDataMgr = pConfigMgr;
        mNetworkApi = new DefaultNetworkApi();
    }

    @Override
    protected ConfigData doInBackground(Object... pUrl) {
        Log.v(ConfigDataManager.TAG, "Refresh check config data in background");

        InputStream lInputStream = null;
        ConfigData lConfigData = null;
        try {
            HttpConnector lHttpConnector = new HttpConnector(ApplicationBase.getInstance(), mNetworkApi);
            // The caller must pass the URL string as the first argument; a missing or non-String
            // argument raises an exception that is caught below, giving a null result.
            String lUrl = (String) pUrl[0];

            Log.d(ConfigDataManager.TAG, "Config check URL:" + lUrl);
            lInputStream = lHttpConnector.doHttpGetRequest(lUrl, null);
            if (lHttpConnector.getReturnCode() == 200) {
                DefaultHandler lHandler = new ConfigurationDataHandler();
                // Do not resolve external entities from the downloaded document
                SAXParserFactory lParserFactory = SAXParserFactory.newInstance();
                lParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                lParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                lParserFactory.newSAXParser().parse(lInputStream, lHandler);
                lConfigData = new ConfigData(((ConfigurationDataHandler) lHandler).getConfigData());
                ConfigData lMyConfigData = ConfigDataManager.getInstance().getConfigData();
                // ConfigData.equals is false when either array is null, so a parse that yields no
                // array always counts as new and is persisted.
                if (!lConfigData.equals(lMyConfigData)) {
                    lConfigData.persist();
                    Log.d(ConfigDataManager.TAG, "Sucesfully got new config data: ", lConfigData.toString());

                } else {
                    // Unchanged config data is not reported
                    lConfigData = null;
                    Log.d(ConfigDataManager.TAG, "Don't have a config file");
                }
            } else {
                if (lHttpConnector.getReturnCode() == 404) {
                    // On a 404 an instance wrapping null is persisted in place of the stored data.
                    lConfigData = new ConfigData(null);
                    lConfigData.persist();
                    Log.d(ConfigDataManager.TAG, "Unsuccessful connecting to " + lUrl);
                }
                Log.d(ConfigDataManager.TAG, "No config data available fo this version");
                // Any non-200 status returns an instance wrapping null rather than null, so the
                // manager adopts it and isAdsDisabled reads false until a later fetch succeeds.
                lConfigData = new ConfigData(null);
            }
        } catch (Exception lEx) {
            Log.e(ConfigDataManager.TAG, lEx, "Error on config data check");
            // Network or parse failures yield null, which the manager treats like unchanged data:
            // the held config stays in place, though the check timestamp is still updated.
            lConfigData = null;
        } finally {
            if (lInputStream != null) {
                try {
                    lInputStream.close();
                } catch (Exception ignore) {
                }
            }
        }

        return lConfigData;
    }

    @Override
    protected void onPostExecute(ConfigData pResultConfigData) {
        super.onPostExecute(pResultConfigData);
        // receivedNewConfigData clears the manager's task slot, so without this call no further
        // refresh could start.
        mConfigDataMgr.receivedNewConfigData(pResultConfigData);
    }
}
