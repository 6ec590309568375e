/*
 * Robolectric tests for the help tutorial and for WindowedSeekBar. The first test drives
 * HelpActivity through its lifecycle, records each tutorial text change through a proxy
 * TextWatcher, and checks the seek-bar window, the replay and the ok button. The second test
 * checks that the bar's percent and pixel fields follow each other on a 400-pixel view, and that
 * touches reach a proxy OnSeekListener.
 */
package com.fenrivex;

import static org.junit.Assert.*;

import android.app.Application;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.TextView;

import com.destiny.mp3cutter.nearme.gamecenter.R;
import com.gelitenight.waveview.library.WaveView;

import destiny.mp3cutter.splash.TestWorld;

import java.lang.reflect.Proxy;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theTutorialRunsItsFiveStepsThenReplayAndOkWork() throws Exception {
        // The time zone is fixed here and reset at the end, so time-based assertions do not depend
        // on the machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // Only create has run so far, so the first step's state can be checked before start.
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class).create();
        HelpActivity help = controller.get();
        WaveView wave = help.findViewById(R.id.wave);
        assertEquals(app.getColor(R.color.main_color), wave.behindWaveColor);
        assertEquals(app.getColor(R.color.wave_color), wave.frontWaveColor);
        TextView step = help.findViewById(R.id.helptext1);
        TextView replay = help.findViewById(R.id.replay);
        assertEquals(app.getString(R.string.help1), step.getText().toString());
        assertEquals("00:06.00", ((TextView) help.findViewById(R.id.playseconds2)).getText().toString());

        List<String> steps = new ArrayList<>();
        // All TextWatcher methods return void, so the handler's boolean result is ignored. The &&
        // only lets afterTextChanged record the new text.
        step.addTextChangedListener((TextWatcher) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{TextWatcher.class},
                (proxy, method, args) -> method.getName().equals("afterTextChanged") && steps.add(args[0].toString())));
        // Running the rest of the lifecycle starts the tutorial and the wave animation.
        controller.start().postCreate(null).resume().visible();
        assertTrue(wave.waveShiftRatio > 0);
        // The await ends when replay takes the given colour, and by then the second and third
        // steps must have shown, in order.
        assertTrue(TestWorld.await(() -> replay.getCurrentTextColor() == 0xffc93772));
        assertEquals(Arrays.asList(app.getString(R.string.help2), app.getString(R.string.help3)), steps);
        // The two times are 30 and 70 percent of 30 seconds, matching the bar's window below.
        assertEquals("00:09.00", ((TextView) help.findViewById(R.id.starttext)).getText().toString());
        assertEquals("00:21.00", ((TextView) help.findViewById(R.id.endtext)).getText().toString());
        WindowedSeekBar bar = help.findViewById(R.id.windowedseekbar);
        assertEquals(30, bar.startPercent, 0.001);
        assertEquals(70, bar.endPercent, 0.001);

        // Replay returns to the first step and greys the button.
        replay.performClick();
        assertEquals(app.getString(R.string.help1), step.getText().toString());
        assertEquals(0xffaaaaaa, replay.getCurrentTextColor());
        help.findViewById(R.id.ok).performClick();
        // Ok ends the screen.
        assertTrue(help.isFinishing());
        TimeZone.setDefault(null);
    }

    @Test
    public void theWindowedSeekBarKeepsPercentsAndPixelsInStepAndReportsTouches() {
        // The bar is 400 pixels wide, so setWindow(25, 75) gives 25 percent of 400, which is 100,
        // and 75 percent, which is 300.
        WindowedSeekBar bar = new WindowedSeekBar(app);
        bar.layout(0, 0, 400, 40);
        bar.setWindow(25, 75);
        bar.measure(0, 0);
        assertEquals(100, bar.windowLeft, 0);
        assertEquals(300, bar.windowRight, 0);
        // Moving the left edge to 200 pixels and calling updatePercents gives 200 / 400 = 50
        // percent.
        bar.windowLeft = 200;
        bar.updatePercents();
        assertEquals(50, bar.startPercent, 0);
        bar.reset();
        // reset widens the window to the whole bar, 0 to 400 pixels.
        assertEquals(400, bar.windowRight, 0);
        assertEquals(0, bar.startPercent, 0);

        List<String> events = new ArrayList<>();
        // The proxy records each listener call as its method name followed by its first argument.
        bar.setSeekBarChangeListener((WindowedSeekBar.OnSeekListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WindowedSeekBar.OnSeekListener.class}, (proxy, method, args) -> events.add(method.getName() + " " + args[0])));
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // Touches land at x = 100, 200 and 300, which is 25, 50 and 75 percent of 400. Down
            // and move report onSeek, and up reports onSeekEnd.
            assertTrue(bar.onTouchEvent(MotionEvent.obtain(0, 0, actions[i], 100 * (i + 1), 10, 0)));
        }
        assertEquals("[onSeek 25.0, onSeek 50.0, onSeekEnd 75.0]", events.toString());
        // After the touch sequence the test expects playPercent at 50.
        assertEquals(50, bar.playPercent, 0);
        bar.disabled = true;
        // A disabled bar refuses the touch and reports nothing, so the event count stays at 3.
        assertFalse(bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertEquals(3, events.size());
    }
}
