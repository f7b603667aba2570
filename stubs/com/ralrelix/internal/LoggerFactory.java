// Proximity SDK stand-in: hands out the SDK's loggers, builds place states, and is the SDK's clock.
package com.ralrelix.internal;

import com.ralrelix.android.util.Clock;
import com.ralrelix.internal.placeevents.visits.PlaceState;
import com.ralrelix.internal.places.InternalPlace;
import com.ralrelix.logging.ErrorLogger;
import com.ralrelix.logging.GimbalLogConfig;
import com.ralrelix.logging.InfoLogger;
import com.ralrelix.logging.Logger;

import java.util.TimeZone;

public class LoggerFactory implements Clock {
	private static final class SdkLog implements InfoLogger, ErrorLogger {
		private final String tag;

		SdkLog(String name) {
			tag = name.substring(name.lastIndexOf('.') + 1);
		}

		@Override
		public boolean isDebugEnabled() {
			return GimbalLogConfig.isDebug();
		}

		@Override
		public void e(String message, Object... args) {
			StringBuilder b = new StringBuilder(String.valueOf(message));
			for (Object arg : args) {
				int i = b.indexOf("{}");
				if (i >= 0) {
					b.replace(i, i + 2, String.valueOf(arg));
				} else {
					b.append(' ').append(arg);
				}
			}
			GimbalLogConfig.write(tag, b.toString());
		}
	}

	public static Logger getLogger(String name) {
		return new SdkLog(name);
	}

	public static Logger getInternalLogger(String name) {
		return new SdkLog(name);
	}

	public static ErrorLogger getErrorLogger(String name) {
		return new SdkLog(name);
	}

	public static InfoLogger getInfoLogger(String name) {
		return new SdkLog(name);
	}

	public static PlaceState toPlaceState(InternalPlace place) {
		return new PlaceState(place, null, null, place.getEntryTimeMillis(), 0L);
	}

	public static PlaceState toArrivalState(InternalPlace place, PlaceState.Source source, String sourceId) {
		return new PlaceState(place, source, sourceId, place.getEntryTimeMillis(), 0L);
	}

	public static PlaceState toDepartureState(InternalPlace place, PlaceState.Source source, String sourceId) {
		return new PlaceState(place, source, sourceId, place.getEntryTimeMillis(), place.getExitTimeMillis());
	}

	@Override
	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	@Override
	public TimeZone getTimeZone() {
		return TimeZone.getDefault();
	}
}
