/*
 * Adapts CJRewardVideo to the mediation reward-video loader. load turns preloading off, sets the
 * context and a listener, then starts loading the slot id from the service config. The listener
 * turns load, show, click, completion, reward and close events into mediation callbacks. showAd
 * and onDestroy reuse the same rewardVideo, so they rely on load having set it up.
 */
package cj.mobile.help.gromore;

import android.app.Activity;
import android.content.Context;

import cj.mobile.CJRewardVideo;
import cj.mobile.listener.CJRewardListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward.MediationCustomRewardVideoLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationRewardItem;

import java.util.Map;

public class LYRewardLoader extends MediationCustomRewardVideoLoader {
    public CJRewardVideo rewardVideo = new CJRewardVideo();
    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        // The video is configured and its listener attached before the loadAd call at the end of
        // load, so the load results reach the listener set here.
        rewardVideo.setIsPreLoad(false);
        rewardVideo.setMainActivity(context).setListener(new CJRewardListener() {
            @Override
            public void onLoad() {
                // Bidding type 1 includes the eCPM in the success call; other types report plain
                // success.
                if (getBiddingType() == 1) {

                    callLoadSuccess(rewardVideo.getEcpm());
                } else {
                    callLoadSuccess();
                }
            }

            @Override
            public void onError(String code, String message) {

                callLoadFail(0, message);
            }

            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoEnd() {

                callRewardVideoComplete();
            }

            @Override
            public void onShow() {

                callRewardVideoAdShow();
            }

            @Override
            public void onClick() {

                callRewardVideoAdClick();
            }

            @Override
            public void onReward(String msg) {
                // Reward amount and name come from the mediation ad slot, not from msg. With no
                // slot or no mediation slot they stay 0 and an empty string.
                int rewardAmount = 0;
                String rewardName = "";
                if (adSlot != null && adSlot.getMediationAdSlot() != null) {
                    rewardAmount = adSlot.getMediationAdSlot().getRewardAmount();

                }
                if (adSlot != null && adSlot.getMediationAdSlot() != null) {
                    rewardName = adSlot.getMediationAdSlot().getRewardName();
                }
                // These are copied into effectively final locals so the anonymous
                // MediationRewardItem can capture them; the amount widens from int to float, so 10
                // becomes 10.0f.
                float amount = rewardAmount;
                String name = rewardName;
                callRewardVideoRewardVerify(new MediationRewardItem() {
                    @Override
                    public boolean rewardVerify() {
                        // Every reward reported here is marked verified, with no custom data
                        // attached.
                        return true;
                    }

                    @Override
                    public float getAmount() {
                        return amount;
                    }

                    @Override
                    public String getRewardName() {
                        return name;
                    }

                    @Override
                    public Map<String, Object> getCustomData() {
                        return null;
                    }
                });
            }

            @Override
            public void onClose() {

                callRewardVideoAdClosed();
            }
        });
        rewardVideo.loadAd(serviceConfig.getADNNetworkSlotId());
    }

    @Override
    public void showAd(Activity activity) {
        rewardVideo.showAd(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rewardVideo.destroy();
    }
}
