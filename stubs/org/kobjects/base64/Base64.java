// Stand-in for kobjects Base64 (shipped inside ksoap2-android, not served), written from its
// caller XYJActivity: new String(Base64.encode(bytes)). Hands on to java.util.Base64.
package org.kobjects.base64;

public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
