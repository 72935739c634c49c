// Stand-in for the maker's UniAds ad SDK (com.lbe.uniads): optional settings a loader passes to the ad it loads.
package com.lbe.uniads;

import android.app.Activity;
import android.view.View;

public final class AdExtensions {

    /** Told when the user closes an express ad (its page name is passed on). */
    public interface CloseCallback {
        Activity getActivity();

        void onClose(String pageName);
    }

    /** Told which inner view of a content ad scrolls, so an outer scroller can ask it. */
    public interface ScrollableViewListener {
        void onScrollableViewReady(View scrollableView);
    }

    /** A typed extension key. */
    public static final class Key<E> {
        private final String name;

        private Key(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static final Key<CloseCallback> CLOSE_CALLBACK = new Key<>("close_callback");

    public static final Key<ScrollableViewListener> SCROLLABLE_VIEW = new Key<>("scrollable_view");

    private AdExtensions() {
    }
}
