/*
 * Callback for a service lifecycle: ready to start, finished, or an error carrying a user message
 * and a ChatMessage.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.domain.ChatMessage;

public interface IPttServiceListener {

    void onReadyToStart();
    void onError(String userMessage,ChatMessage message);
    void onFinished();
}
