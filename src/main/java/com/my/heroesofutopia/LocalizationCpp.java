/*
 * Looks up a string resource by name. getIdentifier returns 0 for a missing name, so key "title"
 * gives "#title#" when no such resource exists.
 */
package com.my.heroesofutopia;

import android.content.Context;

import ru.pelraro.mrgservice.MRGService;

public class LocalizationCpp {
    public static String localizableStringForKey(String key) {
        Context context = MRGService.getAppContext();
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if (id != 0) {
            return context.getString(id);
        } else {
            return "#" + key + "#";
        }
    }
}
