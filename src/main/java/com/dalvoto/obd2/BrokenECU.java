/*
 * Each method compares the stored mode with its own step. On a match it throws a bare IOException
 * without touching the wrapped unit; otherwise it forwards the call unchanged. Wrappers can
 * therefore be stacked, as ECUManager does.
 */
package com.dalvoto.obd2;

import java.io.IOException;
import java.util.List;

import pro.bradazo.ecu.ConnectionState;

/**
 * Wraps another BradazoECU and throws IOException from the single step named by MODE, delegating
 * every other step, so each failure path can be exercised alone.
 */
public class BrokenECU implements BradazoECU {

    public enum MODE {BROKEN_INIT, BROKEN_GET, BROKEN_CLEAR, BROKEN_CLOSE}

    /**
     * Fixed at construction, so the same single step fails for the object's whole life.
     */
    private final MODE mode;
    private final BradazoECU ecu;

    /**
     * A null mode matches no constant, so every call is then delegated.
     */
    public BrokenECU(MODE whatIsBroken, BradazoECU ecu) {
        this.mode = whatIsBroken;
        this.ecu = ecu;
    }

    @Override
    public ConnectionState init() throws IOException {
        if (mode == MODE.BROKEN_INIT) {
            // Throws before delegating, so the wrapped unit never receives the init call.
            throw new IOException();
        } else {
            return ecu.init();
        }
    }

    @Override
    public List<String> getDTCs() throws IOException {
        if (mode == MODE.BROKEN_GET) {
            throw new IOException();
        } else {
            return ecu.getDTCs();
        }
    }

    @Override
    public void clearDTCs() throws IOException {
        if (mode == MODE.BROKEN_CLEAR) {
            throw new IOException();
        } else {
            ecu.clearDTCs();
        }
    }

    @Override
    public void close() throws IOException {
        if (mode == MODE.BROKEN_CLOSE) {
            // Throwing here means the wrapped unit's close is never invoked.
            throw new IOException();
        } else {
            ecu.close();
        }
    }
}
