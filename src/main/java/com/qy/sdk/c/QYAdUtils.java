/*
 * Static helpers for an ad SDK that keep a process-wide Application reference and configuration
 * flags. Other code reads the Application through getAppContext or getApp, which fill it lazily.
 * The class also requests runtime permissions, gives WebView a separate data directory in
 * secondary processes, and turns an AdBean into an AdRequest handed to AdControllerFactory. App
 * key, user agent and OAID lookups delegate to reader classes, with the current context passed in.
 */
package com.qy.sdk.c;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.qy.sdk.core.controller.AdController;
import com.qy.sdk.core.lifecycle.ActivityLifecycleTracker;
import com.qy.sdk.core.model.AdBean;
import com.qy.sdk.core.request.AdControllerFactory;
import com.qy.sdk.core.request.AdRequest;
import com.qy.sdk.core.util.AppInfoReader;
import com.qy.sdk.core.util.OaidProvider;
import com.qy.sdk.core.util.ProcessUtils;
import com.qy.sdk.core.util.UserAgentUtils;

import androidx.core.app.ActivityCompat;

public class QYAdUtils {
    /**
     * Shared by getAppContext, getApp and setWebViewDataDirectorySuffix; it stays null until init
     * receives a non-null Application.
     */
    public static Application sApp;
    public static String userAgent = "";
    public static String version = "";
    public static String appId = "";
    public static String platform = "";
    public static boolean logEnabled = false;
    public static boolean debugMode = false;
    public static boolean mediaEnabled = true;
    public static boolean webEnabled = false;
    /**
     * Starts at zero and is a plain mutable static, so any code may change it.
     */
    public static int retryCount = 0;
    public static boolean enableExposure = true;
    public static boolean isPersonalized = true;

    public static void registerLifecycleCallbacks(Application app) {
        // Registers the shared tracker instance, so calling this twice on the same Application
        // registers it twice.
        app.registerActivityLifecycleCallbacks(ActivityLifecycleTracker.getInstance());
    }

    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * The check runs only on API 23 and later. On the first permission not yet granted, it
     * requests the whole PERMISSIONS array at once with request code 10 and stops looping, so at
     * most one request is made per call.
     */
    public static void checkPermission(Activity activity) {
        for (String permission : PERMISSIONS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, PERMISSIONS, 10);
                    break;
                }
            }
        }
    }

    /**
     * On API 28 and later, WebView requires each process using it to have its own data directory.
     * Only non-main processes, whose name differs from the package name, get the suffix. Android
     * requires this call before the first WebView is created in the process.
     */
    public static void setWebViewDataDirectorySuffix() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            String processName = ProcessUtils.getProcessName();
            if (!QYAdUtils.getAppContext().getPackageName().equals(processName)) {
                android.webkit.WebView.setDataDirectorySuffix(processName + ".lx_suffix");
            }
        }
    }

    /**
     * Copies the ad fields from the bean into a new AdRequest. actType and adType come from the
     * arguments, not from the bean. A null bean throws NullPointerException on the first copy.
     */
    public static AdController createAdView(int media, View view, AdBean bean, int actType, Object pid, int adType) {
        AdRequest adRequest = new AdRequest();
        adRequest.adId = bean.adId;
        adRequest.slotId = bean.slotId;
        adRequest.actType = actType;
        adRequest.appKey = bean.appKey;
        adRequest.requestId = bean.requestId;
        adRequest.extra = bean.extra;
        adRequest.trackData = bean.trackData;
        adRequest.config = bean.config;
        adRequest.adType = adType;
        return AdControllerFactory.create(media, view, adRequest);
    }

    /**
     * A null app is ignored and the stored one is kept. Otherwise the effect of both branches is
     * that any non-null app replaces sApp.
     */
    public static void init(Application app) {
        if (app == null) {
            return;
        }
        if (sApp == null) {
            sApp = app;
        } else if (!sApp.equals(app)) {
            sApp = app;
        }
    }

    public static Context getAppContext() {
        if (sApp != null) return sApp;
        // Falls back to AppHolder.getApplication(). If that is null as well, init ignores it and
        // this method returns null.
        init(AppHolder.getApplication());
        return sApp;
    }

    public static Application getApp() {
        // Same lazy fill as getAppContext, but typed as Application for callers that need it.
        if (sApp != null) return sApp;
        init(AppHolder.getApplication());
        return sApp;
    }

    public static String id(Context context, String name) {
        return AppInfoReader.read(context, name);
    }

    public static String getAppKey(Context context) {
        // Looks up the entry named "QYName" through AppInfoReader with the given context.
        return id(context, "QYName");
    }

    public static String getMyUserAgent() {
        return UserAgentUtils.getUserAgent(getAppContext());
    }

    public static String getOaid(Context context) {
        return OaidProvider.getInstance().getOaid(context);
    }

}
