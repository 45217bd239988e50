package ru.pelraro.mrgservice;

import org.json.JSONObject;

/** Stand-in for the MRGS SDK's JSON helper. */
public class MRGSJson {
    /** The map's JSON text; nested maps and lists become objects and arrays. */
    public static String stringWithMap(MRGSMap map) {
        return map == null ? null : new JSONObject(map).toString();
    }
}
