// Proximity SDK stand-in: a place's key-value attributes.
package com.ralrelix.android.attributes;

import java.util.HashMap;

public final class Attributes extends HashMap<String, String> {
}
