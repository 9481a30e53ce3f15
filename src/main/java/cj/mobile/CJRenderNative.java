/*
 * Loads one native ad for a position from a stored or fetched configuration, then runs two loading
 * waves on a worker-thread handler. The "data" list is issued in batches through bidLoadListener,
 * and the "bid" list is issued in one pass through adLoadListener. Any success that beats
 * bestPrice records its platform, ad id and price. pendingCount and activeCount track the
 * outstanding requests of each wave, and internalListener.onLoad decides when everything has
 * settled; a delayed timeoutTask can end the wait early. After a successful finish, biddingResult
 * reports win and loss prices, losing loaders are destroyed, and the getters and bindMediaView
 * read the winning loader found by platform and adId.
 */
package cj.mobile;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cj.mobile.listener.CJMediaListener;
import cj.mobile.listener.CJRenderListener;
import cj.mobile.loader.GdtNativeLoader;
import cj.mobile.loader.KsNativeLoader;
import cj.mobile.loader.QmNativeLoader;
import cj.mobile.util.ApiUrls;
import cj.mobile.util.CacheUtil;
import cj.mobile.util.HttpCallback;
import cj.mobile.util.HttpUtil;
import cj.mobile.util.LoadListener;
import cj.mobile.util.LogUtil;
import cj.mobile.util.SdkConfig;

import com.hailiang.advlib.core.IMultiAdObject;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsNativeAd;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.comm.util.AdError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CJRenderNative {
    public final String logTag = "renderNative";
    /**
     * Copied from the config's "lns" value; when it is 0 and SdkConfig.simState is also 0, "gdt"
     * entries are skipped in both waves.
     */
    public int simFlag = 1;
    public Context context;
    public String platform;
    public String adId;
    public String posId;
    public String requestId;
    public String errorCode;
    public String errorMessage;
    /**
     * Set to false when a data-list entry takes the lead and to true when a bid-list entry does,
     * so it marks which wave the current winner came from; it is passed to the gdt loss report.
     */
    public boolean isCached;
    /**
     * adArray holds the config's "data" list, issued in limited batches by loadBids; bidArray
     * holds its "bid" list, issued in one pass by loadAds.
     */
    public JSONArray adArray, bidArray;
    /**
     * Built anew in every initData call on the worker thread's looper; loadBidsTask, loadAdsTask
     * and the retry posts all run on it, one after another.
     */
    public Handler handler;
    public FrameLayout.LayoutParams adLogoLayoutParams;
    /**
     * Loaders are keyed by the network-side ad id, so adId (the winner's id) selects the winning
     * loader in these maps; entries are created on the main thread.
     */
    public Map<String, GdtNativeLoader> gdtAds = new HashMap<>();
    public Map<String, KsNativeLoader> ksAds = new HashMap<>();
    public Map<String, QmNativeLoader> qmAds = new HashMap<>();
    public long startTime;
    /**
     * dataCount starts as the length of adArray and is lowered to stop further data-list loading;
     * nextIndex and loadIndex are the next unissued entries of adArray and bidArray; activeCount
     * counts outstanding bid-list requests; concurrency caps outstanding data-list requests.
     */
    public int dataCount, bidCount, nextIndex, timeoutMs = 10000, loadIndex, activeCount, concurrency = 6;
    /**
     * bestPrice of -1 means nothing has loaded yet; secondPrice holds the price that the latest
     * improvement replaced; pendingCount counts outstanding data-list requests.
     */
    public int bestPrice = -1, secondPrice, pendingCount;
    public boolean biddingDone, primaryDone, secondaryDone, finished, timedOut;
    /**
     * Copied from the config's "mId"; a nonzero value scales data-list prices down by
     * mediaId/10000 in loadBids, scales reported prices back up in biddingResult, and lets getEcpm
     * return a price.
     */
    public int mediaId;
    /**
     * lastPlatform and bestAdId keep the platform and ad id that led before the most recent
     * improvement.
     */
    public String lastPlatform, bestAdId = "";
    public boolean wasCached;
    /**
     * Paired with failTask: each sets its own flag, and the error is raised only by whichever of
     * the two runs second. When both are posted on a config failure, failTask runs first and
     * returns, then this task sees both flags set and, with bestPrice still -1, reports the stored
     * error.
     */
    public Runnable noFillTask = new Runnable() {
        @Override
        public void run() {
            primaryDone = true;
            if (primaryDone && secondaryDone) {
                if (bestPrice < 0) {
                    internalListener.onError(getErrorCode(), getErrorMessage());
                }
            }
        }
    };
    /**
     * Raises the stored error only after noFillTask has also run and no final result has been sent
     * yet.
     */
    public Runnable failTask = new Runnable() {
        @Override
        public void run() {
            secondaryDone = true;
            if (primaryDone && secondaryDone) {
                if (!finished) {
                    internalListener.onError(getErrorCode(), getErrorMessage());
                }
            }
        }
    };
    /**
     * internalListener receives every loader event and decides the single final outcome; listener
     * is the caller's and is only ever called on the main handler.
     */
    public CJRenderListener listener, internalListener = new CJRenderListener() {
        @Override
        public void onLoad() {
            // 仍有请求未完成且未超时时继续等待
            if (((activeCount > 0 || pendingCount > 0) && !timedOut) || ((nextIndex < dataCount || loadIndex < bidCount) && !timedOut)) {
                return;
            }
            // finished makes sure the caller gets exactly one of onLoad or onError per load.
            if (!finished) {
                if (bestPrice < 0) {
                    errorCode = "CJ-10004";
                    errorMessage = "广告填充失败，请稍后尝试~";
                    // Goes through onError so finished is set and biddingResult still runs for the
                    // no-fill case.
                    internalListener.onError(getErrorCode(), getErrorMessage());
                } else {
                    finished = true;
                    // biddingResult runs before releaseAllAds so losing loaders receive their loss
                    // report before they are destroyed.
                    SdkConfig.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            biddingResult();
                            releaseAllAds();
                            if (listener != null) {
                                listener.onLoad();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onShow() {
            SdkConfig.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onShow();
                    }
                }
            });
        }

        @Override
        public void onClick() {
            SdkConfig.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onClick();
                    }
                }
            });
        }

        @Override
        public void onError(String code, String message) {
            // Only the first error after the start of a load passes this check; later errors,
            // including those from timeoutTask, are dropped.
            if (!finished) {
                finished = true;
                SdkConfig.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Load time and the saved price are reported even when the load fails.
                        biddingResult();
                        if (listener != null) {
                            listener.onError(code, message);
                        }
                    }
                });
            }
        }
    };
    /**
     * Resumes the data list at nextIndex with a full batch of concurrency entries.
     */
    public Runnable loadBidsTask = new Runnable() {
        @Override
        public void run() {
            loadBids(adArray, nextIndex, concurrency);
        }
    };
    /**
     * Resumes the bid list at loadIndex; after the first pass loadIndex equals bidCount, so a
     * rerun issues nothing and only repeats the no-fill check at the end of loadAds.
     */
    public Runnable loadAdsTask = new Runnable() {
        @Override
        public void run() {
            loadAds(bidArray, loadIndex);
        }
    };
    /**
     * Receives results from data-list loaders, which load with isAdMode false.
     */
    public final LoadListener bidLoadListener = new LoadListener() {
        @Override
        public void onSuccess(String code, String message, int ecpmLevel) {
            LogUtil.debug("renderNative-loadSuccess", code + "-" + message);
            // A platform value of "destroy" makes this listener ignore late results without
            // touching the counters.
            if (getPlatform().equals("destroy")) {
                return;
            }
            // The counter is decreased before the timeout check so that late results still balance
            // pendingCount.
            decrementPending();
            if (timedOut || finished) {
                return;
            }
            // A strictly higher price is needed to take the lead, so on a tie the earlier result
            // stays. For example, with bestPrice 500, a result of 500 changes nothing, while 600
            // moves 500 into secondPrice.
            if (ecpmLevel > bestPrice) {
                lastPlatform = getPlatform();
                secondPrice = bestPrice;
                wasCached = isCached();
                isCached = false;
                bestAdId = getAdId();
                bestPrice = ecpmLevel;
                platform = code;
                adId = message;
            }
            // Once no data-list request is outstanding, dataCount is cut to nextIndex - 1 so no
            // more data entries are issued. For example, with nextIndex 4, dataCount becomes 3,
            // loadBids breaks at once and onLoad no longer waits on nextIndex < dataCount.
            if (pendingCount <= 0) {
                dataCount = nextIndex - 1;
                internalListener.onLoad();
            }
        }

        @Override
        public void onWait(int waitCode) {
        }

        @Override
        public void onError(String code, String message) {
            if (getPlatform().equals("destroy")) {
                return;
            }
            decrementPending();
            if (!timedOut) {
                // A failed request is replaced by one more data entry while others are still
                // pending, entries remain, or nothing has won yet. When none of these hold, onLoad
                // is asked to decide.
                if (pendingCount > 0 || nextIndex < dataCount || bestPrice < 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadBids(adArray, nextIndex, 1);
                        }
                    });
                } else {
                    internalListener.onLoad();
                }
            }
        }
    };
    /**
     * Receives results from bid-list loaders, which load with isAdMode true.
     */
    public final LoadListener adLoadListener = new LoadListener() {
        @Override
        public void onSuccess(String code, String message, int ecpmLevel) {
            LogUtil.debug("renderNative-loadSuccess", code + "-" + message);
            // Unlike bidLoadListener, the counter is decreased even when the platform is
            // "destroy".
            decrementActive();
            if (getPlatform().equals("destroy")) {
                return;
            }
            if (timedOut || finished) {
                return;
            }
            if (ecpmLevel > bestPrice) {
                lastPlatform = getPlatform();
                secondPrice = bestPrice;
                wasCached = isCached();
                isCached = true;
                bestAdId = getAdId();
                bestPrice = ecpmLevel;
                platform = code;
                adId = message;
            }
            if (activeCount <= 0) {
                internalListener.onLoad();
            } else {
                // Reposting loadAdsTask does not issue new loads once the list is exhausted; it
                // only runs the no-fill check in loadAds again.
                handler.post(loadAdsTask);
            }
        }

        @Override
        public void onWait(int waitCode) {
        }

        @Override
        public void onError(String code, String message) {
            decrementActive();
            if (getPlatform().equals("destroy")) {
                return;
            }
            if (timedOut) {
                return;
            }
            // If the last bid-list request fails and nothing has won, rerunning loadAds posts
            // noFillTask; whether an error follows depends on failTask having run as well.
            if (activeCount <= 0) {
                if (bestPrice >= 0) {
                    internalListener.onLoad();
                } else {
                    handler.post(loadAdsTask);
                }
            } else {
                handler.post(loadAdsTask);
            }
        }
    };
    /**
     * Posted on the main handler timeoutMs after loadAd starts. It sets timedOut, which makes
     * onLoad stop waiting and makes both load listeners ignore later successes. If some price
     * already exists it finishes with that ad, otherwise it fails with a timeout error.
     */
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!finished) {
                timedOut = true;
                if (bestPrice >= 0) {
                    internalListener.onLoad();
                } else {
                    errorCode = "CJ-10008";
                    errorMessage = "加载超时";
                    internalListener.onError(getErrorCode(), getErrorMessage());
                }
            }
        }
    };

    /**
     * A stored config for this position is parsed at once, with an empty request id so its own
     * "rId" is used. A network response then drives the load only when nothing was stored. Either
     * way the response replaces the stored config for the next call.
     */
    public void loadAd(final Context context, String posId, CJRenderListener listener) {
        this.listener = listener;
        this.context = context;
        this.posId = posId;
        initData();
        startTime = System.currentTimeMillis();
        LogUtil.info("开始调用RenderNative", posId);
        if (!CacheUtil.getString(context, "ad" + posId).equals("")) {
            handleResponse(CacheUtil.getString(context, "ad" + posId), "");
        }
        // The timeout is scheduled after any stored config is parsed, so it uses that config's
        // "load" value. Without a stored config it uses whatever timeoutMs already holds: 10000 on
        // first use, or the value from an earlier load.
        SdkConfig.mainHandler.removeCallbacks(timeoutTask);
        SdkConfig.mainHandler.postDelayed(timeoutTask, timeoutMs);
        Map<String, Object> params = new HashMap<>();
        params.put("appKey", SdkConfig.appKey);
        params.put("advertId", posId);
        HttpUtil.request(context, ApiUrls.adConfig, params, new HttpCallback() {
            @Override
            public void onResponse(String result) {
                // Looked up again here rather than reused from above, so a config stored between
                // the two checks also makes this response update only the cache.
                if (CacheUtil.getString(context, "ad" + getPosId()).equals("")) {
                    handleResponse(result, SdkConfig.newRequestId());
                }
                CacheUtil.putString(context, "ad" + getPosId(), result);
            }

            @Override
            public void onFailure(IOException e) {
                if (CacheUtil.getString(context, "ad" + getPosId()).equals("")) {
                    errorCode = "CJ-10001";
                    errorMessage = "网络状态较差，请稍后重试~";
                    SdkConfig.mainHandler.post(failTask);
                    SdkConfig.mainHandler.post(noFillTask);
                }
            }
        });
    }

    /**
     * Resets all per-load state before each loadAd. timeoutMs, concurrency, simFlag and the error
     * fields are kept from the previous load until a new config sets them. bestPrice and
     * secondPrice both start at -1.
     */
    public void initData() {
        mediaId = 0;
        adId = "";
        platform = "";
        requestId = "";
        lastPlatform = "";
        bestAdId = "";
        secondPrice = -1;
        bidCount = 0;
        dataCount = 0;
        isCached = false;
        wasCached = false;
        nextIndex = 0;
        loadIndex = 0;
        activeCount = 0;
        biddingDone = false;
        primaryDone = false;
        secondaryDone = false;
        bestPrice = -1;
        pendingCount = 0;
        finished = false;
        timedOut = false;
        // SdkConfig.initThread is called before the handler is built on SdkConfig.workThread's
        // looper.
        SdkConfig.initThread();
        handler = new Handler(SdkConfig.workThread.getLooper());
    }

    /**
     * Applies a config JSON whose "code" is 1: it stores both lists and the tuning values, then
     * posts both loading waves. Any other code, a parse failure or SdkConfig.initSuccess being
     * false posts failTask and noFillTask with a matching error.
     */
    private void handleResponse(String result, String localRequestId) {
        if (!SdkConfig.initSuccess) {
            errorCode = "CJ-10005";
            errorMessage = "请检查初始化是否成功";
            SdkConfig.mainHandler.post(failTask);
            SdkConfig.mainHandler.post(noFillTask);
            return;
        }
        try {
            JSONObject resultObj = new JSONObject(result);
            int code = resultObj.optInt("code");
            String message = resultObj.optString("message");
            if (code == 1) {
                adArray = resultObj.optJSONArray("data");
                bidArray = resultObj.optJSONArray("bid");
                // An empty localRequestId means the config came from the cache, so the request id
                // stored in the config is reused.
                if (localRequestId.equals("")) {
                    requestId = resultObj.optString("rId");
                } else {
                    requestId = localRequestId;
                }
                // A missing or non-positive "con" falls back to 6 outstanding data-list requests.
                concurrency = resultObj.optInt("con");
                if (concurrency < 1) {
                    concurrency = 6;
                }
                simFlag = resultObj.optInt("lns");
                mediaId = resultObj.optInt("mId");
                int loadTimeout = resultObj.optInt("load");
                // Values under 100 ms, including a missing key read as 0, fall back to 5000 ms.
                // For example, 3000 is kept as is and 50 becomes 5000.
                if (loadTimeout >= 100) {
                    timeoutMs = loadTimeout;
                } else {
                    timeoutMs = 5000;
                }
                dataCount = adArray == null ? 0 : adArray.length();
                bidCount = bidArray == null ? 0 : bidArray.length();
                LogUtil.info(logTag + "-http", requestId + "-" + concurrency);
                // When SdkConfig.initState is 1, both waves start 200 ms later instead of at once.
                if (SdkConfig.initState == 1) {
                    LogUtil.debug(logTag, "waitInit");
                    handler.postDelayed(loadBidsTask, 200);
                    handler.postDelayed(loadAdsTask, 200);
                } else {
                    // Both tasks share the one worker handler, so the first data batch is issued
                    // before the bid list.
                    handler.post(loadBidsTask);
                    handler.post(loadAdsTask);
                }
            } else {
                LogUtil.debug("http-code", code + "--" + message);
                errorCode = "CJ-" + code;
                errorMessage = message;
                SdkConfig.mainHandler.post(failTask);
                SdkConfig.mainHandler.post(noFillTask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            errorCode = "CJ-10002";
            errorMessage = "数据解析失败";
            SdkConfig.mainHandler.post(failTask);
            SdkConfig.mainHandler.post(noFillTask);
        }
    }

    /**
     * Issues every remaining bid-list entry in one pass, without a price cutoff; each issued
     * request adds to activeCount through adjustCounts. If none is outstanding afterwards and
     * nothing has won, noFillTask is posted.
     */
    private void loadAds(JSONArray infoArray, int index) {
        if (context == null) {
            errorCode = "CJ-10006";
            errorMessage = "Context为null";
            SdkConfig.mainHandler.post(noFillTask);
            return;
        }
        // loadIndex advances before each entry, so a later loadAdsTask resumes after the last
        // issued entry.
        for (int i = index; i < bidCount; i++) {
            JSONObject object = infoArray.optJSONObject(i);
            loadIndex = i + 1;
            String plat = object.optString("plat");
            int sort = object.optInt("sort");
            String id = object.optString("id");
            // loadIndex advances before an entry is handled, so skipped entries are also passed.
            if (plat.indexOf("-") > 0) {
                plat = plat.substring(0, plat.indexOf("-"));
            }
            String token = object.optString("token");
            switch (plat) {
                case "gdt":
                    // continue and break both move on to the next entry here, since nothing
                    // follows the switch inside the loop.
                    if (simFlag == 0 && SdkConfig.simState == 0) {
                        LogUtil.debug(logTag + "----" + plat, "无手机卡，跳过");
                        continue;
                    }
                    if (!TextUtils.isEmpty(id) && SdkConfig.gdtInit) {
                        loadGdtAd(id.trim(), sort, true, adLoadListener);
                    } else {
                        LogUtil.debug(logTag + "----" + plat, "未初始化，跳过");
                    }
                    break;
                case "ks":
                    if (!TextUtils.isEmpty(id) && SdkConfig.ksInit) {
                        loadKsAd(id.trim(), token, sort, true, adLoadListener);
                    } else {
                        LogUtil.debug(logTag + "----" + plat, "未初始化，跳过");
                    }
                    break;
                case "qm":
                    if (!TextUtils.isEmpty(id) && SdkConfig.qmInit) {
                        loadQmAd(id.trim(), sort, true, adLoadListener);
                    } else {
                        LogUtil.debug(logTag + "----" + plat, "未初始化，跳过");
                    }
                    break;
                default:
                    LogUtil.debug(logTag + "----" + plat, "不在正规渠道内，请联系广告商且提供log日志");
                    break;
            }
        }
        if (activeCount <= 0) {
            if (bestPrice < 0) {
                errorCode = "CJ-10004";
                errorMessage = "广告填充失败，请稍后尝试~";
                SdkConfig.mainHandler.post(noFillTask);
            }
        }
    }

    /**
     * Issues up to count data-list entries starting at nextIndex, stopping early when pendingCount
     * reaches concurrency or an entry's price falls below the current best. The parameter
     * nextIndex shadows the field, which is updated through this.nextIndex as each entry is taken.
     */
    private void loadBids(JSONArray infoArray, int nextIndex, int count) {
        if (context == null) {
            errorCode = "CJ-10006";
            errorMessage = "Context为null";
            SdkConfig.mainHandler.post(failTask);
            return;
        }
        for (int i = nextIndex; i < nextIndex + count; i++) {
            // dataCount may already have been lowered by a success or a price cutoff, which ends
            // the batch here.
            if (dataCount - 1 < i) {
                break;
            }
            JSONObject object = infoArray.optJSONObject(i);
            this.nextIndex = i + 1;
            String plat = object.optString("plat");
            int sort = object.optInt("sort");
            String id = object.optString("id");
            if (plat.indexOf("-") > 0) {
                plat = plat.substring(0, plat.indexOf("-"));
            }
            // 按 mediaId 比例折算后的价格
            int price = mediaId != 0 ? (int) (sort * (10000.0 - mediaId) / 10000.0) : sort;
            // An entry priced below the current best stops the data list: dataCount is set to this
            // entry's index. When it is the first entry of this call, onLoad is posted so the wait
            // can end, since no request from this call will call back.
            if (price < bestPrice) {
                LogUtil.debug(logTag, "已有更高价格：" + plat + "-" + id);
                dataCount = this.nextIndex - 1;
                if (i == nextIndex) {
                    SdkConfig.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            internalListener.onLoad();
                        }
                    });
                }
                return;
            }
            String token = object.optString("token");

            switch (plat) {
                case "gdt":
                    if (simFlag == 0 && SdkConfig.simState == 0) {
                        // A skipped entry raises count, so the batch reaches one entry further and
                        // the skip does not use up a slot.
                        count++;
                        LogUtil.debug(logTag + "----" + plat, "无手机卡，跳过");
                        break;
                    }
                    if (!TextUtils.isEmpty(id) && SdkConfig.gdtInit) {
                        loadGdtAd(id.trim(), sort, false, bidLoadListener);
                    } else {
                        count++;
                        LogUtil.debug(logTag + "----" + plat, "未初始化，跳过");
                    }
                    break;
                case "ks":
                    if (!TextUtils.isEmpty(id) && SdkConfig.ksInit) {
                        loadKsAd(id.trim(), token, sort, false, bidLoadListener);
                    } else {
                        count++;
                        LogUtil.debug(logTag + "----" + plat, "未初始化，跳过");
                    }
                    break;
                case "qm":
                    if (!TextUtils.isEmpty(id) && SdkConfig.qmInit) {
                        loadQmAd(id.trim(), sort, false, bidLoadListener);
                    } else {
                        count++;
                        LogUtil.debug(logTag + "----" + plat, "未初始化，跳过");
                    }
                    break;
                default:
                    count++;
                    LogUtil.debug(logTag + "----" + plat, "未匹配的广告源类型");
                    break;
            }
            // At the cap the loop stops; each later failure pulls in one more entry through
            // loadBids(..., 1).
            if (pendingCount >= this.concurrency) {
                return;
            }
        }
        // Nothing outstanding, no winner and no entries left means the data list failed. Only
        // failTask is posted here, so the error is raised once noFillTask has also run.
        if (pendingCount <= 0 && bestPrice < 0 && this.nextIndex >= dataCount) {
            errorCode = "CJ-10004";
            errorMessage = "广告填充失败，请稍后尝试~";
            SdkConfig.mainHandler.post(failTask);
        }
    }

    /**
     * The counter is raised on the calling thread before the loader is built on the main thread,
     * so the request is counted before any of its callbacks can run. A repeated id replaces the
     * earlier loader in gdtAds.
     */
    private void loadGdtAd(final String gdtId, final int sort, final boolean isAdMode, final LoadListener gdtLoadListener) {
        adjustCounts(isAdMode);
        SdkConfig.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                gdtAds.put(gdtId, new GdtNativeLoader().setAdMode(isAdMode));
                gdtAds.get(gdtId).setMediaId(mediaId).setSort(sort).load(context, gdtId, posId, requestId, internalListener, gdtLoadListener);
            }
        });
    }

    /**
     * Same flow as loadGdtAd, with the entry's token also passed to the ks loader.
     */
    private void loadKsAd(final String ksId, final String token, final int sort, final boolean isAdMode, final LoadListener ksLoadListener) {
        adjustCounts(isAdMode);
        SdkConfig.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ksAds.put(ksId, new KsNativeLoader().setAdMode(isAdMode));
                ksAds.get(ksId).setToken(token).setMediaId(mediaId).setSort(sort).load(context, requestId, ksId, posId, internalListener, ksLoadListener);
            }
        });
    }

    /**
     * Same flow as loadGdtAd, with the loader stored in qmAds.
     */
    private void loadQmAd(final String qmId, final int sort, final boolean isAdMode, final LoadListener qmLoadListener) {
        adjustCounts(isAdMode);
        SdkConfig.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                qmAds.put(qmId, new QmNativeLoader().setAdMode(isAdMode));
                qmAds.get(qmId).setMediaId(mediaId).setSort(sort).load(context, posId, qmId, requestId, internalListener, qmLoadListener);
            }
        });
    }

    /**
     * isAdMode true means a bid-list request counted in activeCount; false means a data-list
     * request counted in pendingCount.
     */
    private void adjustCounts(boolean isAdMode) {
        if (isAdMode) {
            incrementActive();
        } else {
            incrementPending();
        }
    }

    public void setAdLogoLayoutParams(FrameLayout.LayoutParams layoutParams) {
        adLogoLayoutParams = layoutParams;
    }

    public View transformView(final Activity activity, final ViewGroup container, List<View> views) {
        throw null;
    }

    /**
     * Adds the winning ad's video view to the container and forwards its playback events to
     * mediaListener. It must be called after onLoad, since it reads the loader that platform and
     * adId name. A platform other than the three handled adds nothing.
     */
    public void bindMediaView(final Activity activity, final ViewGroup container, final CJMediaListener mediaListener) {
        switch (platform) {
            case "gdt":
                //添加广点通的父布局
                final MediaView gdtMediaView = new MediaView(activity);
                container.addView(gdtMediaView);
                //配置广点通视频的控制参数
                VideoOption videoOption = new VideoOption.Builder()
                        .setAutoPlayMuted(!videoSoundEnabled) //设置自动播放是否静音
                        .setDetailPageMuted(false) //设置进入详情页时是否静音播放
                        .setEnableDetailPage(false) //设置自动播放时是否需要经过详情页才能自动播放
                        .setNeedCoverImage(true) //设置是否需要视频封面图
                        .setNeedProgressBar(false) //设置是否需要进度条
                        .setAutoPlayPolicy(1) //设置视频自动播放的网络使用规则
                        .build();
                //控制广点通视频播放
                gdtAds.get(adId).getAd().bindMediaView(gdtMediaView, videoOption, new NativeADMediaListener() {
                    @Override
                    public void onVideoInit() {
                        if (mediaListener != null) {
                            mediaListener.onVideoInit();
                        }
                    }

                    @Override
                    public void onVideoLoading() {
                        if (mediaListener != null) {
                            mediaListener.onVideoLoading();
                        }
                    }

                    @Override
                    public void onVideoReady() {
                        if (mediaListener != null) {
                            mediaListener.onVideoReady();
                        }
                    }

                    @Override
                    public void onVideoLoaded(int videoDuration) {
                        if (mediaListener != null) {
                            mediaListener.onVideoLoaded(videoDuration);
                        }
                    }

                    @Override
                    public void onVideoClicked() {
                        if (mediaListener != null) {
                            mediaListener.onVideoInit();
                        }
                    }

                    @Override
                    public void onVideoStart() {
                        if (mediaListener != null) {
                            mediaListener.onVideoStart();
                        }
                    }

                    @Override
                    public void onVideoPause() {
                        if (mediaListener != null) {
                            mediaListener.onVideoPause();
                        }
                    }

                    @Override
                    public void onVideoResume() {
                        if (mediaListener != null) {
                            mediaListener.onVideoResume();
                        }
                    }

                    @Override
                    public void onVideoCompleted() {
                        if (mediaListener != null) {
                            mediaListener.onVideoCompleted();
                        }
                    }

                    @Override
                    public void onVideoStop() {
                        if (mediaListener != null) {
                            mediaListener.onVideoStop();
                        }
                    }

                    @Override
                    public void onVideoError(AdError adError) {
                        // The numeric error code is passed on as a string.
                        if (mediaListener != null) {
                            mediaListener.onVideoError(adError.getErrorCode() + "", adError.getErrorMsg());
                        }
                    }
                });
                //开始播放广点通视频
                gdtAds.get(adId).getAd().startVideo();
                break;

            case "qm":
                // The view is fetched before the state listener is set and is added to the
                // container only afterwards.
                View qmView = qmAds.get(adId).getAd().getVideoView(activity);
                qmAds.get(adId).getAd().setOnMediaStateListener(new IMultiAdObject.MediaStateListener() {
                    @Override
                    public void onVideoReady() {
                        if (mediaListener != null) {
                            mediaListener.onVideoReady();
                        }
                    }

                    @Override
                    public void onVideoStart() {
                        if (mediaListener != null) {
                            mediaListener.onVideoStart();
                        }
                    }

                    @Override
                    public void onVideoPause() {
                        if (mediaListener != null) {
                            mediaListener.onVideoPause();
                        }
                    }

                    @Override
                    public void onVideoResume() {
                        if (mediaListener != null) {
                            mediaListener.onVideoResume();
                        }
                    }

                    @Override
                    public void onVideoStop() {
                        if (mediaListener != null) {
                            mediaListener.onVideoStop();
                        }
                    }

                    @Override
                    public void onVideoCompleted() {
                        if (mediaListener != null) {
                            mediaListener.onVideoCompleted();
                        }
                    }
                });
                container.addView(qmView);
                break;

            case "ks":
                //快手支持
                KsAdVideoPlayConfig videoPlayConfig = new KsAdVideoPlayConfig.Builder()
                        .videoSoundEnable(videoSoundEnabled)
                        .build();
                //获取视频view
                View videoView = ksAds.get(adId).getAd().getVideoView(activity, videoPlayConfig);
                if (videoView != null) {
                    //判断快手视频的父布局
                    if (videoView.getParent() != null) {
                        ((ViewGroup) videoView.getParent()).removeView(videoView);
                    }
                    container.addView(videoView);
                }
                ksAds.get(adId).getAd().setVideoPlayListener(new KsNativeAd.VideoPlayListener() {
                    @Override
                    public void onVideoPlayStart() {
                        if (mediaListener != null) {
                            mediaListener.onVideoStart();
                        }
                    }

                    @Override
                    public void onVideoPlayReady() {
                        if (mediaListener != null) {
                            mediaListener.onVideoReady();
                        }
                    }

                    @Override
                    public void onVideoPlayResume() {
                        if (mediaListener != null) {
                            mediaListener.onVideoResume();
                        }
                    }

                    @Override
                    public void onVideoPlayPause() {
                        if (mediaListener != null) {
                            mediaListener.onVideoPause();
                        }
                    }

                    @Override
                    public void onVideoPlayComplete() {
                        if (mediaListener != null) {
                            mediaListener.onVideoCompleted();
                        }
                    }

                    @Override
                    public void onVideoPlayError(int what, int extra) {
                        // The two integer error values are passed on as the code and message
                        // strings.
                        if (mediaListener != null) {
                            mediaListener.onVideoError(what + "", extra + "");
                        }
                    }
                });
                break;
        }
    }

    /**
     * Maps the winner's material type to 1, 2 or 3, with 1 as the default. For example, ks type 3
     * or 5 gives 2 and ks type 1 gives 3; gdt type 3 gives 2 and type 2 gives 3; qm type 3 gives 2
     * and type 4 or 9 gives 3.
     */
    public int getAdType() {
        int adType = 1;
        int type = 0;
        switch (platform) {
            case "ks":
                type = ksAds.get(adId).getAd().getMaterialType();
                if (type == 3 || type == 5) {
                    adType = 2;
                } else if (type == 1) {
                    adType = 3;
                }
                break;
            case "gdt":
                type = gdtAds.get(adId).getAd().getAdPatternType();
                if (type == 3) {
                    adType = 2;
                } else if (type == 2) {
                    adType = 3;
                }
                break;
            case "qm":
                type = qmAds.get(adId).getAd().getMaterialType();
                if (type == 3) {
                    adType = 2;
                } else if (type == 4 || type == 9) {
                    adType = 3;
                }
                break;
        }
        LogUtil.debug(logTag, "adtype：" + type);
        return adType;
    }

    public boolean videoSoundEnabled = true;  //默认播放有声音

    public CJRenderNative setVideoSound(boolean sound) {
        videoSoundEnabled = sound;
        return this;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * With mediaId 0 the price is hidden as 0; otherwise bestPrice is returned as stored, without
     * the division that biddingResult applies.
     */
    public int getEcpm() {
        if (mediaId == 0) {
            return 0;
        }
        return bestPrice;
    }

    public String getTitle() {
        switch (platform) {
            case "gdt":
                return gdtAds.get(adId).getAd().getTitle();
            case "qm":
                return qmAds.get(adId).getAd().getTitle();
            case "ks":
                KsNativeAd ksNativeAd = ksAds.get(adId).getAd();
                // For ks, interaction type 1 returns the app name and any other value returns the
                // product name.
                if (ksNativeAd.getInteractionType() == 1) {
                    return ksNativeAd.getAppName();
                } else {
                    return ksNativeAd.getProductName();
                }
        }
        return "";
    }

    public String getDesc() {
        switch (platform) {
            case "gdt":
                return gdtAds.get(adId).getAd().getDesc();
            case "ks":
                return ksAds.get(adId).getAd().getAdDescription();
            case "qm":
                return qmAds.get(adId).getAd().getDesc();
        }
        return "";
    }

    public String getImgUrl() {
        switch (platform) {
            case "gdt":
                return gdtAds.get(adId).getAd().getImgUrl();
            case "ks":
                // Returns the first entry of the ks or qm image list.
                return ksAds.get(adId).getAd().getImageList().get(0).getImageUrl();
            case "qm":
                return qmAds.get(adId).getAd().getImageUrls().get(0);
        }
        return "";
    }

    public List<String> getImageList() {
        switch (platform) {
            case "gdt":
                return gdtAds.get(adId).getAd().getImgList();
            case "ks":
                // ks images are turned into a list of URLs; an empty list gives null.
                if (ksAds.get(adId).getAd().getImageList().size() > 0) {
                    List<String> imageList = new ArrayList<>();
                    for (int i = 0; i < ksAds.get(adId).getAd().getImageList().size(); i++) {
                        imageList.add(ksAds.get(adId).getAd().getImageList().get(i).getImageUrl());
                    }
                    return imageList;
                }
                return null;
            case "qm":
                return qmAds.get(adId).getAd().getImageUrls();
        }
        return null;
    }

    /**
     * Only ks and qm supply a source logo URL; gdt and any other platform give "".
     */
    public String getIconUrl() {
        switch (platform) {
            case "ks":
                return ksAds.get(adId).getAd().getAdSourceLogoUrl(0);
            case "qm":
                return qmAds.get(adId).getAd().getQMLogo();
        }
        return "";
    }

    public String getAppIconUrl() {
        switch (platform) {
            case "gdt":
                return gdtAds.get(adId).getAd().getIconUrl();
            case "ks":
                return ksAds.get(adId).getAd().getAppIconUrl();
            case "qm":
                return qmAds.get(adId).getAd().getAppLogoUrl();
        }
        return "";
    }

    public String getAppName() {
        switch (platform) {
            case "gdt":
                return gdtAds.get(adId).getAd().getAppMiitInfo() != null ? gdtAds.get(adId).getAd().getAppMiitInfo().getAppName() : "";
            case "ks":
                return ksAds.get(adId).getAd().getAppName();
            case "qm":
                return qmAds.get(adId).getAd().getAppName();
        }
        return "";
    }

    public String getButtonText() {
        switch (platform) {
            case "gdt":
                return gdtAds.get(adId).getAd().getButtonText();
            case "ks":
                return ksAds.get(adId).getAd().getActionDescription();
            case "qm":
                // qm has no button text of its own, so one of two fixed labels is chosen from its
                // interaction type.
                return qmAds.get(adId).getAd().getInteractionType() == 1 ? "去查看" : "下载";
        }
        return "";
    }

    /**
     * Only gdt reports download progress; every other platform returns 0.
     */
    public int getDownProgress() {
        switch (platform) {
            case "gdt":
                return gdtAds.get(adId).getAd().getProgress();
            case "ks":
                return 0;
        }
        return 0;
    }

    private void releaseAllAds() {
        releaseAds(adArray);
        releaseAds(bidArray);
    }

    // 释放除当前展示广告以外的广告
    private void releaseAds(JSONArray infoArray) {
        if (infoArray != null) {
            for (int i = 0; i < infoArray.length(); i++) {
                JSONObject object = infoArray.optJSONObject(i);
                String plat = object.optString("plat");
                String id = object.optString("id");
                if (plat.indexOf("-") > 0) {
                    plat = plat.substring(0, plat.indexOf("-"));
                }
                // Entries whose id matches the winning adId are kept, whichever list they come
                // from.
                if (id.equals(adId)) {
                    continue;
                }
                // Only gdt and ks loaders are destroyed and removed; qm loaders and unknown
                // platforms are left alone.
                switch (plat) {
                    case "gdt":
                        if (gdtAds.get(id) != null) {
                            gdtAds.get(id).destroy();
                            gdtAds.remove(id);
                        }
                        break;
                    case "ks":
                        if (ksAds.get(id) != null) {
                            ksAds.get(id).destroy();
                            ksAds.remove(id);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Runs at most once per load. It converts prices back to the unscaled form, saves the winning
     * price, reports load time and sends a win or loss to each gdt and ks loader. qm loaders get
     * no notice.
     */
    public void biddingResult() {
        if (!biddingDone) {
            biddingDone = true;
            int finalBestPrice = bestPrice;
            int finalSecondPrice = secondPrice;
            if (mediaId != 0) {
                // Undoes the loadBids scaling. For example, with mediaId 2000, bestPrice 800
                // becomes 800 / 0.8 = 1000; a secondPrice of -1 becomes -1.25 and is truncated
                // back to -1.
                finalBestPrice = (int) (finalBestPrice / ((10000 - mediaId) / 10000.0));
                finalSecondPrice = (int) (finalSecondPrice / ((10000 - mediaId) / 10000.0));
            }
            SdkConfig.saveBidPrice(context, posId, platform, finalBestPrice);
            // Measured from startTime, which loadAd sets, so this covers the whole load including
            // the config request.
            long useTime = System.currentTimeMillis() - startTime;
            HttpUtil.reportLoadTime(context, posId, mediaId, requestId, useTime);
            LogUtil.debug(logTag, "sendTask");
            for (Map.Entry<String, GdtNativeLoader> entry : gdtAds.entrySet()) {
                GdtNativeLoader gdtAd = entry.getValue();
                // Each loader other than the winner gets the winning price; the winner gets the
                // runner-up price.
                if (!entry.getKey().equals(adId)) {
                    gdtAd.sendLoss(finalBestPrice, isCached, platform);
                } else {
                    gdtAd.sendWin(finalSecondPrice);
                }
            }
            for (Map.Entry<String, KsNativeLoader> entry : ksAds.entrySet()) {
                KsNativeLoader ksAd = entry.getValue();
                if (!entry.getKey().equals(adId)) {
                    ksAd.sendLoss(finalBestPrice, platform);
                } else {
                    ksAd.sendWin(finalSecondPrice);
                }
            }
        }
    }


    private boolean isCached() {
        return isCached;
    }

    private String getPosId() {
        return posId;
    }

    private String getPlatform() {
        return platform;
    }

    private String getAdId() {
        return adId;
    }

    private String getErrorCode() {
        return errorCode;
    }

    private String getErrorMessage() {
        return errorMessage;
    }

    private void incrementPending() {
        pendingCount++;
    }

    private void decrementPending() {
        pendingCount--;
    }

    private void incrementActive() {
        activeCount++;
    }

    private void decrementActive() {
        activeCount--;
    }
}
