/*
 * Event types posted on RxBus; a subscriber picks one by passing its class to toFlowable.
 */
package com.github.dalsania.tingshu.widget

class RxEvent {
    /** A playback command from the full-screen player: 1 next, 2 previous, 5-9 key and tap actions. */
    data class PlayEvent(val code: Int)

    class UpdateNotificationButtonsEvent

    data class FileBrowserLoadingEvent(val msg: String)

    data class LogEvent(val log: String)
}
