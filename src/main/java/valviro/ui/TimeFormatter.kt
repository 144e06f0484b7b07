package valviro.ui

import java.util.concurrent.TimeUnit

object TimeFormatter {

    /**
     * Formats the specified number of seconds to minutes and seconds only,
     * e.g. 01:55
     */
    fun formatDuration(seconds: Int): String {
        // Minutes are not capped at 59: 3725 seconds gives "62:05".
        return String.format(
            "%02d:%02d", TimeUnit.SECONDS.toMinutes(seconds.toLong()),
            TimeUnit.SECONDS.toSeconds(seconds.toLong()) % 60
        )
    }
}
