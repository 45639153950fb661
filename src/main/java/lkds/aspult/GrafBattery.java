/*
 * Draws a battery voltage chart on a button face, using the sample list and constants held
 * statically by BatteryActivity. init() sets the paints once, and onDraw() rescales them to the
 * current width before drawing. onDraw() draws a white background and a labelled horizontal grid
 * with one line per volt. With at least two samples, it makes two passes over the samples: the
 * first draws vertical markers where charging stops, and the second draws the voltage line with
 * its final value and the total elapsed time.
 */
package lkds.aspult;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import java.util.Date;

public class GrafBattery extends AppCompatButton {

    /**
     * Rectangles and dates are fields reused on every draw, so onDraw allocates none of them.
     */
    private Rect    m_Rect = new Rect();
    private RectF   m_RectF = new RectF();

    private Paint   m_PaintGround = new Paint();
    private Paint   m_PaintText = new Paint();
    private Paint   m_PaintBound = new Paint();
    private Paint   m_PaintUCur = new Paint();

    /**
     * Hold the times of the first and last samples; their difference gives the elapsed times
     * printed under the chart.
     */
    private Date    m_BegPer = new Date();
    private Date    m_EndPer = new Date();

    public GrafBattery(Context context) {
        super(context);
        init();
    }

    public GrafBattery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GrafBattery(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * onDraw later overwrites the text size and both stroke widths, so only the colours, styles
     * and alignments set here carry over.
     */
    protected void init() {
        m_PaintGround.setColor(Color.WHITE);
        m_PaintGround.setStyle(Paint.Style.FILL);

        m_PaintText.setColor(Color.BLACK);
        m_PaintText.setTextAlign(Paint.Align.RIGHT);
        m_PaintText.setTextSize(20.0f);

        m_PaintBound.setColor(Color.BLACK);
        m_PaintBound.setStyle(Paint.Style.STROKE);
        m_PaintBound.setStrokeWidth(1.0f);

        m_PaintUCur.setColor(Color.BLUE);
        m_PaintUCur.setStyle(Paint.Style.STROKE);
        m_PaintUCur.setStrokeWidth(4.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // While s_IsQuit is set, nothing beyond the button's own drawing appears.
        if (BatteryActivity.s_IsQuit)
            return;

        canvas.getClipBounds(m_Rect);

        // scale relative to a 480px wide reference layout
        float   xc = ((float)m_Rect.width() / 480.0f);

        m_PaintText.setTextSize(20.0f * xc);
        m_PaintBound.setStrokeWidth(2.0f * xc);
        m_PaintUCur.setStrokeWidth(4.0f * xc);

        m_RectF.set(m_Rect);
        canvas.drawRect(m_RectF, m_PaintGround);

        // Margins leave room for the volt labels on the left and the time labels below.
        m_RectF.left += 30.0f * xc;
        m_RectF.right -= 40.0f * xc;
        m_RectF.top += 20.0f * xc;
        m_RectF.bottom -= 30.0f * xc;

        int     i;
        float   y;
        float   ys = m_RectF.height() / (float)BatteryActivity.MaxVolt;

        m_PaintText.setTextAlign(Paint.Align.RIGHT);
        m_PaintBound.setColor(Color.BLACK);

        // The inclusive bound draws MaxVolt + 1 lines, from 0 V at the bottom to MaxVolt at the
        // top.
        for (i = 0; i <= BatteryActivity.MaxVolt; i++) {

            y = m_RectF.bottom - (float)i * ys;

            canvas.drawText(String.format("%d", i), m_RectF.left, y, m_PaintText);
            canvas.drawLine(m_RectF.left, y, m_RectF.right, y, m_PaintBound);
        }

        // Two or more samples are needed because xs divides the width by size - 1.
        if (BatteryActivity.s_BatteryActivity.m_ArrSamplTest.size() > 1) {

            // m_UCur is counted in OneSampl units, so MaxVolt / OneSampl units fill the full plot
            // height.
            float   ymax = BatteryActivity.MaxVolt / BatteryActivity.OneSampl;
            int     ucur_prev = 0;
            BatteryActivity.SamplTest samplTest;

            // For example, 5 samples give xs = width / 4, placing sample i at left + i * xs.
            float   xs = m_RectF.width() / (float) (BatteryActivity.s_BatteryActivity.m_ArrSamplTest.size() - 1);

            ys = m_RectF.height() / ymax;

            float   x_prev = m_RectF.left;
            float   x = x_prev + xs;
            float   y_prev;

            samplTest = BatteryActivity.s_BatteryActivity.m_ArrSamplTest.get(0);

            m_BegPer.setTime(samplTest.m_Time.getTime());

            // flag bit 1: charging
            boolean is_charge_prev = (samplTest.m_FLags & 1) != 0;

            for (i = 1; i < BatteryActivity.s_BatteryActivity.m_ArrSamplTest.size(); i++) {

                samplTest = BatteryActivity.s_BatteryActivity.m_ArrSamplTest.get(i);

                // mark the end of a charging period
                if (is_charge_prev && !((samplTest.m_FLags & 1) != 0)) {

                    // flag bits 2 and 4: rapid charge states
                    if ((samplTest.m_FLags & 6) == 0)
                        m_PaintBound.setColor(Color.LTGRAY);
                    else
                        m_PaintBound.setColor((samplTest.m_FLags & 2) != 0 ? Color.GREEN : Color.RED);

                    canvas.drawLine(x, m_RectF.bottom, x, m_RectF.top - 10.0f * xc, m_PaintBound);

                    // This is the elapsed time in seconds since the first sample; 125 s prints as
                    // "2:5" with no zero padding, and 45 s prints as "45".
                    long diff = (samplTest.m_Time.getTime() - m_BegPer.getTime()) / 1000;
                    int min = (int)(diff / 60);
                    int sec = (int)(diff % 60);

                    m_PaintText.setTextAlign(Paint.Align.CENTER);

                    canvas.drawText(min == 0 ? String.format("%d", sec) : String.format("%d:%d", min, sec), x, m_RectF.bottom + 20.0f * xc, m_PaintText);
                }

                is_charge_prev = (samplTest.m_FLags & 1) != 0;

                x += xs;
            }

            // x is reset for the second pass so that line segments line up with the markers.
            x_prev = m_RectF.left;
            x = x_prev + xs;

            samplTest = BatteryActivity.s_BatteryActivity.m_ArrSamplTest.get(0);

            y_prev = m_RectF.bottom - (float)samplTest.m_UCur * ys;

            for (i = 1; i < BatteryActivity.s_BatteryActivity.m_ArrSamplTest.size(); i++) {

                samplTest = BatteryActivity.s_BatteryActivity.m_ArrSamplTest.get(i);

                canvas.drawLine(x_prev, y_prev, x, m_RectF.bottom - (float)samplTest.m_UCur * ys, m_PaintUCur);

                ucur_prev = samplTest.m_UCur;

                m_EndPer.setTime(samplTest.m_Time.getTime());

                y_prev = m_RectF.bottom - (float)samplTest.m_UCur * ys;
                x_prev = x;
                x += xs;
            }

            m_PaintText.setTextAlign(Paint.Align.LEFT);

            // x has already been advanced past the last sample, so x - xs is the last point; the
            // value is converted back to volts.
            canvas.drawText(String.format("%.1f", BatteryActivity.OneSampl * (float)ucur_prev), x - xs, m_RectF.bottom - (float)ucur_prev * ys, m_PaintText);

            // This is the total span from the first to the last sample, printed under the last
            // point.
            long diff = (m_EndPer.getTime() - m_BegPer.getTime()) / 1000;
            int min = (int)(diff / 60);
            int sec = (int)(diff % 60);

            m_PaintText.setTextAlign(Paint.Align.CENTER);

            canvas.drawText(min == 0 ? String.format("%d", sec) : String.format("%d:%d", min, sec), x - xs, m_RectF.bottom + 20.0f * xc, m_PaintText);
        }
    }
}
