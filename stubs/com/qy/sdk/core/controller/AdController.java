// Stand-in for the QY ad SDK's ad controller (com.qy.sdk.core.controller.AdController, outside code, not
// served). No ad network: a controller drives nothing.
package com.qy.sdk.core.controller;

public class AdController {
}
