/*
 * Stand-in for the org.zoeey library's FieldMap, written from melreno.Main's calls; see README.md.
 */
package org.zoeey.loader;

import java.util.HashMap;
import java.util.Map;

/**
 * Map of dotted keys whose groups can be read out by prefix.
 */
public class FieldMap<K, V> extends HashMap<K, V> {

    /**
     * The entries whose keys start with name + ".", keyed by the rest: getMap("html.copy") turns
     * html.copy.css into css. Empty when there are none.
     */
    public Map<String, V> getMap(String name) {
        String prefix = name + ".";
        Map<String, V> map = new HashMap<String, V>();
        for (Map.Entry<K, V> entry : entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (key.startsWith(prefix)) {
                map.put(key.substring(prefix.length()), entry.getValue());
            }
        }
        return map;
    }
}
