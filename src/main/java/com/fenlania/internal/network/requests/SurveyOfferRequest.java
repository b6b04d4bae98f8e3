package com.fenlania.internal.network.requests;

import com.fenlania.internal.network.RequestCallback;
import com.fenlania.internal.network.models.Configuration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server which offer is being looked at; its answer holds the rewards of the
 * surveys the user has completed.
 */
public class SurveyOfferRequest extends BaseRequest {

    public SurveyOfferRequest(Configuration.Offer offer, RequestCallback callback) {
        super("survey_offer", body(offer), callback);
    }

    private static JSONObject body(Configuration.Offer offer) {
        try {
            return new JSONObject().put("offer_identifier", offer.getIdentifier());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
