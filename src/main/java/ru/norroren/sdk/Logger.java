/*
 * Single-method callback that receives a numeric level and a message text.
 */
package ru.norroren.sdk;

public interface Logger {
    void log(int level, String message);
}
