/*
 * Draws a fixed blue rounded rectangle with a centred black "F" over the base Button drawing; it
 * reads no shared state. The text size comes from the clip width before the 6-pixel inset, at 40
 * per 80 pixels, so a 160-pixel-wide button uses size 80.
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

public class ShiftButton extends Button {
    private Rect m_Rect;
    private RectF m_RectF;

    private Paint m_PaintText;
    private Paint m_PaintGround;

    public ShiftButton(Context context) { super(context); init(); }
    public ShiftButton(Context context, AttributeSet attrs) { super(context, attrs); init(); }
    public ShiftButton(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); init(); }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.getClipBounds(m_Rect);

        m_PaintText.setTextSize(40.0F * m_Rect.width() / 80);

        m_Rect.left += 6;
        m_Rect.top += 6;
        m_Rect.right -= 6;
        m_Rect.bottom -= 6;

        m_RectF.set(m_Rect);
        canvas.drawRoundRect(m_RectF, 4, 4, m_PaintGround);

        // drawText places text by its baseline, so the +14 pushes the glyph down toward the
        // vertical centre; this offset is fixed and does not grow with the text size.
        canvas.drawText("F", m_RectF.centerX(), m_RectF.centerY() + 14, m_PaintText);
    }

    protected void init() {
        m_Rect = new Rect();
        m_RectF = new RectF();

        m_PaintText = new Paint();
        m_PaintText.setColor(Color.BLACK);
        m_PaintText.setTextAlign(Paint.Align.CENTER);
        m_PaintText.setTextSize(40);

        m_PaintGround = new Paint();
        m_PaintGround.setColor(Color.BLUE);
        m_PaintGround.setStyle(Paint.Style.FILL);
    }
}
