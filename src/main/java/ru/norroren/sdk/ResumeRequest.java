/*
 * Request body for the resume endpoint, holding a key and transaction string.
 */
package ru.norroren.sdk;

public class ResumeRequest {
    private String key;
    private String transaction;

    public ResumeRequest(String key, String transaction) {
        this.key = key;
        this.transaction = transaction;
    }
}
