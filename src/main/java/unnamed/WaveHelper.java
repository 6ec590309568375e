/*
 * Drives a WaveView's waveShiftRatio property with an ObjectAnimator. The shift runs from 0 to 1
 * each second, linearly, and repeats forever. start creates the animator on its first call and
 * reuses it after that, so calling it again restarts the same animator.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.gelitenight.waveview.library.WaveView;

/**
 * Moves a WaveView's waves sideways without end.
 */
public class WaveHelper {
    public WaveView mWaveView;
    public ObjectAnimator shiftAnimator;

    public WaveHelper(WaveView waveView) {
        mWaveView = waveView;
    }

    public void start() {
        if (shiftAnimator == null) {
            // ObjectAnimator sets the property through the view's setter for the name
            // "waveShiftRatio".
            shiftAnimator = ObjectAnimator.ofFloat(mWaveView, "waveShiftRatio", 0f, 1f);
            shiftAnimator.setRepeatCount(ValueAnimator.INFINITE);
            shiftAnimator.setDuration(1000);
            shiftAnimator.setInterpolator(new LinearInterpolator());
        }
        shiftAnimator.start();
    }
}
