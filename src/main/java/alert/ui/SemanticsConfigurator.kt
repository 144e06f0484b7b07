package alert.ui

import P0.t_2
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Singleton function object, so one shared instance can serve as the semantics lambda.
 */
object SemanticsConfigurator : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(sem: SemanticsPropertyReceiver) {
        configure(sem)
    }

    /**
     * Kept separate from invoke so it can be called directly, without the function object.
     */
    fun configure(sem: SemanticsPropertyReceiver) {
        // Sets a boolean semantics property to true on the receiver.
        t_2.a(sem, true)
    }
}
