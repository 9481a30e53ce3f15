// Stand-in for the CJ ad SDK's HTTP callback (cj.mobile.util.HttpCallback, outside code, not served).
package cj.mobile.util;

import java.io.IOException;

public interface HttpCallback {
    void onResponse(String result);

    void onFailure(IOException e);
}
