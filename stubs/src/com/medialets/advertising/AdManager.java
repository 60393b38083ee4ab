// Stand-in for the Medialets ad SDK (com.medialets.advertising), which no registry serves.
// It has only the members that the app calls; its service never connects, so no Medialets ad is shown.
package com.medialets.advertising;

import android.app.Activity;

public class AdManager {

	public interface ServiceListener {
		void onServiceConnected();
	}

	private static AdManager sInstance = new AdManager();

	public static AdManager getInstance() {
		return sInstance;
	}

	public void setServiceListener(ServiceListener listener) {
	}

	public void setCurrentActivity(Activity activity) {
	}

	public void start(Activity activity) {
	}

	public void resume(Activity activity) {
	}

	public void stop(Activity activity) {
	}
}
