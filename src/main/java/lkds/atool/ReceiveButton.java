/*
 * Draws a button as a rounded rectangle inset 6 pixels from the clip bounds, on top of the base
 * Button drawing. It is filled red while the shared flag ATool.s_OnReceive is set and gray
 * otherwise. The flag is read only inside onDraw, so a change appears only when the view is
 * redrawn.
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

public class ReceiveButton extends Button {
    private Rect m_Rect;
    private RectF m_RectF;

    private Paint m_PaintRed;
    private Paint m_PaintGray;

    public ReceiveButton(Context context) { super(context); init(); }
    public ReceiveButton(Context context, AttributeSet attrs) { super(context, attrs); init(); }
    public ReceiveButton(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); init(); }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.getClipBounds(m_Rect);
        m_Rect.left += 6;
        m_Rect.top += 6;
        m_Rect.right -= 6;
        m_Rect.bottom -= 6;
        m_RectF.set(m_Rect);
        canvas.drawRoundRect(m_RectF, 4, 4, ATool.s_OnReceive ? m_PaintRed : m_PaintGray);
    }

    /**
     * Both paints are built once here, and onDraw picks one of them per frame without allocating.
     */
    protected void init() {
        m_Rect = new Rect();
        m_RectF = new RectF();

        m_PaintRed = new Paint();
        m_PaintRed.setColor(Color.RED);
        m_PaintRed.setStyle(Paint.Style.FILL);

        m_PaintGray = new Paint();
        m_PaintGray.setColor(Color.GRAY);
        m_PaintGray.setStyle(Paint.Style.FILL);
    }
}
