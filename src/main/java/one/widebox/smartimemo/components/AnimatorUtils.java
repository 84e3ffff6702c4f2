/*
 * Shakes a text view sideways for half a second, swinging it up to 15 pixels either way through
 * five quick cycles.
 */
package one.widebox.smartimemo.components;

import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

public class AnimatorUtils {
    public static void animatorShake(TextView textView) {
        Animation animation = new TranslateAnimation(0, 15, 0, 0);
        animation.setDuration(500);
        animation.setInterpolator(new CycleInterpolator(5));
        textView.startAnimation(animation);
    }
}
