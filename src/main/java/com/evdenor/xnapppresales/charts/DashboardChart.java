/*
 * Draws a horizontal bar gauge with three layers: a silver track filling the whole view, a
 * coloured fill from the left edge whose length is a fraction of the width, and a caption centred
 * on top. The setters only store the caption, the fraction and a colour value. onDraw reads those
 * values together with the size captured by onSizeChanged, so new values appear on the next
 * redraw.
 */
package com.evdenor.xnapppresales.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.evdenor.xnappsales.ulca.R;

public class DashboardChart extends View {
    public Paint textPaint;
    public Paint bluePaint,silverPaint,redPaint,greenPaint,yellowPaint;
    public static int defaultStyle = 2;

    public DashboardChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public DashboardChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public DashboardChart(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Every constructor calls this, so the paints exist before the first draw. Right alignment on
     * the coloured paints affects only text, not the rectangles they fill.
     */
    public void initPaints(){
        greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setColor(getResources().getColor(R.color.green));
        greenPaint.setTextAlign(Paint.Align.RIGHT);

        redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPaint.setColor(getResources().getColor(R.color.red));
        redPaint.setTextAlign(Paint.Align.RIGHT);

        silverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        silverPaint.setColor(getResources().getColor(R.color.silver));
        silverPaint.setTextAlign(Paint.Align.RIGHT);

        yellowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        yellowPaint.setColor(getResources().getColor(R.color.yellow));
        yellowPaint.setTextAlign(Paint.Align.RIGHT);

        bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bluePaint.setColor(getResources().getColor(R.color.blue_status));
        bluePaint.setTextAlign(Paint.Align.RIGHT);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16.0f);
    }

    public String text= "";
    public float fraction = 0;
    public int barColor = defaultStyle;

    /**
     * The value is a percentage: 45 gives a fraction of 0.45, so a 200-pixel-wide view fills up to
     * x = 90. Values above 100 or below 0 are stored as given, not clamped.
     */
    public void setValue(String customText, float value){
        text = customText;
        fraction = value/100;
        barColor = R.color.blue_status;
    }

    public void setValueAndColor(String customText, float value, int color){
        text = customText;
        fraction = value/100;
        barColor = color;
    }

    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);

        canvas.drawRect(0, 0, width, height, silverPaint);

        // The fill paint is chosen by comparing barColor with the resolved colour integers of
        // green, red and yellow. Any other value falls through to the blue paint.
        if(barColor==getResources().getColor(R.color.green)){
            canvas.drawRect(0, 0, width*fraction, height, greenPaint);
        }else if(barColor==getResources().getColor(R.color.red)){
            canvas.drawRect(0, 0, width*fraction, height, redPaint);
        }else if(barColor==getResources().getColor(R.color.yellow)) {
            canvas.drawRect(0, 0, width*fraction, height, yellowPaint);
        }else {
            canvas.drawRect(0, 0, width*fraction, height, bluePaint);
        }

        // The horizontal centre uses integer division, so a view 201 pixels wide gives x = 100.
        // Because height/2 is the text baseline, the caption sits slightly above the vertical
        // centre.
        canvas.drawText(text, (width/2), (height/2), textPaint);
    }

    /**
     * Both stay 0 until the first layout pass, so a draw before then paints empty rectangles.
     */
    public int height,width;
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);

        height = h;
        width = w;
    }
}
