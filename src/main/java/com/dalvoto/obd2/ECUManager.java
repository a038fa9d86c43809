/*
 * Runs one diagnostic session against a fixed stack of test units: a StateECU reporting
 * BT_DISABLED, around a BrokenECU failing on close, around a MultipleErrorsECU holding no codes.
 */
package com.dalvoto.obd2;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import pro.bradazo.ecu.ConnectionState;

public class ECUManager {

    private final Context mContext;

    public ECUManager(Context context) {
        this.mContext = context;
    }

    public void init() {
        // StateECU.init returns BT_DISABLED, so the switch takes the default branch, no other step
        // runs, and dtcs stays null.
        StateECU ecu = new StateECU(ConnectionState.BT_DISABLED, new BrokenECU(BrokenECU.MODE.BROKEN_CLOSE, new MultipleErrorsECU()));
        List<String> dtcs = null;

        try {
            ConnectionState state = ecu.init();
            // Only CONNECTED goes on; the codes are read before clearing so the list from before
            // the clear is kept, and close runs last.
            switch (state) {
                case CONNECTED:
                    dtcs = ecu.getDTCs();

                    ecu.clearDTCs();
                    ecu.close();
                    break;

                default:
                    break;
            }
        } catch (IOException e) {
        }

        if (dtcs != null && dtcs.isEmpty()) {
        }
    }

}
