/*
 * Hosts a video-cleaning screen for the "type" passed in the intent, which defaults to 17. If the
 * view model allows cleaning for that type, a VideoCleanFragment is created and added to the
 * parent container. Otherwise a NewRecommandActivity finish page is launched with a "found no
 * videos" message, and this activity closes. Type 17 selects the DOU_YIN title, recommend type and
 * event names; any other type selects KUAI_SHOU. Back presses are passed to the fragment first.
 */
package com.talvitor.server.ctsquick.function.video;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;

import androidx.constraintlayout.widget.R;
import androidx.fragment.app.FragmentTransaction;

import com.talvitor.server.ctsquick.databinding.LbesecActivityVideoBinding;
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity;
import com.talvitor.server.ctsquick.function.common.RecommendType;
import com.torsavio.library.common.base.BaseActivity;
import com.torsavio.library.function.video.VideoCleanViewModel;

import kotlin.Metadata;

@Metadata
public final class VideoCleanActivity extends BaseActivity<VideoCleanViewModel, LbesecActivityVideoBinding> {
    public static final Starter Companion = new Starter(null);
    /**
     * Null until initView adds the fragment. It stays null when the finish-page path is taken.
     */
    private VideoCleanFragment mFragment;

    /**
     * Must be set before getSource is called. initView sets it before any read.
     */
    public String source;

    public static final class Starter {
        public Starter() {
        }

        public Starter(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Puts the type and source in the intent extras that initView reads. No launch flags are
         * set.
         */
        public final void start(Context context, int type, String source) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(source, "source");
            Intent intent = new Intent(context, VideoCleanActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("source", source);
            context.startActivity(intent);
        }
    }

    public final VideoCleanFragment getMFragment() {
        return this.mFragment;
    }

    public final String getSource() {
        // A null value makes this throw UninitializedPropertyAccessException instead of returning
        // null.
        String str = this.source;
        if (str != null) {
            return str;
        }
        Intrinsics.throwUninitializedPropertyAccessException("source");
        return null;
    }

    @Override
    public int getBindLayout() {
        return 2131493022;
    }

    @Override
    public Class<VideoCleanViewModel> getViewModelClass() {
        return VideoCleanViewModel.class;
    }

    @Override
    public void initView() {
        String stringExtra;
        // A missing "type" extra counts as 17.
        int intExtra = getIntent().getIntExtra("type", 17);
        String stringExtra2 = getIntent().getStringExtra("source");
        // A missing "source" extra becomes "feature", so getSource never throws after this point.
        if (stringExtra2 == null) {
            stringExtra = "feature";
        } else {
            stringExtra = stringExtra2;
        }
        setSource(stringExtra);
        if (getViewModel().isVideoCleanEnable(intExtra)) {
            this.mFragment = VideoCleanFragment.Companion.create(intExtra, getSource());
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            VideoCleanFragment videoCleanFragment = this.mFragment;
            Intrinsics.checkNotNull(videoCleanFragment);
            // commitAllowingStateLoss does not throw if the activity state has already been saved.
            // The add can then be lost on restore instead.
            beginTransaction.add(R.id.parent, videoCleanFragment).commitAllowingStateLoss();
            return;
        }
        // Nothing to clean: show the finish page instead and close this screen.
        boolean isDouYin = false;
        // Same test as the checks below. For example, type 17 gives the DOU_YIN title and
        // "event_douyin_…" names, and type 5 gives the KUAI_SHOU set.
        if (intExtra == 17) {
            isDouYin = true;
        }
        String string = getString(2131820973);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.found_no_videos)");
        String string2 = getString(intExtra == 17 ? 2131820845 : 2131821070);
        RecommendType recommendType = intExtra == 17 ? RecommendType.DOU_YIN : RecommendType.KUAI_SHOU;
        String showEvent = isDouYin ? "event_douyin_clean_finish_page_show" : "event_kuaishou_clean_finish_page_show";
        String source = getSource();
        String closeEvent = isDouYin ? "event_douyin_clean_finish_page_close" : "event_kuaishou_clean_finish_page_close";
        // Passes the chosen title, message, recommend type, show and close event names, and the
        // source to the finish page.
        NewRecommandActivity.Companion.launchPage(this, string2, string, " ", "", recommendType, showEvent, source, closeEvent, false);
        // Closes this screen so Back from the finish page does not return to an empty host.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back only closes the activity when the fragment returns true. If no fragment was added,
        // Back does nothing here.
        VideoCleanFragment videoCleanFragment = this.mFragment;
        if (videoCleanFragment != null) {
            Intrinsics.checkNotNull(videoCleanFragment);
            if (videoCleanFragment.onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    public final void setMFragment(VideoCleanFragment videoCleanFragment) {
        this.mFragment = videoCleanFragment;
    }

    public final void setSource(String str) {
        // Rejects null, so source can only be unset before the first call.
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.source = str;
    }
}
