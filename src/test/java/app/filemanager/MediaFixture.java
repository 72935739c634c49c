/*
 * Builds a fake device storage for the file manager tests and runs the provider's scan over it.
 * The constructor grants storage permissions and registers FakeMediaStore for the "media"
 * authority. write and its four typed wrappers then put deterministic bytes on external storage
 * and insert a matching row into that store. scan takes the FileDataProvider singleton and steps
 * the main looper through await until each category's LiveData holds every given file and each
 * expected duplicate sits in some group. A fixture must be built before any write, since each
 * insert goes to the provider its constructor registers.
 */
package app.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.lifecycle.LiveData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import media.MediaFile;
import model.DuplicateGroup;
import model.ImageVideoItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A device with files on its storage, registered with the media store, and the file manager's scan of
 * them. Files are written under external storage; each write registers the file as the media
 * scanner would.
 */
public final class MediaFixture {
    public final Application app = RuntimeEnvironment.getApplication();
    public final File storage = Environment.getExternalStorageDirectory();

    public MediaFixture() throws Exception {
        // Both permissions are granted before the provider is first fetched, so its scan runs with
        // them already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each insert in write resolves to this provider, so this registration has to come before
        // the first file is written.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /** Writes [size] bytes made from [seed] to storage/[path], dated [modified], and registers it. */
    public File write(String path, int size, int seed, long modified, int mediaType, String mime) throws IOException {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        // Byte i is seed + 31*i cut to a byte, so equal size and seed give equal content: seed 7
        // starts 7, 38, 69. A file with the same size but seed 9 differs from the first byte.
        for (int i = 0; i < size; i++) bytes[i] = (byte) (seed + i * 31);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        file.setLastModified(modified);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.SIZE, (long) size);
        // The file keeps its time in milliseconds while the row holds seconds: 1_500_000_000_000
        // becomes 1_500_000_000.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, modified / 1000);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // The title drops only the last extension: "trip_copy.jpg" becomes "trip_copy".
        values.put(MediaStore.MediaColumns.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        return file;
    }

    public File image(String path, int size, int seed, long modified) throws IOException {
        return write(path, size, seed, modified, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/jpeg");
    }

    public File video(String path, int size, int seed, long modified) throws IOException {
        return write(path, size, seed, modified, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "video/mp4");
    }

    public File audio(String path, int size, int seed, long modified) throws IOException {
        return write(path, size, seed, modified, MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO, "audio/mpeg");
    }

    public File document(String path, int size, int seed, long modified) throws IOException {
        // Documents carry MEDIA_TYPE_NONE with a PDF mime type, as the store has no media type for
        // them.
        return write(path, size, seed, modified, MediaStore.Files.FileColumns.MEDIA_TYPE_NONE, "application/pdf");
    }

    /**
     * Lets the provider scan, as the app does once storage may be read (the first getInstance scans
     * by itself), and waits until every category holds the given files. One fixture a JVM: the
     * provider lives for the process.
     */
    public FileDataProvider scan(File[] images, File[] videos, File[] audios, File[] documents, File[] duplicates)
            throws Exception {
        FileDataProvider provider = FileDataProvider.Companion.getInstance();
        // Each category only has to contain the given files, not exactly them, so other rows in
        // the store do not stall the wait.
        await(() -> holds(provider.getImageLiveData(), images) && holds(provider.getVideoLiveData(), videos)
                && holds(provider.getAudioLiveData(), audios) && holds(provider.getDocumentLiveData(), documents)
                && duplicatesHold(provider, duplicates));
        return provider;
    }

    private static boolean holds(LiveData<? extends List<? extends MediaFile>> liveData, File[] files) {
        List<? extends MediaFile> value = liveData.getValue();
        // Null means no list has been set yet, so the wait goes on.
        if (value == null) return false;
        for (File file : files) {
            if (value.stream().noneMatch(m -> m.getPath().equals(file.getAbsolutePath()))) return false;
        }
        return true;
    }

    private static boolean duplicatesHold(FileDataProvider provider, File[] files) {
        List<DuplicateGroup> groups = provider.getDuplicateLiveData().getValue();
        // Before any groups are set, the condition holds only when no duplicates are expected.
        if (groups == null) return files.length == 0;
        for (File file : files) {
            boolean found = false;
            for (DuplicateGroup group : groups) {
                for (ImageVideoItem item : group.getItems()) {
                    if (item.getFile().getPath().equals(file.getAbsolutePath())) found = true;
                }
            }
            if (!found) return false;
        }
        return true;
    }

    /** Runs the main looper until [done] holds, for at most 30 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // Looper time lets posted values land before the check; the real sleep below gives
            // background threads time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return;
            // The deadline is wall-clock time, so slow background work, not looper time, decides
            // the timeout.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the scan");
            Thread.sleep(50);
        }
    }

    public static List<File> files(File... files) {
        return Arrays.asList(files);
    }
}
