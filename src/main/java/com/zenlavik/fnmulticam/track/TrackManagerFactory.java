/*
 * Supplies track fixes from one local log: the returned TrackManager reads every line of track.log
 * in the app's files directory on each getTrack call, parses the non-empty lines and keeps the
 * fixes whose time falls in the requested window, in file order.
 */
package com.zenlavik.fnmulticam.track;

import android.content.Context;

import d.g.e.k.GpsData;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Makes the TrackManager over the phone's GPS log: the file "track.log" of the app's files, one
 * GpsData line per fix in time order.
 */
public class TrackManagerFactory {
    public static TrackManager create(Context context) {
        final File log = new File(context.getFilesDir(), "track.log");
        return new TrackManager() {
            @Override
            public ArrayList<GpsData> getTrack(String path, long fromMs, long toMs, boolean positionShift) {
                ArrayList<GpsData> fixes = new ArrayList<>();
                try {
                    for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
                        if (!line.isEmpty()) {
                            fixes.add(GpsData.parse(line));
                        }
                    }
                } catch (IOException e) {
                    // Any read failure, such as a log that does not exist yet, yields null rather
                    // than an empty list.
                    return null;
                }
                ArrayList<GpsData> track = new ArrayList<>();
                for (int i = 0; i < fixes.size(); i++) {
                    long time = fixes.get(i).getTime();
                    if (time >= fromMs && time <= toMs) {
                        // Shifting gives a fix the position of the next line's fix, even one past
                        // toMs; the file's last fix keeps its own. With fixes at 1000, 2000 and
                        // 3000 and a window of 1000..2000, times 1000 and 2000 come back at the
                        // positions of 2000 and 3000.
                        track.add(positionShift && i + 1 < fixes.size() ? fixes.get(i).at(fixes.get(i + 1)) : fixes.get(i));
                    }
                }
                return track;
            }
        };
    }
}
