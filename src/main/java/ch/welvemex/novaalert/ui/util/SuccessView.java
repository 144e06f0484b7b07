/*
 * Overlay that plays a one-shot success effect over its content. The backdrop fades in to 80% and
 * the icon to full opacity over 500 ms, both hold, and then both fade out. Once the backdrop fade
 * ends, all three inflated views are hidden.
 */
package ch.welvemex.novaalert.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ch.welvemex.novaalert.R;

public class SuccessView extends ConstraintLayout {

	private ConstraintLayout backdrop;
	private ConstraintLayout contentLayout;
	private ImageView        successIcon;

	public SuccessView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {

		LayoutInflater.from(context).inflate(R.layout.section_success_icon, this);

		this.backdrop = this.findViewById(R.id.success_backdrop);
		this.contentLayout = this.findViewById(R.id.success_status_content);
		this.successIcon = this.findViewById(R.id.success_status_icon);
	}

	public final void playSuccessAnimation() {

		final Animation showBackdrop = new AlphaAnimation(0, 0.80f);
		showBackdrop.setInterpolator(new DecelerateInterpolator());
		showBackdrop.setDuration(500);

		final Animation showIcon = new AlphaAnimation(0f, 1f);
		showIcon.setInterpolator(new DecelerateInterpolator());
		showIcon.setDuration(500);

		final Animation hideBackdrop = new AlphaAnimation(0.8f, 0);
		hideBackdrop.setInterpolator(new AccelerateInterpolator());
		// The 800 ms start offset keeps the shown state for 300 ms after the 500 ms fade-in, so
		// the fade-out runs from 800 to 1300 ms.
		hideBackdrop.setStartOffset(800);
		hideBackdrop.setDuration(500);

		final Animation hideIcon = new AlphaAnimation(1f, 0);
		hideIcon.setInterpolator(new AccelerateInterpolator());
		hideIcon.setStartOffset(800);
		hideIcon.setDuration(500);

		// Hide all elements once the backdrop has faded out.
		final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				backdrop.setVisibility(GONE);
				successIcon.setVisibility(GONE);
				contentLayout.setVisibility(GONE);

				backdrop.clearAnimation();
				successIcon.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		};
		// Only the backdrop fade-out carries the listener. Both sets share the same timings, so
		// its end is also when the icon fade-out ends.
		hideBackdrop.setAnimationListener(animationListener);

		// These local sets shadow the backdrop and successIcon fields from here on. The listener
		// above was declared earlier, so it still refers to the fields, and this. below selects
		// the fields. Passing false lets each alpha keep its own interpolator.
		final AnimationSet backdrop = new AnimationSet(false);
		backdrop.addAnimation(showBackdrop);
		backdrop.addAnimation(hideBackdrop);

		final AnimationSet    successIcon = new AnimationSet(false);
		successIcon.addAnimation(showIcon);
		successIcon.addAnimation(hideIcon);

		// Attach the animation, then show all the relevant elements.
		this.backdrop.setAnimation(backdrop);
		this.successIcon.setAnimation(successIcon);
		// Visibility is set after the animations are attached. The views stay visible until the
		// listener hides them and clears their animations.
		this.backdrop.setVisibility(VISIBLE);
		this.contentLayout.setVisibility(VISIBLE);
		this.successIcon.setVisibility(VISIBLE);

		// Start both animations immediately.
		backdrop.startNow();
		successIcon.startNow();
	}
}
