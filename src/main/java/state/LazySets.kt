package state

import Y.x_2

/**
 * CompositionLocal holding a set; its default value is null.
 */
val LocalAlarms = x_2.f { null as Set<*>? }
