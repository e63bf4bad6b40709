/*
 * Adds five device settings on top of a CameraProtocol for one brand and model: sensor
 * sensitivity, x/y/z accelerometer offsets and file cover. Each public method checks brand and
 * model, handles these keys itself with raw commands through protocol.sendCommand, and otherwise
 * falls through to the protocol's own method. Replies are byte arrays whose first byte is a device
 * status that toErrorCode turns into the map's errorCode, with values following in little-endian
 * order. Results are maps holding errorCode (0 on success) and, depending on the call, param, type
 * or permission.
 */
package com.zenlavik.fnmulticam.remote;

import com.zenlavik.fnmulticam.camera.CameraCommand;
import com.zenlavik.fnmulticam.setting.CameraSetting;
import lib.core.protocol.CameraProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

// Sensor and file cover settings for otus cameras of model 0015.
public class SensorParams {
    // Return the list of supported setting keys.
    public static HashMap<String, Object> listSettings(CameraCommand cc, CameraProtocol protocol) {
        // Any other camera gets errorCode 0 with an empty list, not an error.
        HashMap<String, Object> result = new HashMap<>();
        ArrayList<String> param = new ArrayList<>();
        if (Objects.equals(cc.brand, "otus") && Objects.equals(cc.model, "0015")) {
            // Query the sensor command version
            HashMap<String, Object> subResult = protocol.sendCommand(new byte[] {});
            // A transport failure from sendCommand is passed back unchanged.
            if (!subResult.get("errorCode").equals(0)) { return subResult; }
            // -2 stays when the reply has no payload; otherwise the status byte decides.
            int error = -2;
            byte[] subResultParam = (byte[]) subResult.get("param");
            if (subResultParam != null) { error = toErrorCode(subResultParam[0]); }
            if (error != 0) {
                result.put("errorCode", error);
                return result;
            }
            // The version is the single byte after the status, e.g. 11 lists all five keys, 9 or
            // 10 the four sensor keys, and anything below 9 an empty list with errorCode 0.
            int ver = readLittleEndian(subResultParam, 1, 1);
            if (ver >= 9) {
                param.add("sensor_sensitivity");
                param.add("gsensor_x");
                param.add("gsensor_y");
                param.add("gsensor_z");
            }
            if (ver >= 11) {
                param.add("file_cover");
            }
        }
        result.put("errorCode", 0);
        result.put("param", param);
        return result;
    }
    // Return setting value with the given key
    public static HashMap<String, Object> getSetting(CameraCommand cc, CameraProtocol protocol, CameraSetting cs) {
        // subResult stays null for keys this class doesn't handle, which sends them to
        // protocol.getSetting at the end.
        HashMap<String, Object> subResult = null;
        if (Objects.equals(cc.brand, "otus") && Objects.equals(cc.model, "0015")) {
            if (cs.key.equals("sensor_sensitivity")) {
                // Sensor sensitivity
                subResult = protocol.sendCommand(new byte[] {});
            } else if (cs.key.equals("gsensor_x")) {
                // Accelerometer x Offset
                subResult = protocol.sendCommand(new byte[] {});
            } else if (cs.key.equals("gsensor_y")) {
                // Accelerometer y Offset
                subResult = protocol.sendCommand(new byte[] {});
            } else if (cs.key.equals("gsensor_z")) {
                // Accelerometer z Offset
                subResult = protocol.sendCommand(new byte[] {});
            } else if (cs.key.equals("file_cover")) {
                // File Cover
                subResult = protocol.sendCommand(new byte[] {});
            }
            // Only a reply the transport delivered (errorCode 0) is decoded; a transport error is
            // returned as it came.
            if (subResult != null && subResult.get("errorCode").equals(0)) {
                int error = -2;
                byte[] subResultParam = (byte[]) subResult.get("param");
                HashMap<String, Object> result = new HashMap<>();
                // Same status decoding as listSettings: a missing payload keeps -2.
                if (subResultParam != null) { error = toErrorCode(subResultParam[0]); }
                String param = null;
                if (error == 0) {
                    if (cs.key.equals("sensor_sensitivity")) {
                        // Value byte 0 means off and 1 maps to the other option; any other byte
                        // leaves param null.
                        if (subResultParam[1] == 0) {
                            param = "off";
                        } else if (subResultParam[1] == 1) {
                            param = "";
                        }
                    } else if (cs.key.equals("gsensor_x") || cs.key.equals("gsensor_y") || cs.key.equals("gsensor_z")) {
                        // The offset is the two bytes after the status read as an unsigned
                        // little-endian number and divided by 1000, e.g. 0xF4 0x01 is 500, giving
                        // 0.5.
                        int offset = readLittleEndian(subResultParam, 1, 2);
                        param = String.format(Locale.ENGLISH, "", offset / 1000.0f);
                    } else if (cs.key.equals("file_cover")) {
                        // Bytes 0, 1 and 2 map to the three options that getSettingOptions offers;
                        // any other byte leaves param null.
                        if (subResultParam[1] == 0) {
                            param = "cover_all";
                        } else if (subResultParam[1] == 1) {
                            param = "cover_recording";
                        } else if (subResultParam[1] == 2) {
                            param = "off";
                        }
                    }
                }
                // Without a decoded value the map carries only the status code, which is 0 when
                // the status was good but the value byte was unknown.
                if (param != null) {
                    result.put("errorCode", 0);
                    result.put("type", cs.key);
                    result.put("param", param);
                } else {
                    result.put("errorCode", error);
                }
                subResult = result;
            }
        }
        // Other cameras and keys are answered by the protocol itself.
        return (subResult != null) ? subResult : protocol.getSetting(cs.key);
    }
    // Set setting according to the given key and value
    public static HashMap<String, Object> setSetting(CameraCommand cc, CameraProtocol protocol, CameraSetting cs, String value) {
        // result is created only for a handled key, marking that this class answers the request;
        // null falls through to protocol.setSetting.
        HashMap<String, Object> result = null;
        byte[] param = null;
        int error;
        if (Objects.equals(cc.brand, "otus") && Objects.equals(cc.model, "0015")) {
            if (cs.key.equals("sensor_sensitivity")) {
                // Sensor sensitivity
                result = new HashMap<>();
                // Each known value selects its own fixed command; any other value leaves param
                // null and gives errorCode -2.
                if (Objects.equals(value, "off")) { param = new byte[] {}; }
                else if (Objects.equals(value, "")) { param = new byte[] {}; }
            } else if (cs.key.equals("gsensor_x")) {
                // Accelerometer x Offset
                result = new HashMap<>();
                param = new byte[] {};
                try {
                    // The text is parsed as a float, multiplied by 1000, truncated to int and
                    // written as two little-endian bytes at offsets 4 and 5 of the command, e.g.
                    // "0.5" becomes 500, stored as 0xF4 0x01. Text that isn't a number clears
                    // param, giving errorCode -2.
                    byte[] offset = encodeLittleEndian((int)(Float.parseFloat(value.replaceAll("", "")) * 1000), 2);
                    System.arraycopy(offset, 0, param, 4, 2);
                } catch (NumberFormatException e) { param = null; }
            } else if (cs.key.equals("gsensor_y")) {
                // Accelerometer y Offset
                result = new HashMap<>();
                param = new byte[] {};
                try {
                    // Same encoding as for the x offset.
                    byte[] offset = encodeLittleEndian((int)(Float.parseFloat(value.replaceAll("", "")) * 1000), 2);
                    System.arraycopy(offset, 0, param, 4, 2);
                } catch (NumberFormatException e) { param = null; }
            } else if (cs.key.equals("gsensor_z")) {
                // Accelerometer z Offset
                result = new HashMap<>();
                param = new byte[] {};
                try {
                    // Same encoding as for the x offset.
                    byte[] offset = encodeLittleEndian((int)(Float.parseFloat(value.replaceAll("", "")) * 1000), 2);
                    System.arraycopy(offset, 0, param, 4, 2);
                } catch (NumberFormatException e) { param = null; }
            } else if (cs.key.equals("file_cover")) {
                // File Cover
                result = new HashMap<>();
                if (Objects.equals(value, "cover_all")) { param = new byte[] {}; }
                else if (Objects.equals(value, "cover_recording")) { param = new byte[] {}; }
                else if (Objects.equals(value, "off")) { param = new byte[] {}; }
            }
            if (result != null) {
                error = -2;
                if (param != null) {
                    // A failed transport result from sendCommand is returned as is; on success the
                    // reply is reduced to errorCode and, when the status is good, type.
                    result = protocol.sendCommand(param);
                    if (result != null && result.get("errorCode").equals(0)) {
                        byte[] subResultParam = (byte[]) result.get("param");
                        result = new HashMap<>();
                        // A reply with no payload keeps error at -2.
                        if (subResultParam != null) { error = toErrorCode(subResultParam[0]); }
                        if (error == 0) {
                            result.put("errorCode", 0);
                            result.put("type", cs.key);
                        } else {
                            result.put("errorCode", error);
                        }
                    }
                } else { result.put("errorCode", -2); } // Unknown or unparsable value
            }
        }
        // Unhandled keys or cameras go to protocol.setSetting with the raw value.
        return (result != null) ? result : protocol.setSetting(cs.key, value);
    }
    // Return UI options with the given key
    public static HashMap<String, Object> getSettingOptions(CameraCommand cc, CameraProtocol protocol, CameraSetting cs) {
        // Options are one string of values each followed by a semicolon, and all three handled
        // kinds are marked settable.
        HashMap<String, Object> result = null;
        if (Objects.equals(cc.brand, "otus") && Objects.equals(cc.model, "0015")) {
            StringBuilder optionList = null;
            if (cs.key.equals("sensor_sensitivity")) {
                // Sensor sensitivity
                optionList = new StringBuilder("off;on;");
            } else if (cs.key.equals("gsensor_x") || cs.key.equals("gsensor_y") || cs.key.equals("gsensor_z")) {
                // Accelerometer x/y/z Offset
                optionList = new StringBuilder();
                // Produces 46 entries for i from 0 to 45: 5.0 minus i tenths, so 5.0, 4.9 and down
                // to 0.5, each formatted and then ended with a semicolon.
                for (int i = 0; i <= 45; i++) {
                    optionList.append(String.format(Locale.ENGLISH, "", 5.0f - i / 10.0f));
                    optionList.append(";");
                }
            } else if (cs.key.equals("file_cover")) {
                // File Cover
                optionList = new StringBuilder("cover_all;cover_recording;off;");
            }
            if (optionList != null) {
                result = new HashMap<>();
                result.put("errorCode", 0);
                result.put("param", optionList.toString());
                result.put("permission", "settable");
            }
        }
        return (result != null) ? result : protocol.getSettingOptions(cs.key);
    }
    // Convert byte to int.
    private static int toUnsigned(byte b) {
        // Bytes are signed in Java; adding 256 to a negative one gives its 0 to 255 value, e.g.
        // -12 becomes 244.
        return b < 0 ? b + 256 : b;
    }
    // Decode little endian.
    private static int readLittleEndian(byte[] arr, int offset, int length) {
        int result = 0;
        // Byte i is weighted by 256 to the power i, so {0xF4, 0x01} reads as 244 + 256 = 500;
        // length bytes starting at offset must exist in arr.
        for (int i = 0; i < length; i++) { result += (int) (toUnsigned(arr[offset + i]) * Math.pow(256.0, i)); }
        return result;
    }
    // Encode little endian.
    private static byte[] encodeLittleEndian(int value, int length) {
        // Fills the lowest byte first and stops once the value reaches 0, leaving the remaining
        // bytes zero; e.g. 500 with length 2 gives 0xF4 then 0x01.
        byte[] arr = new byte[length];
        for (int i = 0; i < length; i++, value /= 256) {
            if (value == 0) { break; }
            arr[i] = toByte(value % 256);
        }
        return arr;
    }
    // Convert int to byte.
    private static byte toByte(int value) {
        // The cast keeps only the low 8 bits of value.
        return (byte) value;
    }
    // Return error code.
    private static int toErrorCode(byte b) {
        // Maps the reply's status byte to the codes used in result maps; 0x00 and 0x0c both count
        // as success, pairs such as 0x05/0x06 share a code, and unlisted bytes give -1.
        switch (toUnsigned(b)) {
            case 0x00: return 0;
            case 0x01: return -5;
            case 0x02: return -2;
            case 0x03: return -4;
            case 0x04: return -30;
            case 0x05:
            case 0x06: return -12;
            case 0x07:
            case 0x0b: return -14;
            case 0x08: return -27;
            case 0x09: return -15;
            case 0x0a: return -9;
            case 0x0c: return 0;
            case 0x0d: return -32;
            case 0x0e:
            case 0x10: return -13;
            case 0x0f: return -33;
            default: return -1;
        }
    }
}
