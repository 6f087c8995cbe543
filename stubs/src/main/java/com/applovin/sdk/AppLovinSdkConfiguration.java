/* Stand-in for the AppLovin SDK (not the SDK): what initialisation reports; no consent dialog
 * state is ever learnt. */
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
    public enum ConsentDialogState {
        UNKNOWN
    }

    AppLovinSdkConfiguration() {
    }

    public ConsentDialogState getConsentDialogState() {
        return ConsentDialogState.UNKNOWN;
    }
}
