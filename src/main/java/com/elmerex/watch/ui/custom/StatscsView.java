/*
 * Draws a bar chart: horizontal grid lines, a baseline, y labels on the left, x labels below, and
 * one bar per data value scaled against a maximum. updateThisData stores the data, and in its long
 * form the maximum, grid line count and x labels, then builds the y labels and requests a redraw.
 * onDraw reads those fields and lays everything out in a plot 200 dp high that starts 20 dp from
 * the top, with its left edge 70 dp in. line_num and max must be non-zero, because onDraw divides
 * by both.
 */
package com.elmerex.watch.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.elmerex.watch.util.L;

public class StatscsView extends View {

    private Context context;
    private Paint axisLinePaint, hLinePaint, titlePaint;
    /**
     * Default labels for a 100000 maximum with five intervals, listed from top to bottom.
     */
    private String[] yTitlesStrings = {"100000", "80000", "60000", "40000", "20000", "0"};
    private String[] xTitles = {"1", "2", "3"};


    private Paint recPaint;
    private int line_num = 5;
    private int max = 100000;
    /**
     * Bar values; null or empty draws the axes and labels with no bars.
     */
    private int[] thisYear;

    public StatscsView(Context context) {
        super(context);
        this.context = context;
        init(context, null);
    }

    public StatscsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        axisLinePaint = new Paint();
        hLinePaint = new Paint();
        titlePaint = new Paint();

        recPaint = new Paint();

        axisLinePaint.setColor(0xff97e2f5);
        axisLinePaint.setStrokeWidth(dip2px(1));

        hLinePaint.setColor(0xff97e2f5);
        hLinePaint.setStrokeWidth(dip2px(1));

        titlePaint.setColor(0xffffffff);
        titlePaint.setTextSize(dip2px(15));

        recPaint.setColor(0xffc3ebf5);


    }

    public void updateThisData(int[] data) {
        thisYear = data;
        // postInvalidate allows the update to come from any thread; the redraw happens later on
        // the UI thread.
        postInvalidate();
    }


    /**
     * @param data     数据
     * @param max      最大值y
     * @param line_num 分线数量
     * @param l        下标值列表
     */
    public void updateThisData(int[] data, int max, int line_num, String[] l) {
        this.thisYear = data;
        this.line_num = line_num;
        this.max = max;
        this.xTitles = l;
        // One more label than intervals, so the bottom label "0" sits on the baseline.
        String[] y = new String[line_num + 1];
        // Integer step; for example max 100000 over 5 lines gives 20000, which yields labels
        // 100000, 80000, 60000, 40000, 20000, 0.
        int jianju = max / line_num;

        for (int i = 0; i < line_num; i++) {
            // With max 500 the values are divided by 100, so five lines give 5, 4, 3, 2, 1, 0.
            if (max == 500) {
                y[i] = String.valueOf((max - jianju * i) / 100);
            } else {
                y[i] = String.valueOf((max - jianju * i));
            }
        }
        y[line_num] = "0";
        yTitlesStrings = y;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        getHeight();
        int plotHeight = dip2px(200);
        int lineHeight = plotHeight + dip2px(20);
        int lineX = dip2px(70);
        // Integer pixel gap between grid lines, so the grid can fall a few pixels short of the
        // baseline.
        int jianjuheight = plotHeight / line_num;
        hLinePaint.setTextAlign(Paint.Align.CENTER);
        //画上边的平行线
        for (int i = 0; i < line_num; i++) {
            // Grid lines run from the plot's left edge to 10 dp short of the right edge, starting
            // 20 dp down.
            canvas.drawLine(lineX, dip2px(20) + jianjuheight * i, width - dip2px(10), dip2px(20) + jianjuheight * i, hLinePaint);
        }
        //横线
        canvas.drawLine(lineX, lineHeight, width - dip2px(10), lineHeight, axisLinePaint);

        Paint.FontMetrics fontMetrics = titlePaint.getFontMetrics();
        // Adding the descent to each line's y places a label's baseline just under its grid line.
        int txtBaseY = (int) fontMetrics.descent;
        titlePaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < yTitlesStrings.length; i++) {
            L.e("yTitlesStrings" + yTitlesStrings[i]);
            // Labels are right-aligned, ending 30 dp left of the plot.
            canvas.drawText(yTitlesStrings[i], lineX - dip2px(30), dip2px(20) + jianjuheight * i + txtBaseY, titlePaint);
        }
        int horizonLength = width - lineX - dip2px(10);
        int yAxisNum = xTitles.length;
        // Example: width 1080 at density 3 gives lineX 210 and horizonLength 840; with three
        // labels, (840 - 90) / 3 = 250 px per column.
        int jianju = (horizonLength - width / yAxisNum / 4) / (yAxisNum);

        for (int i = 0; i < yAxisNum; i++) {
            // Text stays right-aligned from the y labels; in the example above the label ends sit
            // at 415, 665 and 915 px.
            canvas.drawText((xTitles[i]), (i + 1) * jianju + lineX - width / yAxisNum / 8, dip2px(40) + plotHeight, titlePaint);
        }
        if (thisYear != null && thisYear.length > 0) {
            int count = thisYear.length;
            for (int i = 0; i < count; i++) {
                int d = thisYear[i];
                // Percentage of the plot left empty above the bar; for example d 30000 with max
                // 100000 gives 70, truncated to a whole percent.
                int prec = (100 - (d * 100 / max));

                L.e(i + " value: " + d + "  " + prec);
                Rect r1 = new Rect();
                // Each bar is width / count / 2 wide and ends at its column position; in the
                // example above the first bar spans 280 to 460 px.
                r1.left = (i + 1) * jianju + lineX - width / yAxisNum / 2;
                r1.right = (i + 1) * jianju + lineX;
                // Example: a 600 px plot with 70 percent empty leaves 420 px above the bar, so its
                // top is 60 + 420 = 480 px.
                int emptyHeight = (plotHeight * prec) / 100;

                r1.top = dip2px(20) + emptyHeight;
                r1.bottom = lineHeight;
                canvas.drawRect(r1, recPaint);
            }
        }
    }


    public int dip2px(float dpValue) {
        final float scale = context.getResources()
                .getDisplayMetrics().density;
        // The +0.5 rounds positive values to the nearest pixel; for example 15 dp at density 1.5
        // gives 22.5 + 0.5, which becomes 23.
        return (int) (dpValue * scale + 0.5f);
    }

}
