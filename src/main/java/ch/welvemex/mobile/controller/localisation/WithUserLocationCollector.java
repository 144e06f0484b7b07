package ch.welvemex.mobile.controller.localisation;

/**
 * Base for collectors fed by user actions. Listening needs no setup, so the running state only
 * flips flags. It reports WITH_USER instead of PASSIVE.
 */
public abstract class WithUserLocationCollector extends PassiveLocationCollector {

    @Override
    protected void startListening() {
        // User-triggered collectors need nothing special here
    }

    @Override
    protected void stopListening() {
        // User-triggered collectors need nothing special here
    }

    @Override
    public CollectorType isPassiveCollector() {
        return CollectorType.WITH_USER;
    }

}
