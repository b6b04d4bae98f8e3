package com.fenlania.internal;

import android.app.Activity;
import android.app.Application;

import com.fenlania.internal.network.RequestCallback;
import com.fenlania.internal.network.RequestQueue;
import com.fenlania.internal.network.models.Configuration;
import com.fenlania.internal.network.models.Reward;
import com.fenlania.internal.network.models.SurveyCompletion;
import com.fenlania.internal.network.requests.BaseRequest;
import com.fenlania.internal.util.Logger;
import com.fenlania.internal.util.PersistentStorage;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's shared state: api token, the configuration the server sent (empty until it
 * arrives), the activity surveys are shown from, the user identifier and the server's
 * enabled and no-offer-alert flags.
 */
public class SdkManager {
    private static final SdkManager instance = new SdkManager();

    private String apiToken;
    private Configuration configuration = new Configuration(new JSONObject());
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private String userIdentifier;
    private boolean enabled;
    private boolean noOfferAlertEnabled;

    public static SdkManager getInstance() {
        return instance;
    }

    /**
     * Keeps the token and asks the server for the app's configuration.
     */
    public void initialize(Application application, String apiToken) {
        this.apiToken = apiToken;
        PersistentStorage.initialize(application);
        RequestQueue.getInstance().add(new BaseRequest("configuration", new JSONObject(), new RequestCallback() {
            @Override
            public void onSuccess(BaseRequest request, JSONObject response) {
                configuration = new Configuration(response);
                enabled = response.optBoolean("enabled");
                noOfferAlertEnabled = response.optBoolean("no_offer_alert");
            }

            @Override
            public void onError(BaseRequest request, Throwable throwable) {
                Logger.error("Could not get the configuration from the server.");
            }
        }));
    }

    /**
     * Keeps the rewards of a completion under "TR Rewards Key" until the server has been told
     * they arrived, and hands them to the app.
     */
    public void handleSurveyCompletion(SurveyCompletion completion) {
        List<Reward> rewards = completion.getRewards();
        if (!rewards.isEmpty()) {
            PersistentStorage.save("TR Rewards Key", new ArrayList<>(rewards));
            TapResearchImpl.getImplInstance().handleRewards(rewards);
        }
    }

    public String getApiToken() {
        return apiToken;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public Activity getActivity() {
        return activity.get();
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isNoOfferAlertEnabled() {
        return noOfferAlertEnabled;
    }
}
