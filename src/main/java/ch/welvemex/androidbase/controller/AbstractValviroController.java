package ch.welvemex.androidbase.controller;

/**
 * Base of the ValviRo screen controllers that the background service hands to the ValviRo
 * notifier. The service only stores it; the members the ValviRo screens use come with them.
 */
public abstract class AbstractValviroController {
}
