/*
 * Process-wide holder for one survey listener: the eagerly created singleton keeps whichever
 * listener was set last, possibly null, and hands it to code that reports survey events.
 */
package com.fenlania.internal;

import com.fenlania.sdk.TapResearchSurveyListener;

public class SurveyListenerHolder {
    private static final SurveyListenerHolder instance = new SurveyListenerHolder();
    private TapResearchSurveyListener surveyListener;

    public static SurveyListenerHolder getInstance() {
        return instance;
    }

    public void setSurveyListener(TapResearchSurveyListener listener) {
        this.surveyListener = listener;
    }

    public TapResearchSurveyListener getSurveyListener() {
        return this.surveyListener;
    }
}
