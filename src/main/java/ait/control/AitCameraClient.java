/*
 * Controls a camera over HTTP GET requests to its Config.cgi endpoint, translating the camera's
 * raw property names and values into the app's internal setting keys and values, and back again.
 * connect reads every setting twice. The raw-key pass fills the lookup tables (keyMap, valueMap,
 * optionsMap, permissionMap, the limit maps and uiModeFlags). The internal-key pass then produces
 * the current values as settinginfos. getSetting, setValue and the file methods depend on those
 * tables, which disconnect clears. A UDP listener thread turns camera notifications into app
 * events, and a heartbeat thread keeps playback mode alive while polling the mode. Downloads go
 * through two TransferClient queues whose progress is relayed to the MediaListener.
 */
package ait.control;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

import androidx.core.content.ContextCompat;

import app.camera.media.DownloadStatus;
import app.camera.media.MediaListener;
import app.net.AppLog;
import app.net.ContextHelper;
import app.net.KeyValue;
import app.net.ResponseParser;
import app.net.Tracker;
import app.net.UrlEncoder;
import app.net.Waiter;
import app.camera.transfer.DownloadControl;
import app.camera.transfer.DownloadTask;
import app.camera.transfer.HttpClient;
import app.camera.transfer.HttpResponse;
import app.camera.transfer.Transfer;
import app.camera.transfer.TransferClient;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

/**
 * Both TransferClients are created with this instance as their callback, so progress from file and
 * thumbnail queues arrives through onTransferStatus.
 */
public class AitCameraClient extends BaseCameraClient implements TransferClient.TransferCallback {
    /**
     * Static, so there is one notification listener per process, even across instances. The
     * listener loop and stopAllThreads compare against this field to decide whether a given thread
     * should keep running.
     */
    private static Thread notifyThread;
    /**
     * Queue for full file downloads; download and cancelDownload also act on it.
     */
    private TransferClient liveDownloader;
    /**
     * Separate queue for thumbnails, so thumbnail requests are queued apart from file downloads.
     */
    private TransferClient thumbDownloader;
    /**
     * Camera address stored by connect and inserted into every request URL and stream URL.
     */
    private String host;
    private HttpClient httpClient;
    /**
     * Maps each internal setting key to its raw camera property and is filled during the raw pass
     * in connectCamera. Properties with no translation map to themselves. In internal mode,
     * parseResponse drops entries whose key is missing here, and resolveKey reads this map to
     * build requests.
     */
    private HashMap<String, String> keyMap;
    /**
     * Keyed by "internalKey,appValue" and holding the camera's own token for that value, e.g.
     * "wb,daylight" gives "Daylight". lookupValue reads it to translate app values before a set.
     */
    private HashMap<String, String> valueMap;
    /**
     * Maps each internal key to a list of app values, each followed by a semicolon, e.g.
     * "50Hz;60Hz;". Some entries are empty strings, or a format pattern as for camera_clock.
     */
    private HashMap<String, String> optionsMap;
    /**
     * Values are readonly, settable or setonly. getSetting answers setonly keys with an empty
     * param without a request, and setValue refuses readonly keys with -2. A key with no entry is
     * neither refused nor shortcut.
     */
    private HashMap<String, String> permissionMap;
    /**
     * Length range as "min-max". For the combined wifi value, a "|" separates the range of each
     * part.
     */
    private HashMap<String, String> limitLengthMap;
    /**
     * Allowed characters per setting, laid out like limitLengthMap, with "|" between the parts of
     * the wifi value.
     */
    private HashMap<String, String> limitCharMap;
    /**
     * Records which of video, photo and playback the camera can switch to. A mode present with
     * false is still listed in the mode options, but setValue only stores it locally instead of
     * sending a request.
     */
    private HashMap<String, Boolean> uiModeFlags;
    private MediaListener mediaListener;
    /**
     * Preview source. rtspUrl is used when the camera reported an RTSP channel name; otherwise
     * avChannel selects one of the fixed paths in getStreamUrl.
     */
    private String rtspUrl;
    private int avChannel;
    /**
     * Last known mode (video, photo or playback), or null before it is known. It is compared with
     * notifications and decides the steps of a mode switch.
     */
    private String currentMode;
    /**
     * Cached app-side values used to notice changes in notifications: recordStatus is idle or
     * record, audioStatus on or off, and gpsStatus on or off. While a value is null, its change
     * events are not raised.
     */
    private String recordStatus;
    private String audioStatus;
    private String gpsStatus;
    /**
     * Chooses SD1 rather than SD0 as the card to format.
     */
    private boolean hasSdCard;
    /**
     * Current heartbeat thread; a running heartbeat ends once this field no longer refers to it.
     */
    private Thread heartbeatThread;
    /**
     * Socket of the notification listener; closeNotifySocket closes it to break a blocking
     * receive.
     */
    private DatagramSocket notifySocket;
    /**
     * Set only after connectCamera succeeds. Forced events reach the listener only while it is
     * true.
     */
    private boolean connected;
    /**
     * Set by disconnect. It makes httpGet return -26 and ends the heartbeat loop; connect clears
     * it.
     */
    private boolean cancelled;
    /**
     * Set when the camera reports Camera.Menu.Playback, so mode reads first ask whether playback
     * is running.
     */
    private boolean playbackPending;
    /**
     * True when Camera.Menu.UIMode.Notify is "1". Mode switches then wait for confirmation through
     * modeSwitchLatch.
     */
    private boolean uiModeNotify;
    /**
     * Raw property names found in the pxget reply. Gets and sets of these keys use pxget and pxset
     * instead of get and set.
     */
    private HashSet<String> pxMenuKeys;
    /**
     * Held while a forced event 34 or 59 waits for onCommandDone. disconnect finishes it so the
     * waiting thread is released early.
     */
    private Waiter modeWaitLatch;
    /**
     * Held during a confirmed mode switch in setValue; dispatchEvent settles it from UIMODE
     * notifications.
     */
    private Waiter modeSwitchLatch;

    /**
     * When true, video_audio comes from Camera.Menu.SoundIndicator with direct on/off values.
     * Otherwise it comes from the mute status, whose meaning localizeValue inverts.
     */
    private boolean hasSoundIndicator;
    private Tracker.LogSession logSession;

    /**
     * Firmware families recognised from the FWversion prefix. They change the root path, which
     * settings exist, the fallback option lists, and whether thumbnails are supported.
     */
    private boolean isOlderFirmware;
    private boolean isVer12Firmware;
    private boolean isGxFirmware;
    /**
     * While true, auto_screen_poweroff is written to LCDPowerSave. One -5 reply clears it, and the
     * write is retried under LCDPower.
     */
    private boolean autoPowerOffRetry;
    /**
     * Previous notification text; an identical repeat is dropped before dispatch.
     */
    private String lastNotification;

    /**
     * Comma-separated top-level folder names from Camera.Menu.RootFileList, used to list "/" on
     * firmware outside the three named families.
     */
    private String rootFileList;

    /**
     * Static and acquired at most once per process by the listener thread; it is released when the
     * listener stops after stopAllThreads.
     */
    private static WifiManager.MulticastLock multicastLock;

    private WifiManager wifiManager;
    /**
     * Records whether the app holds CHANGE_WIFI_MULTICAST_STATE. Without it no multicast lock is
     * taken, but the listener still runs.
     */
    private boolean multicastAllowed;
    /**
     * Only prepares the helpers and empty tables; nothing is sent to the camera here. host stays
     * null until connect, so every request method needs a prior connect.
     */
    protected AitCameraClient(Context context, ConnectionInfo connection, Tracker.LogSession logger) {
        cancelled = false;
        hasSdCard = false;
        isOlderFirmware = false;
        isVer12Firmware = false;
        isGxFirmware = false;
        autoPowerOffRetry = true;
        pxMenuKeys = new HashSet<>();
        logSession = logger;
        httpClient = new HttpClient();
        liveDownloader = new TransferClient(context, this);
        thumbDownloader = new TransferClient(context, this);
        keyMap = new HashMap<>();
        valueMap = new HashMap<>();
        optionsMap = new HashMap<>();
        permissionMap = new HashMap<>();
        limitLengthMap = new HashMap<>();
        limitCharMap = new HashMap<>();
        uiModeFlags = new HashMap<>();
        wifiManager = ContextHelper.from(context).getWifiManager();
        multicastAllowed = ContextCompat.checkSelfPermission(context, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds the connect result in two passes. A raw-key read fills the lookup tables, then an
     * internal-key read produces the current values as settinginfos. Any failed read returns that
     * read's error map, leaving the tables partly filled; connect then calls disconnect, which
     * clears them.
     */
    private HashMap<String, Object> connectCamera(int timeout) {
        // Clears the tables from any earlier connection so stale keys do not carry over into this
        // one.
        resetState();

        // Defaults reported unless the camera supplies its own: root_path, brand, model and device
        // info fields may be overwritten below.
        HashMap<String, Object> result = buildResult(0);
        result.put("platform", "ait");
        result.put("chip", "AIT");
        result.put("api_ver", "1.0.0");
        result.put("model", "AIT");
        result.put("brand", "AIT");
        result.put("root_path", "/DCIM/");
        result.put("sdk_ver", "v1.15.12.0000010000000");

        // Raw mode keeps the camera's own property names, which the firmware checks and key
        // translation below depend on.
        HashMap<String, Object> values = fetchAllSettings(true, timeout);
        if (!values.get("errorCode").equals(0)) {
            return values;
        }
        values.remove("errorCode");
        // Removed so the recording time gets no settings entry; getRecordTime reads it on demand
        // instead.
        values.remove("Camera.Preview.MJPEG.status.recordtime");

        // The listener starts only after the first settings read succeeded.
        startNotifyListener();

        // The version prefix sets the family flags. In the GX test, a YE1_V version counts only
        // when it ends in O or E; the other GX prefixes match regardless of ending.
        Object fw = values.get("Camera.Menu.FWversion");
        if (fw != null) {
            isOlderFirmware = fw.toString().startsWith("Ver1.19");
            isVer12Firmware = fw.toString().startsWith("Ver1.2");
            isGxFirmware = fw.toString().startsWith("GX1_V") || fw.toString().startsWith("GX1S")
                    || fw.toString().startsWith("GX1_PX_V") || fw.toString().startsWith("AX1_V")
                    || fw.toString().startsWith("YE1_V") && (fw.toString().endsWith("O") || fw.toString().endsWith("E"));
            result.put("fw_ver", fw);
            values.remove("Camera.Menu.FWversion");
        }
        // The three named families always use "/" as root. Other firmware switches to "/" only
        // when it reports a root folder list, which listFiles then uses.
        if (isOlderFirmware || isVer12Firmware || isGxFirmware) {
            result.put("root_path", "/");
        } else {
            Object rootList = values.get("Camera.Menu.RootFileList");
            if (rootList != null) {
                result.put("root_path", "/");
                rootFileList = (String) rootList;
            }
        }
        // When IsStreaming splits into exactly two parts on underscores, its whole value, behind a
        // fixed prefix, becomes sn and the key is no longer offered as a setting. Any other shape
        // leaves it among the settings.
        Object streaming = values.get("Camera.Menu.IsStreaming");
        if (streaming != null) {
            String[] parts = streaming.toString().split("_");
            if (parts.length == 2) {
                result.put("sn", "BLMD2EB" + streaming);
                values.remove("Camera.Menu.IsStreaming");
            }
        }
        Object rtspSource = values.get("Camera.Preview.RTSP.channel");
        if (rtspSource != null) {
            rtspUrl = "rtsp://" + host + "/liveRTSP/" + rtspSource.toString();
        } else {
            Object channel = values.get("Camera.Preview.RTSP.av");
            if (channel != null) {
                avChannel = Integer.parseInt(channel.toString());
            }
        }
        // The presence of SD1 picks the format target, and the presence of SoundIndicator makes it
        // the source of video_audio.
        hasSdCard = values.get("Camera.Menu.SD1") != null;
        hasSoundIndicator = values.get("Camera.Menu.SoundIndicator") != null;
        // Both the mute status and SoundIndicator translate to video_audio, so the mute key is
        // removed to leave one source for that internal key.
        if (hasSoundIndicator) {
            values.remove("Camera.Preview.MJPEG.status.mute");
        }

        // format has no camera property of its own. It gets an empty raw key and setonly, so
        // getSetting answers without a request and setValue builds its own SD request.
        keyMap.put("format", "");
        optionsMap.put("format", "");
        permissionMap.put("format", "setonly");

        // Per-family adjustments. Putting an empty value makes a setting exist even if the camera
        // did not list it, so it still gets table entries. Removing a key hides a setting that the
        // family does not offer. Camid becomes pip_style, FileLock becomes file_protect, and
        // LockSta becomes card_status.
        if (isGxFirmware) {
            values.put("Camera.Preview.Source.1.Camid", "");
            values.put("Camera.Menu.FileLock", "");
            values.put("Camera.Menu.LockSta", "");
            values.remove("Camera.Menu.AWB");
            values.remove("Camera.Menu.EV");
            values.remove("Camera.Menu.Flicker");
            values.remove("Camera.Menu.ImageRes");
            values.remove("Camera.Menu.MTD");
            values.remove("Camera.Menu.VideoRes");
            values.remove("Camera.Menu.PMP");
            values.remove("Camera.Menu.LCDPower");
            values.remove("Camera.Menu.UpsideDown");
        } else if (isOlderFirmware) {
            values.put("Camera.Menu.UpsideDown", "");
            values.remove("Camera.Menu.AWB");
            values.remove("Camera.Menu.EV");
            values.remove("Camera.Menu.Flicker");
            values.remove("Camera.Menu.ImageRes");
            values.remove("Camera.Menu.MTD");
            values.remove("Camera.Preview.Source.1.Camid");
            values.remove("Camera.Menu.PMP");
            values.remove("Camera.Menu.LCDPower");
        } else if (isVer12Firmware) {
            values.put("Camera.Preview.Source.1.Camid", "");
            values.put("Camera.Menu.UpsideDown", "");
            values.remove("Camera.Menu.AWB");
            values.remove("Camera.Menu.EV");
            values.remove("Camera.Menu.Flicker");
            values.remove("Camera.Menu.ImageRes");
            values.remove("Camera.Menu.MTD");
            values.remove("Camera.Menu.VideoRes");
            values.remove("Camera.Menu.PMP");
            values.remove("Camera.Menu.LCDPower");
        } else {
            // Other firmware: RearCam "1" makes the pip_style setting exist and "0" removes it;
            // any other value, or no RearCam at all, leaves it as reported.
            Object rearCam = values.get("Camera.Menu.RearCam");
            if (rearCam != null) {
                if (rearCam.equals("1")) {
                    values.put("Camera.Preview.Source.1.Camid", "");
                } else if (rearCam.equals("0")) {
                    values.remove("Camera.Preview.Source.1.Camid");
                }

            }
        }

        // process values
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // Each raw key is recorded under its internal name. Most settings then take their
            // option list from the sibling .List property (see listPathKey), or fall back to a
            // fixed range of numeric codes. Each option adds a valueMap entry from app value to
            // camera token and is appended to options followed by a semicolon. Branches ending in
            // continue set their own permission; the rest reach the settable default at the end of
            // the loop.
            String key = entry.getKey();
            // value is reused below as the app form of each option, so after an options branch it
            // no longer holds the setting's current value.
            String value = entry.getValue().toString();
            String localizedKey = toInternalKey(key);
            keyMap.put(localizedKey, key);

            String options = "";
            // Without a list, codes 0 to 6 give options
            // "auto;daylight;cloudy;fluorescent(white);fluorescent(natural);fluorescent(daylight);incandescent;"
            // and entries such as "wb,cloudy" mapped to "Cloudy".
            if (localizedKey.equals("wb")) {
                Object range = values.get(listPathKey(key));
                if (range != null) {
                    // Empty items, as produced by two adjacent commas, are skipped, so they add no
                    // empty option.
                    String[] valueRange = range.toString().split(",");
                    for (String v : valueRange) {
                        if (!v.equals("")) {
                            String localValue = localizeValue(localizedKey, v, true);
                            value = localizeValue(localizedKey, v, false);
                            valueMap.put(localizedKey + "," + value, localValue);
                            options += value + ";";
                        }
                    }
                } else {
                    for (int i = 0; i <= 6; i++) {
                        String localValue = localizeValue(localizedKey, String.valueOf(i), true);
                        value = localizeValue(localizedKey, String.valueOf(i), false);
                        valueMap.put(localizedKey + "," + value, localValue);
                        options += value + ";";
                    }
                }
            } else if (localizedKey.equals("ev")) {
                Object range = values.get(listPathKey(key));
                if (range != null) {
                    String[] valueRange = range.toString().split(",");
                    for (String v : valueRange) {
                        if (!v.equals("")) {
                            String localValue = localizeValue(localizedKey, v, true);
                            value = localizeValue(localizedKey, v, false);
                            valueMap.put(localizedKey + "," + value, localValue);
                            options += value + ";";
                        }
                    }
                } else {
                    for (int i = 0; i <= 12; i++) {
                        String localValue = localizeValue(localizedKey, String.valueOf(i), true);
                        value = localizeValue(localizedKey, String.valueOf(i), false);
                        valueMap.put(localizedKey + "," + value, localValue);
                        options += value + ";";
                    }
                }
            } else if (localizedKey.equals("light_frequency")) {
                Object range = values.get(listPathKey(key));
                if (range != null) {
                    String[] valueRange = range.toString().split(",");
                    for (String v : valueRange) {
                        if (!v.equals("")) {
                            String localValue = localizeValue(localizedKey, v, true);
                            value = localizeValue(localizedKey, v, false);
                            valueMap.put(localizedKey + "," + value, localValue);
                            options += value + ";";
                        }
                    }
                } else {
                    for (int i = 0; i <= 1; i++) {
                        String localValue = localizeValue(localizedKey, String.valueOf(i), true);
                        value = localizeValue(localizedKey, String.valueOf(i), false);
                        valueMap.put(localizedKey + "," + value, localValue);
                        options += value + ";";
                    }
                }
            } else if (localizedKey.equals("photo_resolution")) {
                Object range = values.get(listPathKey(key));
                if (range != null) {
                    String[] valueRange = range.toString().split(",");
                    for (String v : valueRange) {
                        if (!v.equals("")) {
                            String localValue = localizeValue(localizedKey, v, true);
                            value = localizeValue(localizedKey, v, false);
                            valueMap.put(localizedKey + "," + value, localValue);
                            options += value + ";";
                        }
                    }
                } else {
                    for (int i = 0; i <= 7; i++) {
                        String localValue = localizeValue(localizedKey, String.valueOf(i), true);
                        value = localizeValue(localizedKey, String.valueOf(i), false);
                        valueMap.put(localizedKey + "," + value, localValue);
                        options += value + ";";
                    }
                }
            } else if (localizedKey.equals("video_motion_det")) {
                Object range = values.get(listPathKey(key));
                if (range != null) {
                    String[] valueRange = range.toString().split(",");
                    for (String v : valueRange) {
                        if (!v.equals("")) {
                            String localValue = localizeValue(localizedKey, v, true);
                            value = localizeValue(localizedKey, v, false);
                            valueMap.put(localizedKey + "," + value, localValue);
                            options += value + ";";
                        }
                    }
                } else {
                    for (int i = 0; i <= 3; i++) {
                        String localValue = localizeValue(localizedKey, String.valueOf(i), true);
                        value = localizeValue(localizedKey, String.valueOf(i), false);
                        valueMap.put(localizedKey + "," + value, localValue);
                        options += value + ";";
                    }
                }
            } else if (localizedKey.equals("video_resolution")) {
                Object range = values.get(listPathKey(key));
                if (range != null) {
                    String[] valueRange = range.toString().split(",");
                    for (String v : valueRange) {
                        if (!v.equals("")) {
                            String localValue = localizeValue(localizedKey, v, true);
                            value = localizeValue(localizedKey, v, false);
                            valueMap.put(localizedKey + "," + value, localValue);
                            options += value + ";";
                        }
                    }
                } else {
                    // Without a list, older firmware offers two named resolutions and other
                    // firmware codes 0 to 3. For example, "1296P30" gives option "2304x1296 30P",
                    // which maps back to "1296P30".
                    String[] resolutions;
                    if (isOlderFirmware) {
                        resolutions = new String[]{"1080P30", "1296P30"};
                    } else {
                        resolutions = new String[]{"0", "1", "2", "3"};
                    }
                    for (String v : resolutions) {
                        String localValue = localizeValue(localizedKey, v, true);
                        value = localizeValue(localizedKey, v, false);
                        valueMap.put(localizedKey + "," + value, localValue);
                        options += value + ";";
                    }
                }
            } else if (localizedKey.equals("video_audio")) {
                Object range = values.get(listPathKey(key));
                if (range != null) {
                    String[] valueRange = range.toString().split(",");
                    for (String v : valueRange) {
                        if (!v.equals("")) {
                            String localValue = localizeValue(localizedKey, v, true);
                            value = localizeValue(localizedKey, v, false);
                            valueMap.put(localizedKey + "," + value, localValue);
                            options += value + ";";
                        }
                    }
                } else {
                    for (int i = 0; i <= 1; i++) {
                        String localValue = localizeValue(localizedKey, String.valueOf(i), true);
                        value = localizeValue(localizedKey, String.valueOf(i), false);
                        valueMap.put(localizedKey + "," + value, localValue);
                        options += value + ";";
                    }
                }
            } else if (localizedKey.equals("status")) {
                Object range = values.get(listPathKey(key));
                if (range != null) {
                    String[] valueRange = range.toString().split(",");
                    for (String v : valueRange) {
                        if (!v.equals("")) {
                            String localValue = localizeValue(localizedKey, v, true);
                            value = localizeValue(localizedKey, v, false);
                            valueMap.put(localizedKey + "," + value, localValue);
                            options += value + ";";
                        }
                    }
                } else {
                    for (int i = 0; i <= 1; i++) {
                        String localValue = localizeValue(localizedKey, String.valueOf(i), true);
                        value = localizeValue(localizedKey, String.valueOf(i), false);
                        valueMap.put(localizedKey + "," + value, localValue);
                        options += value + ";";
                    }
                }
                // Record status is read-only. Changes go through startRecord and stopRecord rather
                // than setValue.
                optionsMap.put(localizedKey, options);
                permissionMap.put(localizedKey, "readonly");
                continue;
            } else if (localizedKey.equals("wifi_ssid")) {
                // The network name and key get no option list, only length and character limits.
                // These are exposed through settinginfos and getSettingInfo; setValue does not
                // check them.
                optionsMap.put(localizedKey, "");
                permissionMap.put(localizedKey, "settable");
                limitLengthMap.put(localizedKey, "1-32");
                limitCharMap.put(localizedKey, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-: ");
                continue;
            } else if (localizedKey.equals("wifi_password")) {
                optionsMap.put(localizedKey, "");
                permissionMap.put(localizedKey, "settable");
                limitLengthMap.put(localizedKey, "8-32");
                limitCharMap.put(localizedKey, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
                continue;
            } else if (localizedKey.equals("wifi")) {
                // The combined value is "ssid|password". The limits hold one part for each side of
                // the bar: the name takes 1-32 characters and the key 8-32 characters from the
                // narrower set.
                optionsMap.put(localizedKey, "ssid|password");
                permissionMap.put(localizedKey, "settable");
                limitLengthMap.put(localizedKey, "1-32|8-32");
                limitCharMap.put(localizedKey, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-: |0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
                continue;
            } else if (localizedKey.equals("wifi_reconnect")) {
                // Only triggers the network reset request in setValue; getSetting returns an empty
                // param for it.
                optionsMap.put(localizedKey, "");
                permissionMap.put(localizedKey, "setonly");
                continue;
            } else if (key.startsWith("Vendor.DeviceInfo.")) {
                // Device info fields go into the top-level result under their short names and may
                // replace the defaults set above, except platform and sdk_ver, which keep their
                // fixed values. These keys get keyMap entries but no options or permission.
                String niceKey = key.replace("Vendor.DeviceInfo.", "");
                if (!niceKey.equals("platform") && !niceKey.equals("sdk_ver")) {
                    result.put(niceKey, value);
                }
                continue;
            } else if (key.equals("Camera.Menu.Brand")) {
                result.put("brand", value);
                continue;
            } else if (key.startsWith("Camera.Menu.Model")) {
                result.put("model", value);
                continue;
            } else if (localizedKey.equals("pip_style")) {
                Object range = values.get(listPathKey(key));
                if (range != null) {
                    String[] valueRange = range.toString().split(",");
                    for (String v : valueRange) {
                        if (!v.equals("")) {
                            String localValue = localizeValue(localizedKey, v, true);
                            value = localizeValue(localizedKey, v, false);
                            valueMap.put(localizedKey + "," + value, localValue);
                            options += value + ";";
                        }
                    }
                } else {
                    for (int i = 0; i <= 1; i++) {
                        String localValue = localizeValue(localizedKey, String.valueOf(i), true);
                        value = localizeValue(localizedKey, String.valueOf(i), false);
                        valueMap.put(localizedKey + "," + value, localValue);
                        options += value + ";";
                    }
                }
            } else if (localizedKey.equals("parking_monitor")) {
                Object range = values.get(listPathKey(key));
                if (range != null) {
                    String[] valueRange = range.toString().split(",");
                    for (String v : valueRange) {
                        if (!v.equals("")) {
                            String localValue = localizeValue(localizedKey, v, true);
                            value = localizeValue(localizedKey, v, false);
                            valueMap.put(localizedKey + "," + value, localValue);
                            options += value + ";";
                        }
                    }
                } else {
                    for (int i = 0; i <= 1; i++) {
                        String localValue = localizeValue(localizedKey, String.valueOf(i), true);
                        value = localizeValue(localizedKey, String.valueOf(i), false);
                        valueMap.put(localizedKey + "," + value, localValue);
                        options += value + ";";
                    }
                }
            } else if (localizedKey.equals("video_cyclic")) {
                Object range = values.get(listPathKey(key));
                if (range != null) {
                    String[] valueRange = range.toString().split(",");
                    for (String v : valueRange) {
                        if (!v.equals("")) {
                            String localValue = localizeValue(localizedKey, v, true);
                            value = localizeValue(localizedKey, v, false);
                            valueMap.put(localizedKey + "," + value, localValue);
                            options += value + ";";
                        }
                    }
                } else {
                    // The fallback list depends on the family: named durations for older, Ver1.2
                    // and GX firmware, and codes 0 to 3 otherwise. For example, "2MIN" gives
                    // option "2 min" mapped back to "2MIN"; code 1 also gives "2 min", mapped to
                    // "2MIN".
                    String[] values2;
                    if (isOlderFirmware || isVer12Firmware) {
                        values2 = new String[]{"1MIN", "2MIN", "3MIN", "5MIN"};
                    } else if (isGxFirmware) {
                        values2 = new String[]{"2MIN", "3MIN", "5MIN"};
                    } else {
                        values2 = new String[]{"0", "1", "2", "3"};
                    }
                    for (String v : values2) {
                        String localValue = localizeValue(localizedKey, v, true);
                        value = localizeValue(localizedKey, v, false);
                        valueMap.put(localizedKey + "," + value, localValue);
                        options += value + ";";
                    }
                }
            } else if (localizedKey.equals("auto_screen_poweroff")) {
                Object range = values.get(listPathKey(key));
                if (range != null) {
                    String[] valueRange = range.toString().split(",");
                    for (String v : valueRange) {
                        if (!v.equals("")) {
                            String localValue = localizeValue(localizedKey, v, true);
                            value = localizeValue(localizedKey, v, false);
                            valueMap.put(localizedKey + "," + value, localValue);
                            options += value + ";";
                        }
                    }
                } else {
                    // Codes 0 to 4 give off, 15 sec, 3 min, 5 min and 10 min.
                    for (int i = 0; i <= 4; i++) {
                        String localValue = localizeValue(localizedKey, String.valueOf(i), true);
                        value = localizeValue(localizedKey, String.valueOf(i), false);
                        valueMap.put(localizedKey + "," + value, localValue);
                        options += value + ";";
                    }
                }
            } else if (localizedKey.equals("sensor_rotate")) {
                Object range = values.get(listPathKey(key));
                if (range != null) {
                    String[] valueRange = range.toString().split(",");
                    for (String v : valueRange) {
                        if (!v.equals("")) {
                            String localValue = localizeValue(localizedKey, v, true);
                            value = localizeValue(localizedKey, v, false);
                            valueMap.put(localizedKey + "," + value, localValue);
                            options += value + ";";
                        }
                    }
                } else {
                    for (int i = 0; i <= 1; i++) {
                        String localValue = localizeValue(localizedKey, String.valueOf(i), true);
                        value = localizeValue(localizedKey, String.valueOf(i), false);
                        valueMap.put(localizedKey + "," + value, localValue);
                        options += value + ";";
                    }
                }
            } else if (localizedKey.equals("camera_clock")) {
                // The options carry the accepted input pattern, and setValue parses exactly this
                // form.
                optionsMap.put(localizedKey, "yyyy-MM-dd HH:mm:ss");
                permissionMap.put(localizedKey, "setonly");
                continue;
            } else if (localizedKey.equals("camera_reset")) {
                // Set-only action; setValue sends a FactoryReset request, and getSetting returns
                // an empty param without contacting the camera.
                optionsMap.put(localizedKey, "");
                permissionMap.put(localizedKey, "setonly");
                continue;
            } else if (localizedKey.equals("night_mode")) {
                Object range = values.get(listPathKey(key));
                if (range != null) {
                    String[] valueRange = range.toString().split(",");
                    for (String v : valueRange) {
                        if (!v.equals("")) {
                            String localValue = localizeValue(localizedKey, v, true);
                            value = localizeValue(localizedKey, v, false);
                            valueMap.put(localizedKey + "," + value, localValue);
                            options += value + ";";
                        }
                    }
                } else {
                    for (int i = 0; i <= 1; i++) {
                        String localValue = localizeValue(localizedKey, String.valueOf(i), true);
                        value = localizeValue(localizedKey, String.valueOf(i), false);
                        valueMap.put(localizedKey + "," + value, localValue);
                        options += value + ";";
                    }
                }
            } else if (localizedKey.equals("parking_timelapse")) {
                Object range = values.get(listPathKey(key));
                if (range != null) {
                    String[] valueRange = range.toString().split(",");
                    for (String v : valueRange) {
                        if (!v.equals("")) {
                            String localValue = localizeValue(localizedKey, v, true);
                            value = localizeValue(localizedKey, v, false);
                            valueMap.put(localizedKey + "," + value, localValue);
                            options += value + ";";
                        }
                    }
                } else {
                    // Codes 0 to 2 give off, 1 fps and 4 fps.
                    for (int i = 0; i <= 2; i++) {
                        String localValue = localizeValue(localizedKey, String.valueOf(i), true);
                        value = localizeValue(localizedKey, String.valueOf(i), false);
                        valueMap.put(localizedKey + "," + value, localValue);
                        options += value + ";";
                    }
                }
            } else if (localizedKey.equals("timelapse_duration")) {
                Object range = values.get(listPathKey(key));
                if (range != null) {
                    String[] valueRange = range.toString().split(",");
                    for (String v : valueRange) {
                        if (!v.equals("")) {
                            String localValue = localizeValue(localizedKey, v, true);
                            value = localizeValue(localizedKey, v, false);
                            valueMap.put(localizedKey + "," + value, localValue);
                            options += value + ";";
                        }
                    }
                } else {
                    // Codes 0 to 3 give 2, 8, 12 and 24 hour.
                    for (int i = 0; i <= 3; i++) {
                        String localValue = localizeValue(localizedKey, String.valueOf(i), true);
                        value = localizeValue(localizedKey, String.valueOf(i), false);
                        valueMap.put(localizedKey + "," + value, localValue);
                        options += value + ";";
                    }
                }
            } else if (localizedKey.equals("sensor_sensitivity")) {
                Object range = values.get(listPathKey(key));
                if (range != null) {
                    String[] valueRange = range.toString().split(",");
                    for (String v : valueRange) {
                        if (!v.equals("")) {
                            String localValue = localizeValue(localizedKey, v, true);
                            value = localizeValue(localizedKey, v, false);
                            valueMap.put(localizedKey + "," + value, localValue);
                            options += value + ";";
                        }
                    }
                } else {
                    // Codes 0 to 3 run off, high, medium, low; volume below uses the same mapping.
                    for (int i = 0; i <= 3; i++) {
                        String localValue = localizeValue(localizedKey, String.valueOf(i), true);
                        value = localizeValue(localizedKey, String.valueOf(i), false);
                        valueMap.put(localizedKey + "," + value, localValue);
                        options += value + ";";
                    }
                }
            } else if (localizedKey.equals("language")) {
                Object range = values.get(listPathKey(key));
                if (range != null) {
                    String[] valueRange = range.toString().split(",");
                    for (String v : valueRange) {
                        if (!v.equals("")) {
                            String localValue = localizeValue(localizedKey, v, true);
                            value = localizeValue(localizedKey, v, false);
                            valueMap.put(localizedKey + "," + value, localValue);
                            options += value + ";";
                        }
                    }
                } else {
                    // Codes 0 to 3 become the two-letter app values EN, SC, MS and TH.
                    for (int i = 0; i <= 3; i++) {
                        String localValue = localizeValue(localizedKey, String.valueOf(i), true);
                        value = localizeValue(localizedKey, String.valueOf(i), false);
                        valueMap.put(localizedKey + "," + value, localValue);
                        options += value + ";";
                    }
                }
            } else if (localizedKey.equals("volume")) {
                Object range = values.get(listPathKey(key));
                if (range != null) {
                    String[] valueRange = range.toString().split(",");
                    for (String v : valueRange) {
                        if (!v.equals("")) {
                            String localValue = localizeValue(localizedKey, v, true);
                            value = localizeValue(localizedKey, v, false);
                            valueMap.put(localizedKey + "," + value, localValue);
                            options += value + ";";
                        }
                    }
                } else {
                    for (int i = 0; i <= 3; i++) {
                        String localValue = localizeValue(localizedKey, String.valueOf(i), true);
                        value = localizeValue(localizedKey, String.valueOf(i), false);
                        valueMap.put(localizedKey + "," + value, localValue);
                        options += value + ";";
                    }
                }
            } else if (localizedKey.equals("card_status")) {
                Object range = values.get(listPathKey(key));
                if (range != null) {
                    String[] valueRange = range.toString().split(",");
                    for (String v : valueRange) {
                        if (!v.equals("")) {
                            String localValue = localizeValue(localizedKey, v, true);
                            value = localizeValue(localizedKey, v, false);
                            valueMap.put(localizedKey + "," + value, localValue);
                            options += value + ";";
                        }
                    }
                } else {
                    for (int i = 0; i <= 3; i++) {
                        String localValue = localizeValue(localizedKey, String.valueOf(i), true);
                        value = localizeValue(localizedKey, String.valueOf(i), false);
                        valueMap.put(localizedKey + "," + value, localValue);
                        options += value + ";";
                    }
                }
                // Read-only. On GX firmware, getSetting reads the card state through a LockSta
                // query instead of this key.
                optionsMap.put(localizedKey, options);
                permissionMap.put(localizedKey, "readonly");
                continue;
            } else if (localizedKey.equals("gps_status")) {
                Object range = values.get(listPathKey(key));
                if (range != null) {
                    String[] valueRange = range.toString().split(",");
                    for (String v : valueRange) {
                        if (!v.equals("")) {
                            String localValue = localizeValue(localizedKey, v, true);
                            value = localizeValue(localizedKey, v, false);
                            valueMap.put(localizedKey + "," + value, localValue);
                            options += value + ";";
                        }
                    }
                } else {
                    for (int i = 0; i <= 1; i++) {
                        String localValue = localizeValue(localizedKey, String.valueOf(i), true);
                        value = localizeValue(localizedKey, String.valueOf(i), false);
                        valueMap.put(localizedKey + "," + value, localValue);
                        options += value + ";";
                    }
                }
                // Read-only. dispatchEvent flips the cached gpsStatus from GPSSTA notifications
                // and reports the new value as a settings event.
                optionsMap.put(localizedKey, options);
                permissionMap.put(localizedKey, "readonly");
                continue;
            } else if (localizedKey.equals("file_protect")) {
                // Set-only action: setValue sends a lock request with the value translated by
                // lookupValue.
                optionsMap.put(localizedKey, "");
                permissionMap.put(localizedKey, "setonly");
                continue;
            } else {
                // The UIMode list decides which modes can be selected. Without a list, video is
                // present but disabled, and so is photo except on Ver1.2 firmware.
                if (key.equals("Camera.Menu.UIMode")) {
                    Object range = values.get(listPathKey(key));
                    if (range != null) {
                        String[] valueRange = range.toString().split(",");
                        for (String v : valueRange) {
                            if (v.equalsIgnoreCase("video")) {
                                uiModeFlags.put("video", true);
                            } else if (v.equalsIgnoreCase("camera")) {
                                uiModeFlags.put("photo", true);
                            }
                        }
                    } else {
                        uiModeFlags.put("video", false);
                        if (!isVer12Firmware) {
                            uiModeFlags.put("photo", false);
                        }
                    }
                    // playback defaults to enabled except on older and Ver1.2 firmware. Because
                    // the Playback branch sets it to true, playback ends up enabled whichever of
                    // the two keys is iterated first.
                    if (!uiModeFlags.containsKey("playback")) {
                        uiModeFlags.put("playback", !(isOlderFirmware || isVer12Firmware));
                    }
                } else if (key.equals("Camera.Menu.Playback")) {
                    // Once this key is seen, mode reads first check whether playback is running.
                    playbackPending = true;
                    uiModeFlags.put("playback", true);
                } else if (key.equals("Camera.Menu.UIMode.Notify")) {
                    // Notify value "1" turns on confirmation of mode switches through
                    // notifications; any other value turns it off.
                    uiModeNotify = value.equals("1");
                }

                // other settings only list their options and get no permission entry
                Object range = values.get(listPathKey(key));
                if (range != null) {
                    String[] valueRange = range.toString().split(",");
                    for (String v : valueRange) {
                        if (!v.equals("")) {
                            String localValue = localizeValue(localizedKey, v, true);
                            value = localizeValue(localizedKey, v, false);
                            valueMap.put(localizedKey + "," + value, localValue);
                            options += value + ";";
                        }
                    }
                }
                optionsMap.put(localizedKey, options);
                continue;
            }
            // Settings whose branch did not continue are settable.
            optionsMap.put(localizedKey, options);
            permissionMap.put(localizedKey, "settable");
        }

        // The second read uses internal keys, so each value arrives already translated, and
        // entries unknown to keyMap are dropped. This read also derives the mode through
        // updateModeState.
        HashMap<String, Object> attrValues = fetchAllSettings(false, timeout);
        if (!attrValues.get("errorCode").equals(0)) {
            return attrValues;
        }
        attrValues.remove("errorCode");
        ArrayList<HashMap<String, Object>> infos = new ArrayList<>();
        // Each value read becomes one settinginfo. options is null for a key that never got an
        // optionsMap entry, and permission and limits appear only when recorded.
        for (String attr: attrValues.keySet()) {
            HashMap<String, Object> info = new HashMap<>();
            info.put("type", attr);
            info.put("param", attrValues.get(attr));
            info.put("options", optionsMap.get(attr));

            String permission = permissionMap.get(attr);
            if (permission != null) {
                info.put("permission", permission);
            }

            String limitLength = limitLengthMap.get(attr);
            if (limitLength != null) {
                info.put("limit_length", limitLength);
            }

            String limitChar = limitCharMap.get(attr);
            if (limitChar != null) {
                info.put("limit_character", limitChar);
            }
            infos.add(info);
        }
        result.put("settinginfos", infos);

        // Connecting while the camera is in playback starts the heartbeat with one beat sent at
        // once rather than after the first 15 s wait.
        Object mode = attrValues.get("mode");
        if (mode != null && mode.equals("playback")) {
            startHeartbeat(true, timeout);
        }

        return result;
    }

    /**
     * Turns parsed key/value lines into a result map. An entry is kept only if its name starts
     * with one of prefixes, and the first matching prefix decides. Raw mode keeps names and
     * values, dropping empty values unless keepEmpty is set. Internal mode ignores keepEmpty,
     * translates names, drops keys missing from keyMap, formats values and refreshes the cached
     * record, audio and GPS status. A nonzero FNCgiErrorCode returns that error immediately.
     */
    private HashMap<String, Object> parseResponse(ArrayList<KeyValue> entries, boolean rawKeys, boolean keepEmpty, String... prefixes) {
        HashMap<String, Object> result = buildResult(0);
        boolean hasErrorCode = false;
        for (KeyValue kv : entries) {
            if (kv.key.equals("FNCgiErrorCode")) {
                int code = errorCodeFrom(kv.value);
                if (code != 0) {
                    return buildResult(code);
                }
                hasErrorCode = true;
                continue;
            }
            String name = kv.key;
            String value = kv.value;
            for (String prefix : prefixes) {
                if (name.startsWith(prefix)) {
                    if (rawKeys) {
                        if (!keepEmpty && value.equals("")) {
                            break;
                        }
                    } else {
                        name = toInternalKey(name);
                        if (!keyMap.containsKey(name)) {
                            break;
                        }
                        value = formatValue(name, value);
                        if (name.equals("status")) {
                            recordStatus = value;
                        } else if (name.equals("video_audio")) {
                            audioStatus = value;
                        } else if (name.equals("gps_status")) {
                            gpsStatus = value;
                        }
                    }
                    result.put(name, value);
                    break;
                }
            }
        }
        // a reply without an error code counts as failed
        if (hasErrorCode) {
            return result;
        }
        return buildResult(-2);
    }

    private HashMap<String, Object> fetchAllSettings(boolean rawKeys, int timeout) {
        HashMap<String, Object> result = buildResult(0);

        // Only these preview keys are taken: the MJPEG status values, RTSP av and channel, and the
        // rear camera id.
        ConfigResponse response = httpGet(String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s", host, "get", "Camera.Preview.*"), timeout);
        if (response.code != 0) {
            return response.toMap();
        }

        HashMap<String, Object> values = parseResponse(response.entries, rawKeys, false, "Camera.Preview.MJPEG.status.", "Camera.Preview.RTSP.av", "Camera.Preview.RTSP.channel", "Camera.Preview.Source.1.Camid");
        if (!values.get("errorCode").equals(0)) {
            return values;
        }
        // Logging is enabled only after the first successful reply.
        logSession.enable();
        result.putAll(values);

        // get device info
        if (rawKeys) {
            // Device info is read only in raw mode. A CGI error here is ignored; a transport
            // failure still aborts the read.
            response = httpGet(String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s", host, "get", "Vendor.DeviceInfo.*"), timeout);
            if (response.code != 0) {
                return response.toMap();
            }

            values = parseResponse(response.entries, true, false, "Vendor.DeviceInfo.");
            if (values.get("errorCode").equals(0)) {
                result.putAll(values);
            }
        }

        // get camera menu
        response = httpGet(String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s", host, "get", "Camera.Menu.*"), timeout);
        if (response.code != 0) {
            return response.toMap();
        }
        values = parseResponse(response.entries, rawKeys, false, "Camera.Menu.");
        if (!values.get("errorCode").equals(0)) {
            return values;
        }
        result.putAll(values);

        // pxget camera menu
        if (rawKeys || pxMenuKeys.size() > 0) {
            // In raw mode the pxget reply is optional, and its keys are remembered in pxMenuKeys.
            // Once any are known, internal-mode reads fetch it too, and there a CGI error fails
            // the whole read.
            response = httpGet(String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s", host, "pxget", "Camera.Menu.*"), timeout);
            if (response.code != 0) {
                return response.toMap();
            }
            values = parseResponse(response.entries, rawKeys, false, "Camera.Menu.");
            if (values.get("errorCode").equals(0)) {
                result.putAll(values);
                if (rawKeys) {
                    pxMenuKeys.addAll(values.keySet());
                }
            } else if (!rawKeys) {
                return values;
            }
        }

        // get clock
        response = httpGet(String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s", host, "get", "TimeSettings"), timeout);
        if (response.code != 0) {
            return response.toMap();
        }
        // keepEmpty keeps TimeSettings and FactoryReset even when their values are empty, so the
        // raw pass creates keyMap entries for camera_clock and camera_reset. Errors on these two
        // reads are ignored.
        values = parseResponse(response.entries, rawKeys, true, "TimeSettings");
        if (values.get("errorCode").equals(0)) {
            result.putAll(values);
        }

        // get factory reset
        response = httpGet(String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s", host, "get", "FactoryReset"), timeout);
        if (response.code != 0) {
            return response.toMap();
        }
        values = parseResponse(response.entries, rawKeys, true, "FactoryReset");
        if (values.get("errorCode").equals(0)) {
            result.putAll(values);
        }

        // get wifi
        response = httpGet(String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s", host, "get", "Net.*"), timeout);
        if (response.code != 0) {
            return response.toMap();
        }
        values = parseResponse(response.entries, rawKeys, false, "Net.WIFI_AP.SSID", "Net.WIFI_AP.CryptoKey", "Net.Dev.1.Type");
        if (!values.get("errorCode").equals(0)) {
            return values;
        }
        result.putAll(values);
        // The combined wifi value is built from whichever key names are in use, e.g. ssid "cam"
        // and key "12345678" give "cam|12345678".
        Object ssid = result.get(rawKeys ? "Net.WIFI_AP.SSID" : "wifi_ssid");
        Object password = result.get(rawKeys ? "Net.WIFI_AP.CryptoKey" : "wifi_password");
        if (ssid != null && password != null) {
            result.put("wifi", ssid + "|" + password);
        }
        // toInternalKey leaves Net.Dev.1.Type unchanged, so the same name is found in both modes;
        // its presence enables wifi_reconnect.
        if (result.containsKey("Net.Dev.1.Type")) {
            result.put("wifi_reconnect", "");
        }

        // Settings that are set-only, or missing from every bulk reply, are added so they appear
        // in settinginfos. Missing firmware-specific ones are read one at a time through
        // getSetting, and a failed read simply leaves them out.
        if (!rawKeys) {
            if (!result.containsKey("format")) {
                result.put("format", "");
            }
            if (isGxFirmware) {
                if (!result.containsKey("file_protect")) {
                    result.put("file_protect", "");
                }
            }
            if (isGxFirmware) {
                if (!result.containsKey("card_status")) {
                    values = getSetting("card_status", timeout);
                    if (values.get("errorCode").equals(0)) {
                        result.put("card_status", values.get("param"));
                    }
                }
            }
            if (isOlderFirmware || isVer12Firmware) {
                if (!result.containsKey("sensor_rotate")) {
                    values = getSetting("sensor_rotate", timeout);
                    if (values.get("errorCode").equals(0)) {
                        result.put("sensor_rotate", values.get("param"));
                    }
                }
            }
            if (isVer12Firmware || isGxFirmware) {
                if (!result.containsKey("pip_style")) {
                    values = getSetting("pip_style", timeout);
                    if (values.get("errorCode").equals(0)) {
                        result.put("pip_style", values.get("param"));
                    }
                }
            }
            updateModeState(result, timeout);
        }

        return result;
    }

    /**
     * mode becomes a setting only when some mode is enabled, or on Ver1.2 firmware. The mode is
     * taken from Playback "running" first, then from UIMode playback, camera or video, then from
     * the last known mode, and finally defaults to video. Both currentMode and the result are
     * updated.
     */
    private void updateModeState(HashMap<String, Object> result, int timeout) {
        boolean supportMode = false;
        for (Boolean b: uiModeFlags.values()) {
            if (b.booleanValue()) {
                supportMode = true;
                break;
            }
        }

        if (supportMode || isVer12Firmware) {
            Object value = result.get("Camera.Menu.Playback");
            if (value != null && value.toString().equalsIgnoreCase("running")) {
                currentMode = "playback";
                result.put("mode", "playback");
            } else {
                value = result.get("Camera.Menu.UIMode");
                if (value != null && value.toString().equalsIgnoreCase("playback")) {
                    currentMode = "playback";
                    result.put("mode", "playback");
                } else {
                    value = result.get("Camera.Menu.UIMode");
                    if (value != null && value.toString().equalsIgnoreCase("camera")) {
                        currentMode = "photo";
                        result.put("mode", "photo");
                    } else {
                        value = result.get("Camera.Menu.UIMode");
                        if (value != null && value.toString().equalsIgnoreCase("video")) {
                            currentMode = "video";
                            result.put("mode", "video");
                        } else {
                            if (currentMode == null) {
                                currentMode = "video";
                                result.put("mode", "video");
                            } else {
                                result.put("mode", currentMode);
                            }
                        }
                    }
                }
            }
            // Every uiModeFlags key is listed, enabled or not, in HashMap order, e.g.
            // "video;photo;playback;" with the order undefined.
            String value2 = "";
            for (String key: uiModeFlags.keySet()) {
                value2 += key + ";";
            }
            optionsMap.put("mode", value2);
            permissionMap.put("mode", "settable");
        }
    }

    /**
     * Maps raw camera property names to the app's setting keys; any other name is returned
     * unchanged, so raw names also work as keys. Two raw names each lead to video_audio and to
     * parking_monitor, and keyMap keeps whichever of the pair is processed last.
     */
    protected String toInternalKey(String key) {
        if (key.equals("Camera.Menu.AWB")) {
            return "wb";
        } else if (key.equals("Camera.Menu.EV")) {
            return "ev";
        } else if (key.equals("Camera.Menu.Flicker")) {
            return "light_frequency";
        } else if (key.equals("Camera.Menu.ImageRes")) {
            return "photo_resolution";
        } else if (key.equals("Camera.Menu.MTD")) {
            return "video_motion_det";
        } else if (key.equals("Camera.Menu.UpsideDown")) {
            return "sensor_rotate";
        } else if (key.equals("Camera.Menu.VideoRes")) {
            return "video_resolution";
        } else if (key.equals("Camera.Preview.MJPEG.status.mute") || key.equals("Camera.Menu.SoundIndicator")) {
            return "video_audio";
        } else if (key.equals("Camera.Preview.MJPEG.status.record")) {
            return "status";
        } else if (key.equals("Net.WIFI_AP.CryptoKey")) {
            return "wifi_password";
        } else if (key.equals("Net.WIFI_AP.SSID")) {
            return "wifi_ssid";
        } else if (key.equals("Camera.Preview.Source.1.Camid")) {
            return "pip_style";
        }  else if (key.equals("Camera.Menu.PMP") || key.equals("Camera.Menu.ParkingMonitor")) {
            return "parking_monitor";
        }  else if (key.equals("Camera.Menu.VideoClipTime")) {
            return "video_cyclic";
        }  else if (key.equals("Camera.Menu.LCDPower")) {
            return "auto_screen_poweroff";
        }  else if (key.equals("TimeSettings")) {
            return "camera_clock";
        }  else if (key.equals("FactoryReset")) {
            return "camera_reset";
        }  else if (key.equals("Camera.Menu.NightMode")) {
            return "night_mode";
        }  else if (key.equals("Camera.Menu.VideoTimeLapse")) {
            return "parking_timelapse";
        }  else if (key.equals("Camera.Menu.TimelapseRecTime")) {
            return "timelapse_duration";
        }  else if (key.equals("Camera.Menu.G_Sensor")) {
            return "sensor_sensitivity";
        }  else if (key.equals("Camera.Menu.Language")) {
            return "language";
        }  else if (key.equals("Camera.Menu.Volume")) {
            return "volume";
        }  else if (key.equals("Camera.Menu.LockSta")) {
            return "card_status";
        }  else if (key.equals("Camera.Menu.GPSSta")) {
            return "gps_status";
        }  else if (key.equals("Camera.Menu.FileLock")) {
            return "file_protect";
        } else {
            return key;
        }
    }

    /**
     * Maps the camera's FNCgiErrorCode text to the app's error codes. A missing code gives -6, and
     * text that is not a number or an unlisted code gives -1. 709 depends on the key:
     * ("pip_style", "709") gives -2, while every other key gives -30.
     */
    private int errorCodeFor(String key, String code) {
        if (code == null) {
            return -6;
        }
        try {
            int value = Integer.parseInt(code);
            switch (value) {
                case 0:
                    return 0;
                case 701:
                case 703:
                    return -5;
                case 719:
                    return -9;
                case 709:
                    if (key != null && key.equals("format")) {
                        return -30;
                    } else if (key != null && key.equals("pip_style")) {
                        return -2;
                    } else {
                        return -30;
                    }
                case 724:
                    return -12;
                case 723:
                    return -10;
                case 722:
                    return -30;
                case 718:
                    return -14;
                default:
                    return -1;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    protected void setMediaListener(MediaListener listener) {
        // The single listener for progress, events and resets. A successful wifi_reconnect clears
        // it after calling onReset once.
        mediaListener = listener;
    }

    @Override
    public void onTransferStatus(TransferClient transfer, DownloadTask fileTask, long current, long total, DownloadStatus status) {
        if (mediaListener != null) {
            if (fileTask.mediaType == DownloadTask.MediaType.MEDIA_TYPE_FILE) {
                mediaListener.onFileProgress(fileTask.target, fileTask.file, fileTask.remotePath, current, total, fileTask.extra, status);
            } else if (fileTask.mediaType == DownloadTask.MediaType.MEDIA_TYPE_THUMB && status != DownloadStatus.DOWNLOADING) {
                mediaListener.onThumbProgress(fileTask.target, fileTask.file, fileTask.remotePath, current, total, fileTask.extra, fileTask.thumbSize, status);
            }
        }
    }

    @Override
    protected void download(String localPath, boolean queue, int timeout) {
        liveDownloader.request(Transfer.Protocol.HTTP_DOWNLOAD, null, localPath, queue, true);
    }

    @Override
    protected boolean cancelDownload(String localPath) {
        return liveDownloader.cancelTask(null, null, localPath);
    }

    @Override
    protected void downloadThumb(Object owner, File file, String remotePath, boolean queue, int thumbSize, int timeout) {
        URL url = null;
        if (isOlderFirmware || isVer12Firmware) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    DownloadTask fileTask = new DownloadTask(DownloadTask.MediaType.MEDIA_TYPE_THUMB, owner, file, remotePath);
                    onTransferStatus(null, fileTask, 0L, -1L, DownloadStatus.DOWNLOAD_NOT_SUPPORT);
                }
            });
            return;
        }
        if (remotePath != null) {
            String urlStr = String.format(Locale.ENGLISH, "http://%s/thumb%s", host, UrlEncoder.encode(remotePath.replaceAll("/SD/", "/")));
            try {
                url = new URL(urlStr);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        // A null file reports DOWNLOAD_FILE_CREATE_FAIL; otherwise the URL is missing and
        // DOWNLOAD_SOURCE_NOT_FOUND is reported.
        if (url == null || file == null) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    DownloadTask fileTask = new DownloadTask(DownloadTask.MediaType.MEDIA_TYPE_THUMB, owner, file, remotePath);
                    onTransferStatus(null, fileTask, 0L, -1L, file == null ? DownloadStatus.DOWNLOAD_FILE_CREATE_FAIL : DownloadStatus.DOWNLOAD_SOURCE_NOT_FOUND);
                }
            });
            return;
        }
        // A timeout of -1 becomes 10000 ms, and onPrepare marks each thumbnail task
        // DOWNLOAD_CANNOT_STOP.
        thumbDownloader.enqueue(DownloadTask.MediaType.MEDIA_TYPE_THUMB, owner, file, remotePath, queue, thumbSize, url, 1, false, timeout == -1 ? 10000 : timeout, new Transfer.Listener() {
            @Override
            public void onPrepare(DownloadTask fileTask, DownloadControl control) {
                control.setStatus(DownloadStatus.DOWNLOAD_CANNOT_STOP);
            }
        });
    }

    @Override
    protected void downloadFile(Object owner, File file, String remotePath, boolean queue, int priority, boolean resumable, int timeout) {
        URL url = null;
        if (remotePath != null) {
            String urlStr = String.format(Locale.ENGLISH, "http://%s%s", host, UrlEncoder.encode(remotePath));
            try {
                url = new URL(urlStr);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        if (url == null || file == null) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    DownloadTask fileTask = new DownloadTask(DownloadTask.MediaType.MEDIA_TYPE_FILE, owner, file, remotePath);
                    onTransferStatus(null, fileTask, 0L, -1L, file == null ? DownloadStatus.DOWNLOAD_FILE_CREATE_FAIL : DownloadStatus.DOWNLOAD_SOURCE_NOT_FOUND);
                }
            });
            return;
        }
        liveDownloader.enqueue(DownloadTask.MediaType.MEDIA_TYPE_FILE, owner, file, remotePath, queue, priority, url, 1, resumable, timeout == -1 ? 10000 : timeout, null);
    }

    @Override
    public HashMap<String, Object> connect(String host, byte[] key, boolean wifi, int timeout) {
        HashMap<String, Object> result = null;
        if (!AitSupport.isAvailable()) {
            result = buildResult(-7);
        } else if (host == null) {
            result = buildResult(-2);
        } else {
            // Both flags are cleared before connecting, so httpGet works again after an earlier
            // disconnect.
            connected = false;
            cancelled = false;
            this.host = host;
            result = connectCamera(timeout);
            if (result.get("errorCode").equals(Integer.valueOf(0))) {
                connected = true;
            } else {
                disconnect(timeout);
                return buildResult(-2);
            }
        }
        return result;
    }

    @Override
    public HashMap<String, Object> disconnect(int timeout) {
        liveDownloader.request(null, null, null, false, true);
        thumbDownloader.request(null, null, null, false, true);
        // cancelled is set before cancelAll, so a request woken by the cancel sees it and returns
        // -26 instead of parsing a partial reply.
        cancelled = true;
        httpClient.cancelAll();
        stopAllThreads();
        Waiter latch = modeWaitLatch;
        if (latch != null) {
            latch.finish();
        }
        resetState();
        return buildResult(0);
    }

    @Override
    protected HashMap<String, Object> getSetting(String key, int timeout) {
        if (key == null) {
            return buildResult(-5);
        }
        String permission = permissionMap.get(key);
        if (permission != null && permission.equals("setonly")) {
            return buildResult(0, "type", key, "param", "");
        }
        if (key.equals("wifi")) {
            // A failure of either part returns that part's error unchanged.
            HashMap<String, Object> result = getSetting("wifi_ssid", timeout);
            if (!result.get("errorCode").equals(Integer.valueOf(0))) {
                return result;
            }
            Object ssid = result.get("param");
            result = getSetting("wifi_password", timeout);
            if (!result.get("errorCode").equals(Integer.valueOf(0))) {
                return result;
            }
            Object password = result.get("param");
            return buildResult(0, "type", key, "param", ssid + "|" + password);
        } else if (key.equals("mode")) {
            boolean needFetchUIMode = false;
            // Playback "running" takes precedence over UIMode; any other Playback value falls
            // through to the UIMode read.
            if (playbackPending) {
                HashMap<String, Object> result = getSetting("Camera.Menu.Playback", timeout);
                if (!result.get("errorCode").equals(Integer.valueOf(0))) {
                    return result;
                }
                if (result.get("param").toString().equalsIgnoreCase("running")) {
                    currentMode = "playback";
                    return buildResult(0, "type", key, "param", currentMode);
                }
                needFetchUIMode = true;
            }
            // UIMode is read only when at least one mode is enabled. A video or camera answer also
            // stops any running heartbeat.
            if ((uiModeFlags.containsKey("video") && uiModeFlags.get("video").booleanValue()) || (uiModeFlags.containsKey("photo") && uiModeFlags.get("photo").booleanValue()) || (uiModeFlags.containsKey("playback") && uiModeFlags.get("playback").booleanValue())) {
                HashMap<String, Object> result = getSetting("Camera.Menu.UIMode", timeout);
                if (!result.get("errorCode").equals(Integer.valueOf(0))) {
                    return result;
                }
                if (result.get("param").toString().equalsIgnoreCase("video")) {
                    stopHeartbeat();
                    currentMode = "video";
                    return buildResult(0, "type", key, "param", currentMode);
                } else if (result.get("param").toString().equalsIgnoreCase("camera")) {
                    stopHeartbeat();
                    currentMode = "photo";
                    return buildResult(0, "type", key, "param", currentMode);
                } else if (result.get("param").toString().equalsIgnoreCase("playback")) {
                    currentMode = "playback";
                    return buildResult(0, "type", key, "param", currentMode);
                } else {
                    needFetchUIMode = true;
                }
            }
            // When the camera gave no usable answer, a null cache becomes video, but only if a
            // read was attempted. A cached playback is reported, and stored, as video. With no
            // cache and no read, the result is -2.
            if (currentMode == null && needFetchUIMode) {
                currentMode = "video";
            }
            if (currentMode != null) {
                if (currentMode.equals("playback")) {
                    currentMode = "video";
                }
                return buildResult(0, "type", key, "param", currentMode);
            }
            return buildResult(-2);
        } else if (isGxFirmware && key.equals("card_status")) {
            // On GX firmware the card state comes from the error code of a GetSta query: 0 means
            // inserted, and -9 (camera code 719) means full. Every other outcome, including other
            // error codes, gives -6.
            ConfigResponse response = httpGet(String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s", host, "GetSta", "LockSta"), timeout);
            if (response.code != 0) {
                return response.toMap();
            }
            for (KeyValue kv : response.entries) {
                if (kv.key.equals("FNCgiErrorCode")) {
                    int code = errorCodeFrom(kv.value);
                    if (code == 0) {
                        return buildResult(0, "type", key, "param", "inserted");
                    }
                    if (code == -9) {
                        return buildResult(0, "type", key, "param", "full");
                    }
                }
            }
            return buildResult(-6);
        } else {
            String tag = "get";
            // Resolution turns e.g. wb into Camera.Menu.AWB, and raw names pass through unchanged.
            // pxget is used when the raw name came from the pxget reply.
            String internalKey = resolveKey(key, false);
            if (pxMenuKeys.contains(internalKey)) {
                tag = "pxget";
            }

            ConfigResponse response = httpGet(String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s", host, tag, internalKey), timeout);
            if (response.code != 0) {
                return response.toMap();
            }
            // Lines are scanned in order. An error line before the value fails the read, and the
            // first other line is taken as the value whatever its name; a reply with neither gives
            // -6.
            for (KeyValue kv : response.entries) {
                if (kv.key.equals("FNCgiErrorCode")) {
                    int code = errorCodeFrom(kv.value);
                    if (code != 0) {
                        return buildResult(code);
                    }
                } else {
                    // Formatting applies the app-side mapping, e.g. a raw "1" for status becomes
                    // "record". The status caches are refreshed as in parseResponse.
                    String realValue = formatValue(key, kv.value);
                    if (key.equals("status")) {
                        recordStatus = realValue;
                    } else if (key.equals("video_audio")) {
                        audioStatus = realValue;
                    } else if (key.equals("gps_status")) {
                        gpsStatus = realValue;
                    }
                    return buildResult(0, "type", key, "param", realValue);
                }
            }
            return buildResult(-6);
        }
    }

    @Override
    protected HashMap<String, Object> setValue(String key, String value, int timeout) {
        // Public entry point; it always passes true for needResetState.
        return setValue(key, value, true, timeout);
    }

    /**
     * Builds one request for the kind of setting, sends it and maps the reply. Before anything is
     * sent, a readonly key gives -2 and a missing key or value gives -5. A mode change may take
     * two passes: leaving playback first sends Playback exit, then recurses to set the real mode.
     * auto_screen_poweroff may retry once under another property name.
     */
    protected HashMap<String, Object> setValue(String key, String value, boolean needResetState, int timeout) {
        if (key == null) {
            return buildResult(-5);
        }
        String permission = permissionMap.get(key);
        if (permission != null && permission.equals("readonly")) {
            return buildResult(-2);
        }
        String request;
        if (key.equals("camera_clock")) {
            if (value == null) {
                return buildResult(-5);
            }
            try {
                // Input must match yyyy-MM-dd HH:mm:ss. The camera receives the same fields joined
                // by "$", so a time of 12:30:05 appears as 12$30$05 in the value.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(value);
                request = String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s&value=%s", host, "set", "TimeSettings", new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.ENGLISH).format(date));
            } catch (ParseException e) {
                e.printStackTrace();
                return buildResult(-5);
            }
        } else if (key.equals("wifi")) {
            if (value == null) {
                return buildResult(-5);
            }
            // Exactly one bar is required. "a|b|c" has three parts, and "a|" has one because split
            // drops a trailing empty part, so both give -5.
            String[] parts = value.split("\\|");
            if (parts.length != 2) {
                return buildResult(-5);
            }
            request = String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s&value=%s&property=%s&value=%s", host, "set", "Net.WIFI_AP.SSID", UrlEncoder.encode(parts[0]), "Net.WIFI_AP.CryptoKey", UrlEncoder.encode(parts[1]));
        } else if (key.equals("wifi_reconnect")) {
            // Sets the device type to AP and resets the network in one request; on success, the
            // branch further down disconnects.
            request = String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s&value=%s&property=%s&value=%s", host, "set", "Net.Dev.1.Type", "AP", "Net", "reset");
        } else if (key.equals("format")) {
            request = "http://%s/cgi-bin/Config.cgi?action=%s&property=%s&value=%s";
            Object[] objArr = new Object[4];
            objArr[0] = host;
            objArr[1] = "set";
            // hasSdCard, from the SD1 key seen at connect, picks which card is formatted.
            objArr[2] = hasSdCard ? "SD1" : "SD0";
            objArr[3] = "format";
            request = String.format(Locale.ENGLISH, request, objArr);
        } else if (key.equals("camera_reset")) {
            request = String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s&value=%s", host, "set", "FactoryReset", "Camera");
        } else if (key.equals("mode")) {
            if (value == null) {
                return buildResult(-5);
            }
            // Only mode names present in uiModeFlags are accepted. One of three paths follows:
            // exit playback first, switch to an enabled mode, or only record a disabled mode
            // locally.
            if (uiModeFlags.containsKey(value)) {
                // When leaving playback, or when the current mode is unknown, and playback is
                // enabled, only Playback exit is sent. The success branch further down then
                // recurses to request the target mode.
                if (!value.equals("playback") && ((currentMode == null || currentMode.equals("playback")) && uiModeFlags.get("playback").booleanValue())) {
                    request = String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s&value=%s", host, "set", "Playback", "exit");
                } else if ((value.equals("video") && uiModeFlags.get("video").booleanValue()) || (value.equals("photo") && uiModeFlags.get("photo").booleanValue()) || (value.equals("playback") && uiModeFlags.get("playback").booleanValue())) {
                    // Switching from video to photo or playback is refused with -30 while
                    // recording. The status read is skipped when the current mode is already
                    // something other than video.
                    if (!value.equals("video") && (currentMode == null || currentMode.equals("video"))) {
                        HashMap<String, Object> result = getSetting("status", timeout);
                        if (!result.get("errorCode").equals(Integer.valueOf(0))) {
                            return result;
                        } else if (result.get("param").equals("record")) {
                            return buildResult(-30);
                        }
                    }
                    // A real change first raises forced event 59, which blocks for up to 10 s
                    // until onCommandDone(59) or disconnect, then waits another 500 ms before the
                    // request.
                    if (currentMode == null || !currentMode.equals(value)) {
                        dispatchEvent(59, null, null, true);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                    }
                    if (value.equals("playback")) {
                        request = String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s&value=%s", host, "set", "Playback", "enter");
                    } else {
                        String tag = value.equals("video") ? "VIDEO" : "CAMERA";
                        request = String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s&value=%s", host, "set", "UIMode", tag);
                    }
                } else {
                    // A mode present in uiModeFlags but disabled is only stored locally, and no
                    // request is sent.
                    currentMode = value;
                    return buildResult(0, "type", key);
                }
            } else {
                return buildResult(-5);
            }
        } else if (isGxFirmware && key.equals("file_protect")) {
            if (value == null) {
                return buildResult(-5);
            }
            // lookupValue turns an empty value or "on" into "now"; other values go through
            // valueMap.
            String mappedValue = lookupValue(key, value);
            request = String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s", host, "lock", UrlEncoder.encode(mappedValue));
        } else if (value == null) {
            return buildResult(-5);
        } else {
            // Changing pip_style or sensor_rotate while connected also raises blocking event 59
            // and waits 300 ms first.
            if (connected && (key.equals("pip_style") || key.equals("sensor_rotate"))) {
                dispatchEvent(59, null, null, true);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e22) {
                    e22.printStackTrace();
                }
            }
            // For a few properties the set name differs from the get name; see resolveKey.
            String internalKey = resolveKey(key, true);
            String mappedValue = lookupValue(key, value);

            String tag = "set";
            String shortKey = internalKey;
            // The last dotted part is the short property name: Camera.Menu.VideoClipTime gives
            // VideoClipTime, and Camera.Preview.MJPEG.status.record gives record.
            String[] parts = internalKey.split("\\.");
            if (parts.length > 0) {
                shortKey = parts[parts.length - 1];
            }

            if (key.equals("pip_style")) {
                request = String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s&value=%s", host, "setcamid", "Camera.Preview.Source.1.Camid", UrlEncoder.encode(mappedValue));
            } else if (internalKey.startsWith("Camera.Preview.MJPEG.status.")) {
                // Status values are toggled rather than set. The current value is read first; if
                // it already equals the requested one, ignoring case, success is returned without
                // a request. Otherwise property Video receives the short name as its value, e.g.
                // record.
                HashMap<String, Object> result = getSetting(key, timeout);
                if (!result.get("errorCode").equals(Integer.valueOf(0))) {
                    return result;
                } else if (result.get("param").toString().equalsIgnoreCase(value)) {
                    return buildResult(0, "type", key);
                } else {
                    request = String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s&value=%s", host, tag, "Video", shortKey);
                }
            } else if (internalKey.startsWith("Camera.Menu.")) {
                // Menu settings send the short name with the camera token, e.g. wb daylight
                // becomes property AWB with value Daylight. Names from the pxget reply use pxset.
                if (pxMenuKeys.contains(internalKey)) {
                    tag = "pxset";
                }
                request = String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s&value=%s", host, tag, shortKey, UrlEncoder.encode(mappedValue));
            } else {
                // Other keys send the full raw name, e.g. wifi_ssid sends Net.WIFI_AP.SSID.
                request = String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s&value=%s", host, tag, internalKey, UrlEncoder.encode(mappedValue));
            }
        }

        final Waiter latch;
        String oldMode = currentMode;
        // A confirmation latch is used only for mode changes on cameras that notify UI mode, and
        // only when the mode actually changes. Its value is the UIMODE token expected in
        // notifications. photo expects VIDEO while the current mode is null or playback, matching
        // the Playback exit branch above, and CAMERA otherwise. Other targets expect their
        // upper-case name, e.g. playback gives PLAYBACK.
        if (!uiModeNotify || !key.equals("mode")) {
            latch = null;
        } else if (currentMode == null || !currentMode.equals(value)) {
            String targetMode;
            latch = new Waiter();
            if (value.equals("photo")) {
                targetMode = currentMode != null && !currentMode.equals("playback") ? "CAMERA" : "VIDEO";
            } else {
                targetMode = value.toUpperCase();
            }
            latch.setValue(targetMode);
            // Published so dispatchEvent can settle the latch from notifications.
            modeSwitchLatch = latch;
        } else {
            latch = null;
        }

        // The request is sent before the poller starts, and its reply is checked only after the
        // latch is settled.
        ConfigResponse response = httpGet(request, timeout);
        if (latch != null) {
            // check ui mode: poll the camera until it reports the requested mode
            final int finalTimeout = timeout;
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The poller waits 2 s, then reads the mode every second until the latch
                        // reports done.
                        Thread.sleep(2000L);
                    } catch (InterruptedException e3) {
                        e3.printStackTrace();
                    }
                    while (!latch.isDone()) {
                        HashMap<String, Object> result = getSetting("mode", finalTimeout);
                        // A failed mode read finishes the latch with that error code, which the
                        // waiting caller then returns.
                        if (!result.get("errorCode").equals(0)) {
                            latch.setValue(result.get("errorCode"));
                            latch.finish();
                            return;
                        }
                        // The stored token is turned back into a mode name (CAMERA to photo,
                        // others lower-cased). A match cancels the latch, which the caller treats
                        // as success.
                        String targetMode = latch.getValue().equals("CAMERA") ? "photo" : latch.getValue().toString().toLowerCase();
                        if (result.get("param").equals(targetMode)) {
                            latch.cancel();
                            return;
                        }
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e32) {
                            e32.printStackTrace();
                        }
                    }
                }
            })).start();
            // A timeout of -1 means 10 s. A timed-out latch gives -4. A latch that was finished
            // rather than cancelled returns its stored Integer code, e.g. -29 when a notification
            // reported a different UI mode.
            latch.waitTimeout(timeout == -1 ? 10000L : (long) timeout);
            // Cleared so later notifications are no longer matched against this switch.
            modeSwitchLatch = null;
            if (latch.isTimedOut()) {
                return buildResult(-4);
            }
            if (!latch.isCancelled()) {
                return buildResult(((Integer) latch.getValue()).intValue());
            }
        }

        // A transport error is reported only here, after any latch wait.
        if (response.code != 0) {
            return response.toMap();
        }

        // Only the first error code line counts; when there is none, errorCodeFor maps the null to
        // -6.
        String error = null;
        for (KeyValue kv : response.entries) {
            if (kv.key.equals("FNCgiErrorCode")) {
                error = kv.value;
                break;
            }
        }
        int code = errorCodeFor(key, error);

        if (code != 0) {
            // On the first -5 for auto_screen_poweroff, the flag is cleared so the retry sends
            // LCDPower instead of LCDPowerSave. A second -5 is returned as it is.
            if (code == -5 && key.equals("auto_screen_poweroff") && autoPowerOffRetry) {
                autoPowerOffRetry = false;
                return setValue(key, value, timeout);
            }
            return buildResult(code);
        } else if (key.equals("wifi") || key.equals("wifi_ssid") || key.equals("wifi_password")
                || key.equals("wifi_station") || key.equals("wifi_station_ssid") || key.equals("wifi_station_password")
                || key.equals("wifi_mode")) {
            // Changes to the camera's own network take effect only after its Wi-Fi restarts, and
            // the param tells the caller so.
            return buildResult(0, "type", key, "param", "reset_after_camera_wifi_restart");
        } else if (key.equals("wifi_reconnect")) {
            // The connection is torn down immediately. 200 ms later a background thread calls
            // onReset once and clears mediaListener so it is not called again.
            disconnect(timeout);
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (mediaListener != null) {
                        MediaListener listener = mediaListener;
                        mediaListener = null;
                        listener.onReset();
                    }
                }
            })).start();
            return buildResult(0, "type", key, "param", "reset_immediate");
        } else if (key.equals("camera_reset")) {
            return buildResult(0, "type", key, "param", "complete");
        } else if (key.equals("mode")) {
            // Entering playback starts the heartbeat without an immediate beat; other targets stop
            // it. After a Playback exit from a null or playback mode, currentMode becomes video
            // and setValue runs again, this time taking the UIMode path. For example, playback to
            // photo becomes exit, then UIMode CAMERA.
            if (value.equals("playback")) {
                startHeartbeat(false, timeout);
            } else {
                stopHeartbeat();
                if (oldMode == null || oldMode.equals("playback")) {
                    currentMode = "video";
                    return setValue(key, value, timeout);
                }
            }
            // currentMode changes only after the camera accepted the request.
            currentMode = value;
            return buildResult(0, "type", key);
        } else {
            return buildResult(0, "type", key);
        }
    }

    @Override
    protected HashMap<String, Object> listFiles(String root, int timeout) {
        if (root == null) {
            return buildResult(-5);
        }
        ArrayList<HashMap<String, Object>> files = new ArrayList<>();
        if (root.equals("/")) {
            if (isOlderFirmware || isVer12Firmware || isGxFirmware) {
                // Top-level entries carry a placeholder date and size 0. Backup exists only on
                // older and Ver1.2 firmware.
                HashMap<String, Object> item1 = new HashMap<>();
                item1.put("name", "DCIM/");
                item1.put("path", "/DCIM/");
                item1.put("date", "2018-01-01 00:00:00");
                item1.put("size", "0");
                files.add(item1);

                item1 = new HashMap<>();
                item1.put("name", "Lock/");
                item1.put("path", "/Lock/");
                item1.put("date", "2018-01-01 00:00:00");
                item1.put("size", "0");
                files.add(item1);

                item1 = new HashMap<>();
                item1.put("name", "Photo/");
                item1.put("path", "/Photo/");
                item1.put("date", "2018-01-01 00:00:00");
                item1.put("size", "0");
                files.add(item1);

                if (isOlderFirmware || isVer12Firmware) {
                    item1 = new HashMap<>();
                    item1.put("name", "Backup/");
                    item1.put("path", "/Backup/");
                    item1.put("date", "2018-01-01 00:00:00");
                    item1.put("size", "0");
                    files.add(item1);
                }
                return buildResult(0, "param", files);
            } else if (rootFileList != null) {
                String[] names = rootFileList.split(",");
                for (String name : names) {
                    HashMap<String, Object> item = new HashMap<>();
                    item.put("name", name);
                    item.put("path", "/" + name);
                    item.put("date", "2018-01-01 00:00:00");
                    item.put("size", "0");
                    files.add(item);
                }
                return buildResult(0, "param", files);
            }
        }
        if (root.contains("|")) {
            String[] parts = root.split("\\|");
            if (parts.length == 2) {
                String action = parts[0];
                String path = parts[1];
                // Slashes at both ends are stripped, e.g. "dir|/Normal/" queries property Normal.
                if (path.startsWith("/")) {
                    path = path.substring(1);
                }
                if (path.endsWith("/")) {
                    path = path.substring(0, path.length() - 1);
                }
                ArrayList<String> paths = new ArrayList<>();
                int index = 0;
                while (true) {
                    // The first page starts at from=0, and each page asks for up to 16 entries.
                    ConfigResponse response = httpGet(String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s&format=%s&count=%d&from=%d", host, action, UrlEncoder.encode(path), "all", Integer.valueOf(16), Integer.valueOf(index)), timeout);
                    if (response.code != 0) {
                        return response.toMap();
                    }
                    String attr = null;
                    String fps = null;
                    String resolution = null;
                    String size = null;
                    String name = null;
                    int fc = 0;
                    String fp_path = null;
                    String format = null;
                    String duration = null;
                    // Each file's lines arrive as a group ending with .file.time. Fields are
                    // collected until then, and an entry is emitted only when name, format, size
                    // and attr were all seen. Key suffixes are compared lower-cased.
                    for (KeyValue fields : response.entries) {
                        String key = fields.key.toLowerCase();
                        if (fields.key.equals("FNCgiErrorCode")) {
                            int error = errorCodeFrom(fields.value);
                            if (error != 0) {
                                return buildResult(error);
                            }
                        } else if (key.endsWith(".file.name")) {
                            fp_path = fields.value;
                            String[] fp_parts = fp_path.split("/");
                            // name is the last path segment, e.g. /Normal/a.MP4 gives a.MP4.
                            name = fp_parts[fp_parts.length - 1];
                        } else if (key.endsWith(".file.format")) {
                            format = fields.value;
                            // Resolution, frame rate and duration come from attributes on the
                            // format line.
                            resolution = fields.attributes.get("size");
                            fps = fields.attributes.get("fps");
                            duration = fields.attributes.get("time");
                        } else if (key.endsWith(".file.size")) {
                            size = fields.value;
                        } else if (key.endsWith(".file.attr")) {
                            attr = fields.value;
                        } else if (key.endsWith(".file.time")) {
                            String date = fields.value;
                            // A path already listed on an earlier page is skipped, though it still
                            // counts toward the page size.
                            if (fp_path != null && paths.contains(fp_path)) {
                                continue;
                            }
                            if (fp_path != null && name != null && format != null && size != null && attr != null) {
                                paths.add(fp_path);
                                HashMap<String, Object> result = new HashMap<>();
                                result.put("name", name);
                                result.put("path", fp_path);
                                result.put("date", date);
                                result.put("size", size);
                                // Attribute R marks a read-only file; any other attribute adds no
                                // permission.
                                if (attr.equals("R")) {
                                    result.put("permission", "readonly");
                                }
                                if (resolution != null) {
                                    result.put("resolution", resolution);
                                }
                                if (fps != null) {
                                    result.put("framerate", fps);
                                }
                                if (duration != null) {
                                    // Duration is truncated to an integer, e.g. "12.7" gives "12".
                                    result.put("duration", String.valueOf((int) Float.parseFloat(duration)));
                                }
                                files.add(result);
                            }
                            // fc counts every completed group, whether it was kept or not. Fewer
                            // than 16 means this was the last page.
                            fc++;
                            attr = null;
                            fps = null;
                            resolution = null;
                            size = null;
                            name = null;
                            fp_path = null;
                            format = null;
                            duration = null;
                        }
                    }
                    if (fc != 16) {
                        return buildResult(0, "param", files);
                    }
                    // a full page is followed by a request with from=-1
                    index = -1;
                }
            }
        }
        // For plain paths the rear listing is tried first. Error -1, which also covers unlisted
        // camera codes, is tolerated so that the dir listing is still tried; any other error is
        // returned.
        HashMap<String, Object> result = listFiles("reardir|" + root, timeout);
        if (result.get("errorCode").equals(0)) {
            files.addAll((ArrayList) result.get("param"));
        } else if (!result.get("errorCode").equals(-1)) {
            return result;
        }
        result = listFiles("dir|" + root, timeout);
        if (!result.get("errorCode").equals(0)) {
            return result;
        }
        files.addAll((ArrayList) result.get("param"));
        return buildResult(0, "param", files);
    }

    @Override
    protected HashMap<String, Object> deleteFile(String remotePath, int timeout) {
        // The path is made absolute and its slashes become "$" before URL encoding for the del
        // action, e.g. DCIM/a.MP4 becomes $DCIM$a.MP4.
        if (remotePath == null) {
            return buildResult(-5);
        }
        if (!remotePath.startsWith("/")) {
            remotePath = "/" + remotePath;
        }
        remotePath = remotePath.replace("/", "$");
        ConfigResponse response = httpGet(String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s", host, "del", UrlEncoder.encode(remotePath)), timeout);
        if (response.code != 0) {
            return response.toMap();
        }
        String str = null;
        for (KeyValue kv : response.entries) {
            if (kv.key.equals("FNCgiErrorCode")) {
                str = kv.value;
                break;
            }
        }
        return buildResult(errorCodeFor(null, str));
    }

    @Override
    protected HashMap<String, Object> startRecord(int timeout) {
        String oldRecordStatus = recordStatus;
        HashMap<String, Object> result = getSetting("status", timeout);
        if (result.get("errorCode").equals(Integer.valueOf(0))) {
            // Cached as record before the request, so a RECORDING=YES notification arriving in the
            // meantime raises no start event.
            recordStatus = "record";
            Object state = result.get("param");
            if (state != null && state.equals("idle")) {
                ConfigResponse response = httpGet(String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s&value=%s", host, "set", "Video", "record"), timeout);
                if (response.code == 0) {
                    String str = null;
                    for (KeyValue kv : response.entries) {
                        if (kv.key.equals("FNCgiErrorCode")) {
                            str = kv.value;
                            break;
                        }
                    }
                    int code = errorCodeFor(null, str);
                    result = buildResult(code);
                    if (code == 0) {
                        return result;
                    }
                } else {
                    result = response.toMap();
                }
            } else {
                return buildResult(0);
            }
        }
        recordStatus = oldRecordStatus;
        return result;
    }

    @Override
    protected HashMap<String, Object> stopRecord(int timeout) {
        String oldRecordStatus = recordStatus;
        HashMap<String, Object> result = getSetting("status", timeout);
        if (result.get("errorCode").equals(Integer.valueOf(0))) {
            // Cached as idle before the request, so a RECORDING=NO notification arriving in the
            // meantime raises no stop event.
            recordStatus = "idle";
            Object state = result.get("param");
            if (state == null || !state.equals("idle")) {
                ConfigResponse response = httpGet(String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s&value=%s", host, "set", "Video", "record"), timeout);
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (response.code == 0) {
                    String str = null;
                    for (KeyValue kv : response.entries) {
                        if (kv.key.equals("FNCgiErrorCode")) {
                            str = kv.value;
                            break;
                        }
                    }
                    int code = errorCodeFor(null, str);
                    result = buildResult(code);
                    if (code == 0) {
                        return result;
                    }
                } else {
                    result = response.toMap();
                }
            } else {
                return buildResult(0);
            }
        }
        recordStatus = oldRecordStatus;
        return result;
    }

    @Override
    protected HashMap<String, Object> getRecordTime(int timeout) {
        ConfigResponse response = httpGet(String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s", host, "get", "Camera.Preview.MJPEG.status.recordtime"), timeout);
        if (response.code != 0) {
            return response.toMap();
        }
        for (KeyValue kv : response.entries) {
            if (kv.key.equals("FNCgiErrorCode")) {
                int code = errorCodeFrom(kv.value);
                if (code != 0) {
                    return buildResult(code);
                }
                continue;
            }
            // Matched ignoring case. For example, 65400 becomes "65"; integer division drops the
            // remainder.
            if (kv.key.equalsIgnoreCase("Camera.Preview.MJPEG.status.recordtime")) {
                // milliseconds to seconds
                return buildResult(0, "param", String.valueOf(Long.parseLong(kv.value) / 1000L));
            }
        }
        return buildResult(-6);
    }

    @Override
    protected HashMap<String, Object> getStreamUrl(int streamId) {
        ArrayList<HashMap<String, Object>> streams = new ArrayList<>();
        HashMap<String, Object> info = new HashMap<>();
        info.put("description", "main");
        String uri;
        if (rtspUrl != null) {
            uri = UrlEncoder.encode(rtspUrl);
        } else {
            switch (avChannel) {
                case 1:
                    uri = "rtsp://" + host + "/liveRTSP/av1";
                    break;
                case 2:
                    uri = "rtsp://" + host + "/liveRTSP/v1";
                    break;
                case 3:
                    uri = "rtsp://" + host + "/liveRTSP/av2";
                    break;
                case 4:
                    uri = "rtsp://" + host + "/liveRTSP/av4";
                    break;
                default:
                    uri = "http://" + host + "/cgi-bin/liveMJPEG";
                    break;
            }
        }
        info.put("param", uri);
        streams.add(info);
        return buildResult(0, "param", streams);
    }

    @Override
    protected HashMap<String, Object> getDeviceState(int timeout) {
        return buildResult(-2);
    }

    @Override
    protected HashMap<String, Object> getFileUrl(String remotePath, String size, int timeout) {
        if (remotePath == null) {
            return buildResult(-5);
        }
        return buildResult(0, "param", String.format(Locale.ENGLISH, "http://%s%s", host, UrlEncoder.encode(remotePath)));
    }

    @Override
    protected HashMap<String, Object> unlockFile(String remotePath, int timeout) {
        if (remotePath == null) {
            return buildResult(-5);
        }
        return buildResult(0);
    }

    @Override
    protected HashMap<String, Object> capturePhoto(int timeout) {
        ConfigResponse response = httpGet(String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s&value=%s", host, "set", "Video", "capture"), timeout);
        if (response.code == 0) {
            String str = null;
            for (KeyValue kv : response.entries) {
                if (kv.key.equals("FNCgiErrorCode")) {
                    str = kv.value;
                    break;
                }
            }

            int errorCode = errorCodeFor(null, str);
            return buildResult(errorCode);
        } else {
            return response.toMap();
        }
    }

    @Override
    protected void queueThumb(String remotePath, int timeout) {
        thumbDownloader.request(null, null, remotePath, true, false);
    }

    @Override
    protected HashMap<String, Object> getStatusInfo(int timeout) {
        return buildResult(-2);
    }

    @Override
    protected void onCommandDone(int command) {
        if (command == 34 || command == 59) {
            Waiter latch = modeWaitLatch;
            if (latch != null) {
                latch.cancel();
            }
        }
    }

    @Override
    protected HashMap<String, Object> getCapability(int timeout) {
        return buildResult(0);
    }

    @Override
    protected HashMap<String, Object> getPowerState(int timeout) {
        return buildResult(0);
    }

    @Override
    protected HashMap<String, Object> getSignalLevel(int timeout) {
        return buildResult(0);
    }

    @Override
    protected HashMap<String, Object> parseBytes(byte[] cmd, int timeout) {
        if (cmd == null) {
            return buildResult(-5);
        }
        return parseBody(new String(cmd), timeout);
    }

    @Override
    protected HashMap<String, Object> getSettingInfo(String key, int timeout) {
        HashMap<String, Object> result;
        if (key == null) {
            return buildResult(-5);
        }
        Object options = optionsMap.get(key);
        Object permission = permissionMap.get(key);
        Object limitLength = limitLengthMap.get(key);
        Object limitChar = limitCharMap.get(key);
        if (options != null) {
            result = buildResult(0, "type", key, "param", options);
            if (permission != null) {
                result.put("permission", permission);
            }
            if (limitLength != null) {
                result.put("limit_length", limitLength);
            }
            if (limitChar != null) {
                result.put("limit_character", limitChar);
            }
            return result;
        }
        return buildResult(-2);
    }

    /**
     * Sends body as a URL through httpGet and returns the response as a map, without reading its
     * key/value lines.
     */
    protected HashMap<String, Object> parseBody(String body, int timeout) {
        if (body == null) {
            return buildResult(-5);
        }
        return httpGet(body, timeout).toMap();
    }

    /**
     * Clears the per-connection tables and cached state, including the firmware flags and the
     * auto-power-off retry flag, so the next connect starts fresh.
     */
    private void resetState() {
        keyMap.clear();
        valueMap.clear();
        optionsMap.clear();
        permissionMap.clear();
        limitLengthMap.clear();
        limitCharMap.clear();
        uiModeFlags.clear();

        rtspUrl = null;
        avChannel = 0;
        currentMode = null;
        recordStatus = null;
        audioStatus = null;
        gpsStatus = null;
        hasSdCard = false;
        hasSoundIndicator = false;
        isOlderFirmware = false;
        isVer12Firmware = false;
        isGxFirmware = false;
        autoPowerOffRetry = true;
        rootFileList = null;
    }

    /**
     * Inserts List before the last dotted part, e.g. Camera.Menu.AWB gives Camera.Menu.List.AWB. A
     * key with no dot after its first character is returned unchanged.
     */
    private String listPathKey(String key) {
        int index = key.lastIndexOf(".");
        if (index > 0) {
            return key.substring(0, index) + ".List" + key.substring(index);
        }
        return key;
    }

    /**
     * Error mapping without a key, so code 709 always gives -30 here.
     */
    private int errorCodeFrom(String str) {
        return errorCodeFor(null, str);
    }

    /**
     * App form of a camera value for the given internal key.
     */
    protected String formatValue(String key, String value) {
        return localizeValue(key, value, false);
    }

    /**
     * Translates one value of one setting: with local true it returns the camera's token,
     * otherwise the app value. Input may be a numeric code or a camera token, mostly compared
     * ignoring case; e.g. ("wb", "3", false) gives fluorescent(white), and ("wb", "fluorescent1",
     * true) gives Fluorescent1. App values such as fluorescent(white) are returned unchanged, so
     * the app-to-camera direction relies on valueMap. Unknown keys and values pass through.
     */
    private String localizeValue(String key, String value, boolean local) {
        if (key.equals("wb")) {
            if (value.equals("0") || value.equalsIgnoreCase("auto")) {
                return local ? "Auto" : "auto";
            } else if (value.equals("1") || value.equalsIgnoreCase("daylight")) {
                return local ? "Daylight" : "daylight";
            } else if (value.equals("2") || value.equalsIgnoreCase("cloudy")) {
                return local ? "Cloudy" : "cloudy";
            } else if (value.equals("3") || value.equalsIgnoreCase("fluorescent1")) {
                return local ? "Fluorescent1" : "fluorescent(white)";
            } else if (value.equals("4") || value.equalsIgnoreCase("fluorescent2")) {
                return local ? "Fluorescent2" : "fluorescent(natural)";
            } else if (value.equals("5") || value.equalsIgnoreCase("fluorescent3")) {
                return local ? "Fluorescent3" : "fluorescent(daylight)";
            } else if (value.equals("6") || value.equalsIgnoreCase("incandescent")) {
                return local ? "Incandescent" : "incandescent";
            }
            return value;
        } else if (key.equals("ev")) {
            // EVN300 and EVP300 have no numeric code; codes 0 to 12 cover -2.0 to +2.0.
            if (value.equalsIgnoreCase("evn300")) {
                return local ? "EVN300" : "-3.0";
            } else if (value.equals("0") || value.equalsIgnoreCase("evn200")) {
                return local ? "EVN200" : "-2.0";
            } else if (value.equals("1") || value.equalsIgnoreCase("evn167")) {
                return local ? "EVN167" : "-1.67";
            } else if (value.equals("2") || value.equalsIgnoreCase("evn133")) {
                return local ? "EVN133" : "-1.33";
            } else if (value.equals("3") || value.equalsIgnoreCase("evn100")) {
                return local ? "EVN100" : "-1.0";
            } else if (value.equals("4") || value.equalsIgnoreCase("evn067")) {
                return local ? "EVN067" : "-0.67";
            } else if (value.equals("5") || value.equalsIgnoreCase("evn033")) {
                return local ? "EVN033" : "-0.33";
            } else if (value.equals("6") || value.equalsIgnoreCase("ev0")) {
                return local ? "EV0" : "0.0";
            } else if (value.equals("7") || value.equalsIgnoreCase("evp033")) {
                return local ? "EVP033" : "+0.33";
            } else if (value.equals("8") || value.equalsIgnoreCase("evp067")) {
                return local ? "EVP067" : "+0.67";
            } else if (value.equals("9") || value.equalsIgnoreCase("evp100")) {
                return local ? "EVP100" : "+1.0";
            } else if (value.equals("10") || value.equalsIgnoreCase("evp133")) {
                return local ? "EVP133" : "+1.33";
            } else if (value.equals("11") || value.equalsIgnoreCase("evp167")) {
                return local ? "EVP167" : "+1.67";
            } else if (value.equals("12") || value.equalsIgnoreCase("evp200")) {
                return local ? "EVP200" : "+2.0";
            } else if (value.equalsIgnoreCase("evp300")) {
                return local ? "EVP300" : "+3.0";
            }
            return value;
        } else if (key.equals("light_frequency")) {
            if (value.equals("0") || value.equalsIgnoreCase("50hz")) {
                return "50Hz";
            } else if (value.equals("1") || value.equalsIgnoreCase("60hz")) {
                return "60Hz";
            }
            return value;
        } else if (key.equals("photo_resolution")) {
            if (value.equals("0") || value.equalsIgnoreCase("14M") || value.equalsIgnoreCase("14MP")) {
                return local ? "14MP" : "4254x3264 14M";
            } else if (value.equals("1") || value.equalsIgnoreCase("12M") || value.equalsIgnoreCase("12MP")) {
                return local ? "12MP" : "4032x3024 12M";
            } else if (value.equals("2") || value.equalsIgnoreCase("8M") || value.equalsIgnoreCase("8MP")) {
                return local ? "8MP" : "3264x2448 8M";
            } else if (value.equals("3") || value.equalsIgnoreCase("5M") || value.equalsIgnoreCase("5MP")) {
                return local ? "5MP" : "2592x1944 5M";
            } else if (value.equals("4") || value.equalsIgnoreCase("3M") || value.equalsIgnoreCase("3MP")) {
                return local ? "3MP" : "2048x1536 3M";
            } else if (value.equals("5") || value.equalsIgnoreCase("2M") || value.equalsIgnoreCase("2MP")) {
                return local ? "2MP" : "1920x1080 2M";
            } else if (value.equals("6") || value.equalsIgnoreCase("1.2M") || value.equalsIgnoreCase("1.2MP")) {
                return local ? "1.2MP" : "1280x960 1.2M";
            } else if (value.equals("7") || value.equalsIgnoreCase("VGA")) {
                return local ? "VGA" : "640x480 VGA";
            }
            return value;
        } else if (key.equals("video_motion_det")) {
            if (value.equals("0") || value.equalsIgnoreCase("off")) {
                return local ? "Off" : "off";
            } else if (value.equals("1") || value.equalsIgnoreCase("low")) {
                return local ? "Low" : "low";
            } else if (value.equals("2") || value.equalsIgnoreCase("middle")) {
                return local ? "Middle" : "medium";
            } else if (value.equals("3") || value.equalsIgnoreCase("high")) {
                return local ? "High" : "high";
            }
            return value;
        } else {
            if (key.equals("video_resolution")) {
                if (value.equals("0") || value.equalsIgnoreCase("1080P30")) {
                    return local ? "1080P30" : "1920x1080 30P";
                } else if (value.equals("1") || value.equalsIgnoreCase("720P30")) {
                    return local ? "720P30" : "1280x720 30P";
                } else if (value.equals("2") || value.equalsIgnoreCase("720P60")) {
                    return local ? "720P60" : "1280x720 60P";
                } else if (value.equals("3") || value.equalsIgnoreCase("VGA")) {
                    return local ? "VGA" : "640x480 30P";
                } else if (value.equalsIgnoreCase("1296P30")) {
                    return local ? "1296P30" : "2304x1296 30P";
                }
                return value;
            } else if (key.equals("video_audio")) {
                if (hasSoundIndicator) {
                    // With SoundIndicator the value is the audio state itself, and "of" is also
                    // accepted as off.
                    if (value.equals("0") || value.equalsIgnoreCase("of") || value.equalsIgnoreCase("off")) {
                        return local ? "OFF" : "off";
                    } else if (value.equals("1") || value.equalsIgnoreCase("on")) {
                        return local ? "ON" : "on";
                    }
                    return value;
                } else if (value.equals("0") || value.equalsIgnoreCase("on")) {
                    // the camera reports the mute state here
                    return local ? "ON" : "off";
                } else if (value.equals("1") || value.equalsIgnoreCase("off")) {
                    return local ? "OFF" : "on";
                }
                return value;
            } else if (key.equals("status")) {
                if (value.equals("0") || value.equalsIgnoreCase("standby")) {
                    return "idle";
                } else if (value.equals("1") || value.equalsIgnoreCase("recording")) {
                    return "record";
                }
                return value;
            } else if (key.equals("pip_style")) {
                if (value.equals("0") || value.equalsIgnoreCase("front")) {
                    return local ? "front" : "1T1F";
                } else if (value.equals("1") || value.equalsIgnoreCase("rear")) {
                    return local ? "rear" : "2T2F";
                }
                return value;
            } else if (key.equals("parking_monitor")) {
                if (value.equals("0") || value.equalsIgnoreCase("on")) {
                    return local ? "ON" : "on";
                } else if (value.equals("1") || value.equalsIgnoreCase("off")) {
                    return local ? "OFF" : "off";
                }
                return value;
            } else if (key.equals("video_cyclic")) {
                // Codes 1 to 3 map to 2, 3 and 5 min. Other text containing min or sec is
                // normalised for the app, e.g. "1 MIN" gives "1 min", and is kept as it is for the
                // camera.
                if (value.equals("0") || value.equalsIgnoreCase("OFF")) {
                    return local ? "OFF" : "off";
                } else if (value.equals("1")) {
                    return local ? "2MIN" : "2 min";
                } else if (value.equals("2")) {
                    return local ? "3MIN" : "3 min";
                } else if (value.equals("3")) {
                    return local ? "5MIN" : "5 min";
                } else if (value.toLowerCase().contains("min")) {
                    return local ? value : value.toLowerCase().replace(" ", "").replace("min", " min");
                } else if (value.toLowerCase().contains("sec")) {
                    return local ? value : value.toLowerCase().replace(" ", "").replace("sec", " sec");
                }
                return value;
            } else if (key.equals("auto_screen_poweroff")) {
                // Same normalisation as video_cyclic, with codes 1 to 4 giving 15 sec, 3, 5 and 10
                // min.
                if (value.equals("0") || value.equalsIgnoreCase("OFF")) {
                    return local ? "OFF" : "off";
                } else if (value.equals("1")) {
                    return local ? "15SEC" : "15 sec";
                } else if (value.equals("2")) {
                    return local ? "3MIN" : "3 min";
                } else if (value.equals("3")) {
                    return local ? "5MIN" : "5 min";
                } else if (value.equals("4")) {
                    return local ? "10MIN" : "10 min";
                } else if (value.toLowerCase().contains("min")) {
                    return local ? value : value.toLowerCase().replace(" ", "").replace("min", " min");
                } else if (value.toLowerCase().contains("sec")) {
                    return local ? value : value.toLowerCase().replace(" ", "").replace("sec", " sec");
                }
                return value;
            } else if (key.equals("sensor_rotate")) {
                if (value.equals("0") || value.equalsIgnoreCase("normal")) {
                    return local ? "Normal" : "off";
                } else if (value.equals("1") || value.equalsIgnoreCase("upsidedown")) {
                    return local ? "Upsidedown" : "on";
                }
                return value;
            } else if (key.equals("night_mode")) {
                if (value.equals("0") || value.equalsIgnoreCase("on")) {
                    return local ? "ON" : "on";
                } else if (value.equals("1") || value.equalsIgnoreCase("off")) {
                    return local ? "OFF" : "off";
                }
                return value;
            } else if (key.equals("parking_timelapse")) {
                if (value.equals("0") || value.equalsIgnoreCase("off")) {
                    return local ? "OFF" : "off";
                } else if (value.equals("1")) {
                    return local ? "1FPS" : "1 fps";
                } else if (value.equals("2")) {
                    return local ? "4FPS" : "4 fps";
                } else if (value.toLowerCase().endsWith("fps")) {
                    return local ? value : value.toLowerCase().replace(" ", "").replace("fps", " fps");
                }
                return value;
            } else if (key.equals("timelapse_duration")) {
                // Codes 1 to 3 have no text form. Other text ending in hours is normalised, e.g.
                // "8HOURS" gives "8 hour".
                if (value.equals("0") || value.equalsIgnoreCase("2hours")) {
                    return local ? "2Hours" : "2 hour";
                } else if (value.equals("1")) {
                    return local ? "8Hours" : "8 hour";
                } else if (value.equals("2")) {
                    return local ? "12Hours" : "12 hour";
                } else if (value.equals("3")) {
                    return local ? "24Hours" : "24 hour";
                } else if (value.toLowerCase().endsWith("hours")) {
                    return local ? value : value.toLowerCase().replace(" ", "").replace("hours", " hour");
                }
                return value;
            } else if (key.equals("sensor_sensitivity") || key.equals("volume")) {
                if (value.equals("0") || value.equalsIgnoreCase("off")) {
                    return local ? "OFF" : "off";
                } else if (value.equals("1") || value.equalsIgnoreCase("high")) {
                    return local ? "HIGH" : "high";
                } else if (value.equals("2") || value.equalsIgnoreCase("middle")) {
                    return local ? "MIDDLE" : "medium";
                } else if (value.equals("3") || value.equalsIgnoreCase("low")) {
                    return local ? "LOW" : "low";
                }
                return value;
            } else if (key.equals("language")) {
                if (value.equals("0") || value.equalsIgnoreCase("eng")) {
                    return local ? "Eng" : "EN";
                } else if (value.equals("1") || value.equalsIgnoreCase("sch")) {
                    return local ? "Sch" : "SC";
                } else if (value.equals("2") || value.equalsIgnoreCase("malay")) {
                    return local ? "Malay" : "MS";
                } else if (value.equals("3") || value.equalsIgnoreCase("thai")) {
                    return local ? "Thai" : "TH";
                }
                return value;
            } else if (key.equals("card_status")) {
                // The camera's SD_ERROR is reported to the app as unformatted.
                if (value.equals("0") || value.equalsIgnoreCase("inserted")) {
                    return local ? "INSERTED" : "inserted";
                } else if (value.equals("1") || value.equalsIgnoreCase("full")) {
                    return local ? "FULL" : "full";
                } else if (value.equals("2") || value.equalsIgnoreCase("sd_error")) {
                    return local ? "SD_ERROR" : "unformatted";
                } else if (value.equals("3") || value.equalsIgnoreCase("removed")) {
                    return local ? "REMOVED" : "removed";
                }
                return value;
            } else if (key.equals("gps_status")) {
                // The camera side uses the digits 0 and 1, and the app uses off and on.
                if (value.equals("0") || value.equalsIgnoreCase("off")) {
                    return local ? "0" : "off";
                } else if (value.equals("1") || value.equalsIgnoreCase("on")) {
                    return local ? "1" : "on";
                }
                return value;
            } else {
                return value;
            }
        }
    }

    /**
     * Clearing notifyThread before interrupting makes the listener's identity checks fail, and
     * closing the socket breaks its blocking receive.
     */
    private void stopAllThreads() {
        Thread thread;
        if (notifyThread != null) {
            thread = notifyThread;
            notifyThread = null;
            if (thread != null) {
                thread.interrupt();
            }
        }
        closeNotifySocket();
    }

    /**
     * Swaps the field to null before closing, so a second call finds nothing left to close.
     */
    private synchronized void closeNotifySocket() {
        DatagramSocket socket = notifySocket;
        notifySocket = null;
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * Runs a background thread that receives UDP notifications on a fixed port and dispatches each
     * changed message as event 0. After any I/O error it pauses 1 s and binds again. It stops once
     * notifyThread refers to another thread or to none.
     */
    private void startNotifyListener() {
        lastNotification = null;
        (notifyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The lock is static and acquired at most once. When the permission is missing,
                // the listener runs without it.
                if (multicastAllowed && multicastLock == null) {
                    WifiManager.MulticastLock lock = wifiManager.createMulticastLock(AitCameraClient.class.getName());
                    multicastLock = lock;
                    lock.acquire();
                }
                while (notifyThread != null && notifyThread.equals(Thread.currentThread())) {
                    try {
                        DatagramSocket socket = new DatagramSocket(49142);
                        notifySocket = socket;
                        socket.setBroadcast(true);
                        byte[] buffer = new byte[4096];
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        while (notifyThread != null && notifyThread.equals(Thread.currentThread())) {
                            // Reset before each receive, because receive shrinks the packet length
                            // to the size of the last datagram.
                            packet.setLength(buffer.length);
                            socket.receive(packet);
                            String notification = new String(packet.getData(), packet.getOffset(), packet.getLength());
                            // Only a message different from the previous one is logged and
                            // dispatched; the text is decoded with the default charset.
                            if (lastNotification == null || !lastNotification.equals(notification)) {
                                logSession.logResponse(notification);
                                AppLog.debug("FNAitControl", "notification: " + notification);
                                lastNotification = notification;
                                dispatchEvent(0, notification, null, false);
                            }
                        }
                    } catch (IOException e) {
                        // Bind failures are printed. Other I/O errors, such as the socket closed
                        // by stopAllThreads, end the inner loop silently.
                        if (e instanceof BindException) {
                            e.printStackTrace();
                        }
                    } finally {
                        closeNotifySocket();
                    }
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e2) {
                    }
                }
                WifiManager.MulticastLock lock;
                // The lock is released only on a real stop, when notifyThread is null, and not
                // when a newer listener has replaced this one.
                if (notifyThread == null && multicastLock != null) {
                    lock = multicastLock;
                    multicastLock = null;
                    lock.release();
                }
            }
        })).start();
    }

    /**
     * Works in two modes. Forced mode delivers the event to the listener, but only while
     * connected; events 34 and 59 then block the caller for up to 10 s until onCommandDone.
     * Unforced mode handles raw notifications: it settles a pending mode switch and turns UIMODE,
     * RECORDING, MUTE and GPSSTA changes into specific events and cached state. The original event
     * is forwarded only when none of those applied.
     */
    private void dispatchEvent(int event, String param, HashMap<String, Object> result, boolean forceDispatch) {
        if (result == null) {
            result = new HashMap<>();
        }
        if (forceDispatch) {
            // param is added only when it is given and the result does not already hold one.
            if (!(param == null || result.containsKey("param"))) {
                result.put("param", param);
            }
            if (connected) {
                MediaListener listener = mediaListener;
                if (listener != null) {
                    if (event != 34 && event != 59) {
                        listener.onEvent(event, result);
                    } else {
                        // wait until the command is reported as done
                        Waiter latch = modeWaitLatch = new Waiter();
                        // The latch is created before the event is delivered, so an onCommandDone
                        // arriving during delivery still finds it.
                        mediaListener.onEvent(event, result);
                        latch.waitTimeout(10000L);
                        modeWaitLatch = null;
                    }
                }
            }
            return;
        }
        Waiter latch = modeSwitchLatch;
        boolean skipMatched = false;
        // Matching uses the upper-cased text, so the notification may use any case. A UIMODE equal
        // to the expected token cancels the latch as success, and any other UIMODE finishes it
        // with -29. Either way, the mode-change events below are skipped for this notification.
        if (uiModeNotify && latch != null && param != null && param.toUpperCase().contains("UIMODE=")) {
            if (param.toUpperCase().contains("UIMODE=" + latch.getValue())) {
                latch.cancel();
            } else {
                latch.setValue(Integer.valueOf(-29));
                latch.finish();
            }
            skipMatched = true;
        }
        boolean dispatched = false;
        if (param != null) {
            String params = param.toUpperCase();
            // A mode change is reported only against a known current mode. UIMODE=CAMERA while in
            // video sets photo, stops the heartbeat and sends event 45. UIMODE=VIDEO sends 46, and
            // UIMODE=PLAYBACK starts a heartbeat and sends 47.
            if (!skipMatched && currentMode != null && !currentMode.equals("video") && params.contains("UIMODE=VIDEO")) {
                stopHeartbeat();
                currentMode = "video";
                dispatchEvent(46, param, null, true);
                dispatched = true;
            } else if (!skipMatched && currentMode != null && !currentMode.equals("photo") && params.contains("UIMODE=CAMERA")) {
                stopHeartbeat();
                currentMode = "photo";
                dispatchEvent(45, param, null, true);
                dispatched = true;
            } else if (!skipMatched && currentMode != null && !currentMode.equals("playback") && params.contains("UIMODE=PLAYBACK")) {
                startHeartbeat(false, 10000);
                currentMode = "playback";
                dispatchEvent(47, param, null, true);
                dispatched = true;
            }
            // Record and mute changes are compared with the cached status, so only real
            // transitions fire: 20 on stop, 19 on start, 38 when unmuted and 39 when muted.
            if (recordStatus != null && recordStatus.equals("record") && params.contains("RECORDING=NO")) {
                recordStatus = "idle";
                dispatchEvent(20, param, null, true);
                dispatched = true;
            } else if (recordStatus != null && recordStatus.equals("idle") && params.contains("RECORDING=YES")) {
                recordStatus = "record";
                dispatchEvent(19, param, null, true);
                dispatched = true;
            }
            if (audioStatus != null && audioStatus.equals("off") && params.contains("MUTE=NO")) {
                audioStatus = "on";
                dispatchEvent(38, param, null, true);
                dispatched = true;
            } else if (audioStatus != null && audioStatus.equals("on") && params.contains("MUTE=YES")) {
                audioStatus = "off";
                dispatchEvent(39, param, null, true);
                dispatched = true;
            }
            ArrayList<HashMap<String, Object>> settinginfos = new ArrayList<>();
            // GPS flips on GPSSTA=0 or GPSSTA=1 against the cached state. The new value is sent
            // with its options and permission as settinginfos in event 67.
            if (gpsStatus != null && ((gpsStatus.equals("on") && params.contains("GPSSTA=0")) || (gpsStatus.equals("off") && params.contains("GPSSTA=1")))) {
                gpsStatus = gpsStatus.equals("on") ? "off" : "on";
                HashMap<String, Object> gpsResult = getSettingInfo("gps_status", 10000);
                if (gpsResult.get("errorCode").equals(0)) {
                    HashMap<String, Object> info = new HashMap<>();
                    info.put("type", "gps_status");
                    info.put("param", gpsStatus);
                    info.put("options", gpsResult.get("param"));
                    info.put("permission", gpsResult.get("permission"));
                    settinginfos.add(info);
                }
            }
            if (settinginfos.size() > 0) {
                result.put("settinginfos", settinginfos);
                dispatchEvent(67, param, result, true);
                dispatched = true;
            }
        }
        // Notifications that matched nothing, and events that are not notifications, go out
        // unchanged with param attached.
        if (!dispatched) {
            dispatchEvent(event, param, result, true);
        }
    }

    /**
     * Starts a thread that keeps playback alive. It optionally sends one beat at once, then every
     * 15 s reads the mode and sends another Playback heartbeat. It stops on a read error, on
     * cancel, when replaced or stopped, or when the mode is video or photo, which it stores in
     * currentMode. A new call replaces the previous thread, which notices at its next check.
     */
    private synchronized void startHeartbeat(final boolean sendAhead, final int timeout) {
        heartbeatThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (sendAhead) {
                    httpGet(String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s&value=%s", host, "set", "Playback", "heartbeat"), timeout);
                }
                try {
                    Thread.sleep(15000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                while (!cancelled && heartbeatThread != null && heartbeatThread.equals(Thread.currentThread())) {
                    HashMap<String, Object> result = getSetting("mode", timeout);
                    if (!result.get("errorCode").equals(0)) {
                        return;
                    }
                    Object value = result.get("param");
                    if (value.equals("video")) {
                        currentMode = "video";
                        return;
                    } else if (value.equals("photo")) {
                        currentMode = "photo";
                        return;
                    }
                    httpGet(String.format(Locale.ENGLISH, "http://%s/cgi-bin/Config.cgi?action=%s&property=%s&value=%s", host, "set", "Playback", "heartbeat"), timeout);
                    try {
                        Thread.sleep(15000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        heartbeatThread.start();
    }

    private synchronized void stopHeartbeat() {
        // Only clears the field; the running thread ends at its next loop check, which may be up
        // to 15 s later.
        heartbeatThread = null;
    }

    /**
     * Every camera request goes through here. After disconnect it returns -26 without sending, and
     * a reply arriving after a disconnect is also turned into -26. A timeout of -1 means 10000 ms.
     * The request URL and reply text are written to the log session.
     */
    private ConfigResponse httpGet(String url, int timeout) {
        if (cancelled) {
            return new ConfigResponse(-26);
        }
        logSession.logOutgoing(url);
        HttpResponse res = httpClient.execute(new HttpResponse(url), timeout == -1 ? 10000 : timeout);
        logSession.logResponse(res.toString());
        if (cancelled) {
            return new ConfigResponse(-26);
        }
        return new ConfigResponse(res);
    }

    /**
     * Turns an app value into the camera token recorded at connect, e.g. ("wb", "daylight") gives
     * Daylight. Unknown values pass unchanged, and for file_protect an empty value or "on" becomes
     * now.
     */
    private String lookupValue(String key, String value) {
        if (key.equals("file_protect") && (value.equals("") || value.equals("on"))) {
            return "now";
        }
        String str = valueMap.get(key + "," + value);
        if (str != null) {
            return str;
        }
        return value;
    }

    /**
     * Maps an internal key to its raw property through keyMap. For sets, VideoRes and ImageRes use
     * a lower-case "res", and LCDPower becomes LCDPowerSave while autoPowerOffRetry is set. A key
     * absent from keyMap, such as a raw name, is returned as it is.
     */
    private String resolveKey(String key, boolean forSet) {
        String mappedKey = keyMap.get(key);
        if (mappedKey != null) {
            if (forSet) {
                if (mappedKey.equals("Camera.Menu.VideoRes")) {
                    return "Camera.Menu.Videores";
                } else if (mappedKey.equals("Camera.Menu.ImageRes")) {
                    return "Camera.Menu.Imageres";
                } else if (autoPowerOffRetry && mappedKey.equals("Camera.Menu.LCDPower")) {
                    return "Camera.Menu.LCDPowerSave";
                }
            }
            return mappedKey;
        }
        return key;
    }

    /**
     * HTTP response with its body parsed into key/value entries. entries is filled only when the
     * transport succeeded, and a body that ResponseParser cannot parse turns the response into
     * error -6. The code-only constructor serves local failures such as -26 and leaves entries
     * null, so callers check code first.
     */
    private class ConfigResponse extends HttpResponse {
        public ArrayList<KeyValue> entries;

        public ConfigResponse(int code, Object... args) {
            super(code, args);
        }

        public ConfigResponse(HttpResponse r) {
            super(r);
            if (r.code == 0) {
                entries = ResponseParser.parse(r.toString());
                if (entries == null) {
                    // parse error
                    super.setError(-6);
                }
            }
        }
    }
}
