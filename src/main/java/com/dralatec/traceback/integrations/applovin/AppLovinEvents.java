package com.dralatec.traceback.integrations.applovin;

/**
 * AppLovinIntegration under the name its event handlers (AppLovinEvents$N) and ClassLookup use:
 * they reach its instance and its access$NNNN forwarders through this name. Declares no anonymous
 * classes, so the AppLovinEvents$N names stay free.
 */
final class AppLovinEvents extends AppLovinIntegration {

    // Registers the one set of handlers; a later setup() or start() finds the instance and returns.
    static void start() {
        setup();
    }
}
