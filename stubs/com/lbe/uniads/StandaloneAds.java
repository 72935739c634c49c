// Stand-in for the maker's UniAds ad SDK (com.lbe.uniads): an ad that shows itself over an activity
// (interstitial, full-screen or reward video). Never made in this build: no ad ever loads.
package com.lbe.uniads;

import android.app.Activity;

public interface StandaloneAds extends UniAds {
    void show(Activity activity);
}
