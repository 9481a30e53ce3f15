/*
 * A started (not bound) Android service that runs downloads through a DownloadTaskManager stored
 * in a static field. The static helpers build intents whose int extra "type" (200 to 206) picks
 * the operation, with a DownloadInfo under "data" or an id string under "id". onStartCommand
 * creates the manager lazily and dispatches to it. onDestroy releases the manager so the next
 * command builds a fresh one. download and resumeAll share a one-second debounce through
 * lastDownloadTime, and every helper swallows any Exception or Error from startService.
 */
package com.qy.sdk.download;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.qy.sdk.base.res.SdkStrings;
import com.qy.sdk.download.dl.DownloadInfo;
import com.qy.sdk.download.manager.DownloadTaskManager;
import com.qy.sdk.download.manager.DownloadTaskManagerFactory;
import com.qy.sdk.download.util.DownloadUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Objects;

public class DownloadService extends Service {
    /**
     * Declared but never read or written by the code in this class.
     */
    public static boolean isRunning;
    /**
     * Null until the first onStartCommand, and reset to null in onDestroy; because it is static,
     * it outlives a single service instance only until destruction.
     */
    public static DownloadTaskManager downloadManager;
    /**
     * Set only by download and read by both download and resumeAll for the one-second debounce.
     */
    public static long lastDownloadTime = 0L;
    public static String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through
        // startService intents.
        return null;
    }

    public static void requestStoragePermission(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Requests both storage permissions with request code 10 on API 23 and later, and does
            // nothing on older versions.
            ActivityCompat.requestPermissions(act, storagePermissions, 10);
        }
    }

    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // getSystemService can return null, so the channel is created only when a manager is
            // available.
            if (Objects.nonNull(notificationManager)) {
                NotificationChannel notificationChannel = new NotificationChannel(
                        "qydl",
                        SdkStrings.downloadChannelName, NotificationManager.IMPORTANCE_MIN);
                // The channel id "qydl" is fixed. Android treats a repeated creation with the same
                // id as an update, so calling init more than once is harmless.
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Stops at the first missing permission and requests both, so the user sees at most one
     * request per call.
     */
    public static void checkPermission(Activity act) {
        for (String permission : storagePermissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(act, permission) != PackageManager.PERMISSION_GRANTED) {
                    DownloadUtils.log("request permission>>>");
                    requestStoragePermission(act);
                    return;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (downloadManager != null) {
            // Lets the manager free its resources before the field is cleared, so the next
            // onStartCommand creates a new one.
            downloadManager.release();
            downloadManager = null;
        }
        super.onDestroy();
    }

    public static void init(Context context) {
        createNotificationChannel(context);
        DownloadUtils.init(context);
    }

    public static void download(Context context, DownloadInfo info) {
        try {
            // Drops calls made within 1000 ms of the last accepted download. Example: one accepted
            // at t=5000 sets the mark, a call at t=5600 (600 < 1000) is dropped, and a call at
            // t=6000 (1000 is not < 1000) is accepted.
            if (System.currentTimeMillis() - lastDownloadTime < 1000) {
                return;
            }
            lastDownloadTime = System.currentTimeMillis();
            Intent intent = new Intent(context, DownloadService.class);
            Bundle bundle = new Bundle();
            // The DownloadInfo travels as a Serializable, so it must stay serializable for
            // onStartCommand to read it back from "data".
            bundle.putSerializable("data", info);
            intent.putExtras(bundle);
            intent.putExtra("type", 200);
            context.startService(intent);
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    public static void find(Context context, String downloadId) {
        try {
            Intent intent = new Intent(context, DownloadService.class);
            intent.putExtra("id", downloadId);
            intent.putExtra("type", 206);
            context.startService(intent);
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    public static void pause(Context context, String downloadId) {
        try {
            Intent intent = new Intent(context, DownloadService.class);
            intent.putExtra("id", downloadId);
            intent.putExtra("type", 201);
            context.startService(intent);
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    public static void resume(Context context, String id) {
        try {
            Intent intent = new Intent(context, DownloadService.class);
            intent.putExtra("id", id);
            intent.putExtra("type", 202);
            context.startService(intent);
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    public static void resumeAll(Context context) {
        try {
            // Uses the debounce mark of download but never updates it, so resumeAll is suppressed
            // for one second after a download yet can repeat freely otherwise.
            if (System.currentTimeMillis() - lastDownloadTime < 1000) {
                return;
            }
            Intent intent = new Intent(context, DownloadService.class);
            intent.putExtra("type", 204);
            context.startService(intent);
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (downloadManager == null) { //初始化下载中心
            downloadManager = DownloadTaskManagerFactory.create(this, null);
        }
        if (intent == null) { //上次服务被killed的时候用于自启动
            // Resuming is skipped when the manager has no tasks, so a restart with an empty queue
            // does nothing.
            if (downloadManager.getTasks().size() > 0) {
                downloadManager.resumeAll();
            }
            return START_STICKY;
        }
        int type = intent.getIntExtra("type", 0);
        // Only types 200 to 206 are handled. Anything else, including a missing extra (which
        // defaults to 0), is ignored while the service stays sticky.
        if(type < 200 || type > 206) {
            return START_STICKY;
        }
        Bundle bundle = intent.getExtras();
        // Read for every type, so info is null unless the intent came from download or carries
        // "data"; the cast fails if "data" holds another type.
        DownloadInfo info = bundle != null ? (DownloadInfo) bundle.getSerializable("data") : null;
        String id = intent.getStringExtra("id");
        switch (type) {
            case 200: //添加下载 参数 DownloadInfo info
                // Each case checks the argument it needs and quietly returns START_STICKY when
                // that argument is missing, rather than calling the manager with null.
                if (info == null) return START_STICKY;
                downloadManager.add(info);
                break;
            case 201: //暂停下载 参数 String id
                if (id == null) return START_STICKY;
                downloadManager.pause(id);
                break;
            case 202: //恢复下载 参数 String id
                if (id == null) return START_STICKY;
                downloadManager.resume(id);
                break;
            // Removes the task described by info, not by id, so this type needs the "data" extra.
            case 203:
                if (info == null) return START_STICKY;
                downloadManager.remove(info);
                break;
            case 204: //自动恢复下载
                if (downloadManager.getTasks().size() > 0) {
                    downloadManager.resumeAll();
                }
                break;
            case 205:
                // Needs no argument. The manager itself stays alive, unlike in onDestroy.
                downloadManager.stopAll();
                break;
            case 206: //查找下载 参数 String id
                if (id == null) return START_STICKY;
                downloadManager.find(id);
                break;
        }
        // START_STICKY asks Android to restart the service after it is killed, with a null intent,
        // which reaches the resume branch above.
        return START_STICKY;
    }

}
