/*
 * Shows a guide screen over whatever lies beneath it, with two views sliding up and down in a loop
 * until the user taps its button. The animations start in onStart and are cleared in onStop, so
 * they run only while the fragment is visible. The root view swallows every touch, and the button
 * closes the screen through onBackPressed.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import app.media.mp3.com.R;

import com.prisario.music.activity.base.BaseFragment;

/**
 * 引导界面
 *
 */
public class GuideFragment extends BaseFragment implements OnClickListener {
	
	private View firstItem;
	private View secondItem;

	/**
	 * Both animations slide by one full height of their own view (down for animation2, up for
	 * animation1), ease in and out over 1500 ms, wait 2000 ms before starting and repeat without
	 * end.
	 */
	protected void startAnimations() {
		TranslateAnimation animation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		animation1.setInterpolator(new AccelerateDecelerateInterpolator());
		animation1.setRepeatCount(Animation.INFINITE);
		animation1.setDuration(1500);
		animation1.setStartOffset(2000);
		TranslateAnimation animation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		animation2.setInterpolator(new AccelerateDecelerateInterpolator());
		animation2.setDuration(1500);
		animation2.setRepeatCount(Animation.INFINITE);
		animation2.setStartOffset(2000);
		// The views are crossed on purpose: the first item moves down and the second moves up.
		firstItem.startAnimation(animation2);
		secondItem.startAnimation(animation1);
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gide, null);
		// Returning true consumes every touch on the guide, so taps do not fall through to the
		// views behind it.
		view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		firstItem = view.findViewById(R.id.gide_item_1);
		secondItem = view.findViewById(R.id.gide_item_2);
		view.findViewById(R.id.gide_button).setOnClickListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Clearing first keeps a restart from leaving an old animation running under the new one.
		firstItem.clearAnimation();
		secondItem.clearAnimation();
		startAnimations();
	}

	@Override
	public void onStop() {
		// Cleared before super.onStop so the looping animations stop while the views still exist.
		firstItem.clearAnimation();
		secondItem.clearAnimation();
		super.onStop();
	}

}
