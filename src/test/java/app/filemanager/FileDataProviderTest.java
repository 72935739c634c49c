package app.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import media.MediaFile;
import model.DuplicateGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The scan of storage: each category holds its files, big files come from their size, and files
 * with the same content form one group, oldest first. One test method: the provider and its
 * LiveData live for the JVM, and a post still on its way when a test ends would be dropped with
 * Robolectric's main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDataProviderTest {

    @Test
    public void scanSortsFilesIntoCategoriesAndGroupsCopiesByMd5UntilOneIsGone() throws Exception {
        MediaFixture device = new MediaFixture();
        File photo = device.image("DCIM/Camera/photo.jpg", 4000, 1, 1_600_000_000_000L);
        File original = device.image("DCIM/Camera/trip.jpg", 3000, 7, 1_500_000_000_000L);
        File copy = device.image("Download/trip_copy.jpg", 3000, 7, 1_650_000_000_000L);
        File sameSize = device.image("Pictures/other.jpg", 3000, 9, 1_640_000_000_000L);
        File movie = device.video("Movies/big.mp4", 10 * 1024 * 1024, 3, 1_610_000_000_000L);
        File song = device.audio("Music/song.mp3", 2500, 4, 1_620_000_000_000L);
        File report = device.document("Documents/report.pdf", 1500, 5, 1_630_000_000_000L);

        FileDataProvider provider = device.scan(new File[]{photo, original, copy, sameSize}, new File[]{movie},
                new File[]{song}, new File[]{report}, new File[]{original, copy});

        assertEquals(paths(photo, original, copy, sameSize), paths(provider.getImageLiveData().getValue()));
        assertEquals(paths(song), paths(provider.getAudioLiveData().getValue()));
        assertEquals(paths(report), paths(provider.getDocumentLiveData().getValue()));
        provider.loadBigDataFiles();
        MediaFixture.await(() -> provider.getBigDataLiveData().getValue() != null
                && paths(movie).equals(paths(provider.getBigDataLiveData().getValue())));

        // Same size is not enough: only the two copies of one content form a group, the oldest first.
        List<DuplicateGroup> groups = provider.getDuplicateLiveData().getValue();
        assertEquals(1, groups.size());
        DuplicateGroup group = groups.get(0);
        assertEquals(original.getAbsolutePath(), group.getItems().get(0).getFile().getPath());
        assertEquals(copy.getAbsolutePath(), group.getItems().get(1).getFile().getPath());
        assertEquals(original.getAbsolutePath(), group.getPath());
        assertEquals(6000L, group.getSize());
        assertFalse(group.isSelected());

        // Once one copy is gone, the other is no longer grouped.
        assertTrue(copy.delete());
        provider.loadDuplicateMd5Medias();
        MediaFixture.await(() -> provider.getDuplicateLiveData().getValue().isEmpty());
    }

    static List<String> paths(File... files) {
        return java.util.Arrays.stream(files).map(File::getAbsolutePath).sorted().collect(Collectors.toList());
    }

    static List<String> paths(List<? extends MediaFile> files) {
        return files.stream().map(MediaFile::getPath).sorted().collect(Collectors.toList());
    }
}
