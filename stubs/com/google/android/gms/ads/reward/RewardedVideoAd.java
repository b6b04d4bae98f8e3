// Stand-in for the outside Google Mobile Ads SDK (pre-v20 API), written from this project's callers:
// not the vendor's code. The rewarded video ad (apps get the one instance from
// MobileAds.getRewardedVideoAdInstance). No server: the app passes the reward with the load. show()
// plays it in AdActivity; the listener set at that moment hears opened and started, a click (left
// application), the video's end (rewarded) and the close.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdActivity;

public final class RewardedVideoAd {
    /** Error code given to onRewardedVideoAdFailedToLoad when no ad unit id was given. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Context context;
    private RewardedVideoAdListener listener;
    private RewardItem reward;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Loads a video that rewards rewardAmount of rewardType when watched to its end. */
    public void loadAd(String adUnitId, final String rewardType, final int rewardAmount) {
        if (TextUtils.isEmpty(adUnitId)) {
            if (listener != null) {
                listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            }
            return;
        }
        reward = new RewardItem() {
            @Override
            public String getType() {
                return rewardType;
            }

            @Override
            public int getAmount() {
                return rewardAmount;
            }
        };
        loaded = true;
        if (listener != null) {
            listener.onRewardedVideoAdLoaded();
        }
    }

    /** Shows a loaded video once; does nothing when none is loaded. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final RewardItem shownReward = reward;
        AdActivity.show(context, new AdActivity.ShownAd() {
            @Override
            public String getMarkup() {
                return null;
            }

            @Override
            public void onOpened() {
                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                    listener.onRewardedVideoStarted();
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onRewardedVideoAdLeftApplication();
                }
            }

            @Override
            public void onVideoEnded() {
                if (listener != null) {
                    listener.onRewarded(shownReward);
                }
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onRewardedVideoAdClosed();
                }
            }
        });
    }
}
