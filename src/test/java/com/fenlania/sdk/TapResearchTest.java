/*
 * Drives the survey SDK against a local SurveyServer stub whose base URL is passed through a
 * system property. start() builds a server with settings and offers, configures TapResearch, and
 * drains the request queue so the configuration is loaded before any assertion. The tests cover
 * opening the survey activity, reward delivery and reporting, and the no-offer alert or direct
 * open. They also cover no survey when disabled, without offers, or when an offer lacks its
 * abandon URL. Other tests cover refusing empty or null user ids, and rewards held on the server
 * until a reward listener is set. drain() is called after each step that sends requests.
 */
package com.fenlania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenlania.internal.activities.survey.SurveyActivity;
import com.fenlania.internal.network.RequestCallback;
import com.fenlania.internal.network.RequestQueue;
import com.fenlania.internal.network.requests.BaseRequest;
import com.fenlania.internal.util.PersistentStorage;
import com.fenlania.stub.SurveyServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapResearchTest {
    /**
     * The same token is given to the server stub and to configure.
     */
    private static final String TOKEN = "app-token-1";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> rewards = new ArrayList<>();
    /**
     * Formats each reward as quantity, placement id, placement name, then transaction, e.g. "5 p1
     * Coins " plus the transaction from offer()'s reward.
     */
    private final TapResearchOnRewardListener rewardListener = (quantity, transaction, placementId, placementName) ->
            rewards.add(quantity + " " + placementId + " " + placementName + " " + transaction);
    private SurveyServer server;

    /**
     * Stops only the server held last; tests that restart stop the earlier one themselves before
     * start replaces the field.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void surveyFlowFromConfigureToReportedReward() throws Exception {
        TapResearch tapResearch = start(settings(true, true), offer("o1", "http://abandon/o1"));
        // A one-element array lets the lambda count how often the survey listener fires.
        int[] opened = {0};
        tapResearch.setSurveyListener(() -> opened[0]++);
        tapResearch.setOnRewardListener(rewardListener);
        tapResearch.setUniqueUserIdentifier("user-7");

        assertTrue(tapResearch.isSurveyAvailable());
        assertEquals(Collections.singletonList("o1"), tapResearch.getOffers());
        tapResearch.showSurvey();
        // showSurvey starts SurveyActivity for a result with request code 16897 and tells the
        // survey listener once.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SurveyActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(16897, started.requestCode);
        assertEquals(1, opened[0]);
        Activity survey = Robolectric.buildActivity(SurveyActivity.class, started.intent).setup().get();
        // The survey page is the first child of the activity's content view.
        WebView page = (WebView) ((ViewGroup) survey.findViewById(android.R.id.content)).getChildAt(0);
        // The page URL is the server base plus the offer id o1 and the user id set above.
        assertEquals(server.url() + "survey?offer_identifier=o1&user_identifier=user-7", shadowOf(page).getLastLoadedUrl());

        // The server marks the survey done for this user and offer and returns the transaction id
        // that the reward must carry.
        String transaction = server.completeSurvey("user-7", "o1").getString("transaction_identifier");
        // Another availability check is what lets the pending reward come back; after one drain
        // the listener has it.
        tapResearch.isSurveyAvailable();
        drain();
        assertEquals(Collections.singletonList("5 p1 Coins " + transaction), rewards);
        // A second drain lets the follow-up report reach the server, after which nothing is left
        // under the local rewards key.
        drain();
        assertEquals(Collections.singletonList(transaction), server.receivedRewards());
        assertNull(PersistentStorage.load("TR Rewards Key"));
    }

    @Test
    public void unknownOfferShowsTheServersNoOfferAlertOrOpensTheSurveyWhenTheAlertIsOff() throws Exception {
        TapResearch tapResearch = start(settings(true, true), offer("o1", "http://abandon/o1"));
        // An id the server never offered is not available.
        assertFalse(tapResearch.isSurveyAvilable("nope"));
        tapResearch.showSurvey("nope");
        // The alert shows the server's no_offer text with a neutral OK button, and no survey
        // activity is started.
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("No survey right now", shadowOf(alert).getMessage().toString());
        assertEquals("OK", alert.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        server.stop();
        // With no_offer_alert false, the unknown id opens the survey activity with that id as the
        // offer_identifier extra.
        tapResearch = start(settings(true, false), offer("o1", "http://abandon/o1"));
        tapResearch.showSurvey("nope");
        assertEquals("nope", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("offer_identifier"));
    }

    @Test
    public void noSurveyWithoutOffersWhenDisabledOrWhenAnOfferLacksItsAbandonUrl() throws Exception {
        // With no offers at all, showSurvey starts nothing and shows no alert either.
        TapResearch tapResearch = start(settings(true, true));
        assertFalse(tapResearch.isSurveyAvailable());
        assertEquals(Collections.emptyList(), tapResearch.getOffers());
        tapResearch.showSurvey();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(ShadowAlertDialog.getLatestDialog());

        server.stop();
        // Disabled settings make an existing offer unavailable.
        tapResearch = start(settings(false, true), offer("o1", "http://abandon/o1"));
        assertFalse(tapResearch.isSurveyAvilable("o1"));

        server.stop();
        // JSONObject.put with a null value removes the key, so o2 has no abandon_url, and then no
        // offer is listed, not even o1.
        tapResearch = start(settings(true, true), offer("o1", "http://abandon/o1"), offer("o2", null));
        assertFalse(tapResearch.isSurveyAvilable("o1"));
        assertEquals(Collections.emptyList(), tapResearch.getOffers());
    }

    @Test
    public void emptyOrNullUserIdentifierIsRefusedAndTheEarlierOneKept() throws Exception {
        TapResearch tapResearch = start(settings(true, true), offer("o1", "http://abandon/o1"));
        tapResearch.setOnRewardListener(rewardListener);
        tapResearch.setUniqueUserIdentifier("user-8");
        // Both the empty and the null id are refused, so user-8 stays set and the reward completed
        // for user-8 is delivered.
        tapResearch.setUniqueUserIdentifier("");
        tapResearch.setUniqueUserIdentifier(null);
        server.completeSurvey("user-8", "o1");
        tapResearch.isSurveyAvailable();
        drain();
        assertEquals(1, rewards.size());
    }

    @Test
    public void rewardsWaitOnTheServerUntilTheAppSetsARewardListener() throws Exception {
        TapResearch tapResearch = start(settings(true, true), offer("o1", "http://abandon/o1"));
        tapResearch.setUniqueUserIdentifier("user-9");
        // With no reward listener, two drains bring nothing to the server.
        tapResearch.setOnRewardListener(null);
        server.completeSurvey("user-9", "o1");
        tapResearch.isSurveyAvailable();
        drain();
        drain();
        assertEquals(Collections.emptyList(), server.receivedRewards());

        // Once a listener is set, the next check delivers exactly one reward and reports it once.
        tapResearch.setOnRewardListener(rewardListener);
        tapResearch.isSurveyAvailable();
        drain();
        drain();
        assertEquals(1, rewards.size());
        assertEquals(1, server.receivedRewards().size());
    }

    private TapResearch start(JSONObject settings, JSONObject... offers) throws Exception {
        server = new SurveyServer(TOKEN, settings);
        // The server's start returns its base URL, which BaseRequest reads from this system
        // property.
        System.setProperty(BaseRequest.SERVER_URL_PROPERTY, server.start());
        for (JSONObject offer : offers) {
            // Offers are added before configure so the first configuration already sees them.
            server.addOffer(offer);
        }
        TapResearch tapResearch = TapResearch.configure(TOKEN, activity);
        drain();
        return tapResearch;
    }

    private static JSONObject settings(boolean enabled, boolean noOfferAlert) throws Exception {
        // enabled and no_offer_alert steer the flows above; no_offer is the alert message the
        // tests look for.
        return new JSONObject().put("enabled", enabled).put("no_offer_alert", noOfferAlert).put("no_offer", "No survey right now");
    }

    private static JSONObject offer(String id, String abandonUrl) throws Exception {
        JSONObject reward = new JSONObject().put("quantity", 5).put("placement_identifier", "p1").put("placement_name", "Coins");
        // A null abandonUrl leaves the key out of the offer.
        return new JSONObject().put("identifier", id).put("abandon_url", abandonUrl).put("reward", reward);
    }

    /** Waits until every request queued so far has been answered and its callback run. */
    private static void drain() throws InterruptedException {
        boolean[] done = {false};
        // A configuration request serves as a marker; either callback ends the wait, so a failed
        // answer does not hang the test.
        RequestQueue.getInstance().add(new BaseRequest("configuration", new JSONObject(), new RequestCallback() {
            @Override
            public void onSuccess(BaseRequest request, JSONObject response) {
                done[0] = true;
            }

            @Override
            public void onError(BaseRequest request, Throwable throwable) {
                done[0] = true;
            }
        }));
        // Gives up after 10 seconds by failing the assertion inside the loop.
        long end = System.currentTimeMillis() + 10000;
        while (!done[0]) {
            assertTrue(System.currentTimeMillis() < end);
            // Idling runs callbacks posted to the main looper; the short sleep lets the network
            // side move on between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
