/*
 * Defines a coroutine context element that carries one float. It uses a single shared key, so a
 * context holds at most one such element and adding another replaces it. Java implementers supply
 * only getFloatValue, and the nested forwarders let them reuse the standard fold, get, minusKey
 * and plus behaviour.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public interface FloatContextElement extends CoroutineContext.Element {
    Key2 KEY = Key2.INSTANCE;

    final class Key2 implements CoroutineContext.Key<FloatContextElement> {
        static final Key2 INSTANCE = new Key2();

        /**
         * The private constructor keeps INSTANCE the only key, because context lookups compare
         * keys by identity.
         */
        private Key2() {
        }
    }

    @Override
    default CoroutineContext.Key<FloatContextElement> getKey() {
        return KEY;
    }

    float getFloatValue();

    /** Static forwarders to the default {@link CoroutineContext.Element} implementations. */
    abstract class DefaultImpls {
        public static Object fold(FloatContextElement element, Object initial, Function2 operation) {
            return CoroutineContext.Element.DefaultImpls.fold(element, initial, operation);
        }

        public static CoroutineContext.Element get(FloatContextElement element, CoroutineContext.Key key) {
            return CoroutineContext.Element.DefaultImpls.get(element, key);
        }

        public static CoroutineContext minusKey(FloatContextElement element, CoroutineContext.Key key) {
            return CoroutineContext.Element.DefaultImpls.minusKey(element, key);
        }

        public static CoroutineContext plus(FloatContextElement element, CoroutineContext context) {
            return CoroutineContext.Element.DefaultImpls.plus(element, context);
        }
    }
}
