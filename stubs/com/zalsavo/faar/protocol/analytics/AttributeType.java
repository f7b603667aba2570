// Proximity SDK stand-in: names of analytics event attributes.
package com.zalsavo.faar.protocol.analytics;

public interface AttributeType {
	enum USER_CONTEXT {
		IDENTIFIER
	}
}
