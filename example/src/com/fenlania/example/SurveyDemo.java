/*
 * Starts a local survey server with a configuration that enables surveys and turns on an alert for
 * a missing offer. It points BaseRequest's server URL property at that server and adds one offer
 * with a reward of 10 Coins. It then configures TapResearch and walks through availability and
 * offers, a survey screen launched by showSurvey, a completion on the server followed by reward
 * receipts, and showSurvey for an unknown offer. Server answers arrive asynchronously, so settle
 * polls the main looper between steps, and the finally block stops the server even when a step
 * throws.
 */
package com.fenlania.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.fenlania.internal.SdkManager;
import com.fenlania.internal.network.requests.BaseRequest;
import com.fenlania.sdk.TapResearch;
import com.fenlania.stub.SurveyServer;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The survey SDK as an app uses it, against the stand-in survey server on this machine.
 * Call from an example Activity's onCreate: SurveyDemo.run(this, System.out);
 */
public final class SurveyDemo {

    public static void run(Activity activity, PrintStream out) throws Exception {
        SurveyServer server = new SurveyServer("demo-token", new JSONObject().put("enabled", true)
                .put("no_offer_alert", true).put("no_offer", "No survey for you right now"));
        // server.start() gives the address the property is set to. It is set before
        // TapResearch.configure, the first SDK call.
        System.setProperty(BaseRequest.SERVER_URL_PROPERTY, server.start());
        server.addOffer(new JSONObject().put("identifier", "welcome-survey").put("abandon_url", server.url() + "abandon")
                .put("reward", new JSONObject().put("quantity", 10).put("placement_identifier", "main").put("placement_name", "Coins")));
        try {
            TapResearch tapResearch = TapResearch.configure("demo-token", activity);
            tapResearch.setSurveyListener(() -> out.println("surveys: survey screen opened"));
            tapResearch.setOnRewardListener((quantity, transaction, placementId, placementName) ->
                    out.println("surveys: reward " + quantity + " " + placementName + " (" + placementId + ")"));
            tapResearch.setUniqueUserIdentifier("user-1");
            // settle returns without error when its time runs out, so the next line may print
            // before any offer has arrived.
            settle(() -> SdkManager.getInstance().getConfiguration().hasOffer());
            out.println("surveys: available " + tapResearch.isSurveyAvailable() + ", offers " + tapResearch.getOffers());

            tapResearch.showSurvey();
            Intent survey = shadowOf(activity).getNextStartedActivity();
            out.println("surveys: started " + survey.getComponent().getShortClassName());

            server.completeSurvey("user-1", "welcome-survey");
            out.println("surveys: user completed the survey on the server");
            // Its result is not used; the next line waits until the server has recorded at least
            // one reward receipt.
            tapResearch.isSurveyAvailable();
            settle(() -> !server.receivedRewards().isEmpty());
            out.println("surveys: server got receipts for " + server.receivedRewards().size() + " reward(s)");

            // No offer has this identifier. The latest dialog's message is printed; the server
            // configuration above set no_offer_alert and its no_offer text.
            tapResearch.showSurvey("no-such-offer");
            out.println("surveys: alert shown: " + shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper, where server answers arrive, until the condition holds (10 s at most). */
    private static void settle(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so a condition that is already true returns
        // at once. Each round idles and then sleeps 10 ms, so 1000 rounds bound the wait near 10
        // s, after which it returns without failing.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
