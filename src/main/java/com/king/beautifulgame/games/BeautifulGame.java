/*
 * Draws a game board on a SurfaceView and leaves board-specific setup and money hit-testing to
 * subclasses. Construction loads the bitmaps, reads the tip strings, calls the subclass
 * initialize, sets up the surface and paints, and starts a one-second timer. The timer counts up
 * to countdownLimit, then resets to zero and tells the CountdownListener. Its threads are shut
 * down when the view detaches and rebuilt on reattach, while countdown keeps its value. The view's
 * height is set to 20/37 of its measured width.
 */
package com.king.beautifulgame.games;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.king.beautifulgame.CountdownListener;
import com.king.beautifulgame.R;
import com.king.beautifulgame.a.GameConfigHolder;
import com.king.beautifulgame.b.GameSkin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class BeautifulGame extends SurfaceView implements SurfaceHolder.Callback,
        View.OnTouchListener, GameConfigHolder.ConfigObserver, Runnable {
    private static final String TAG = BeautifulGame.class.getSimpleName();
    protected boolean started = false;

    protected SurfaceHolder holder;
    protected Paint textPaint;

    protected Paint labelPaint;
    protected Paint subTextPaint;
    protected Paint strikePaint;
    protected Paint valuePaint;
    protected Paint bgPaint;
    protected Paint boldPaint;
    protected List<Rect> rects = new ArrayList<>();
    protected long money = 0;
    protected int timeoutSeconds = 10;
    /**
     * Field initializers like this run after super(context, attrs) returns and before the
     * constructor body, so getResources is available; each instance decodes its own bitmaps.
     */
    protected Bitmap goldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.checkin_gold);
    protected Bitmap nextBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_me_next);
    int offset = 0;
    protected int countdown = 0;

    public int stateOne = 0;
    public int stateTwo = 1;
    protected Bitmap pokerBackground = BitmapFactory.decodeResource(getResources(), R.drawable.poker_bg);
    protected Bitmap coinBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.checkin_gold);
    protected CountdownListener listener;
    protected Bitmap tipBackground = BitmapFactory.decodeResource(getResources(), R.drawable.game_tip_bg);
    /**
     * Five entries, the last being the history button; betDarkBitmaps holds the dimmed versions at
     * the same indexes, with the same history button last.
     */
    protected Bitmap[] betBitmaps = {
            BitmapFactory.decodeResource(getResources(), R.mipmap.bet_x20),
            BitmapFactory.decodeResource(getResources(), R.mipmap.bet_x100),
            BitmapFactory.decodeResource(getResources(), R.mipmap.bet_x1000),
            BitmapFactory.decodeResource(getResources(), R.mipmap.bet_x10000),
            BitmapFactory.decodeResource(getResources(), R.drawable.button_game_history)
    };
    protected Bitmap[] betDarkBitmaps = {
            BitmapFactory.decodeResource(getResources(), R.mipmap.bet_x20_dark),
            BitmapFactory.decodeResource(getResources(), R.mipmap.bet_x100_dark),
            BitmapFactory.decodeResource(getResources(), R.mipmap.bet_x1000_dark),
            BitmapFactory.decodeResource(getResources(), R.mipmap.bet_x10000_dark),
            BitmapFactory.decodeResource(getResources(), R.drawable.button_game_history)
    };
    protected Bitmap betBackground = BitmapFactory.decodeResource(getResources(), R.drawable.game_bet_bg);
    protected Bitmap locationBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.signin_weizhi);
    /**
     * Entries start at -100; getstart overwrites only the first three, from offset.
     */
    protected int[] xPositions = new int[]{-100, -100, -100, -100, -100};
    protected int[] yPositions = new int[]{-100, -100, -100};
    protected Point origin = new Point();
    protected Point[] cardPoints = new Point[]{new Point(), new Point(), new Point()};
    protected Point[] chipPoints = new Point[]{new Point(), new Point(), new Point()};
    protected Point dealerPoint = new Point();
    protected String[] tipTexts;
    /**
     * Static and read once when the class is initialized, so a config set later through
     * GameConfigHolder.setConfig does not change it unless this field is assigned again.
     */
    public static int countdownLimit = GameConfigHolder.getConfig().getEndTime();
    private String reloadText;
    private Context context;

    public BeautifulGame(Context context) {
        this(context, null);
    }

    public BeautifulGame(Context context, AttributeSet attrs) {
        super(context, attrs);
        reloadText = context.getString(R.string.game_state_reload);
        tipTexts = new String[]{
                context.getString(R.string.game_state_tip_1),
                context.getString(R.string.game_state_tip_2),
                context.getString(R.string.game_state_tip_3),
                context.getString(R.string.game_state_tip_4)
        };
        this.context = context;
        // initialize runs inside this superclass constructor, before any subclass field
        // initializers, so a subclass cannot rely on its own fields' initial values there. It also
        // runs before initPaints, so the paints are still null at that point.
        initialize();
        initPaints();
        startTimer();
    }

    private ScheduledExecutorService scheduler;
    private ExecutorService executor;

    private void startTimer() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // 每秒计数一次，达到上限后归零并通知监听器
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Example with countdownLimit 36: the first run at time 0 makes countdown 1, and
                // the run at 35 s makes it 36. The run at 36 s resets it to 0 and calls the
                // listener, so each cycle lasts 37 seconds. The listener is called on the
                // scheduler thread, not the UI thread.
                if (countdown >= countdownLimit) {
                    countdown = 0;
                    if (listener != null) {
                        listener.onCountdownEnd();
                    }
                } else {
                    countdown++;
                }
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
        // Created alongside the scheduler so onDetachedFromWindow can shut both down and a later
        // startTimer replaces both.
        executor = Executors.newSingleThreadExecutor();
    }

    protected abstract void initialize();

    public void getstart() {
        // Example: offset 10 gives 10, 14 and 18; slots 3 and 4 keep their earlier values.
        xPositions[0] = offset;
        xPositions[1] = offset + 4;
        xPositions[2] = offset + 8;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height ignores heightMeasureSpec and uses integer division; a width of 1080 gives 21600
        // / 37 = 583.
        setMeasuredDimension(width, width * 20 / 37);
    }

    /**
     * The timer threads end when the view leaves its window and start again if it comes back.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On the first attach the scheduler started by the constructor is still running, so a
        // restart happens only after a detach has shut it down.
        if (scheduler.isShutdown()) {
            startTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // shutdownNow interrupts running tasks and drops queued ones; countdown is not reset, so a
        // restarted timer continues from its last value.
        scheduler.shutdownNow();
        executor.shutdownNow();
    }

    /**
     * The listener is read on the scheduler thread each second, so a new one is used from the next
     * tick that reaches the limit.
     */
    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    private void initPaints() {
        holder = getHolder();
        holder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // setZOrderOnTop places the surface above its window, and of the two setFormat calls that
        // follow only the later one, TRANSLUCENT, takes effect.
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.setFormat(PixelFormat.TRANSLUCENT);
        this.setKeepScreenOn(true);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        // Text sizes are given in sp and converted by toPixels, so they follow the user's font
        // scale.
        textPaint.setTextSize(toPixels(TypedValue.COMPLEX_UNIT_SP, 14));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.parseColor("#843e28"));
        labelPaint.setTextSize(toPixels(TypedValue.COMPLEX_UNIT_SP, 11));
        labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        labelPaint.setFakeBoldText(true);
        labelPaint.setStrokeWidth(2);
        Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        labelPaint.setTypeface(Typeface.MONOSPACE);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        subTextPaint = new Paint();
        subTextPaint.setAntiAlias(true);
        subTextPaint.setColor(Color.WHITE);
        subTextPaint.setTextSize(toPixels(TypedValue.COMPLEX_UNIT_SP, 13));
        subTextPaint.setStyle(Paint.Style.FILL);
        subTextPaint.setTextAlign(Paint.Align.CENTER);

        strikePaint = new Paint();
        strikePaint.setAntiAlias(true);
        strikePaint.setColor(0xffe2bf23);
        strikePaint.setTextSize(toPixels(TypedValue.COMPLEX_UNIT_SP, 17));
        // This paint draws underlined text in an opaque ARGB color.
        strikePaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        strikePaint.setStyle(Paint.Style.FILL);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(Color.parseColor("#843e28"));
        valuePaint.setTextSize(toPixels(TypedValue.COMPLEX_UNIT_SP, 11));
        valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        valuePaint.setFakeBoldText(true);
        valuePaint.setStrokeWidth(2);
        valuePaint.setTypeface(Typeface.MONOSPACE);
        valuePaint.setTextAlign(Paint.Align.CENTER);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);

        boldPaint = new Paint();
        boldPaint.setAntiAlias(true);
        boldPaint.setFakeBoldText(true);
        boldPaint.setStrokeWidth(3);
        Typeface bgBoldTypeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        boldPaint.setTypeface(bgBoldTypeface);
        // Touch events on this view go to its own onTouch.
        setOnTouchListener(this);
    }

    /**
     * Does nothing with the skin; calling it has no effect.
     */
    @Deprecated
    public void setGameSkin(GameSkin bean) {
    }

    /**
     * Converts a dimension in the given TypedValue unit to pixels with the display metrics; for
     * example, 14 sp at a scaled density of 3 gives 42 px.
     */
    protected float toPixels(int unit, int value) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    protected abstract void setMoneyContains(Rect rect);

}
