/*
 * Describes a vehicle diagnostic unit that connects, reads trouble codes, clears them and closes,
 * where any step may throw IOException.
 */
package com.dalvoto.obd2;

import java.io.IOException;
import java.util.List;

import pro.bradazo.ecu.ConnectionState;

public interface BradazoECU {
    ConnectionState init() throws IOException;

    List<String> getDTCs() throws IOException;

    void clearDTCs() throws IOException;

    void close() throws IOException;
}
