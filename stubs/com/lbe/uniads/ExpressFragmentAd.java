// Stand-in for the maker's UniAds ad SDK (com.lbe.uniads): an express ad delivered as a fragment. Never made in
// this build: no ad ever loads.
package com.lbe.uniads;

import androidx.fragment.app.Fragment;

public interface ExpressFragmentAd extends UniAds {
    Fragment getAdsFragment();
}
