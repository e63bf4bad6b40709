/*
 * Models a map pin stored in Realm: its type, texts, position, attachment lists and a detail JSON
 * string that subclasses read in readDetail. fromJson is the single entry point for server answers
 * and realtime events. It reuses the stored pin by id unless the type changed, refills every field
 * through read, and copies the result into Realm. Comments are not held on the pin: read stores
 * them through PostComment.fromJson, and getComments queries them by target.
 */
package com.alrivel.doweing.model;

import com.zenlavik.fnmapkit.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import sdk.realtime.client.api.event.PointEvent;

import java.util.ArrayList;

/**
 * A point a member put on the group map, with its pictures, videos and audios. The kind-specific
 * settings travel in the detail text (see the subclasses).
 */
public class Pin extends GroupFeature {

    /**
     * The type defaults to NORMAL until read sets it from the server's JSON.
     */
    Constants.PinType pinType = Constants.PinType.NORMAL;
    String title;
    String description;
    String emoji;
    String detail;
    double latitude;
    double longitude;
    /**
     * The getters return copies of these lists, so callers cannot change them.
     */
    ArrayList<Picture> pictures = new ArrayList<>();
    ArrayList<Video> videos = new ArrayList<>();
    ArrayList<Audio> audios = new ArrayList<>();

    Pin() {
    }

    public static Pin findById(long id) {
        return RealmProvider.getRealm().where(Pin.class).equalTo("id", id).findFirst();
    }

    /**
     * Picks the subclass for a type. Any type not listed, NORMAL included, gives a plain Pin.
     */
    static Pin create(Constants.PinType type) {
        switch (type) {
        case CHECK_IN:
            return new CheckInPin();
        case AUDIO_GUIDE:
            return new AudioGuidePin();
        case SPEED_CAM:
            return new SpeedCamPin();
        default:
            return new Pin();
        }
    }

    /**
     * Stores the pin the server sent, as the subclass of its type.
     */
    static Pin fromJson(JSONObject json) {
        // A missing or unknown type falls back to NORMAL.
        Constants.PinType type = Constants.parse(Constants.PinType.class, json.optString("type", null), Constants.PinType.NORMAL);
        Pin pin = findById(json.optLong("id"));
        // A stored object cannot change its class, so a pin whose type changed is deleted and
        // rebuilt as the new subclass. read then gives it back its id.
        if (pin == null || pin.pinType != type) {
            if (pin != null) {
                pin.delete();
            }
            pin = create(type);
        }
        pin.read(json);
        // copyToRealmOrUpdate returns the Realm-managed copy. Callers must use this return value,
        // not the object built above.
        return RealmProvider.getRealm().copyToRealmOrUpdate(pin);
    }

    public static Pin createFrom(PointEvent event, User author, Group group) {
        return fromJson(event.data);
    }

    public void updateFrom(PointEvent event, User author, Group group) {
        fromJson(event.data);
    }

    void read(JSONObject json) {
        // The link is read first so that every attachment below is built with it. It defaults to
        // an empty string.
        String link = json.optString("link", "");
        readFeature(json);
        pinType = Constants.parse(Constants.PinType.class, json.optString("type", null), Constants.PinType.NORMAL);
        title = json.optString("title", "");
        description = json.optString("description", "");
        emoji = json.optString("emoji", "");
        detail = json.optString("detail", "");
        latitude = json.optDouble("latitude", 0);
        longitude = json.optDouble("longitude", 0);
        // The lists are cleared so the answer replaces the attachments instead of adding to them.
        pictures.clear();
        videos.clear();
        audios.clear();
        JSONArray files = json.optJSONArray("files");
        for (int i = 0; files != null && i < files.length(); i++) {
            Attachment file = Attachment.fromJson(files.optJSONObject(i), link);
            if (file instanceof Picture) {
                pictures.add((Picture) file);
            } else if (file instanceof Video) {
                videos.add((Video) file);
            } else {
                audios.add((Audio) file);
            }
        }
        JSONArray comments = json.optJSONArray("comments");
        for (int i = 0; comments != null && i < comments.length(); i++) {
            // The stored comments are not kept on the pin; getComments finds them again by target.
            PostComment.fromJson(comments.optJSONObject(i));
        }
        // An empty detail string becomes an empty object, so readDetail never receives null.
        readDetail(detail.isEmpty() ? new JSONObject() : parse(detail));
    }

    /**
     * Reads the kind-specific settings.
     */
    void readDetail(JSONObject detail) {
    }

    /**
     * Detail text that does not parse becomes an empty object, so a malformed detail never stops
     * the pin from loading.
     */
    static JSONObject parse(String detail) {
        try {
            return new JSONObject(detail);
        } catch (org.json.JSONException e) {
            return new JSONObject();
        }
    }

    public Constants.PinType getPinType() {
        return pinType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getEmoji() {
        return emoji;
    }

    public double getLatitude() {
        return latitude;
    }

    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    public double getLongitude() {
        return longitude;
    }

    public ArrayList<Picture> getPictures() {
        return new ArrayList<>(pictures);
    }

    public ArrayList<Video> getVideos() {
        return new ArrayList<>(videos);
    }

    public ArrayList<Audio> getAudios() {
        return new ArrayList<>(audios);
    }

    /**
     * The pictures, then the videos.
     */
    public ArrayList<Attachment> getAttachments() {
        // The audios are left out of this list.
        ArrayList<Attachment> list = new ArrayList<>(pictures);
        list.addAll(videos);
        return list;
    }

    public ArrayList<PostComment> getComments() {
        // Queried on every call with target type POINT and this pin's id.
        return PostComment.findByTarget(Constants.ItemType.POINT, id);
    }
}
