/*
 * Declares one hook for taking a duplication limit sent from the client.
 */
package com.example.javamode;

public interface DuplicationLimitSettable {
    void setDuplicationLimitFromClient(int limit);
}
