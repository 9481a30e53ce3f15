// Stand-in for the CJ ad SDK's server addresses (cj.mobile.util.ApiUrls, outside code, not served).
// There is no ad server, so no address.
package cj.mobile.util;

public class ApiUrls {
    public static String adConfig = "";
}
