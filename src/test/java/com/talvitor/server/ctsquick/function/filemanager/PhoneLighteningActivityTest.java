/*
 * Robolectric test of the file overview list. MediaFixture registers one scan with two photos
 * listed as duplicates, a 10 MiB video, a song and a document, and the activity is set up
 * directly. Each of the six category rows is checked for its title and formatted size, then two
 * rows are clicked to see which screen each starts. The tall w400dp-h1600dp screen lets all six
 * rows be laid out as RecyclerView children at once, which getChildAt needs.
 */
package com.talvitor.server.ctsquick.function.filemanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.toast.SizeFormatter;

import com.talvitor.server.ctsquick.R;

import java.io.File;

import app.filemanager.MediaFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The file overview, opened as the home card's clean button opens it: six categories with their
 * sizes; a category opens its list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class PhoneLighteningActivityTest {
    private static final String[] TITLES = {"图片", "视频", "音频", "文档", "大文件", "重复文件"};

    @Test
    public void overviewListsEveryCategoryWithItsSize() throws Exception {
        MediaFixture device = new MediaFixture();
        File photo = device.image("DCIM/a.jpg", 2048, 1, 1_500_000_000_000L);
        File photoCopy = device.image("Download/a.jpg", 2048, 1, 1_600_000_000_000L);
        File movie = device.video("Movies/m.mp4", 10 * 1024 * 1024, 2, 1_600_000_000_000L);
        File song = device.audio("Music/s.mp3", 3072, 3, 1_600_000_000_000L);
        File doc = device.document("Documents/d.docx", 1024, 4, 1_600_000_000_000L);
        device.scan(new File[]{photo, photoCopy}, new File[]{movie}, new File[]{song}, new File[]{doc},
                new File[]{photo, photoCopy});

        PhoneLighteningActivity activity = Robolectric.buildActivity(PhoneLighteningActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Expected totals per row: images 2048 + 2048 = 4096, the one video, audio 3072 and the
        // document 1024. The large-file row holds only the 10 MiB movie, and the duplicate row
        // holds the two 2048-byte photos, again 4096.
        long[] sizes = {4096, 10 * 1024 * 1024, 3072, 1024, 10 * 1024 * 1024, 4096};
        // Besides the row count, the wait checks the large-file and duplicate sizes, so the loop
        // starts only once those totals are shown.
        MediaFixture.await(() -> list.getChildCount() == 6
                && sizeOf(list, 5).equals(SizeFormatter.formatSize(sizes[5], false))
                && sizeOf(list, 4).equals(SizeFormatter.formatSize(sizes[4], false)));
        for (int i = 0; i < 6; i++) {
            assertEquals(TITLES[i], ((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
            assertEquals(SizeFormatter.formatSize(sizes[i], false), sizeOf(list, i));
        }
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_video1).getVisibility());

        // cl3 is the clickable area of a row. The audio row opens the generic file list with type
        // media_type_audio, while the duplicate row opens its own screen.
        list.getChildAt(2).findViewById(R.id.cl3).performClick();
        Intent audioList = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileManagerActivity.class.getName(), audioList.getComponent().getClassName());
        assertEquals("media_type_audio", audioList.getStringExtra("type"));
        list.getChildAt(5).findViewById(R.id.cl3).performClick();
        assertEquals(FileManagerDuplicateFileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static String sizeOf(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_size)).getText().toString();
    }
}
