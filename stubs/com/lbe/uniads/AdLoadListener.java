// Stand-in for the maker's UniAds ad SDK (com.lbe.uniads): the end of a load. In this build every load ends in
// onLoadFailure(), posted to the main looper.
package com.lbe.uniads;

public interface AdLoadListener<T extends UniAds> {
    void onLoadSuccess(AdResult<T> result);

    void onLoadFailure();
}
