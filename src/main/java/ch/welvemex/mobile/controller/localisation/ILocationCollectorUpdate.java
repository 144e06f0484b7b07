/*
 * Lets an owner swap in a new GPS collector and get back the collector now in use.
 */
package ch.welvemex.mobile.controller.localisation;

public interface ILocationCollectorUpdate {

	ILocationCollector updateGpsCollector(ILocationCollector newGpsCollector);

}
