// Stand-in for the QY ad SDK's download manager (com.qy.sdk.download.manager, outside code, not served).
// No network: it keeps the added tasks but downloads nothing, so pause, resume, find and stop have no effect.
package com.qy.sdk.download.manager;

import com.qy.sdk.download.dl.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskManager {
    private final List<DownloadInfo> tasks = new ArrayList<>();

    public List<DownloadInfo> getTasks() {
        return tasks;
    }

    public void add(DownloadInfo info) {
        tasks.add(info);
    }

    public void remove(DownloadInfo info) {
        tasks.remove(info);
    }

    public void pause(String id) {
    }

    public void resume(String id) {
    }

    public void find(String id) {
    }

    public void resumeAll() {
    }

    public void stopAll() {
    }

    public void release() {
        tasks.clear();
    }
}
