// Stand-in for the Medialets ad SDK (com.medialets.advertising), which no registry serves.
// It has only the members that the app calls; prepare() never succeeds, so no Medialets ad is shown.
package com.medialets.advertising;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public interface AdListener {
		void onNoAdsAvailable(AdView adView);

		void onAdViewExpandToFullScreen(AdView adView);

		void onAdViewDisplayEmbeddedBrowser(AdView adView);

		void onAdViewDismissEmbeddedBrowser(AdView adView);

		void onAdViewDismissFullScreen(AdView adView);

		void onAdVisible(AdView adView);

		void onInterstitialDismissed(AdView adView);

		void onFinishedLoadingView(AdView adView);
	}

	public AdView(Context context) {
		super(context);
	}

	public boolean prepare(String adTag) {
		return false;
	}
}
