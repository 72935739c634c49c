/*
 * Walks the short-video clean flow end to end. A finish-page card of a given RecommendType is
 * bound and its action button clicked, and the started intent builds VideoCleanActivity, whose
 * fragment lists the video files that ScreenSteps.put placed under two app data folders. After a
 * clean, the next started activity must be NewRecommandActivity, with extras that describe the
 * result. Storage write permission is granted before each test. The tests cover deleting one
 * tapped video, selecting all videos of one app, an empty scan that goes straight to the finish
 * page, and the general card that lists both folders but cleans nothing while no video is ticked.
 */
package com.talvitor.server.ctsquick.function.video;

import static com.talvitor.server.ctsquick.ScreenSteps.put;
import static com.talvitor.server.ctsquick.ScreenSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.finish.card.FinishCardHolder;
import app.finish.card.FinishCardInfo;

import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentVideoCleanLayoutBinding;
import com.talvitor.server.ctsquick.databinding.LbesecItemCompleteLayoutBinding;
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity;
import com.talvitor.server.ctsquick.function.common.RecommendType;

import java.io.File;
import java.time.Duration;

import media.VideoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Short-video clean: from the finish-page card to the grid, the choice, the delete and the finish page.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCleanTest {
    /**
     * Relative path as passed to put; the DOUYIN card is expected to list video files in this
     * folder and its subfolders, as sub/b.mp4 shows.
     */
    private static final String DOUYIN = "Android/data/com.ss.android.ugc.aweme/cache/";
    /**
     * The second test also puts a video in the same app's cache folder and expects it listed, so
     * the scan is not limited to this files folder.
     */
    private static final String KUAISHOU = "Android/data/com.smile.gifmaker/files/";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Granted before each test because the files the scan must find are written to external
        // storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Clicks the finish page's card of this type and returns what it started. */
    private Intent clickCard(RecommendType type) {
        // A plain Activity supplies the inflater; the holder is built from the item layout binding
        // with no list around it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FinishCardHolder holder = new FinishCardHolder(LbesecItemCompleteLayoutBinding.inflate(LayoutInflater.from(host)));
        // None of the card's texts are checked; the type, passed both in the info and to bind,
        // decides what the assertions expect.
        holder.bind(new FinishCardInfo(R.drawable.lbesec_ic_finish_card_dy, "t", "c", "a", type), type);
        holder.getBinding().tvActionBut.performClick();
        // The started intent is read from the application's shadow, not the host activity's.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoCleanActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen and waits for the scan to fill the grid. */
    private LbesecFragmentVideoCleanLayoutBinding open(Intent intent, int count) throws InterruptedException {
        // The helper waits until the adapter holds exactly the expected count before anything is
        // measured.
        VideoCleanActivity activity = Robolectric.buildActivity(VideoCleanActivity.class, intent).setup().get();
        LbesecFragmentVideoCleanLayoutBinding binding = activity.getMFragment().getBinding();
        RecyclerView grid = binding.recycler;
        waitUntil(() -> grid.getAdapter().getItemCount() == count);
        // The grid is measured and laid out at a fixed 1080 by 1920 so view holders exist; without
        // a layout, findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return binding;
    }

    private Intent waitForFinishPage() throws InterruptedException {
        // Peeks first so the wait does not use up the intent, then takes it for the checks.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent finish = shadowOf(app).getNextStartedActivity();
        assertEquals(NewRecommandActivity.class.getName(), finish.getComponent().getClassName());
        return finish;
    }

    @Test
    public void douyinCardDeletesOnlyTheTappedVideo() throws Exception {
        File first = put(DOUYIN + "a.mp4", 3000);
        File second = put(DOUYIN + "sub/b.mp4", 2000);
        File kuaishou = put(KUAISHOU + "c.mp4", 1000);

        LbesecFragmentVideoCleanLayoutBinding binding = open(clickCard(RecommendType.DOU_YIN), 2);
        RecyclerView grid = binding.recycler;
        // Item 0 is whichever video the grid put first, so its path is kept and exactly that file
        // is checked as deleted instead of naming a.mp4 or b.mp4.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        VideoItem tapped = (VideoItem) ((com.drakeet.multitype.MultiTypeAdapter) grid.getAdapter()).getItems().get(0);
        assertTrue(tapped.isSelected());

        binding.tvClean.performClick();
        Intent finish = waitForFinishPage();
        assertEquals(app.getString(R.string.lbesec_douyin_name), finish.getStringExtra("title"));
        // describe_focus carries the number of deleted videos as text: 1 here and 2 after select
        // all below.
        assertEquals("1", finish.getStringExtra("describe_focus"));
        assertEquals(RecommendType.DOU_YIN.ordinal(), finish.getIntExtra("recommend_type", -1));

        assertFalse(new File(tapped.getPath()).exists());
        // Exactly one of the two DOUYIN videos remains on disk.
        assertEquals(1, (first.exists() ? 1 : 0) + (second.exists() ? 1 : 0));
        // The video in the KUAISHOU folder is never touched by this card.
        assertTrue(kuaishou.exists());
    }

    @Test
    public void kuaishouCardSelectAllDeletesEveryKuaishouVideo() throws Exception {
        File first = put(KUAISHOU + "a.mp4", 3000);
        // The upper-case .MP4 file is still listed while the .txt file is not, giving the 2 items
        // expected below.
        File second = put("Android/data/com.smile.gifmaker/cache/b.MP4", 2000);
        File notVideo = put(KUAISHOU + "c.txt", 10);
        File douyin = put(DOUYIN + "d.mp4", 1000);

        LbesecFragmentVideoCleanLayoutBinding binding = open(clickCard(RecommendType.KUAI_SHOU), 2);
        binding.tvAllSelected.performClick();
        // After select all, the button's label switches to the literal checked here.
        assertEquals("全不选", binding.tvAllSelected.getText().toString());

        binding.tvClean.performClick();
        Intent finish = waitForFinishPage();
        assertEquals(app.getString(R.string.ks_clean), finish.getStringExtra("title"));
        assertEquals("2", finish.getStringExtra("describe_focus"));
        assertFalse(first.exists());
        assertFalse(second.exists());
        assertTrue(notVideo.exists());
        assertTrue(douyin.exists());
    }

    @Test
    public void nothingFoundOpensTheFinishPageAtOnce() throws Exception {
        // Only a non-video file exists, so the scan finds nothing to list.
        put(DOUYIN + "notes.txt", 10);   // no video among the Douyin files
        Intent intent = clickCard(RecommendType.DOU_YIN);
        VideoCleanActivity activity = Robolectric.buildActivity(VideoCleanActivity.class, intent).setup().get();
        // The activity finishes during setup and never gets its fragment, and the finish page is
        // already started with no wait.
        assertTrue(activity.isFinishing());
        assertNull(activity.getMFragment());
        Intent finish = shadowOf(app).getNextStartedActivity();
        assertEquals(NewRecommandActivity.class.getName(), finish.getComponent().getClassName());
        // An empty result fills the describe extra with the no-videos string instead of giving a
        // count.
        assertEquals(app.getString(R.string.found_no_videos), finish.getStringExtra("describe"));
        assertEquals(RecommendType.DOU_YIN.ordinal(), finish.getIntExtra("recommend_type", -1));
    }

    @Test
    public void generalCardListsBothAppsAndNeedsATick() throws Exception {
        File douyin = put(DOUYIN + "a.mp4", 3000);
        File kuaishou = put(KUAISHOU + "b.mp4", 2000);

        LbesecFragmentVideoCleanLayoutBinding binding = open(clickCard(RecommendType.VIDEO_CLEAN), 2);
        // The general card counts the videos of both folders: one each, so 2.
        assertEquals("2", binding.tvCleanNumber.getText().toString());
        binding.tvClean.performClick();
        // The main looper is advanced by one second so any delayed work from the click has run
        // before the toast and started activity are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("没有选中文件", ShadowToast.getTextOfLatestToast());
        // With nothing ticked, no finish page starts and both files stay on disk.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(douyin.exists());
        assertTrue(kuaishou.exists());
    }
}
