// Stand-in for the QY ad SDK's controller factory (com.qy.sdk.core.request.AdControllerFactory, outside
// code, not served). No ad network: the controller it makes drives nothing.
package com.qy.sdk.core.request;

import android.view.View;

import com.qy.sdk.core.controller.AdController;

public class AdControllerFactory {
    public static AdController create(int media, View view, AdRequest request) {
        return new AdController();
    }
}
