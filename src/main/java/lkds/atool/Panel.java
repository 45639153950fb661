/*
 * Draws a white panel with a black frame whose content follows the shared flag ATool.s_Grafic:
 * either two text lines from ATool.s_Line1 and s_Line2, or a 32-column chart of which bits are set
 * in each ATool.s_Sost entry. Each constructor calls init once to build the reusable paints and
 * rectangles, and onDraw resizes them from the canvas clip width on every frame. In chart mode
 * onDraw also rewrites ATool.s_Line1.
 */
package lkds.atool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

public class Panel extends Button {
    private Rect m_Rect;
    private RectF m_RectF;

    private Paint m_PaintGround;
    private Paint m_PaintBound;
    private Paint m_PaintText;

    public Panel(Context context) {
        super(context);
        init();
    }

    public Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Panel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        m_Rect = new Rect();
        m_RectF = new RectF();

        m_PaintGround = new Paint();
        m_PaintGround.setColor(Color.WHITE);
        m_PaintGround.setStyle(Paint.Style.FILL);

        m_PaintBound = new Paint();
        m_PaintBound.setColor(Color.BLACK);
        m_PaintBound.setStyle(Paint.Style.STROKE);
        m_PaintBound.setStrokeWidth(4);

        m_PaintText = new Paint();
        m_PaintText.setColor(Color.BLACK);
        m_PaintText.setTextAlign(Paint.Align.LEFT);
        m_PaintText.setTextSize(40);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.getClipBounds(m_Rect);

        // Sizes scale to the clip width against a 480-pixel reference: at a width of 960, text is
        // 80 and the stroke is 8.
        m_PaintText.setTextSize(40.0F * m_Rect.width() / 480);
        m_PaintBound.setStrokeWidth(4.0F * m_Rect.width() / 480);

        m_RectF.set(m_Rect);
        canvas.drawRect(m_RectF, m_PaintGround);

        m_RectF.left += 3;
        m_RectF.top += 3;
        m_RectF.right -= 3;
        m_RectF.bottom -= 3;

        canvas.drawRect(m_RectF, m_PaintBound);

        if (ATool.s_Grafic) {
            // The chart spans 80% of the inner width and is centred, with 32 equal column steps;
            // each row is 2/27 of the inner height.
            float graficWidth = 8 * m_RectF.width() / 10;
            float col = graficWidth / 32;
            float colCurrent = m_RectF.left + (m_RectF.width() - graficWidth)/2;
            float colBot = m_RectF.bottom;
            float colShiftBot = 3;
            float colShiftUp = m_Rect.width() * 4.0F / 480;

            boolean inRun;
            float runStartY = 0;

            float rowHeight = m_RectF.height()*2/27;

            // The text stored here is what text mode shows once s_Grafic is cleared.
            ATool.s_Line1 = ATool.s_Kvalifat + ": " + ATool.s_NumBit;

            canvas.drawText(ATool.s_Line1, m_RectF.left + 4, m_PaintText.getTextSize(), m_PaintText);
            canvas.drawText("1", colCurrent, m_RectF.height() - 8, m_PaintText);
            canvas.drawText("32", m_RectF.right - (6 + (m_RectF.width() - graficWidth)/2), m_RectF.height() - 8, m_PaintText);

            // one column per bit, one row per s_Sost entry
            for(int channel=0; channel<32; channel++) {
                // This is 2 to the power of channel; for channel 31 the product wraps to
                // Integer.MIN_VALUE, which is still the single top-bit mask.
                int channelValue = 1;
                for(int a=0; a<channel; a++)
                    channelValue *= 2;

                // The tick under the column whose 1-based index equals s_NumBit rises an extra
                // rowHeight to mark the selected bit; colBot is reset at the end of each column,
                // so tick heights never accumulate.
                colBot = colBot - (ATool.s_NumBit == (channel+1) ? colShiftUp + rowHeight : colShiftUp);
                canvas.drawLine(colCurrent, m_RectF.bottom, colCurrent, colBot, m_PaintBound);

                // Bottom of row 0; row a, for s_Sost[a], starts at row0Bottom - a*rowHeight.
                float row0Bottom = m_RectF.bottom - rowHeight - colShiftBot;
                inRun = false;

                for(int a=0; a<ATool.mxSost; a++) {
                    if((ATool.s_Sost[a] & channelValue) != 0) {
                        if(!inRun) {
                            inRun = true;
                            runStartY = row0Bottom - a*rowHeight;
                        }
                    }
                    else {
                        if(inRun) {
                            inRun = false;
                            // A run of consecutive entries with the bit set becomes one segment:
                            // with the bit set in entries 0 to 2 and clear in entry 3, the segment
                            // goes from row0Bottom up to row0Bottom - 3*rowHeight.
                            canvas.drawLine(colCurrent, runStartY, colCurrent, row0Bottom - a*rowHeight, m_PaintBound);
                        }
                    }
                }

                // A run still open after the last entry ends at row0Bottom - mxSost*rowHeight, one
                // row above the last entry's start.
                if(inRun) {
                    canvas.drawLine(colCurrent, runStartY, colCurrent, row0Bottom - ATool.mxSost*rowHeight, m_PaintBound);
                }

                colCurrent += col;
                colBot = m_RectF.bottom;
            }

        }
        else {
            if(!ATool.s_Line1.isEmpty())
                canvas.drawText(ATool.s_Line1, m_RectF.left+4, m_RectF.height()/2 - 4, m_PaintText);

            if(!ATool.s_Line2.isEmpty())
                canvas.drawText(ATool.s_Line2, m_RectF.left+4, m_RectF.height() - 8, m_PaintText);
        }
    }

}
