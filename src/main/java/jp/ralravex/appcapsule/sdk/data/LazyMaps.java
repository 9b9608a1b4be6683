/*
 * Holds a flat string map and a map of string maps. Each is created as an empty HashMap on first
 * get and then reused, so neither getter returns null.
 */
package jp.ralravex.appcapsule.sdk.data;

import java.util.HashMap;
import java.util.Map;

public class LazyMaps {
    private Map<String, String> values;
    private Map<String, Map<String, String>> nestedValues;

    public Map<String, Map<String, String>> getNestedValues() {
        if (nestedValues == null) {
            nestedValues = new HashMap<>();
        }

        return nestedValues;
    }

    public Map<String, String> getValues() {
        if (values == null) {
            values = new HashMap<>();
        }

        return values;
    }
}
