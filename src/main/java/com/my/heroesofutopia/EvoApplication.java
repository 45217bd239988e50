/*
 * Sets up the Facebook SDK, hands the application context to MRGService and registers
 * ActivityLifecycleListener, so its callbacks cover every activity started afterwards.
 */
package com.my.heroesofutopia;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.facebook.FacebookSdk;

import ru.pelraro.mrgservice.MRGService;

public class EvoApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        FacebookSdk.sdkInitialize(getApplicationContext());
        Log.w("EvoApplication", "onCreate");

        // Передаем контекст Java-коду
        MRGService.setAppContext(getApplicationContext());
        registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
    }
}
