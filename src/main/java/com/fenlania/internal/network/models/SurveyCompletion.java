package com.fenlania.internal.network.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to a survey offer request: the rewards of surveys the user completed.
 */
public class SurveyCompletion {
    private final List<Reward> rewards = new ArrayList<>();

    public SurveyCompletion(JSONObject json) {
        JSONArray list = json.optJSONArray("rewards");
        for (int i = 0; list != null && i < list.length(); i++) {
            rewards.add(new Reward(list.optJSONObject(i)));
        }
    }

    public List<Reward> getRewards() {
        return rewards;
    }
}
