/*
 * One-method contract; implementers decide what requestVoidFromClient does.
 */
package com.example.javamode;

public interface Voidable {
    void requestVoidFromClient();
}
