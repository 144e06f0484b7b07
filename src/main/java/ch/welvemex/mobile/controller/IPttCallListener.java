/*
 * Callback with two argument-free events, onError and onSend.
 */
package ch.welvemex.mobile.controller;

public interface IPttCallListener {
    void onError();

    void onSend();
}
