// Part of the stand-in for the group server's SDK (not available): composite keys.
package sdk.api;

public class Keys {

    public static String join(String first, String second) {
        return first + ":" + second;
    }
}
