package com.dorrizo.usercontext.placefilter;

import com.ralrelix.internal.LoggerFactory;
import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.protocol.Place;
import com.zalsavo.faar.service.util.FilterCollection;
import com.dorrizo.usercontext.ContextPlaceMonitoringFilter;

/**
 * This implementation returns true (the specified place will be reported to application). If any filter is
 * registered and the place is an {@link OrganizationPlace}, it throws, since a mapper has to map InternalPlace
 * to Place. See {@link com.zalsavo.faar.service.util.FilterCollection}.
 */
public class ContextPlaceValidator extends FilterCollection<ContextPlaceMonitoringFilter> {
    static {
        LoggerFactory.getInternalLogger(ContextPlaceValidator.class.getName());
    }

    /**
     * Throws on the first registered filter, so an OrganizationPlace passes only while the
     * collection is empty; any other place is always allowed.
     */
    public final  boolean isPlaceAllowed(Place place) {
        if (place instanceof OrganizationPlace) {
            for (ContextPlaceMonitoringFilter contextPlaceMonitoringFilter : this) {
                throw new RuntimeException("Use a mapper to map InternalPlace to Place");
            }
        }
        return true;
    }
}
