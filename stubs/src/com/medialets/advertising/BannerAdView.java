// Stand-in for the Medialets ad SDK (com.medialets.advertising), which no registry serves.
// It has only the members that the app calls.
package com.medialets.advertising;

import android.content.Context;

public class BannerAdView extends AdView {

	public BannerAdView(Context context) {
		super(context);
	}

	public void setSlotName(String slotName) {
	}

	public void setWidth(int width) {
	}

	public void setHeight(int height) {
	}

	public void displayWhenReady(boolean displayWhenReady) {
	}

	public void setAdListener(AdView.AdListener listener) {
	}

	public void display() {
	}

	public void dismiss() {
	}
}
