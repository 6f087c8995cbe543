/* Stand-in for the Audience Network SDK (not the SDK): the type every ad object passes to its
 * listener. */
package com.facebook.ads;

public interface Ad {
}
