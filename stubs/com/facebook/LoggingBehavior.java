// Stand-in for the Facebook SDK 3.x logging kinds.
package com.facebook;

public enum LoggingBehavior {
    INCLUDE_ACCESS_TOKENS
}
