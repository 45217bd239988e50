package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.my.heroesofutopia.EvoSupersonicCpp;
import com.my.heroesofutopia.GameThreadHelper;
import com.my.mcgc.MCGC;
import com.my.mcgc.MCGameCenterCpp;
import com.my.mcsocial.MCSGoogleGames;
import com.my.mcsocial.MCSGooglePlus;
import com.my.mcsocial.MCSLifecycle;
import com.my.mcsocial.MCSocialCpp;

import org.cocos2dx.lib.Cocos2dxActivity;

import ru.pelraro.mrgservice.MRGServiceCpp;

/**
 * The game activity: it creates the bridges and sets the social, game-center, ads and service
 * parts going for the C++ side, which runs on the engine's game thread.
 */
public class AppActivity extends Cocos2dxActivity {
    public static final String EXTRA_CAN_COLLECT_EMAIL = "CAN_COLLECT_EMAIL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaching lets game-thread work queued before any game activity existed start to run.
        GameThreadHelper.getInstance().attachGameActivity(this);
        // Results for the C++ side go to the game thread; set before either bridge is used.
        MCSocialCpp.threadHelper = GameThreadHelper.getInstance().getMCSocialHelper();
        MCGameCenterCpp.threadHelper = MCSocialCpp.threadHelper;

        MCSocialCpp.init(this);
        MCSocialCpp.onCreate(this);
        MCGC.initWithWritePermissions(FlavorConfig.MCGC_GAME_ID, FlavorConfig.MCGC_GAME_SECRET, this);
        EvoSupersonicCpp.init(this, FlavorConfig.MEDIATION);
        MRGServiceCpp.serviceInit();

        // The agreement's advertising choice comes only after a new agreement.
        if (getIntent().hasExtra(EXTRA_CAN_COLLECT_EMAIL)) {
            // hasExtra is checked first, so the false default is never what gets sent.
            final boolean canCollectEmail = getIntent().getBooleanExtra(EXTRA_CAN_COLLECT_EMAIL, false);
            // The choice reaches native code through the game thread, where the C++ side runs.
            GameThreadHelper.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    nativeSetCanCollectEmail(canCollectEmail);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Google Games holds the activity only between resume and pause, and only when Google Plus
        // is enabled.
        if (MCSGooglePlus.isEnabled()) {
            MCSGoogleGames.instance().attachGameActivity(this);
        }
        EvoSupersonicCpp.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        // Pause mirrors resume in reverse: the ad agent and Google Games let go before
        // super.onPause.
        EvoSupersonicCpp.onActivityPause(this);
        if (MCSGooglePlus.isEnabled()) {
            MCSGoogleGames.instance().detachGameActivity();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Detach comes before super.onDestroy, the reverse of onCreate's order.
        GameThreadHelper.getInstance().detachGameActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results reach the social bindings after the engine's own handling.
        MCSLifecycle.onActivityResult(this, requestCode, resultCode, data);
    }

    public static native void nativeCrash();

    private static native void nativeSetCanCollectEmail(boolean canCollectEmail);
}
