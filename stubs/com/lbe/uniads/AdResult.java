// Stand-in for the maker's UniAds ad SDK (com.lbe.uniads): what a successful load hands over. The holder owns the
// ad until get() is used; release() frees an ad that will not be shown. Never made in this build.
package com.lbe.uniads;

public interface AdResult<T extends UniAds> {
    T get();

    void release();
}
