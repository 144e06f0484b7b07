package alert.ui;

import android.transition.Transition;

/**
 * A transition listener for callers that only act when a transition starts; the other events
 * are ignored.
 */
public abstract class TransitionStartListener implements Transition.TransitionListener {

    @Override
    public abstract void onTransitionStart(Transition transition);

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
