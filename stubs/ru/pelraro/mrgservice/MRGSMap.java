package ru.pelraro.mrgservice;

import android.os.Bundle;

import java.util.HashMap;

/** Stand-in for the MRGS SDK's map type: a HashMap with the SDK's accessor. */
public class MRGSMap extends HashMap<Object, Object> {
    public Object objectForKey(Object key) {
        return get(key);
    }

    static MRGSMap fromBundle(Bundle bundle) {
        MRGSMap map = new MRGSMap();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            map.put(key, value instanceof Bundle ? fromBundle((Bundle) value) : value);
        }
        return map;
    }
}
