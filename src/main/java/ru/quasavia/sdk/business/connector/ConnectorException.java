package ru.quasavia.sdk.business.connector;

/**
 * Исключение, возникающее в процессе работы коннектора
 */
public class ConnectorException extends Exception {

}
