// Proximity SDK stand-in: receiver of place data handed to the visit listener (nothing is sent to it).
package com.ralrelix.internal.data;

public interface PlaceDataSink {
}
