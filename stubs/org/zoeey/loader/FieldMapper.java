/*
 * Stand-in for the org.zoeey library's FieldMapper, written from melreno.Main's calls; see
 * README.md.
 */
package org.zoeey.loader;

import java.util.Map;

public class FieldMapper {

    public static <K, V> FieldMap<K, V> toFieldMap(Iterable<Map.Entry<K, V>> entries) {
        FieldMap<K, V> fieldMap = new FieldMap<K, V>();
        for (Map.Entry<K, V> entry : entries) {
            fieldMap.put(entry.getKey(), entry.getValue());
        }
        return fieldMap;
    }
}
