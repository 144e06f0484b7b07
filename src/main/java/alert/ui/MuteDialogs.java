/*
 * Builds the mute-duration dialog for a chat and routes an alert id to the matching detail screen.
 * createMuteDialog returns an unshown builder whose OK handler turns the checked option into an
 * end time and reports it through MuteDialogListener. showAlertFragment picks a navigation action
 * and argument key from the channel type and filter flag.
 */
package alert.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ch.welvemex.mobile.domain.ChatChannel;
import androidx.appcompat.app.AlertDialog;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseFragment;

import connection.StringResources;

import java.util.Calendar;
import java.util.Date;

import app.diagnostics.Timing2;
import app.diagnostics.UITrack;

public abstract class MuteDialogs {
    /**
     * Returns the builder so the caller creates and shows the dialog. Back or outside taps cancel
     * it without calling either listener method, because no cancel listener is set.
     */
    public static AlertDialog.Builder createMuteDialog(Activity activity, StringResources strings, final MuteDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppCompatAlertDialogStyle));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.mute_notification_radiogrouplayout, null);
        final RadioGroup group = convertView.findViewById(R.id.radioGroup);
        // One LayoutParams object with a 30 px bottom margin is shared by all four buttons.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 30);

        RadioButton radioButton1 = new RadioButton(activity);
        radioButton1.setText(strings.oneHour());
        // Ids 1 to 4 are assigned by hand and matched in the OK switch below, so they must stay in
        // step.
        radioButton1.setId(1);
        radioButton1.setTextSize(18f);

        RadioButton radioButton2 = new RadioButton(activity);
        radioButton2.setText(strings.hours(8));
        radioButton2.setId(2);
        radioButton2.setTextSize(18f);

        RadioButton radioButton3 = new RadioButton(activity);
        radioButton3.setText(strings.hours(24));
        radioButton3.setId(3);
        radioButton3.setTextSize(18f);

        RadioButton radioButton4 = new RadioButton(activity);
        radioButton4.setText(strings.oneMonth());
        radioButton4.setId(4);
        radioButton4.setTextSize(18f);
        group.addView(radioButton1, params);
        group.addView(radioButton2, params);
        group.addView(radioButton3, params);
        group.addView(radioButton4, params);
        // The one-hour option starts checked, so OK normally yields a non-null time.
        radioButton1.setChecked(true);

        builder.setView(convertView);
        builder.setCancelable(true);
        builder.setPositiveButton(strings.getOkText(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                UITrack.logUserAction("ChatInformation.muteChat_ok");
                dialog.cancel();
                Date muteUntil = null;
                Calendar cal;
                // Hours are added as milliseconds to Timing2's clock, e.g. 3600*1000*8 =
                // 28,800,000 ms for eight hours. The month option uses Calendar instead, so its
                // length follows the calendar month. Any other id leaves muteUntil null, which is
                // passed to the listener as is.
                switch (group.getCheckedRadioButtonId()) {
                    case 1:
                        muteUntil = new Date(Timing2.currentTimeMillis() + (3600L * 1000L));
                        break;

                    case 2:
                        muteUntil = new Date(Timing2.currentTimeMillis() + (3600L * 1000L * 8));
                        break;

                    case 3:
                        muteUntil = new Date(Timing2.currentTimeMillis() + (3600L * 1000L * 24));
                        break;

                    case 4:
                        cal = Calendar.getInstance();
                        cal.add(Calendar.MONTH, 1);
                        muteUntil = cal.getTime();
                        break;
                }

                listener.onMuteSelected(muteUntil);
            }
        });

        builder.setNegativeButton(strings.getCancel(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                listener.onCancel();
            }
        });
        return builder;
    }

    public static void showAlertFragment(ChatChannel channel, String id, boolean alarmFilterOnly, BaseFragment fragment) {
        // Continuing alert chats treat id as a process id and open the alarm details. Otherwise id
        // is an alert guid, and the event screen opens either filtered to alarms or showing all.
        if (channel.isContinuingAlertChat()) {
            Bundle args = new Bundle();
            args.putString("ch.welvemex.alert-process-id", id);
            fragment.navigateWithArgs(R.id.action_alarmDetails, args);
        } else {
            if (alarmFilterOnly) {
                Bundle args = new Bundle();
                args.putString("ch.welvemex.alert-guid", id);
                fragment.navigateWithArgs(R.id.action_channelFragment_to_eventFragment, args);
            } else {
                Bundle args = new Bundle();
                args.putString("ch.welvemex.alert-guid", id);
                fragment.navigateWithArgs(R.id.action_channelFragment_to_eventFragment_all, args);
            }
        }
    }

    public interface MuteDialogListener {
        /**
         * May receive null if no known option is checked.
         */
        void onMuteSelected(final Date date);
        void onCancel();
    }
}
