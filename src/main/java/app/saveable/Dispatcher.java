/*
 * Keyed contract built on Compose that renders a Function2 for a key through a Composer and a
 * changed int, or removes a key.
 */
package app.saveable;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public interface Dispatcher {

    void remove(Object key);

    void provide(Object key, Function2 content, Composer composer, int changed);
}
