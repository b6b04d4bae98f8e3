/*
 * Implements the public survey API as an eagerly created singleton that passes setup and user
 * identity to SdkManager and reads offers from its current Configuration. Availability checks
 * require the SDK enabled flag and an abandon URL on every offer. They can also queue a
 * SurveyOfferRequest, whose success hands a SurveyCompletion back to SdkManager, and then report
 * whether a matching offer exists. Showing a survey needs an activity registered in SdkManager. It
 * either shows a no-offer dialog or starts SurveyActivity and notifies the listener kept in
 * SurveyListenerHolder. Rewards go to the registered reward listener and are then acknowledged
 * through a queued RewardsReceivedRequest.
 */
package com.fenlania.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.annotation.Nullable;

import com.fenlania.R;
import com.fenlania.internal.activities.survey.SurveyActivity;
import com.fenlania.internal.network.RequestCallback;
import com.fenlania.internal.network.RequestQueue;
import com.fenlania.internal.network.models.Configuration;
import com.fenlania.internal.network.models.Reward;
import com.fenlania.internal.network.models.SurveyCompletion;
import com.fenlania.internal.network.requests.BaseRequest;
import com.fenlania.internal.network.requests.RewardsReceivedRequest;
import com.fenlania.internal.network.requests.SurveyOfferRequest;
import com.fenlania.internal.util.Logger;
import com.fenlania.internal.util.PersistentStorage;
import com.fenlania.sdk.TapResearch;
import com.fenlania.sdk.TapResearchOnRewardListener;
import com.fenlania.sdk.TapResearchSurveyListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Singleton implementation of the TapResearch api.
 */
public class TapResearchImpl extends TapResearch {
    /**
     * Both getInstance and getImplInstance return this object, so listeners set through either
     * accessor are the same state.
     */
    private static final TapResearchImpl instance = new TapResearchImpl();

    public static TapResearch getInstance() {
        return instance;
    }
    /**
     * Read by handleRewards; while it is null, incoming rewards are only logged as an error and no
     * acknowledgement request is queued.
     */
    private TapResearchOnRewardListener rewardListener;

    /**
     * Gets the static instance of the TapResearch implementation
     */
    public static TapResearchImpl getImplInstance() {
        return instance;
    }

    /**
     * The real initialisation happens in SdkManager; returning this lets callers chain further
     * calls on the implementation type.
     */
    public TapResearchImpl configure(String apiToken, Application application) {
        SdkManager.getInstance().initialize(application, apiToken);
        return this;
    }

    /*
     * (non-Javadoc)
     * @see com.fenlania.sdk.TapResearch#init(java.lang.String, android.app.Application)
     */
    @Override
    @SuppressWarnings("deprecation")
    public TapResearch init(String apiToken, Application application) {
        // Deprecated entry point that forwards its arguments to configure unchanged.
        return configure(apiToken, application);
    }

    /*
     * (non-Javadoc)
     * @see com.fenlania.sdk.TapResearch#isSurveyAvailable()
     */
    @Override
    public boolean isSurveyAvailable() {
        // Passing true also requests the first offer from the server as a side effect, and passing
        // null checks for any offer rather than a named one.
        return checkOfferAvailable(SdkManager.getInstance().getConfiguration(), true, null);
    }

    /*
     * (non-Javadoc)
     * @see com.fenlania.sdk.TapResearch#isSurveyAvilable(java.lang.String)
     */
    @Override
    public boolean isSurveyAvilable(String offerId) {
        // Same check as isSurveyAvailable, but looks up and requests the named offer instead of
        // the first one.
        return checkOfferAvailable(SdkManager.getInstance().getConfiguration(), true, offerId);
    }

    /*
     * (non-Javadoc)
     * @see com.fenlania.sdk.TapResearch#setOnRewardListener(com.fenlania.sdk.TapResearchOnRewardListener)
     */
    @Override
    public void setOnRewardListener(TapResearchOnRewardListener rewardListener) {
        // Written through the static instance, which is this same object, so handleRewards sees
        // the new value.
        instance.rewardListener = rewardListener;
    }

    /*
     * (non-Javadoc)
     * @see com.fenlania.sdk.TapResearch#setUniqueUserIdentifier(java.lang.String)
     */
    @Override
    public void setUniqueUserIdentifier(String uniqueUserIdentifier) {
        // Null or empty identifiers are rejected with an error log and leave any identifier set
        // earlier unchanged.
        if (uniqueUserIdentifier == null || uniqueUserIdentifier.isEmpty()) {
            Logger.error("userIdentifier cannot be nil or blank.");
        } else {
            SdkManager.getInstance().setUserIdentifier(uniqueUserIdentifier);
        }
    }

    /* (non-Javadoc)
     * @see com.fenlania.sdk.TapResearch#setSurveyListener(com.fenlania.sdk.TapResearchSurveyListener)
     */
    @Override
    public void setSurveyListener(TapResearchSurveyListener listener) {
        // Stored in a separate holder so showSurvey can read it without a reference to this
        // object.
        SurveyListenerHolder.getInstance().setSurveyListener(listener);
    }

    /*
     * (non-Javadoc)
     * @see com.fenlania.sdk.TapResearch#showSurvey()
     */
    @Override
    public void showSurvey() {
        // With no offers nothing is shown. Otherwise the first offer's identifier goes through
        // showSurvey(String); for example, with offers [a, b], offer a opens and the
        // multiple-offers warning is logged.
        if (0 < SdkManager.getInstance().getConfiguration().getOffers().size()) {
            showSurvey(SdkManager.getInstance().getConfiguration().getOffers().get(0).getIdentifier());
        }

        warnMultipleOffers();
    }

    /*
     * (non-Javadoc)
     * @see com.fenlania.sdk.TapResearch#showSurvey(java.lang.String)
     */
    @Override
    public void showSurvey(String offerId) {
        Configuration configFile = SdkManager.getInstance().getConfiguration();

        // Checked first because both the dialog and the survey launch need an activity context.
        if (null == SdkManager.getInstance().getActivity()) {
            Logger.error("No activity found. Did you call TapResearch.configure method from your mainActivity onCreate() method?");
        } else if (!hasOffer(configFile, offerId) && SdkManager.getInstance().isNoOfferAlertEnabled()) {
            // Reached only when no matching offer exists and the no-offer alert is enabled; the
            // message text comes from the configuration's no_offer entry.
            final String noOfferMsg = configFile.getString("no_offer");
            AlertDialog noOfferDialog = new AlertDialog.Builder(SdkManager.getInstance().getActivity()).create();
            noOfferDialog.setMessage(noOfferMsg);
            // A single neutral button, labelled from the app resources, only dismisses the dialog.
            noOfferDialog.setButton(DialogInterface.BUTTON_NEUTRAL, SdkManager.getInstance().getActivity().getString(R.string.ok_caps), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            noOfferDialog.show();
        } else {
            // Also reached when no offer matches but the no-offer alert is disabled, so the survey
            // activity is started in that case too.
            Activity activity = SdkManager.getInstance().getActivity();
            // Started for a result with request code 16897, so the host activity receives the
            // outcome in onActivityResult under that code.
            activity.startActivityForResult(SurveyActivity.createIntent(activity, offerId), 16897);

            // The listener is told the modal opened as soon as the launch is requested, before the
            // new activity is actually on screen.
            TapResearchSurveyListener listener = SurveyListenerHolder.getInstance().getSurveyListener();
            if (listener != null) {
                listener.onSurveyModalOpened();
            }
        }
    }

    /**
     * Checks if an offer is available
     *
     * @param configFile    The configuration, passed in
     * @param requestOffer  If an offer should be requested
     * @param offerId       The offer ID, if not null
     * @return True if the offer is available.
     */
    public boolean checkOfferAvailable(Configuration configFile, boolean requestOffer, @Nullable String offerId) {

        //feature flag
        boolean available = false;
        // When SdkManager reports the SDK disabled, the method returns false before any offer is
        // requested.
        if(SdkManager.getInstance().isEnabled())
        {
            available = true;
        }
        else{
            return false;
        }

        // One offer without an abandon URL makes every offer unavailable; for example, offers [a
        // with URL, b without] give false even when asking for a.
        for (Configuration.Offer o : configFile.getOffers()) {
            if (null == o.getAbandonUrl()) {
                available = false;
                break;
            }
        }

        if (!available) {
            Logger.debug("abandonURL is null");
            return false;
        }

        if (requestOffer) {
            // The offer is looked up in SdkManager's current configuration rather than in the
            // configFile argument.
            Configuration.Offer offer = null;
            if (null != offerId) {
                offer = SdkManager.getInstance().getConfiguration().getOffer(offerId);
            } else {
                if (0 < SdkManager.getInstance().getConfiguration().getOffers().size()) {
                    offer = SdkManager.getInstance().getConfiguration().getOffers().get(0);
                }
                warnMultipleOffers();
            }

            // When the lookup yields null, for example when there are no offers, no request is
            // queued.
            if (null != offer) {
                // The request runs asynchronously through RequestQueue, so its answer does not
                // affect the value returned here.
                SurveyOfferRequest offerRequest = new SurveyOfferRequest(offer, new CompletionCallback());
                RequestQueue.getInstance().add(offerRequest);
            }
        }

        // The answer reflects the configuration as it stands now, before the queued request has
        // replied.
        return hasOffer(configFile, offerId);
    }

    /**
     * Checks if the specified offer is available
     * @param config    The configuration, passed in
     * @param offerId   The offer ID, if not null
     * @return True if the offer is available
     */
    private boolean hasOffer(Configuration config, @Nullable String offerId) {

        // Only logs an error when server-to-server postback is on and no user identifier is set;
        // it does not change the result.
        String customId = SdkManager.getInstance().getUserIdentifier();
        if (config.hasOffer() && config.isServerToServerPostbackEnabled() && (customId == null || customId.equals(""))) {
            Logger.error("You opted for server to server postback on complete. Please use the setUniqueUserIdentifier method to pass in a unique user identifier.");
        }

        // Repeats the abandon URL rule, so showSurvey, which calls this method directly, is held
        // to the same condition.
        for (Configuration.Offer o : config.getOffers()) {
            if (null == o.getAbandonUrl()) {
                Logger.debug("abandonURL is null");
                return false;
            }
        }

        boolean available;
        // A null offerId asks whether any offer exists; otherwise only the named offer counts.
        if (null == offerId) {
            available = config.hasOffer();
        } else {
            available = config.hasOffer(offerId);
        }
        Logger.debug("hasOffer - " + available);
        return available;
    }

    /**
     * Response handler for SurveyOfferRequest: errors are ignored, and a non-null response is
     * parsed into a SurveyCompletion and passed to SdkManager.
     */
    private static class CompletionCallback implements RequestCallback {
        private static final long serialVersionUID = 241648632387895521L;

        @Override
        public void onError(BaseRequest surveyRequest, Throwable throwable) { }

        @Override
        public void onSuccess(BaseRequest surveyRequest, JSONObject response) {
            if (null != response) {
                SurveyCompletion completion = new SurveyCompletion(response);
                SdkManager.getInstance().handleSurveyCompletion(completion);
            }
        }
    }

    @Override
    public void handleRewards(List rewards) {
        // Copied into a local so the reward loop and the null check use the same listener
        // reference.
        TapResearchOnRewardListener rewardListener = instance.rewardListener;
        if (rewardListener != null) {
            String msg = String.format(Locale.getDefault(), "Rewarding User: %d rewards", rewards.size());
            Logger.debug(msg);
            // Each element is treated as a Reward and triggers one listener callback, so three
            // rewards mean three calls before the acknowledgement is queued.
            Iterator<Reward> iterator = rewards.iterator();
            while (iterator.hasNext()) {
                Logger.debug("Reward Received");
                Reward reward = iterator.next();
                rewardListener.onDidReceiveReward(reward.getQuantity(), reward.getTransactionIdentifier(), reward.getPlacementIdentifier(), reward.getPlacementName());
            }

            // Queued only after all callbacks have run; on success the value stored under TR
            // Rewards Key is cleared, and on error it is left as it was.
            RewardsReceivedRequest rewardsReceivedRequest = new RewardsReceivedRequest(new RequestCallback()
            {
                @Override
                public void onSuccess(BaseRequest request, JSONObject resp)
                {
                    PersistentStorage.save("TR Rewards Key", null);
                }

                @Override
                public void onError(BaseRequest request, Throwable throwable)
                {

                }
            });
            RequestQueue.getInstance().add(rewardsReceivedRequest);
        }
        else
        {
            Logger.error("TapResearchOnRewardListener is null. Your app will not be notified when users earn a reward.");
        }
    }

    /**
     * Warns the developer that mutliple offers are available, but none have been
     * selected by the showSurvey(String) method.
     */
    private void warnMultipleOffers() {
        // Warns only when there are two or more offers; with one offer or none, nothing is logged.
        if (1 < SdkManager.getInstance().getConfiguration().getOffers().size()) {
            Logger.warn("Please use showSurvery(offerIdentifier to ");
        }
    }

    @Override
    public List<String> getOffers() {
        // Stays empty when isSurveyAvailable is false, and calling that method also queues a
        // request for the first offer.
        List<String> offerIds = new ArrayList<>();

        if (isSurveyAvailable()) {
            List<Configuration.Offer> offers = SdkManager.getInstance().getConfiguration().getOffers();
            Iterator<Configuration.Offer> iterator = offers.iterator();
            while (iterator.hasNext()) {
                Configuration.Offer offer = iterator.next();
                // Identifiers are added in the same order as the configuration's offer list.
                offerIds.add(offer.getIdentifier());
            }
        }

        return offerIds;
    }
}
