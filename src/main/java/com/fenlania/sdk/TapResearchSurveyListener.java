package com.fenlania.sdk;

/**
 * Told when the survey screen opens.
 */
public interface TapResearchSurveyListener {
    void onSurveyModalOpened();
}
