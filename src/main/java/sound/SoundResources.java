package sound;

import ch.welvemex.novaalert.R;

/**
 * The sounds the app ships as raw resources, in the order the resource test lists them.
 */
public final class SoundResources {

    private static final int[] RESOURCE_IDS = {
            R.raw.acknowledge, R.raw.alarm1, R.raw.alarmtonvollstaendig, R.raw.beep, R.raw.click5,
            R.raw.clock3, R.raw.error, R.raw.in_service, R.raw.letteralarm, R.raw.lifecheck_notification,
            R.raw.lone_worker_localization_tone, R.raw.mirs_test, R.raw.notification, R.raw.out_of_service,
            R.raw.pre_alert_sound, R.raw.ptt_busy, R.raw.ptt_end_message, R.raw.ptt_start_message,
            R.raw.ptt_start_talking, R.raw.ptt_stop_talking, R.raw.pttclosein, R.raw.pttcloseout,
            R.raw.pttgoofed, R.raw.pttopen, R.raw.pttopenin, R.raw.pttopenout, R.raw.reminder_robot,
            R.raw.sourcebackground, R.raw.suffering_love, R.raw.tone4s, R.raw.tone_arv,
            R.raw.tone_mowas_warning, R.raw.tone_p, R.raw.trigger_failure, R.raw.trigger_success,
            R.raw.voice_record_start, R.raw.voice_record_stop, R.raw.whistle,
    };

    private SoundResources() {
    }

    public static int[] getResourceIds() {
        return RESOURCE_IDS.clone();
    }
}
