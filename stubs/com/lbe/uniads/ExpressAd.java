// Stand-in for the maker's UniAds ad SDK (com.lbe.uniads): an ad drawn as a view the caller places (splash,
// native, content feed). Never made in this build: no ad ever loads.
package com.lbe.uniads;

import android.view.View;

public interface ExpressAd extends UniAds {
    View getAdsView();
}
