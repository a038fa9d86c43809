/*
 * Thrown by AutoProtocol when no protocol setting gets a usable reply.
 */
package pro.bradazo.ecu;

public class NoProtocolException extends Exception {

}
