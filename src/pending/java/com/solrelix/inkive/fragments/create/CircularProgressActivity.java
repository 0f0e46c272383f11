/*
 * Demonstrates four animation styles on a single CircularProgressDrawable shown in an ImageView.
 * onResume builds the drawable and attaches one shared click listener to the image and to four
 * buttons. Each click first cancels whatever animator is stored in runningAnimator, then builds a
 * new animator for the clicked view, stores it there and starts it. ObjectAnimator drives the
 * drawable through the property names "progress", "circleScale", "centerColor" and "ringColor", so
 * the drawable must expose matching public setters. Style two chains a second animator from its
 * end callback and replaces runningAnimator with it, so a later click can still cancel that
 * follow-up.
 */
package com.solrelix.inkive.fragments.create;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.solrelix.dorderio.R;
import com.solrelix.inkive.widget.CircularProgressDrawable;
import com.solrelix.inkive.widget.CircularProgressDrawableBuilder;

public class CircularProgressActivity extends Activity {


    /**
     * Holds the drawable; its click also reaches the shared listener and, having no button id,
     * runs the default case.
     */
    ImageView progressImage;

    Button styleButton1, styleButton2, styleButton3, styleButton4;
    /**
     * Built anew on every onResume; all animators target whichever instance was current when the
     * click happened.
     */
    CircularProgressDrawable progressDrawable;
    /**
     * The last animator started, kept only so the next click can cancel it; null until the first
     * click.
     */
    Animator runningAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_circular_progress);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Views are looked up and the drawable rebuilt on each resume rather than in onCreate, so
        // returning to the activity resets the ring to the builder's initial state and drops the
        // old drawable.
        progressImage = (ImageView) findViewById(R.id.progressDrawable);

        styleButton1 = (Button) findViewById(R.id.bt_style_1);
        styleButton2 = (Button) findViewById(R.id.bt_style_2);
        styleButton3 = (Button) findViewById(R.id.bt_style_3);
        styleButton4 = (Button) findViewById(R.id.bt_style_4);

        CircularProgressDrawableBuilder builder = new CircularProgressDrawableBuilder();
        // The ring width comes from a dimension resource in pixels; strokeColor, progressColor and
        // centerColor set its starting colours, which the bloom animations later tween away from.
        builder.width = getResources().getDimensionPixelSize(R.dimen.drawable_ring_size);
        builder.strokeColor = getResources().getColor(
                android.R.color.darker_gray);
        builder.progressColor = getResources().getColor(
                android.R.color.holo_green_light);
        builder.centerColor = getResources().getColor(R.color.teal);
        progressDrawable = builder.build();

        progressImage.setImageDrawable(progressDrawable);
        progressImage.setOnClickListener(styleClickListener);

        styleButton1.setOnClickListener(styleClickListener);
        styleButton2.setOnClickListener(styleClickListener);
        styleButton3.setOnClickListener(styleClickListener);
        styleButton4.setOnClickListener(styleClickListener);
    }

    /**
     * Shared by the image and all four buttons; the clicked view's id picks the style.
     */
    View.OnClickListener styleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancelling first keeps two animators from writing the same drawable properties at
            // once.
            if (runningAnimator != null) {
                runningAnimator.cancel();
            }
            switch (v.getId()) {
                case R.id.bt_style_1:
                    AnimatorSet indeterminateAnimatorSet = new AnimatorSet();
                    // Animates progress from 0 to 3600 over 3600 ms, while the scale animator
                    // below runs from 0 to 0.75 over the same 3600 ms.
                    final ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(progressDrawable,
                            "progress", 0, 1200 * 3);
                    progressAnimator.setDuration(1200 * 3);
                    ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(progressDrawable,
                            "circleScale", 0, 0.75f);
                    scaleAnimator.setDuration(1200 * 3);
                    // The listener sits on the scale animator, so indeterminate mode is switched
                    // on when the set starts and off when that animator finishes or is cancelled.
                    scaleAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            progressDrawable.setIndeterminate(true);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Ends the progress animator too, then clears indeterminate mode and
                            // resets progress to 0 so the next style starts from an empty ring.
                            progressAnimator.end();
                            progressDrawable.setIndeterminate(false);
                            progressDrawable.setProgress(0);
                        }
                    });
                    indeterminateAnimatorSet.playTogether(scaleAnimator, progressAnimator);
                    runningAnimator = indeterminateAnimatorSet;
                    break;
                case R.id.bt_style_2:
                    AnimatorSet bloomAnimatorSet = new AnimatorSet();
                    // Fills progress from 0 to 1 while animator2 grows the circle from 0 to 1,
                    // both over 2000 ms; the bloom follows only once the fill completes.
                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(progressDrawable, "progress",
                            0, 1);
                    animator1.setDuration(2000);
                    animator1.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator1.addListener(new AnimatorListenerAdapter() {
                        // Android calls onAnimationEnd after onAnimationCancel, so this flag is
                        // what stops a cancelled fill from still launching the bloom.
                        private boolean cancelled;

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            cancelled = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (cancelled) {
                                return;
                            }
                            // Same bloom as the default case: over 300 ms the circle scales from 1
                            // to 1.5, the centre fades from teal to yellow and the ring fades from
                            // green to transparent.
                            AnimatorSet animatorSet = new AnimatorSet();
                            ObjectAnimator centerColorAnimator = ObjectAnimator.ofInt(
                                    progressDrawable, "centerColor", getResources().getColor(
                                    R.color.teal), getResources().getColor(R.color.yellow_inkive));
                            centerColorAnimator.setEvaluator(new ArgbEvaluator());
                            centerColorAnimator.setDuration(300);

                            ObjectAnimator ringColorAnimator = ObjectAnimator.ofInt(
                                    progressDrawable, "ringColor", getResources().getColor(android
                                    .R.color.holo_green_light), getResources().getColor(R.color
                                    .transparent));
                            ringColorAnimator.setEvaluator(new ArgbEvaluator());
                            ringColorAnimator.setDuration(300);

                            ObjectAnimator bloomAnimator = ObjectAnimator.ofFloat(progressDrawable,
                                    "circleScale", 1f, 1.5f);
                            bloomAnimator.setDuration(300);

                            animatorSet.playTogether(bloomAnimator, centerColorAnimator,
                                    ringColorAnimator);
                            // Storing the follow-up here lets a click during the bloom cancel it,
                            // not the already-finished fill set.
                            runningAnimator = animatorSet;
                            runningAnimator.start();
                        }
                    });
                    ObjectAnimator animator2 = ObjectAnimator.ofFloat(progressDrawable, "circleScale",
                            0, 1f);
                    animator2.setDuration(2000);
                    bloomAnimatorSet.playTogether(animator1, animator2);
                    runningAnimator = bloomAnimatorSet;
                    break;
                case R.id.bt_style_3:
                    AnimatorSet choppyAnimatorSet = new AnimatorSet();
                    // Shrinks progress and scale from 0.75 to 0 over 1200 ms; the anticipate
                    // interpolator first moves slightly past 0.75 before falling.
                    ObjectAnimator choppyAnimator1 = ObjectAnimator.ofFloat(progressDrawable,
                            "progress", 0.75f, 0);
                    choppyAnimator1.setDuration(1200);
                    choppyAnimator1.setInterpolator(new AnticipateInterpolator());
                    ObjectAnimator choppyAnimator2 = ObjectAnimator.ofFloat(progressDrawable,
                            "circleScale", 0.75f, 0);
                    choppyAnimator2.setDuration(1200);
                    choppyAnimator2.setInterpolator(new AnticipateInterpolator());
                    ObjectAnimator choppyAnimator3 = ObjectAnimator.ofFloat(progressDrawable,
                            "progress", 0, 0.75f);
                    choppyAnimator3.setDuration(1200);
                    // A delay of 1200 * 4 − 800 = 4000 ms, so the ring stays empty from 1200 ms to
                    // 4000 ms and then regrows to 0.75 by 5200 ms with an overshoot.
                    choppyAnimator3.setStartDelay(1200 * 4 - 800);
                    choppyAnimator3.setInterpolator(new OvershootInterpolator());
                    ObjectAnimator choppyAnimator4 = ObjectAnimator.ofFloat(progressDrawable,
                            "circleScale", 0f, 0.75f);
                    choppyAnimator4.setDuration(1200);
                    choppyAnimator4.setStartDelay(1200 * 4 - 800);
                    choppyAnimator4.setInterpolator(new OvershootInterpolator());
                    choppyAnimatorSet.playTogether(choppyAnimator1, choppyAnimator2, choppyAnimator3,
                            choppyAnimator4);
                    runningAnimator = choppyAnimatorSet;
                    break;
                case R.id.bt_style_4:
                // Also reached by a click on the progress image, whose id matches no button case.
                default:
                    AnimatorSet animatorSet = new AnimatorSet();
                    ObjectAnimator centerColorAnimator = ObjectAnimator.ofInt(progressDrawable,
                            "centerColor", getResources().getColor(R.color.teal), getResources()
                                    .getColor(R.color.yellow_inkive));
                    // ArgbEvaluator interpolates each colour channel separately; a plain int tween
                    // between two packed colours would pass through unrelated hues.
                    centerColorAnimator.setEvaluator(new ArgbEvaluator());
                    centerColorAnimator.setDuration(300);

                    ObjectAnimator ringColorAnimator = ObjectAnimator.ofInt(progressDrawable,
                            "ringColor", getResources().getColor(android.R.color
                                    .holo_green_light), getResources().getColor(R.color
                                    .transparent));
                    ringColorAnimator.setEvaluator(new ArgbEvaluator());
                    ringColorAnimator.setDuration(300);

                    ObjectAnimator bloomAnimator = ObjectAnimator.ofFloat(progressDrawable,
                            "circleScale", 1f, 1.5f);
                    bloomAnimator.setDuration(300);

                    animatorSet.playTogether(bloomAnimator, centerColorAnimator, ringColorAnimator);
                    runningAnimator = animatorSet;
                    break;
            }
            // Every branch assigns runningAnimator before the break, so it is non-null here.
            runningAnimator.start();
        }
    };
}
