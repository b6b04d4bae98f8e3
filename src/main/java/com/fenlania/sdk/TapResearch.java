package com.fenlania.sdk;

import android.app.Activity;
import android.app.Application;

import com.fenlania.internal.SdkManager;
import com.fenlania.internal.TapResearchImpl;

import java.util.List;

/**
 * Public entry of the survey SDK. Call {@link #configure(String, Activity)} from the main
 * activity's onCreate and keep the object it returns.
 */
public abstract class TapResearch {

    /**
     * Starts the SDK: remembers the activity that surveys and alerts are shown from, then
     * configures the shared implementation with the app's api token.
     */
    public static TapResearch configure(String apiToken, Activity activity) {
        SdkManager.getInstance().setActivity(activity);
        return TapResearchImpl.getImplInstance().configure(apiToken, activity.getApplication());
    }

    /**
     * @deprecated use {@link #configure(String, Activity)}, which also keeps the activity.
     */
    @Deprecated
    public abstract TapResearch init(String apiToken, Application application);

    public abstract boolean isSurveyAvailable();

    public abstract boolean isSurveyAvilable(String offerId);

    public abstract void setOnRewardListener(TapResearchOnRewardListener rewardListener);

    public abstract void setUniqueUserIdentifier(String uniqueUserIdentifier);

    public abstract void setSurveyListener(TapResearchSurveyListener listener);

    public abstract void showSurvey();

    public abstract void showSurvey(String offerId);

    public abstract void handleRewards(List rewards);

    public abstract List<String> getOffers();
}
