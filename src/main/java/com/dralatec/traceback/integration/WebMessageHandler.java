package com.dralatec.traceback.integration;

/**
 * Takes the messages that a tracked page's script sends back through the tracker's scheme and
 * records them as error reports.
 */
final class WebMessageHandler {

    private WebMessageHandler() {
    }

    static void handle(String messageType, String message, String sourceTrace, String additionalMessage) {
        ErrorReporter.logMessage(messageType, message, sourceTrace, additionalMessage);
    }
}
