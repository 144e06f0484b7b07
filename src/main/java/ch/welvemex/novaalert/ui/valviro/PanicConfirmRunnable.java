package ch.welvemex.novaalert.ui.valviro;

import app.diagnostics.UITrack;

class PanicConfirmRunnable implements Runnable
{
    final ValviRoFragment fragment;

    PanicConfirmRunnable(ValviRoFragment valviRoFragment)
    {
        this.fragment = valviRoFragment;
    }

    @Override
    public void run()
    {
        UITrack.logUserAction("Valviro.panicButton.confirm");

        // The controller is read when the task runs, not when it is created.
        ValviRoFragment.getController(this.fragment).acknowledgeAlarm();
    }
}
