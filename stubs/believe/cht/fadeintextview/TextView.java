/*
 * Stand-in for FadeInTextView, which no registry serves: a TextView whose text, once set, appears
 * letter by letter, each letter fading in from transparent.
 */
package believe.cht.fadeintextview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {
    private static final int STEPS_PER_LETTER = 4;
    private static final long STEP_MS = 20;

    private Handler handler;
    private CharSequence fullText = "";
    private int step;
    private boolean animating;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            step++;
            showStep();
            if (animating) {
                handler.postDelayed(this, STEP_MS);
            }
        }
    };

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (next == null) {
            // called by the super constructor, before this class is set up
            super.setText(text, type);
            return;
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.removeCallbacks(next);
        fullText = text == null ? "" : text;
        step = 0;
        animating = fullText.length() > 0;
        showStep();
        if (animating) {
            handler.postDelayed(next, STEP_MS);
        }
    }

    private void showStep() {
        int total = fullText.length() * STEPS_PER_LETTER;
        if (step >= total) {
            animating = false;
            super.setText(fullText, BufferType.NORMAL);
            return;
        }
        SpannableString shown = new SpannableString(fullText);
        int color = getCurrentTextColor();
        for (int i = 0; i < fullText.length(); i++) {
            int letterStep = Math.max(0, Math.min(STEPS_PER_LETTER, step - i * STEPS_PER_LETTER));
            int alpha = (color >>> 24) * letterStep / STEPS_PER_LETTER;
            shown.setSpan(new ForegroundColorSpan((alpha << 24) | (color & 0xFFFFFF)), i, i + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(shown, BufferType.SPANNABLE);
    }
}
