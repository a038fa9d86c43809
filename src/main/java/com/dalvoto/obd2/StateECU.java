/*
 * Wraps another unit but answers init with a state fixed at construction. Reading, clearing and
 * closing go through to the wrapped unit unchanged, which lets callers force a connection state
 * over any inner unit.
 */
package com.dalvoto.obd2;

import java.io.IOException;
import java.util.List;

import pro.bradazo.ecu.ConnectionState;

public class StateECU implements BradazoECU {

    private final ConnectionState state;
    private final BradazoECU ecu;

    public StateECU(ConnectionState connectionState, BradazoECU ecu) {
        this.state = connectionState;
        this.ecu = ecu;
    }

    @Override
    public ConnectionState init() throws IOException {
        // Skips the wrapped unit's init entirely, so any setup it does never happens before the
        // forwarded calls.
        return state;
    }

    @Override
    public List<String> getDTCs() throws IOException {
        return ecu.getDTCs();
    }

    @Override
    public void clearDTCs() throws IOException {
        ecu.clearDTCs();
    }

    @Override
    public void close() throws IOException {
        ecu.close();
    }
}
