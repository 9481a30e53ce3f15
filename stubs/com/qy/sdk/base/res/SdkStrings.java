// Stand-in for the QY ad SDK's strings (com.qy.sdk.base.res.SdkStrings, outside code, not served).
package com.qy.sdk.base.res;

public class SdkStrings {
    public static String downloadChannelName = "下载";
}
