/*
 * States a chat message can be in: pending, sent or error.
 */
package ch.welvemex.mobile.controller;

public enum ChatMessageState {
    PENDING,
    SENT,
    ERROR
    
}
