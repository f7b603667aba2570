// Proximity SDK stand-in: the JSON body converter the SDK adds to spring's RestTemplate (gson based).
package com.ralrelix.android.converter;

import org.springframework.http.converter.json.GsonHttpMessageConverter;

public final class JsonMessageConverter extends GsonHttpMessageConverter {
}
