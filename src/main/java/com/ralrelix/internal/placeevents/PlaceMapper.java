/*
 * Builds a public Place from an InternalPlace by writing its name, UUID and attributes into a new
 * Place through a FieldSetter bound to the Place class, which addresses each field by its string
 * name.
 */
package com.ralrelix.internal.placeevents;

import com.ralrelix.android.Place;
import com.ralrelix.android.attributes.Attributes;
import com.ralrelix.internal.data.FieldSetter;
import com.ralrelix.internal.places.InternalPlace;
import com.ralrelix.internal.places.PlaceAttribute;

import java.util.List;

public final class PlaceMapper
{
	private static FieldSetter<Place> fieldSetter = new FieldSetter<Place>(Place.class);
	
	public static Place toPlace(InternalPlace internalPlace)
	{

		Place p = new Place();
		fieldSetter.set(p, "name", internalPlace.getName());
		fieldSetter.set(p, "identifier", internalPlace.getUuid());
		List<PlaceAttribute> attributes = internalPlace.getAttributes();
		// When the list is null or empty, the "attributes" field is never set, so the Place keeps
		// whatever default its constructor gives it.
		if (attributes != null && attributes.size() > 0) {
			Attributes attr = new Attributes();
			for (PlaceAttribute attibute : attributes) {
				attr.put(attibute.getKey(), attibute.getValue());
			}
			fieldSetter.set(p, "attributes", attr);
		}
		return p;
	}

}
