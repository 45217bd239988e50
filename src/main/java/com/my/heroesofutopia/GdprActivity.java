/*
 * Shows the MRGS GDPR agreement. When the user accepts, it starts AppActivity and finishes itself;
 * if the agreement cannot be shown, it finishes without starting the game. onCreate compares the
 * version the user agreed to with the current one. Only when they differ does acceptance pass
 * withAdvertising on under EXTRA_CAN_COLLECT_EMAIL.
 */
package com.my.heroesofutopia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.FlavorConfig;

import ru.pelraro.mrgservice.MRGSGDPR;

public class GdprActivity extends Activity implements MRGSGDPR.MRGSGDPRDelegate {

    private MRGSGDPR _gdpr;
    private boolean _needToRefreshAdvertisingFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("JC", "Start GDPR Activity: release");

        _gdpr = MRGSGDPR.MRGSGDPRFactory.getMRGSGDPR();
        _gdpr.setDelegate(this);

        if (_gdpr.getAgreedVersion(this) != _gdpr.getAgreementVersion()) {
            _needToRefreshAdvertisingFlag = true;
        }

        _gdpr.showDefaultAgreementAtActivity(this, FlavorConfig.MRGS_APP_ID);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void userHasAcceptedGDPR(boolean withAdvertising) {
        Log.i("JC", "userHasAcceptedGDPR(withAdvertising: " + withAdvertising + ") ");
        Intent intent = new Intent(this, AppActivity.class);

        // Cleared here, so a repeated acceptance callback sends no extra.
        if (_needToRefreshAdvertisingFlag) {
            _needToRefreshAdvertisingFlag = false;
            intent.putExtra(AppActivity.EXTRA_CAN_COLLECT_EMAIL, withAdvertising);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void errorShowingAgreement() {
        finish();
    }
}
