package app.beacon2;

/**
 * A sensor that collects in {@link LocationCollector.CollectionMode#WITH_USER} mode.
 */
public abstract class UserAwareSensor extends AbstractLocationProvider {

        /**
         * Collects in WITH_USER mode. The start and stop hooks are empty, so subclasses need not
         * implement them.
         */
        @Override
        public LocationCollector.CollectionMode getCollectionMode() {
            return LocationCollector.CollectionMode.WITH_USER;
        }

        @Override
        protected void onStart() {
            // noop
        }

        @Override
        protected void onStop() {
            // noop
        }
    }
