// Proximity SDK stand-in: a reply without content.
package com.ralrelix.proximity.core.service.protocol;

public final class EmptyResponse {
}
