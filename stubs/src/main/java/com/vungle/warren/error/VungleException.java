/* Stand-in for the Vungle SDK (not the SDK): the error handed to the SDK's error callbacks. */
package com.vungle.warren.error;

public class VungleException extends Exception {
    public VungleException(String message) {
        super(message);
    }
}
