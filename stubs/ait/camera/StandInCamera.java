// Stand-in for the AIT-chip dash camera (a device): Config.cgi over HTTP, its file lists, files and
// thumbnails, and its UDP notifications, on 127.0.0.1; see the class comment below.
package ait.camera;

import com.coremedia.iso.boxes.FileTypeBox;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.googlecode.mp4parser.BasicContainer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

/**
 * Stand-in for the AIT-chip dash camera (a device), for runs and tests on this machine. An HTTP
 * server on 127.0.0.1 (a free port) answers cgi-bin/Config.cgi (get, pxget, set, pxset, setcamid,
 * lock, GetSta, del, dir, reardir) in the camera's reply format ("0\nOK\nName=value" lines; file
 * lists as XML), serves the SD card's files (/SD/...: videos as MP4, photos as JPEG) and their
 * thumbnails (/thumb/...), and sends the camera's notifications (UIMode=, Recording=, Mute=,
 * GPSSta=) as UDP datagrams to 127.0.0.1:49142. Settings and files are kept in memory. A request
 * that needs the SD card while none is inserted is answered with status 718.
 */
public class StandInCamera {
    public static final int NOTIFY_PORT = 49142;
    private static final String NO_CARD = "718";
    private static final String BUSY = "709";
    private static final String BAD_REQUEST = "703";

    private final String firmware;
    private final HttpServer server;
    private final ExecutorService executor;
    private final LinkedHashMap<String, String> properties = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> pxProperties = new LinkedHashMap<>();
    private final ArrayList<StoredFile> files = new ArrayList<>();
    /**
     * Where the next "from=-1" page of a listing starts, by action and folder.
     */
    private final HashMap<String, Integer> cursors = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private boolean cardInserted = true;
    private long recordStart;
    private int fileNumber;

    private static class StoredFile {
        String folder;
        boolean rear;
        String path;
        byte[] data;
        String date;
        String format;
        String attr = "RW";
        long durationMs;
    }

    /**
     * firmware is the camera's Camera.Menu.FWversion; it decides the camera family the client sees
     * (e.g. "GX1_V1.0" for a GX camera, anything else a generic one).
     */
    public StandInCamera(String firmware) throws IOException {
        this.firmware = firmware;
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * The camera's address as the client takes it: "127.0.0.1:port".
     */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The requests received so far (path and query), oldest first.
     */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public synchronized void setCardInserted(boolean inserted) {
        cardInserted = inserted;
    }

    /**
     * The GPS receiver finds (true) or loses (false) its fix; the app is notified.
     */
    public synchronized void setGps(boolean on) {
        properties.put("Camera.Menu.GPSSta", on ? "1" : "0");
        notifyApp("GPSSta=" + (on ? "1" : "0"));
    }

    /**
     * The factory state: settings, and a card with 18 front and 2 rear videos and one photo.
     */
    private synchronized void reset() {
        properties.clear();
        pxProperties.clear();
        files.clear();
        String now = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.ENGLISH).format(new Date());
        put("Camera.Preview.MJPEG.status.record", "Standby");
        put("Camera.Preview.MJPEG.status.mute", "OFF");
        put("Camera.Preview.MJPEG.status.recordtime", "0");
        put("Camera.Preview.RTSP.av", "1");
        put("Camera.Preview.Source.1.Camid", "front");
        put("Vendor.DeviceInfo.name", "Dashcam");
        put("Camera.Menu.FWversion", firmware);
        if (!firmware.startsWith("GX")) {
            put("Camera.Menu.RootFileList", "DCIM,Lock,Photo");
            put("Camera.Menu.RearCam", "1");
        }
        put("Camera.Menu.UIMode", "VIDEO");
        put("Camera.Menu.List.UIMode", "VIDEO,CAMERA");
        put("Camera.Menu.UIMode.Notify", "1");
        put("Camera.Menu.Playback", "stop");
        put("Camera.Menu.AWB", "Auto");
        put("Camera.Menu.List.AWB", "Auto,Daylight,Cloudy,Fluorescent1,Fluorescent2,Fluorescent3,Incandescent");
        put("Camera.Menu.EV", "EV0");
        put("Camera.Menu.VideoRes", "1080P30");
        put("Camera.Menu.List.VideoRes", "1080P30,720P30,720P60");
        put("Camera.Menu.VideoClipTime", "3MIN");
        put("Camera.Menu.List.VideoClipTime", "1MIN,3MIN,5MIN");
        put("Camera.Menu.LCDPower", "OFF");
        put("Camera.Menu.G_Sensor", "MIDDLE");
        put("Camera.Menu.Language", "Eng");
        put("Camera.Menu.LockSta", "0");
        put("Camera.Menu.GPSSta", "0");
        put("TimeSettings", now);
        put("FactoryReset", "");
        put("Net.WIFI_AP.SSID", "DASHCAM");
        put("Net.WIFI_AP.CryptoKey", "12345678");
        put("Net.Dev.1.Type", "AP");
        pxProperties.put("Camera.Menu.NightMode", "OFF");
        fileNumber = 0;
        for (int i = 0; i < 18; i++) {
            addFile("DCIM", false, "MOV", 60000 + i);
        }
        addFile("DCIM", true, "MOV", 60000);
        addFile("DCIM", true, "MOV", 61000);
        addFile("Photo", false, "JPG", 0);
    }

    private void put(String name, String value) {
        properties.put(name, value);
    }

    private void addFile(String folder, boolean rear, String type, long durationMs) {
        StoredFile file = new StoredFile();
        fileNumber++;
        file.folder = folder;
        file.rear = rear;
        file.path = String.format(Locale.ENGLISH, "/SD/%s/%s/FILE%04d.%s", folder, rear ? "R" : "F", fileNumber, type);
        file.format = type.equals("JPG") ? "jpeg" : "mov";
        file.durationMs = durationMs;
        Date recorded = new Date(1700000000000L + fileNumber * 60000L);
        file.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(recorded);
        file.data = new byte[4096 + fileNumber * 16];
        for (int i = 0; i < file.data.length; i++) {
            file.data[i] = (byte) (i * 31 + fileNumber);
        }
        try {
            file.data = type.equals("JPG") ? photo(file) : movie(file.data, recorded, durationMs);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        files.add(file);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        try {
            if (path.equals("/cgi-bin/Config.cgi")) {
                reply(exchange, 200, config(query == null ? "" : query).getBytes(StandardCharsets.UTF_8), null);
            } else {
                download(exchange, path);
            }
        } finally {
            exchange.close();
        }
    }

    private void reply(HttpExchange exchange, int status, byte[] body, String range) throws IOException {
        if (range != null) {
            exchange.getResponseHeaders().add("Content-Range", range);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * /SD/... gives a file (from a "Range: bytes=N-" offset if asked), /thumb/... the thumbnail
     * of the file at that path with "/SD/" in front.
     */
    private void download(HttpExchange exchange, String path) throws IOException {
        byte[] body = null;
        synchronized (this) {
            if (cardInserted) {
                for (StoredFile file : files) {
                    if (file.path.equals(path)) {
                        body = file.data;
                    } else if (file.path.replace("/SD/", "/").equals(path.replaceFirst("^/thumb", ""))) {
                        body = thumbnail(file);
                    }
                }
            }
        }
        if (body == null) {
            reply(exchange, 404, new byte[0], null);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            byte[] rest = new byte[Math.max(0, body.length - from)];
            System.arraycopy(body, Math.min(from, body.length), rest, 0, rest.length);
            reply(exchange, 206, rest, "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        } else {
            reply(exchange, 200, body, null);
        }
    }

    private synchronized String config(String query) {
        String action = null;
        ArrayList<String[]> pairs = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        for (String part : query.split("&")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String name = part.substring(0, eq);
            String value = URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
            if (name.equals("action")) {
                action = value;
            } else if (name.equals("property")) {
                pairs.add(new String[]{value, null});
            } else if (name.equals("value") && !pairs.isEmpty()) {
                pairs.get(pairs.size() - 1)[1] = value;
            } else {
                params.put(name, value);
            }
        }
        if (action == null || pairs.isEmpty()) {
            return status(BAD_REQUEST);
        }
        String property = pairs.get(0)[0];
        switch (action) {
            case "get":
                return read(properties, property);
            case "pxget":
                return read(pxProperties, property);
            case "set":
            case "pxset":
                for (String[] pair : pairs) {
                    String code = write(action.equals("pxset") ? pxProperties : properties, pair[0], pair[1]);
                    if (!code.equals("0")) {
                        return status(code);
                    }
                }
                return status("0");
            case "setcamid":
                properties.put("Camera.Preview.Source.1.Camid", pairs.get(0)[1]);
                return status("0");
            case "GetSta":
                return status(cardInserted ? "0" : NO_CARD);
            case "lock":
                if (!cardInserted) {
                    return status(NO_CARD);
                }
                for (int i = files.size() - 1; i >= 0; i--) {
                    if (files.get(i).format.equals("mov") && !files.get(i).rear) {
                        files.get(i).attr = "R";
                        return status("0");
                    }
                }
                return status(BAD_REQUEST);
            case "del":
                if (!cardInserted) {
                    return status(NO_CARD);
                }
                String target = property.replace("$", "/");
                for (StoredFile file : files) {
                    if (file.path.equals(target)) {
                        files.remove(file);
                        return status("0");
                    }
                }
                return status(BAD_REQUEST);
            case "dir":
            case "reardir":
                if (!cardInserted) {
                    return status(NO_CARD);
                }
                return list(action, property, Integer.parseInt(params.getOrDefault("count", "16")), Integer.parseInt(params.getOrDefault("from", "0")));
            default:
                return status(BAD_REQUEST);
        }
    }

    private static String status(String code) {
        return code + "\n" + (code.equals("0") ? "OK" : "?") + "\n";
    }

    /**
     * "Group.*" reads every property of the group, any other name that one property.
     */
    private String read(Map<String, String> table, String property) {
        StringBuilder out = new StringBuilder(status("0"));
        boolean found = false;
        properties.put("Camera.Menu.LockSta", cardInserted ? "0" : "3");
        if (recordStart > 0) {
            properties.put("Camera.Preview.MJPEG.status.recordtime", String.valueOf(System.currentTimeMillis() - recordStart));
        }
        for (Map.Entry<String, String> entry : table.entrySet()) {
            String name = entry.getKey();
            if (property.endsWith("*") ? name.startsWith(property.substring(0, property.length() - 1)) : name.equals(property)) {
                out.append(name).append('=').append(entry.getValue()).append('\n');
                found = true;
            }
        }
        return found || property.endsWith("*") ? out.toString() : status(BAD_REQUEST);
    }

    /**
     * One property/value pair of a set: the camera's commands (Video, UIMode, Playback, format,
     * FactoryReset, Net), then properties by full name, then menu items by their last name part.
     * Answers the status code.
     */
    private String write(Map<String, String> table, String property, String value) {
        if (value == null) {
            return BAD_REQUEST;
        }
        boolean recording = properties.get("Camera.Preview.MJPEG.status.record").equals("Recording");
        if (property.equals("Video")) {
            if (value.equals("record")) {
                if (!cardInserted) {
                    return NO_CARD;
                }
                if (recording) {
                    addFile("DCIM", false, "MOV", System.currentTimeMillis() - recordStart);
                    properties.put("Camera.Preview.MJPEG.status.recordtime", "0");
                }
                recordStart = recording ? 0 : System.currentTimeMillis();
                properties.put("Camera.Preview.MJPEG.status.record", recording ? "Standby" : "Recording");
                notifyApp("Recording=" + (recording ? "NO" : "YES"));
            } else if (value.equals("capture")) {
                if (!cardInserted) {
                    return NO_CARD;
                }
                addFile("Photo", false, "JPG", 0);
            } else if (value.equals("mute")) {
                boolean muted = properties.get("Camera.Preview.MJPEG.status.mute").equals("ON");
                properties.put("Camera.Preview.MJPEG.status.mute", muted ? "OFF" : "ON");
                notifyApp("Mute=" + (muted ? "NO" : "YES"));
            } else {
                return BAD_REQUEST;
            }
        } else if (property.equals("UIMode")) {
            if (recording) {
                return BUSY;
            }
            properties.put("Camera.Menu.UIMode", value.toUpperCase(Locale.ENGLISH));
            properties.put("Camera.Menu.Playback", "stop");
            notifyApp("UIMode=" + value.toUpperCase(Locale.ENGLISH));
        } else if (property.equals("Playback")) {
            if (value.equals("enter")) {
                if (recording) {
                    return BUSY;
                }
                properties.put("Camera.Menu.Playback", "running");
                notifyApp("UIMode=PLAYBACK");
            } else if (value.equals("exit")) {
                properties.put("Camera.Menu.Playback", "stop");
                properties.put("Camera.Menu.UIMode", "VIDEO");
                notifyApp("UIMode=VIDEO");
            } else if (!value.equals("heartbeat")) {
                return BAD_REQUEST;
            }
        } else if (property.equals("SD0") || property.equals("SD1")) {
            if (!cardInserted) {
                return NO_CARD;
            }
            files.clear();
        } else if (property.equals("FactoryReset")) {
            reset();
        } else if (property.equals("Net")) {
            return value.equals("reset") ? "0" : BAD_REQUEST;
        } else if (table.containsKey(property) && !property.startsWith("Camera.Menu.")) {
            table.put(property, value);
        } else {
            for (String name : table.keySet()) {
                if (name.startsWith("Camera.Menu.") && !name.contains(".List.") && name.substring(12).equalsIgnoreCase(property)) {
                    table.put(name, value);
                    return "0";
                }
            }
            return BAD_REQUEST;
        }
        return "0";
    }

    /**
     * A page of the folder's front (dir) or rear (reardir) files as XML; from -1 goes on after
     * the previous page.
     */
    private String list(String action, String folder, int count, int from) {
        ArrayList<StoredFile> inFolder = new ArrayList<>();
        for (StoredFile file : files) {
            if (file.folder.equals(folder) && file.rear == action.equals("reardir")) {
                inFolder.add(file);
            }
        }
        String cursorKey = action + "|" + folder;
        int start = from >= 0 ? from : cursors.getOrDefault(cursorKey, 0);
        int end = Math.min(inFolder.size(), start + count);
        cursors.put(cursorKey, end);
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
        for (int i = start; i < end; i++) {
            StoredFile file = inFolder.get(i);
            out.append("<file><name>").append(file.path).append("</name><format");
            if (file.format.equals("mov")) {
                out.append(String.format(Locale.ENGLISH, " size=\"1920x1080\" fps=\"30\" time=\"%.1f\"", file.durationMs / 1000f));
            }
            out.append('>').append(file.format).append("</format><size>").append(file.data.length)
                    .append("</size><attr>").append(file.attr).append("</attr><time>").append(file.date).append("</time></file>\n");
        }
        out.append("<amount>").append(Math.max(0, end - start)).append("</amount>\n</DCIM>\n");
        return out.toString();
    }

    private void notifyApp(String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), NOTIFY_PORT));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A video as the camera records it, an MP4: its ftyp box, its moov box with the movie header
     * (time of recording, duration in ms), and its mdat box holding the media bytes.
     */
    private static byte[] movie(byte[] media, Date recorded, long durationMs) throws IOException {
        BasicContainer boxes = new BasicContainer();
        boxes.addBox(new FileTypeBox("isom", 0, Arrays.asList("isom", "mp41")));
        MovieHeaderBox header = new MovieHeaderBox();
        header.setCreationTime(recorded);
        header.setModificationTime(recorded);
        header.setTimescale(1000);
        header.setDuration(durationMs);
        MovieBox moov = new MovieBox();
        moov.addBox(header);
        boxes.addBox(moov);
        ByteArrayOutputStream mp4 = new ByteArrayOutputStream();
        // Unlike a real camera's recordings, each video holds no track boxes: the moov box carries
        // only the movie header, so a player finds no picture or sound in it. Only the header's
        // times and duration, the file's size, and the filler bytes written into mdat come
        // through.
        boxes.writeContainer(Channels.newChannel(mp4));
        mp4.write(ByteBuffer.allocate(4).putInt(8 + media.length).array(), 0, 4);
        mp4.write("mdat".getBytes(StandardCharsets.US_ASCII), 0, 4);
        mp4.write(media, 0, media.length);
        return mp4.toByteArray();
    }

    /**
     * A photo: a 64x32 JPEG in the colour of the file's thumbnail.
     */
    private static byte[] photo(StoredFile file) throws IOException {
        // Unlike a real camera photo, every pixel gets the same colour, taken from the hash of the
        // file's path, so the image shows no scene.
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, file.path.hashCode() & 0xffffff);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    /**
     * The file's thumbnail: an 8x8 PNG in a colour of its own.
     */
    private static byte[] thumbnail(StoredFile file) {
        int rgb = file.path.hashCode() & 0xffffff;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 8; y++) {
            raw.write(0);
            for (int x = 0; x < 8; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] packed = new byte[1024];
        int packedLength = deflater.deflate(packed);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(8).putInt(8).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        byte[] idat = new byte[packedLength];
        System.arraycopy(packed, 0, idat, 0, packedLength);
        chunk(png, "IDAT", idat);
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        png.write(name, 0, 4);
        png.write(data, 0, data.length);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
