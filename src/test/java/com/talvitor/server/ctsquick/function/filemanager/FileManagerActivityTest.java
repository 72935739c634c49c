/*
 * Builds a device with MediaFixture holding three images, scans them, and opens the image list
 * through FileManagerActivity's start helper. The test then drives the page by tapping checkboxes,
 * the delete button and the confirm dialog. MediaFixture.await polls because loading and deleting
 * finish asynchronously, so rows and files change only after the taps return.
 */
package com.talvitor.server.ctsquick.function.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowToast;

/**
 * A category's list, opened as the overview opens it: ticked files are deleted after the confirm
 * dialog, and only those. One test method, as for FileDataProviderTest.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

    @Test
    public void deleteAsksForATickThenDeletesTheTickedImagesAfterConfirm() throws Exception {
        MediaFixture device = new MediaFixture();
        File[] photos = {
                device.image("DCIM/p0.jpg", 1000, 1, 1_600_000_003_000L),
                device.image("DCIM/p1.jpg", 1100, 2, 1_600_000_002_000L),
                device.image("DCIM/p2.jpg", 1200, 3, 1_600_000_001_000L)};
        // Only the first of the five arrays holds files.
        device.scan(photos, new File[0], new File[0], new File[0], new File[0]);

        FileManagerActivity.Companion.start(device.app, "media_type_image", -1, "feature");
        // The activity is built from the intent that start queued, so it sees the same extras the
        // overview would pass.
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class,
                org.robolectric.Shadows.shadowOf(device.app).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Waits until all three rows are laid out, since getChildAt below needs them.
        MediaFixture.await(() -> list.getChildCount() == 3);

        // With nothing ticked, delete only asks for a tick.
        activity.findViewById(R.id.tv_delete).performClick();
        // No confirm dialog is created while nothing is ticked.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("请选择要删除的文件", ShadowToast.getTextOfLatestToast());

        // Newest first: p0, p1, p2. Tick p0 and p2.
        list.getChildAt(0).findViewById(R.id.iv_check_box).performClick();
        // Child 2 is p2 by the newest-first order, leaving p1 unticked.
        list.getChildAt(2).findViewById(R.id.iv_check_box).performClick();
        activity.findViewById(R.id.tv_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_confirm).performClick();

        // Waits for both files to be deleted and their two rows removed, leaving one child.
        MediaFixture.await(() -> !photos[0].exists() && !photos[2].exists() && list.getChildCount() == 1);
        assertTrue(photos[1].exists());
        // The toast reports the number deleted, here 2.
        assertEquals("已删除2个文件", ShadowToast.getTextOfLatestToast());
        // Once the delete is done, the delete button shows its plain label again.
        assertEquals("删除", ((TextView) activity.findViewById(R.id.tv_delete)).getText().toString());
    }
}
