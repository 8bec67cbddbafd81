/*
 * TextView that scrolls its text by drawing a shrinking suffix that a background Timer advances.
 * When the view is attached, the current text is captured and a timer is started. After a 100 ms
 * delay it fires every scrollInterval ms, moves the start offset one character, and calls
 * postInvalidate, which is allowed from a non-UI thread. onDraw draws only that suffix, in place
 * of normal TextView drawing, and detaching cancels the timer. Text set after attachment is not
 * picked up until the view is attached again.
 */
package com.zenvozo.wylx.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenvozo.wylx.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("AppCompatCustomView")
public class MarqueTextView extends TextView {
    private Timer timer;
    /**
     * Must be positive, because Timer.schedule rejects a period of zero or less.
     */
    private int scrollInterval = 100;//ms
    private String fullText;
    private String visibleText;
    /**
     * For "abcd" the frames are "abcd", "bcd", "cd" and "d", and the offset then goes back to 0.
     * Empty text stays at 0 and draws "".
     */
    private int scrollOffset = 0;//字符串的偏移，初始值为0，到max-1
    public MarqueTextView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public MarqueTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public MarqueTextView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private
    void initAttributes(Context context,
                          AttributeSet attrs,
                          int defStyleAttr){
        final Resources.Theme theme = context.getTheme();
        TypedArray mTypedArray = theme.obtainStyledAttributes(attrs, R.styleable.marquetextview,defStyleAttr,0);

        int indexCount = mTypedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++){

            int attr = mTypedArray.getIndex(i);

            switch (attr){
                case R.styleable.marquetextview_mtvScrollInterval:
                    // A missing value reads as 0, which the timer will not accept.
                    scrollInterval = mTypedArray.getInt(attr, 0);
                    break;
                default:
                    break;
            }

        }
        mTypedArray.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        fullText = getText().toString();
        scrollOffset = 0;
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread; onDraw reads the resulting string on the UI thread.
                visibleText = fullText.substring(scrollOffset,fullText.length());
                scrollOffset++;
                if (scrollOffset >= fullText.length()){
                    scrollOffset = 0;
                }
                postInvalidate();
            }
        };
        timer.schedule(task,100, scrollInterval);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the first tick, about 100 ms after attachment. The text is drawn
        // at the left padding on the baseline.
        if (visibleText != null) canvas.drawText(visibleText, getPaddingLeft(), getBaseline(), getPaint());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timer.cancel();
    }

    @Override
    public boolean isInEditMode() {
        // Always returns false, so any check of this method sees a normal running view, even
        // inside a layout editor.
        return false;
    }
}
