/*
 * Runs a self-playing demonstration of the trimming screen. It shows a shaking hand, a play
 * position that advances on its own, and red-highlighted rewind and fast-forward buttons that set
 * the start and end of a window on the seek bar. onCreate builds the views through initUI, which
 * starts playAction1. Each step starts the next from an animation's onAnimationEnd or from the end
 * of a worker thread's loop, so the order is 1, 2, 3 with 4, then 5 with enableReplay. The field
 * curplayP holds the play position in percent: worker threads step it, and the UI-thread runnables
 * they post read it. replay resets the controls and runs the chain again from step 1.
 */
package com.fenrivex;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.destiny.mp3cutter.nearme.gamecenter.R;
import com.gelitenight.waveview.library.WaveView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import unnamed.WaveHelper;

public class HelpActivity extends AppCompatActivity {
    ImageView playbutton;
    TextView playtime;

    WaveView waveView;
    WindowedSeekBar bar;
    int width, height;
    WaveHelper mWaveHelper;
    SimpleDateFormat format0 = new SimpleDateFormat("mm:ss");
    SimpleDateFormat format1 = new SimpleDateFormat("mm:ss:S");
    SimpleDateFormat format2 = new SimpleDateFormat("mm:ss:SS");
    /**
     * "mm" is minute of hour, so only lengths under one hour come out in full: 3,600,000 ms
     * formats as "00:00.000".
     */
    SimpleDateFormat format3 = new SimpleDateFormat("mm:ss.SSS");
    SimpleDateFormat[] fs=new SimpleDateFormat []{format0,format1,format2,format3};
    private int mBorderColor = Color.parseColor("#44FFFFFF");
    private int mBorderWidth = 10;
    int curAction;
    private TextView addend, decreaseEnd, addStart, decreaseStart;
    int redcolor=0xffc93772;
    View hand1,  hand3;
    private TextView mStartText, mEndText;
    /**
     * Length of the demonstrated clip in milliseconds. Positions are derived as
     * totaltime*curplayP/100, so 20 percent gives 6000 ms and 70 percent gives 21000 ms.
     */
    long totaltime=30000;
    /**
     * Play position as a percentage of totaltime. Worker threads in playAction2 and playAction4
     * write it, and runnables posted to the UI thread read it; playAction1 sets it back to 20 on
     * each run.
     */
    double curplayP;


    /**
     * Multiplies by the display density and truncates: 10 dp at density 2.0 gives 20 px, and 3 dp
     * at 1.5 gives 4 px (4.5 cut down).
     */
    private int convertDpToPixel(int dp) {
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int px = (int) (dp   * metrics.density);
        return px;
    }

    /**
     * Divides by the display density and truncates, the inverse of convertDpToPixel: 1080 px at
     * density 2.625 gives 411 dp (411.43 cut down).
     */
    private int convertPixelToDp(int pixel) {

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int dp = (int) (pixel / metrics.density);
        return dp;
    }

    /**
     * Greys the replay label and swaps its listener for one that does nothing. replay calls this
     * first, so a second replay cannot start while the chain is still running.
     */
    public void disableReplay() {
        TextView replayButton = (TextView) findViewById(R.id.replay);
        int color = 0xffaaaaaa;
        replayButton.setTextColor(color);
        // Clicks on replay are ignored until the tutorial has finished
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
    /**
     * Runs when the fast-forward shake ends, the last step of the chain. It turns replay and OK
     * red and attaches replay() and finish(); the OK listener replaces the one set in initUI with
     * the same action.
     */
    public void enableReplay() {
        TextView replayButton = (TextView) findViewById(R.id.replay);

        int color = redcolor;

        replayButton.setTextColor(color);

        replayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                replay();
            }
        });
        TextView ok = (TextView) findViewById(R.id.ok);

        ok.setTextColor(color);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All views are looked up and the chain is started here, so mWaveHelper exists before
        // onResume calls start on it.
        initUI();
    }

    /**
     * Only format3 is used, so index has no effect. The last digit of the milliseconds is cut off,
     * leaving hundredths: 6000 ms gives "00:06.000", returned as "00:06.00". The time is a length,
     * so it is formatted in UTC, not shifted by the device's zone offset.
     */
    public  String formatMYTime(long time, int index) {
        format3.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar gregorianCalendar = Calendar.getInstance();
        gregorianCalendar.setTimeInMillis(time);
        String s = format3.format(gregorianCalendar.getTime());
        return s.substring(0,s.length()-1);
    }

    /**
     * Every view field must be assigned before playAction1 at the end, because that step reads
     * hand1, bar, mStartText, mEndText and playtime at once.
     */
    public void initUI() {
        setContentView(R.layout.help);
        playbutton=(ImageView)findViewById(R.id.playbutton);
        playtime=(TextView) findViewById(R.id.playseconds2) ;

        getScreenPx();

        waveView = (WaveView) findViewById(R.id.wave);

        waveView.setBorder(mBorderWidth, mBorderColor);

        mWaveHelper = new WaveHelper(waveView);
        waveView.setShapeType(WaveView.ShapeType.SQUARE);
        waveView.setBorder(0, Color.TRANSPARENT);
        waveView.setWaveColor(getColor(R.color.main_color), getColor(R.color.wave_color));
        bar=(WindowedSeekBar)findViewById(R.id.windowedseekbar);
        bar.disabled=true;
        hand1 = findViewById(R.id.hand1);
        hand3 = findViewById(R.id.hand3);

        // playAction1 later makes hand1 visible; hand3 is only ever set to GONE, here and in
        // playAction4.
        hand1.setVisibility(View.GONE);

        hand3.setVisibility(View.GONE);
        mStartText = (TextView) findViewById(R.id.starttext);
        mStartText.setText("");
        addStart = (TextView) findViewById(R.id.increasestart);
        decreaseStart = (TextView) findViewById(R.id.descreasestart);
        addend = (TextView) findViewById(R.id.increaseend);
        decreaseEnd = (TextView) findViewById(R.id.descreaseend);
        mEndText= (TextView) findViewById(R.id.endtext);

        // The start and end adjust buttons stay hidden until the step that sets the matching
        // marker: playAction3 shows the start pair and playAction5 shows the end pair.
        addStart.setVisibility(View.INVISIBLE);
        decreaseStart.setVisibility(View.INVISIBLE);
        decreaseEnd.setVisibility(View.INVISIBLE);
        addend.setVisibility(View.INVISIBLE);

        playAction1();

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Stores the screen size in dp in width and height, truncated by convertPixelToDp, and prints
     * the raw pixel sizes to standard output.
     */
    public void getScreenPx() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width=convertPixelToDp(dm.widthPixels);
        height=convertPixelToDp(dm.heightPixels);
        System.out.println("heigth : " + dm.heightPixels);
        System.out.println("width : " + dm.widthPixels);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Starts the wave animation each time the activity comes to the front.
        mWaveHelper.start();
    }
    /**
     * Undoes a highlight: it clears the view's animation, restores the plain background and sets
     * the label back to black. normal1 and normal2 apply it to the rewind and fast-forward buttons
     * after their shakes end.
     */
    public void normal(View v,TextView t) {

        v.setAnimation(null);
        v.setBackgroundResource(R.drawable.buttonbg);
        t.setTextColor(Color.BLACK);
    }
    public void normal1() {
        View v = findViewById(R.id.rew);
        TextView t=((TextView) findViewById(R.id.rewtextview));
        normal(v,t);
    }
    public void normal2() {
        View v = findViewById(R.id.ffwd);
        TextView t=((TextView) findViewById(R.id.fwdtextview));
        normal(v,t);
    }
    /**
     * Step 1 sets the full window 0 to 100, empty marker texts and a play position of 20 percent,
     * shown as "00:06.00" (30000*20/100 = 6000 ms). The next step begins only when hand1's shake
     * animation reports its end.
     */
    public void playAction1(){
        hand1.setVisibility(View.VISIBLE);
        bar.setWindow(0,100);
        bar.setPlayPercent(20);
        mStartText.setText("");
        mEndText.setText("");
        curplayP=20;
        ((TextView)findViewById(R.id.helptext1)).setText(R.string.help1);
        playtime.setText(formatMYTime((long) (totaltime*curplayP/100.0),0));
        Animation shakeAnimation = AnimationUtils.loadAnimation(
                this, R.anim.shakeendless2);
        shakeAnimation
                .setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(
                            Animation animation) {
                        bar.setPlayPercent(30);
                        playAction2();

                    }

                    @Override
                    public void onAnimationRepeat(
                            Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(
                            Animation animation) {

                    }
                });
        hand1.startAnimation(shakeAnimation);


    }
    public void putHandOn(){

    }
    /**
     * Step 2 hides the hand and shows the stop icon. A background thread then moves the position
     * from 20 to 30 in steps of 0.5 every 50 ms, which is 20 steps or about one second. When the
     * loop ends it highlights the rewind button in red and shakes it, and the end of that
     * animation runs steps 3 and 4.
     */
    public  void playAction2(){
        hand1.setVisibility(View.INVISIBLE);
        hand1.invalidate();
        playbutton.setImageResource(R.drawable.stop);
        curplayP=20;
        ((TextView)findViewById(R.id.helptext1)).setText(R.string.help2);
        bar.setPlayPercent(20);
        new Thread(){
            @Override
            public void run() {
                while(curplayP<30){
                    // OK finishes the activity: the thread then stops posting to it.
                    if (isFinishing()) return;
                    // 0.5 is exact in binary, so the sum reaches exactly 30 and playAction3 later
                    // formats the position as "00:09.00".
                    curplayP+=0.5;
                    // Views may only be touched on the UI thread, so each update is posted there.
                    // The runnable reads curplayP when it runs, not when it was posted.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bar.setPlayPercent(curplayP);
                            playtime.setText(formatMYTime((long) (totaltime*curplayP/100.0),0));
                        }
                    });
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final View view=findViewById(R.id.rew);
                        view.setBackgroundResource(R.drawable.buttonbg_red);
                        Animation shakeAnimation = AnimationUtils.loadAnimation(
                                HelpActivity.this, R.anim.shakeendless2);
                        ((TextView)findViewById(R.id.rewtextview)).setTextColor(redcolor);
                        shakeAnimation
                                .setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationEnd(
                                            Animation animation) {
                                        // playAction3 must run first, because it formats the start
                                        // text from curplayP while the value is still 30, before
                                        // playAction4's thread begins raising it.
                                        playAction3();
                                        playAction4();
                                    }

                                    @Override
                                    public void onAnimationRepeat(
                                            Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationStart(
                                            Animation animation) {

                                    }
                                });
                        view.startAnimation(shakeAnimation);
                    }
                });
            }
        }.start();

    }
    /**
     * Step 3 shows the start adjust buttons, writes the start marker ("00:09.00" at 30 percent),
     * moves the window start and takes the highlight off rewind.
     */
    public void playAction3(){
        ((TextView)findViewById(R.id.helptext1)).setText(R.string.help3);
        addStart.setVisibility(View.VISIBLE);
        decreaseStart.setVisibility(View.VISIBLE);
        mStartText.setText(formatMYTime((long) (totaltime*curplayP/100.0),0));
        bar.setWindow(30.000001907348633,100);
        normal1();
    }
    /**
     * Step 4 continues playback from 30 to 70 in steps of 1 every 50 ms, which is 40 steps or
     * about two seconds, then highlights fast-forward. The end of that shake runs step 5 and
     * enables replay.
     */
    public void playAction4(){
        hand3.setVisibility(View.GONE);
        new Thread(){
            @Override
            public void run() {
                while(curplayP<70){
                    // Checked before each step, so a finish() from OK stops this loop within one
                    // 50 ms sleep.
                    if (isFinishing()) return;
                    curplayP+=1;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bar.setPlayPercent(curplayP);
                            playtime.setText(formatMYTime((long) (totaltime*curplayP/100.0),0));
                        }
                    });
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final View view=findViewById(R.id.ffwd);
                        view.setBackgroundResource(R.drawable.buttonbg_red);

                        Animation shakeAnimation = AnimationUtils.loadAnimation(
                                HelpActivity.this, R.anim.shakeendless2);
                        shakeAnimation
                                .setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationEnd(
                                            Animation animation) {
                                        playAction5();
                                        enableReplay();
                                    }

                                    @Override
                                    public void onAnimationRepeat(
                                            Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationStart(
                                            Animation animation) {

                                    }
                                });
                        view.startAnimation(shakeAnimation);
                        ((TextView)findViewById(R.id.fwdtextview)).setTextColor(redcolor);
                    }
                });
            }
        }.start();
    }
    /**
     * Step 5 runs with curplayP at 70, so the end marker reads "00:21.00" (30000*70/100 = 21000
     * ms). The window becomes 30 to 70, the play position goes back to 0 and the play icon
     * returns.
     */
    public void playAction5(){
        normal2();
        playbutton.setImageResource(R.drawable.play);

        addend.setVisibility(View.VISIBLE);
        decreaseEnd.setVisibility(View.VISIBLE);
        mEndText.setText(formatMYTime((long) (totaltime*curplayP/100.0),0));
        bar.setWindow(30.000001907348633,70);
        bar.setPlayPercent(0);
    }
    /**
     * Hides all four adjust buttons again and reruns from step 1, which resets the window, the
     * marker texts and curplayP. OK stays red and keeps the finish() listener set by enableReplay.
     */
    public void replay(){
        disableReplay();
        addStart.setVisibility(View.INVISIBLE);
        decreaseStart.setVisibility(View.INVISIBLE);
        decreaseEnd.setVisibility(View.INVISIBLE);
        addend.setVisibility(View.INVISIBLE);
        playAction1();
    }
}
