/*
 * Robolectric test of the duplicates screen. MediaFixture writes four images and registers a scan
 * whose last array makes three of them one duplicate group, and the screen is launched through its
 * companion start. MediaFixture.await polls until the rows, which load asynchronously, appear. The
 * test then ticks the auto-select on the group header and confirms the delete dialog. It checks
 * that only the two newer copies are removed and that the empty view shows.
 */
package com.talvitor.server.ctsquick.function.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvitor.server.ctsquick.R;

import java.io.File;

import app.filemanager.MediaFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The duplicates screen, opened as the overview opens it: copies grouped under their header, the
 * oldest marked "推荐保留"; "自动选择" ticks the other copies, which are deleted after confirming.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerDuplicateFileActivityTest {

    @Test
    public void autoSelectKeepsTheOldestCopyAndDeletesTheOthers() throws Exception {
        MediaFixture device = new MediaFixture();
        // The three cat images differ only in folder and in their last argument. This one's is the
        // smallest, so it is the copy expected at the top of the group.
        File oldest = device.image("DCIM/cat.jpg", 1500, 5, 1_500_000_000_000L);
        File copy1 = device.image("Download/cat.jpg", 1500, 5, 1_600_000_000_000L);
        File copy2 = device.image("WeiXin/cat.jpg", 1500, 5, 1_700_000_000_000L);
        File unique = device.image("DCIM/dog.jpg", 1500, 6, 1_550_000_000_000L);
        device.scan(new File[]{oldest, copy1, copy2, unique}, new File[0], new File[0], new File[0],
                new File[]{oldest, copy1, copy2});

        // The intent that start sends from the application context is read back from the shadow
        // and used to build the activity, so the activity runs with the same extras a real launch
        // gives it.
        FileManagerDuplicateFileActivity.Companion.start(device.app, "feature");
        FileManagerDuplicateFileActivity activity = Robolectric.buildActivity(FileManagerDuplicateFileActivity.class,
                org.robolectric.Shadows.shadowOf(device.app).getNextStartedActivity()).setup().get();
        ViewGroup groups = activity.findViewById(R.id.ll_groups);
        // One header row plus three copy rows; the dog image, left out of the duplicate array, is
        // expected to form no group.
        MediaFixture.await(() -> groups.getChildCount() == 1 && ((RecyclerView) groups.getChildAt(0)).getChildCount() == 4);
        RecyclerView group = (RecyclerView) groups.getChildAt(0);

        assertEquals("3个文件", text(group.getChildAt(0), R.id.tv_file_counts));
        assertEquals(oldest.getAbsolutePath(), text(group.getChildAt(1), R.id.tv_content));
        assertEquals("推荐保留", text(group.getChildAt(1), R.id.tv_prompt));
        assertEquals(View.GONE, group.getChildAt(2).findViewById(R.id.tv_prompt).getVisibility());

        // tv_choose on the header is the auto-select, and its label turning to 取消选择 is the sign
        // that the other copies were ticked.
        group.getChildAt(0).findViewById(R.id.tv_choose).performClick();
        MediaFixture.await(() -> "取消选择".equals(text(group.getChildAt(0), R.id.tv_choose)));
        activity.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();

        // Deletion finishes later, so the test waits for both files to vanish and for the emptied
        // group to be removed.
        MediaFixture.await(() -> !copy1.exists() && !copy2.exists() && groups.getChildCount() == 0);
        assertTrue(oldest.exists());
        assertTrue(unique.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty).getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
