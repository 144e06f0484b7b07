package app.saveable;

import Y.m_2;

import kotlin.jvm.functions.Function2;

/**
 * Both methods take the key as a plain Object; provide also passes the composer and an int.
 */
public interface Dispatcher {

    void remove(Object key);

    void provide(Object key, Function2 content, m_2 composer, int changed);
}
