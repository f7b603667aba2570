/*
 * Runs a sighting through an ordered list of resolvers and stops at the first one that returns
 * true. The constructor creates one place cache, which the cache and lookup resolvers share, and
 * one transmitter cache, which the beacon and lookup resolvers share.
 */
package com.ralrelix.proximity.core.sighting.resolver;

import com.ralrelix.internal.InternalComponents;
import com.ralrelix.internal.Utils;
import com.ralrelix.proximity.core.cache.PlaceCache;
import com.ralrelix.proximity.core.cache.TransmitterCache;
import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.proximity.core.sighting.SightingHandler;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class ResolverChain implements SightingResolver {

  private PlaceCache cache;
  private TransmitterCache transmitterCache;
  private List<SightingResolver> resolvers;

  private static final com.ralrelix.logging.ErrorLogger LOG = Utils.getErrorLogger(ResolverChain.class.getSimpleName());

  public ResolverChain(SightingHandler handler) {
    cache = new PlaceCache();
    transmitterCache = new TransmitterCache();
    resolvers = new ArrayList<SightingResolver>();

    // Order matters here: when the place cache lacks the payload, this resolver stores the
    // sighting and ends the chain before any other resolver runs.
    resolvers.add(new CacheSightingResolver(cache));
    resolvers.add(new PayloadSightingResolver(handler));
    resolvers.add(new BeaconSightingResolver(handler, transmitterCache));
    resolvers.add(new LookupResolver(handler, transmitterCache, cache,
        com.ralrelix.services.ServiceLocator.getInstance().getProximityServiceClient(),
        InternalComponents.getInstance().getPlacesService()));
  }

  @Override
  public final boolean resolve(final Sighting sighting, final String rUuid) {

    if (!CollectionUtils.isEmpty(resolvers)) {
      for (SightingResolver resolver : resolvers) {
        if (resolver.resolve(sighting, rUuid)) {
          return true;
        }
      }
    }

    // Reached when no resolver returned true, and the caller then gets false.
    LOG.e("No resolver strategy resolved sighting [{}] with uuid [{}]", sighting, rUuid);
    return false;
  }
}
