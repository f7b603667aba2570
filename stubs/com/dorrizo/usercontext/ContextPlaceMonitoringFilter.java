// Proximity SDK stand-in: a filter on the places reported to the app.
package com.dorrizo.usercontext;

public interface ContextPlaceMonitoringFilter {
}
