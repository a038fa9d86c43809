/*
 * Outcomes of ECU.init, from a working connection to each setup failure.
 */
package pro.bradazo.ecu;

public enum ConnectionState {
    CONNECTED, CANT_CONNECT, BT_DISABLED, DEVICE_NOT_PARED
}
