/*
 * Re-registers the daily cleanup alarm through MainAlaramManager when the AdvancedCleanUp
 * preference is set, and does nothing otherwise; the intent's action is not checked.
 */
package com.vs2.wechateasyshare.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vs2.wechateasyshare.object.PreferenceData;

public class DeleteBootWakeUp extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        boolean advancedCleanUp = PreferenceData.getBoolPref("AdvancedCleanUp", context);
        if (advancedCleanUp) {
            MainAlaramManager.setAdvanceAlaram(context);
        }

    }

}
