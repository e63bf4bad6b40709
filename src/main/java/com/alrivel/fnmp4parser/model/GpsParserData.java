/*
 * Holds one immutable GPS sample as FNGpsParserManager builds it: time in UTC epoch milliseconds,
 * signed decimal degrees, bearing as the sentence gives it, speed in km/h, and the names of the
 * video and of the file the sample was read from.
 */
package com.alrivel.fnmp4parser.model;

/**
 * One GPS sample read from a recording or its NMEA file.
 */
public class GpsParserData {
    private final long time;
    private final double longitude;
    private final double latitude;
    private final float bearing;
    private final float speed;
    private final String fileName;
    private final String gpsFileName;

    /**
     * Longitude comes before latitude here, unlike the sentence order.
     */
    public GpsParserData(long time, double longitude, double latitude, float bearing, float speed, String fileName, String gpsFileName) {
        this.time = time;
        this.longitude = longitude;
        this.latitude = latitude;
        this.bearing = bearing;
        this.speed = speed;
        this.fileName = fileName;
        this.gpsFileName = gpsFileName;
    }

    public long getTime() {
        return time;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public float getBearing() {
        return bearing;
    }

    public float getSpeed() {
        return speed;
    }

    public String getFileName() {
        return fileName;
    }

    public String getGpsFileName() {
        return gpsFileName;
    }
}
