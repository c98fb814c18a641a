package com.zennedex.therappylib.util;

import java.util.Map;

/**
 * An analytics event with parameters, logged through {@link Flurry#logEvent(FlurryEvent)}.
 */
public interface FlurryEvent {
    String getName();

    Map<String, String> generateParams();
}
