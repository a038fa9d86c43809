/*
 * Simulates a unit that always connects and reports the codes it was built with until they are
 * cleared.
 */
package com.dalvoto.obd2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pro.bradazo.ecu.ConnectionState;

public class MultipleErrorsECU implements BradazoECU {

    List<String> errors;

    public MultipleErrorsECU(String... errorCodes) {
        // Arrays.asList gives a fixed-size view, and calling the constructor with no arguments
        // gives an empty list.
        errors = Arrays.asList(errorCodes);
    }

    @Override
    public ConnectionState init() throws IOException {
        return ConnectionState.CONNECTED;
    }

    @Override
    public List<String> getDTCs() throws IOException {
        // Returns the stored list itself; clearDTCs replaces the list instead of emptying it, so a
        // list returned earlier keeps its codes.
        return errors;
    }

    @Override
    public void clearDTCs() throws IOException {
        errors = new ArrayList<>();
    }

    @Override
    public void close() throws IOException {

    }
}
