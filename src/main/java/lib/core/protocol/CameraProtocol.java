/*
 * Forwards each settings command to the BaseCameraClient it was given and returns the client's
 * result map unchanged, keeping no state besides that client.
 */
package lib.core.protocol;

import ait.control.BaseCameraClient;

import java.util.HashMap;

/**
 * The commands of a camera as the settings code sends them: a camera client with its default
 * timeout. Results are the client's maps (errorCode, type, param, permission).
 */
public class CameraProtocol {
    private final BaseCameraClient client;

    public CameraProtocol(BaseCameraClient client) {
        this.client = client;
    }

    public HashMap<String, Object> sendCommand(byte[] command) {
        return client.parseBytes(command);
    }

    public HashMap<String, Object> getSetting(String key) {
        return client.getSetting(key);
    }

    /**
     * setSetting maps to the client's setValue and getSettingOptions to getSettingInfo, whose
     * param lists the options split by ';'.
     */
    public HashMap<String, Object> setSetting(String key, String value) {
        return client.setValue(key, value);
    }

    public HashMap<String, Object> getSettingOptions(String key) {
        return client.getSettingInfo(key);
    }
}
