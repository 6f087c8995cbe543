/* Stand-in for the Facebook SDK (not the SDK): the logging behaviors the project turns on. */
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
