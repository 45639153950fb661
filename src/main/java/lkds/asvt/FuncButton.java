/*
 * Draws a title string centred over the normal Button drawing, with the text size scaled to the
 * drawn width.
 */
package lkds.asvt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

public class FuncButton extends Button {
    private Rect m_Rect;
    private RectF m_RectF;
    private Paint m_PaintText;
    private String m_Title = "";

    public FuncButton(Context context) {
        super(context);
        init();
    }

    public FuncButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FuncButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Does not invalidate; the new title appears at the next draw.
     */
    void set(String aTitle) {
        m_Title = aTitle;
    }

    protected void init() {
        m_Rect = new Rect();
        m_RectF = new RectF();

        m_PaintText = new Paint();
        m_PaintText.setColor(Color.BLACK);
        m_PaintText.setTextAlign(Paint.Align.CENTER);
        // Only an initial value; onDraw sets the size again on every draw.
        m_PaintText.setTextSize(16);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.getClipBounds(m_Rect);

        // The size is 16 px per 80 px of clip width. Example: a 120 px wide button gets 24 px
        // text.
        m_PaintText.setTextSize(16.0F * m_Rect.width() / 80);

        m_Rect.left += 6;
        m_Rect.top += 6;
        m_Rect.right -= 6;
        m_Rect.bottom -= 6;

        m_RectF.set(m_Rect);
        // drawText places the text baseline at centerY, so the glyphs sit above the vertical
        // centre.
        canvas.drawText(m_Title, m_RectF.centerX(), m_RectF.centerY(), m_PaintText);
    }
}
