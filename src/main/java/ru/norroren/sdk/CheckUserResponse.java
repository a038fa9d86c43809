/*
 * Mutable holder for a pan string and a result flag that starts out false.
 */
package ru.norroren.sdk;

public class CheckUserResponse {

    public String pan;
    public boolean result = false;

}
