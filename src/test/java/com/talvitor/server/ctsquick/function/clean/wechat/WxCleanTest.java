/*
 * Drives the clean page end to end under Robolectric. clickCard taps a finish-page card and
 * returns the intent it starts, and open builds WxCleanActivity from that intent, waits for the
 * expected number of group rows, then lays the list out so view holders exist. The tests plant
 * files with put, tick rows, tap clean, and then inspect the next started activity and the files
 * left on disk. The storage permission granted in setUp must be held before any test opens the
 * page.
 */
package com.talvitor.server.ctsquick.function.clean.wechat;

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
import app.toast.SizeFormatter;

import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentWxCleanLayoutBinding;
import com.talvitor.server.ctsquick.databinding.LbesecItemCompleteLayoutBinding;
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity;
import com.talvitor.server.ctsquick.function.common.RecommendType;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat clean: from the finish-page card to the list of WeChat's files by kind, the choice, the delete and
 * the finish page.
 */
@RunWith(RobolectricTestRunner.class)
public class WxCleanTest {
    /**
     * The one application shadow that records both started activities and granted permissions;
     * every helper reads intents from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Opens the page the way users reach it: a card holder in a throwaway host activity is bound
     * to a WX_CLEAN card, and its action button is tapped. The assertion fails early if the tap
     * starts any other activity. The returned intent has already been taken off the shadow's
     * queue.
     */
    private Intent clickCard() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FinishCardHolder holder = new FinishCardHolder(LbesecItemCompleteLayoutBinding.inflate(LayoutInflater.from(host)));
        holder.bind(new FinishCardInfo(R.drawable.lbesec_ic_finish_card_wx, "t", "c", "a", RecommendType.WX_CLEAN),
                RecommendType.WX_CLEAN);
        holder.getBinding().tvActionBut.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WxCleanActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * groups is the number of file kinds the scan should find, and waitUntil blocks until the
     * adapter holds exactly that many rows. The explicit 1080 by 1920 measure and layout make the
     * RecyclerView create its view holders; without them findViewHolderForAdapterPosition returns
     * null.
     */
    private LbesecFragmentWxCleanLayoutBinding open(int groups) throws InterruptedException {
        WxCleanActivity activity = Robolectric.buildActivity(WxCleanActivity.class, clickCard()).setup().get();
        // The fragment is found by the R.id.parent container it was added to.
        WxCleanFragment page = (WxCleanFragment) activity.getSupportFragmentManager().findFragmentById(R.id.parent);
        LbesecFragmentWxCleanLayoutBinding binding = page.getBinding();
        RecyclerView list = binding.recycler;
        waitUntil(() -> list.getAdapter().getItemCount() == groups);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return binding;
    }

    @Test
    public void cardCleansOnlyTheTickedKinds() throws Exception {
        File cache = put("Android/data/com.tencent.mm/cache/a.tmp", 1000);
        File picture = put("tencent/MicroMsg/0123abcd/image2/b.jpg", 2000);
        File voice = put("Android/data/com.tencent.mm/MicroMsg/0123abcd/voice2/c.amr", 3000);

        LbesecFragmentWxCleanLayoutBinding binding = open(3);
        // The header shows the total of all three files, 1000 + 2000 + 3000 = 6000 bytes. It is
        // formatted with the same SizeFormatter the page uses, so the test does not depend on the
        // unit text.
        assertEquals(SizeFormatter.INSTANCE.formatSizeParts(6000, false)[0], binding.tvSize.getText().toString());
        RecyclerView list = binding.recycler;
        list.findViewHolderForAdapterPosition(0).itemView.performClick();   // the cache, ticked at first: untick
        list.findViewHolderForAdapterPosition(1).itemView.performClick();   // chat pictures: tick
        list.findViewHolderForAdapterPosition(2).itemView.performClick();   // voice messages: tick

        // Cleaning finishes asynchronously, so the test polls until the finish page has been
        // started.
        binding.tvClean.performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent finish = shadowOf(app).getNextStartedActivity();
        assertEquals(NewRecommandActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals(RecommendType.WX_CLEAN.ordinal(), finish.getIntExtra("recommend_type", -1));
        // Only the ticked picture and voice files count: 2000 + 3000 = 5000 bytes, split into a
        // number part and a unit part for the two extras.
        String[] cleaned = SizeFormatter.INSTANCE.formatSizeParts(5000, false);
        assertEquals(cleaned[0], finish.getStringExtra("describe_focus"));
        assertEquals(cleaned[1], finish.getStringExtra("describe_focus_ext"));

        // The cache file survives because its row was unticked, and both ticked files are gone.
        assertTrue(cache.exists());
        assertFalse(picture.exists());
        assertFalse(voice.exists());
    }

    @Test
    public void nothingTickedShowsTheToast() throws Exception {
        File picture = put("tencent/MicroMsg/0123abcd/image2/b.jpg", 2000);

        // Only the picture kind is found, and its row starts unticked, so clean has nothing to
        // delete.
        LbesecFragmentWxCleanLayoutBinding binding = open(1);
        binding.tvClean.performClick();
        // Idling the main looper lets the page post its toast before the test reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("没有选中文件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(picture.exists());
    }

    @Test
    public void nothingThereOpensTheFinishPageAtOnce() {
        // With no files planted the scan finds nothing. The activity therefore finishes during
        // setup and starts the finish page with its already-clean message instead of showing a
        // list.
        WxCleanActivity activity = Robolectric.buildActivity(WxCleanActivity.class, clickCard()).setup().get();
        assertTrue(activity.isFinishing());
        Intent finish = shadowOf(app).getNextStartedActivity();
        assertEquals(NewRecommandActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals("微信已经很干净了", finish.getStringExtra("describe"));
    }
}
