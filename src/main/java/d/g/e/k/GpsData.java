/*
 * Holds one immutable GPS fix and turns it into one comma-separated line and back; format and
 * parse share the same eight-field order, longitude before latitude.
 */
package d.g.e.k;

import java.util.Locale;

/**
 * One GPS fix of a recording; format and parse turn it into one line of text and back.
 */
public class GpsData {
    private final int id;
    private final double longitude;
    private final double latitude;
    private final long time;
    private final float bearing;
    private final float speed;
    private final String fileName;
    private final String gpsFileName;

    public GpsData(int id, double longitude, double latitude, long time, float bearing, float speed, String fileName, String gpsFileName) {
        this.id = id;
        this.longitude = longitude;
        this.latitude = latitude;
        this.time = time;
        this.bearing = bearing;
        this.speed = speed;
        this.fileName = fileName;
        this.gpsFileName = gpsFileName;
    }

    public String getFileName() {
        return fileName;
    }

    public long getTime() {
        return time;
    }

    /** This fix, at the position of another. */
    public GpsData at(GpsData position) {
        // Only longitude and latitude come from the other fix; id, time, bearing, speed and both
        // file names stay this fix's own.
        return new GpsData(id, position.longitude, position.latitude, time, bearing, speed, fileName, gpsFileName);
    }

    /** id,longitude,latitude,time,bearing,speed,fileName,gpsFileName (names may be empty) */
    public static String format(GpsData data) {
        // Locale.ENGLISH keeps '.' as the decimal mark so numbers never add commas; %f keeps six
        // decimals, so 121.5 is written as 121.500000 and finer coordinates are rounded.
        return String.format(Locale.ENGLISH, "%d,%f,%f,%d,%f,%f,%s,%s", data.id, data.longitude, data.latitude, data.time,
                data.bearing, data.speed, data.fileName != null ? data.fileName : "", data.gpsFileName != null ? data.gpsFileName : "");
    }

    public static GpsData parse(String text) {
        // The -1 limit keeps trailing empty fields, so a line ending in ",," still yields f[6] and
        // f[7] as empty strings; a null name therefore comes back as "" rather than null. A comma
        // inside a name would shift every later field.
        String[] f = text.split(",", -1);
        return new GpsData(Integer.parseInt(f[0]), Double.parseDouble(f[1]), Double.parseDouble(f[2]), Long.parseLong(f[3]),
                Float.parseFloat(f[4]), Float.parseFloat(f[5]), f[6], f[7]);
    }
}
