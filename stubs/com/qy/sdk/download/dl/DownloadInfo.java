// Stand-in for the QY ad SDK's download description (com.qy.sdk.download.dl.DownloadInfo, outside code,
// not served); it travels in Intent extras.
package com.qy.sdk.download.dl;

import java.io.Serializable;

public class DownloadInfo implements Serializable {
}
