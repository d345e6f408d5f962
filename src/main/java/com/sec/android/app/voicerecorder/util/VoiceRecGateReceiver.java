/*
 * Copies two broadcast toggles into GateConfig: one action sets the gate flag and the other the
 * LCD-text flag, each read from the "ENABLED" extra, which counts as false when it is absent.
 */
package com.sec.android.app.voicerecorder.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.GateConfig;

public class VoiceRecGateReceiver extends BroadcastReceiver {

    public VoiceRecGateReceiver() {
    }

    @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("com.sec.android.gate.GATE")) {
                GateConfig.setGateEnabled(intent.getBooleanExtra("ENABLED", false));
            }
            else if(intent.getAction().equals("com.sec.android.gate.LCDTEXT")) {
                GateConfig.setGateLcdtextEnabled(intent.getBooleanExtra("ENABLED", false));
            }
        }
    }
