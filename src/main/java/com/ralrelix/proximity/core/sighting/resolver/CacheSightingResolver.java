package com.ralrelix.proximity.core.sighting.resolver;

import com.ralrelix.internal.Utils;
import com.ralrelix.proximity.core.cache.PlaceCache;
import com.ralrelix.proximity.core.sighting.Sighting;

/**
 * Adds an inbound sighting to the place cache when its payload is not cached yet.
 */
public class CacheSightingResolver implements SightingResolver {

  /**
   * Claims a sighting only when its payload is new, so the first sighting of each payload stops
   * the chain here.
   */
  private static final com.ralrelix.logging.Logger LOG = Utils.getLogger(CacheSightingResolver.class.getName());
  private PlaceCache cache;

  public CacheSightingResolver(PlaceCache cache) {
    this.cache = cache;
  }

  @Override
  public final boolean resolve(final Sighting sighting, final String rUuid) {
    boolean possiblyResolved = true;

    // When the payload is already cached this returns false and the chain goes on to the lookup
    // resolver.
    if (!cache.contains(sighting.getPayload())) {
      // save the sighting keyed by payload
      cache.add(sighting);
    } else {
      possiblyResolved = false;
    }

    return possiblyResolved;
  }

}
