/*
 * Robolectric test of the home file card. MediaFixture registers one video and five photos,
 * FileManagerFragment is committed into a bare FragmentActivity, and MediaFixture.await polls
 * until both card lists are filled. The test then checks the category titles and their order, the
 * play icon on the video and the +N badge. Last, it checks that the clean button starts the
 * overview.
 */
package com.talvitor.server.ctsquick.function.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.function.filemanager.PhoneLighteningActivity;

import java.io.File;

import app.filemanager.MediaFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home file card: the first two categories that hold files, with thumbnails and a "+N" for the
 * rest; its clean button opens the file overview.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerFragmentTest {

    @Test
    public void cardShowsVideosThenImagesFoundOnTheDevice() throws Exception {
        MediaFixture device = new MediaFixture();
        File movie = device.video("Movies/clip.mp4", 5000, 1, 1_600_000_000_000L);
        File[] photos = new File[5];
        for (int i = 0; i < photos.length; i++) {
            // Photo i gets size 1000 + i and a time 1000 ms later per index, so the five files all
            // differ.
            photos[i] = device.image("DCIM/Camera/p" + i + ".jpg", 1000 + i, i, 1_600_000_000_000L + i * 1000L);
        }
        device.scan(photos, new File[]{movie}, new File[0], new File[0], new File[0]);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction at once, so the card's views can be looked up right
        // after.
        host.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new FileManagerFragment()).commitNow();
        View card = host.findViewById(R.id.cv_clean).getRootView();
        RecyclerView one = card.findViewById(R.id.recycler_one);
        RecyclerView two = card.findViewById(R.id.recycler_two);
        // The second list shows four of the five photos. Its child count is checked as well, so
        // the rows are laid out before getChildAt reads them.
        MediaFixture.await(() -> one.getAdapter().getItemCount() == 1 && two.getAdapter().getItemCount() == 4
                && two.getChildCount() == 4);

        assertEquals("视频", ((TextView) card.findViewById(R.id.tv_title_one)).getText().toString());
        assertEquals("图片", ((TextView) card.findViewById(R.id.tv_title_two)).getText().toString());
        assertEquals(View.VISIBLE, one.getChildAt(0).findViewById(R.id.iv_video).getVisibility());
        TextView more = two.getChildAt(3).findViewById(R.id.tv_number);
        assertEquals(View.VISIBLE, more.getVisibility());
        // Five photos in four cells leave 5 - 4 = 1 photo not shown, which the last cell counts as
        // +1.
        assertEquals("+1", more.getText().toString());

        host.findViewById(R.id.cv_clean).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(PhoneLighteningActivity.class.getName(), next.getComponent().getClassName());
    }
}
