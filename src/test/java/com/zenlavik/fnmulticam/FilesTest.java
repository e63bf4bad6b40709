/*
 * Robolectric tests drive FileInfo through its cache markers and replacements, its file-type and
 * emergency rules, its construction from USB drive entries, its reading of an otus box inside an
 * MP4, and its GPS tracks from a phone log or an NMEA file beside the video. Helpers write the
 * inputs to disk first: raw MP4 boxes, a log in the app's files directory, or a video with its
 * NMEA file in the download folder. Each test needs setUp to run CommonUtils.init first. One test
 * changes the shared TrackSettings preferences and clears them afterwards.
 */
package com.zenlavik.fnmulticam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.zenlavik.fnmulticam.file.FileInfo;
import com.zenlavik.fnmulticam.track.TrackSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import d.g.e.k.GpsData;
import d.j.b.a.c.e_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * Every FileInfo built from the same path, this date and the same size must find the same
     * cache marker, so the tests reuse one string.
     */
    private static final String DATE = "2024-01-02 03:04:05";

    @Before
    public void setUp() {
        // The tests read CommonUtils.downloadPath and build FileInfo objects only after this call,
        // so it has to run before each test.
        CommonUtils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void cacheMarkersKeepAFilesDetailsAndItsReplacement() {
        // No marker exists yet for this path, date and size, so the file starts as not existing.
        FileInfo file = new FileInfo("/SD/DCIM/F/FILE0001.MOV", DATE, 1000, false);
        assertFalse(file.exists);
        file.resolution = "1920x1080";
        file.duration = 59;
        file.framerate = 30;
        // The marker written here stores the resolution, duration and frame rate set just above.
        assertTrue(file.createCacheFile());
        // A second object with the same key reads the marker back, which is why it comes up
        // existing, ready and with the stored details.
        FileInfo again = new FileInfo("/SD/DCIM/F/FILE0001.MOV", DATE, 1000, false);
        assertTrue(again.exists && again.ready);
        assertEquals("1920x1080", again.resolution);
        assertEquals(59, again.duration);
        assertEquals(30, again.framerate);
        // a replacement recorded under the old key is followed to its own marker
        FileInfo newer = new FileInfo("/SD/DCIM/F/FILE0001.MOV", "2024-01-02 03:05:05", 1000, true);
        newer.duration = 60;
        newer.createCacheFile();
        // Recording newer under again's key lets a later lookup by the old date reach newer's
        // marker.
        assertTrue(again.replaceWith(newer));
        // Built with the old date, this object follows the replacement, so it takes newer's time,
        // its duration of 60 and the locked state from the true passed when newer was built.
        FileInfo replaced = new FileInfo("/SD/DCIM/F/FILE0001.MOV", DATE, 1000, false);
        assertEquals(newer.modifiedTime, replaced.modifiedTime);
        assertEquals(60, replaced.duration);
        assertTrue(replaced.locked);
        // a stale cache folder is removed
        assertTrue(newer.isCacheStale());
        // After isCacheStale, a lookup with newer's date and size no longer finds a marker.
        assertFalse(new FileInfo("/SD/DCIM/F/FILE0001.MOV", "2024-01-02 03:05:05", 1000, false).exists);
    }

    @Test
    public void typesComeFromTheNameAndEmergencyFromTheFolder() {
        // The type is decided from the name alone: the case of the extension makes no difference,
        // a trailing slash marks a folder, and a leading dot on a folder hides it.
        assertEquals(FileInfo.FileType.TYPE_VIDEO, FileInfo.getType("clip.MP4"));
        assertEquals(FileInfo.FileType.TYPE_PHOTO, FileInfo.getType("a.jpeg"));
        assertEquals(FileInfo.FileType.TYPE_MUSIC, FileInfo.getType("a.mp3"));
        assertEquals(FileInfo.FileType.TYPE_FOLDER, FileInfo.getType("DCIM/"));
        assertEquals(FileInfo.FileType.TYPE_HIDE, FileInfo.getType(".x/"));
        assertEquals(FileInfo.FileType.TYPE_OTHER, FileInfo.getType("a.txt"));
        // The Event folder in the camera path makes the file an emergency one.
        FileInfo event = new FileInfo("/SD/Event/F/FILE0002.MOV", DATE, 1, false);
        assertTrue(event.isEmergency());
        // An emergency file is saved locally under the EMERGENCY folder inside the download path,
        // not in a copy of its camera path.
        assertEquals(new File(CommonUtils.downloadPath + "EMERGENCY", "FILE0002.MOV"), event.getLocalFile());
        assertFalse(new FileInfo("/SD/Event/", DATE, 0, false).isEmergency());
        // The emergency file from above is reported as not being at its original path.
        assertFalse(new FileInfo("/SD/Event/F/FILE0002.MOV", DATE, 1, false).isAtOriginalPath());
    }

    @Test
    public void usbDriveFilesBecomeFileInfos() {
        // The folder name gets a trailing slash, and the path is the parent plus that name, so
        // "/usb/" and "DCIM" give "/usb/DCIM/".
        FileInfo folder = new FileInfo(new UsbEntry("DCIM", true, true, 0), "/usb/");
        assertEquals("DCIM/", folder.name);
        assertEquals("/usb/DCIM/", folder.path);
        assertEquals(FileInfo.FileType.TYPE_FOLDER, folder.type);
        // UsbEntry's g throws for a root and getLength throws for a folder, so these zeros show
        // that FileInfo fills them without taking those values.
        assertEquals(0, folder.modifiedTime);
        assertEquals(0, folder.size);
        FileInfo video = new FileInfo(new UsbEntry("A.MP4", false, false, 1234), "/usb/DCIM/");
        assertEquals(FileInfo.FileType.TYPE_VIDEO, video.type);
        assertEquals(1234, video.modifiedTime);
        // 77 is the fixed length that UsbEntry returns for any entry that is not a folder.
        assertEquals(77, video.size);
        assertTrue(video.ready);
    }

    @Test
    public void otusBoxGivesLayoutAndProjection() throws IOException {
        File mp4 = new File(CommonUtils.downloadPath, "VR.MP4");
        mp4.getParentFile().mkdirs();
        // The payload bytes select the layout and projection asserted below.
        byte[] otus = box("otus", new byte[] {2, 1, 0, 0});
        try (FileOutputStream out = new FileOutputStream(mp4)) {
            out.write(box("ftyp", "isom\0\0\0\0".getBytes(StandardCharsets.US_ASCII)));
            out.write(box("moov", box("trak", otus)));
        }
        FileInfo file = new FileInfo(mp4);
        assertEquals(FileInfo.CamLayout.TYPE_SINGLE_BOTTOM, file.camLayout);
        assertEquals(FileInfo.ProjectionType.TYPE_WIDE_360, file.projection);
        // a video without the box has neither
        try (FileOutputStream out = new FileOutputStream(mp4)) {
            // Writing again replaces the whole file, and the new file has a trak with no otus box
            // in it.
            out.write(box("moov", box("trak", new byte[0])));
        }
        assertNull(new FileInfo(mp4).projection);
    }

    /**
     * Builds an MP4 box with a big-endian 4-byte size that counts the 8-byte header, followed by
     * the 4-character type and the payload. The otus box above, for example, is 8 + 4 = 12 bytes
     * long.
     */
    private static byte[] box(String type, byte[] payload) {
        return ByteBuffer.allocate(8 + payload.length).putInt(8 + payload.length)
                .put(type.getBytes(StandardCharsets.US_ASCII)).put(payload).array();
    }

    /** A 10 s camera video and the phone's log of one fix a second from 20 s before its end to 5 s after. */
    private static FileInfo videoWithPhoneTrack() throws IOException {
        FileInfo file = new FileInfo("/SD/DCIM/F/FILE0003.MOV", DATE, 1, false);
        file.duration = 10;
        StringBuilder log = new StringBuilder();
        // The loop makes 26 fixes, one a second from s = -20 to 5, at modifiedTime + s·1000 ms.
        // The latitude is 25.0 + s/1000, so s = 1 gives 25.001.
        for (int s = -20; s <= 5; s++) {
            log.append(GpsData.format(new GpsData(0, 121.5, 25.0 + s / 1000.0, file.modifiedTime + s * 1000L, 90, 40, "", ""))).append('\n');
        }
        // The log is written to track.log in the app's files directory, where loadTrack looks for
        // it.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "track.log").toPath(), log.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void gpsTrackOfACameraFileIsFoundAgain() throws IOException {
        FileInfo file = videoWithPhoneTrack();
        assertTrue(file.loadTrack());
        // With a 10 s video, 11 of the 26 fixes fall within it: one a second from 10 s before
        // modifiedTime up to modifiedTime.
        assertEquals(11, file.gpsTrack.size());
        // The loaded track is found again by a new object with the same key, without calling
        // loadTrack.
        FileInfo again = new FileInfo("/SD/DCIM/F/FILE0003.MOV", DATE, 1, false);
        assertTrue(again.hasGpsData);
        assertEquals(11, again.gpsTrack.size());
    }

    @Test
    public void positionShiftKeepsEachFixsTimeAtTheNextPosition() throws Exception {
        // TrackSettings keeps its preferences in a private field, so the test reaches them through
        // reflection on the singleton.
        Field prefs = TrackSettings.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        SharedPreferences settings = (SharedPreferences) prefs.get(TrackSettings.getInstance(RuntimeEnvironment.getApplication()));
        // commit writes synchronously, so the option is already on when loadTrack reads it.
        settings.edit().putBoolean(TrackSettings.Key.POSITION_SHIFT.name(), true).commit();
        try {
            FileInfo file = videoWithPhoneTrack();
            assertTrue(file.loadTrack());
            assertEquals(11, file.gpsTrack.size());
            // the last fix in the video, at the end of the video, stands where the phone was a second later
            assertEquals(GpsData.format(new GpsData(0, 121.5, 25.001, file.modifiedTime, 90, 40, "", "")),
                    GpsData.format(file.gpsTrack.get(10)));
        } finally {
            // clear removes every key, not just the one set here, so other tests start from the
            // defaults.
            settings.edit().clear().commit();
        }
    }

    /** A video of the given length in seconds with its NMEA file beside it, its track parsed. */
    private static FileInfo videoWithNmea(String name, String nmea, int duration) throws IOException {
        File video = new File(CommonUtils.downloadPath, name + ".MOV");
        video.getParentFile().mkdirs();
        // Sixteen zero bytes are enough for a video file to exist beside its NMEA file.
        Files.write(video.toPath(), new byte[16]);
        Files.write(new File(CommonUtils.downloadPath, name + ".NMEA").toPath(), nmea.getBytes(StandardCharsets.US_ASCII));
        FileInfo file = new FileInfo(video);
        file.duration = duration;
        // parseNmea finds the NMEA file by the video's base name in the same folder.
        assertTrue(file.parseNmea());
        return file;
    }

    @Test
    public void nmeaFileGivesOneFixPerSecond() throws IOException {
        // The first three RMC sentences are valid (status A), half a second apart. The fourth has
        // status V and no position, and the test expects 3 fixes for the 3 s video.
        String nmea = "$GPRMC,030405.000,A,2500.000,N,12130.000,E,10.0,90.0,020124,,,A*00\n"
                + "$GPRMC,030405.500,A,2500.100,N,12130.000,E,10.0,90.0,020124,,,A*00\n"
                + "$GPRMC,030406.000,A,2500.200,N,12130.000,E,10.0,90.0,020124,,,A*00\n"
                + "$GPRMC,030407.000,V,,,,,,,020124,,,N*00\n";
        FileInfo file = videoWithNmea("TRIP", nmea, 3);
        assertEquals(3, file.gpsTrack.size());
        assertTrue(new FileInfo(new File(CommonUtils.downloadPath, "TRIP.MOV")).hasGpsData);
    }

    @Test
    public void nmeaFixesKeepTheirFractionOfASecond() throws IOException {
        // the first sentence runs across the first 8192 characters the parser reads
        String nmea = " ".repeat(8150)
                + "$GPRMC,030405.5,A,2500.000,N,12130.000,E,10.0,90.0,020124,,,A*00\n"
                + "$GPRMC,030406.25,A,2500.100,N,12130.000,E,10.0,90.0,020124,,,A*00\n";
        FileInfo file = videoWithNmea("HALF", nmea, 2);
        // The fractions .5 and .25 in the time fields come out as 500 and 250 ms.
        assertEquals(500, file.gpsTrack.get(0).getTime() % 1000);
        assertEquals(250, file.gpsTrack.get(1).getTime() % 1000);
    }

    /** A file on a USB drive (the drive's file type is a stand-in interface). */
    private static class UsbEntry implements e_2 {
        /**
         * The fields hold exactly what the test passes in. c, d, g and getName return them
         * unchanged, while getLength always returns 77.
         */
        final String name;
        final boolean folder;
        final boolean root;
        final long time;

        UsbEntry(String name, boolean folder, boolean root, long time) {
            this.name = name;
            this.folder = folder;
            this.root = root;
            this.time = time;
        }

        public boolean c() {
            return folder;
        }

        public boolean d() {
            return root;
        }

        /**
         * Throwing for a root makes any use of a root's time fail the test.
         */
        public long g() {
            if (root) {
                throw new UnsupportedOperationException("the root has no time");
            }
            return time;
        }

        public String getName() {
            return name;
        }

        /**
         * Throwing for a folder makes any use of a folder's length fail the test.
         */
        public long getLength() {
            if (folder) {
                throw new UnsupportedOperationException("a folder has no length");
            }
            return 77;
        }
    }
}
