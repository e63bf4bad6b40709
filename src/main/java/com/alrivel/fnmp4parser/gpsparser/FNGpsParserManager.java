/*
 * Finds the valid RMC sentences in a file and turns each into a GpsParserData sample. Both
 * getGpsData overloads go through parse. One reads the NMEA file beside a video, the other scans
 * the video's own bytes, and the video's name always goes in fileName. parse reads the file in
 * chunks, matches over a buffer and trims the buffer after each chunk, so a sentence split across
 * two reads is still found, and found only once.
 */
package com.alrivel.fnmp4parser.gpsparser;

import com.alrivel.fnmp4parser.model.GpsParserData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the GPS samples of a recording: the valid $GPRMC sentences of its NMEA file, or the ones the
 * camera wrote into the video file itself.
 */
public class FNGpsParserManager {
    /**
     * Groups: 1 time, 2–3 latitude and hemisphere, 4–5 longitude and side, 6 knots, 7 course, 8
     * date ddmmyy. Groups 6 and 7 may be empty, and a sentence with status V never matches.
     */
    private static final Pattern RMC = Pattern.compile("\\$G[PN]RMC,(\\d{6}(?:\\.\\d+)?),A,(\\d+\\.\\d+),([NS]),(\\d+\\.\\d+),([EW]),(\\d*\\.?\\d*),(\\d*\\.?\\d*),(\\d{6})");

    public ArrayList<GpsParserData> getGpsData(File video, File nmea) {
        return parse(nmea, video.getName(), nmea.getName());
    }

    public ArrayList<GpsParserData> getGpsData(File video) {
        return parse(video, video.getName(), video.getName());
    }

    private ArrayList<GpsParserData> parse(File source, String fileName, String gpsFileName) {
        SimpleDateFormat format = new SimpleDateFormat("ddMMyyHHmmss.SSS", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        ArrayList<GpsParserData> samples = new ArrayList<>();
        // ISO-8859-1 maps every byte to one char, so binary video data decodes without errors.
        try (Reader reader = new InputStreamReader(new FileInputStream(source), StandardCharsets.ISO_8859_1)) {
            char[] buffer = new char[8192];
            StringBuilder text = new StringBuilder();
            int n;
            while ((n = reader.read(buffer)) != -1) {
                text.append(buffer, 0, n);
                Matcher m = RMC.matcher(text);
                int end = 0;
                while (m.find()) {
                    end = m.end();
                    try {
                        // Makes the time fit the .SSS of the format: 123519 becomes 123519.000,
                        // 123519.5 becomes 123519.500, and 123519.1234 is cut to 123519.123.
                        String time = m.group(1).contains(".") ? (m.group(1) + "00").substring(0, 10) : m.group(1) + ".000";
                        // The date goes first to match ddMMyyHHmmss.SSS; a malformed date or time
                        // throws, and that sentence is skipped.
                        long ms = format.parse(m.group(8) + time).getTime();
                        // For example, 4807.038 with S gives -(48 + 7.038/60) = -48.1173.
                        double lat = toDegrees(m.group(2), 2) * (m.group(3).equals("S") ? -1 : 1);
                        double lon = toDegrees(m.group(4), 3) * (m.group(5).equals("W") ? -1 : 1);
                        float knots = m.group(6).isEmpty() ? 0 : Float.parseFloat(m.group(6));
                        float bearing = m.group(7).isEmpty() ? 0 : Float.parseFloat(m.group(7));
                        samples.add(new GpsParserData(ms, lon, lat, bearing, knots * 1.852f, fileName, gpsFileName));
                    } catch (ParseException | NumberFormatException ignored) {
                    }
                }
                // keep only what may still be the start of a sentence (NMEA sentences are at most 82 characters)
                text.delete(0, Math.max(end, text.length() - 82));
            }
        } catch (IOException e) {
            return null;
        }
        return samples;
    }

    /** ddmm.mmmm (or dddmm.mmmm) to degrees. */
    private static double toDegrees(String value, int degreeDigits) {
        return Integer.parseInt(value.substring(0, degreeDigits)) + Double.parseDouble(value.substring(degreeDigits)) / 60.0;
    }
}
