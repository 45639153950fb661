/*
 * Overlays a blue rounded band on the lower half of the normal button drawing. init, run from each
 * constructor, prepares the paints and rectangles that onDraw reuses.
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

public class ShiftButton extends Button {

    public ShiftButton(Context context) {
        super(context);
        init();
    }

    public ShiftButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShiftButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private Paint m_PaintText;
    private Paint m_PaintGround;
    private RectF m_RectF;
    private Rect m_Rect;

    protected void init() {
        m_Rect = new Rect();
        m_RectF = new RectF();
        m_PaintText = new Paint();
        m_PaintText.setColor(Color.BLACK);
        m_PaintText.setTextAlign(Paint.Align.CENTER);
        m_PaintText.setTextSize(40.0f);
        m_PaintGround = new Paint();
        m_PaintGround.setColor(Color.BLUE);
        m_PaintGround.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.getClipBounds(m_Rect);
        // Keeps a 6 px margin on each side before the rectangle is halved.
        m_Rect.left += 6;
        m_Rect.top += 6;
        m_Rect.right -= 6;
        m_Rect.bottom -= 6;
        // Moves the top to the middle using integer division: a 100x80 clip insets to 6..74
        // vertically, and the top becomes 6 + 68 / 2 = 40, so the band spans 40..74.
        m_Rect.top += (m_Rect.bottom - m_Rect.top) / 2;
        m_RectF.set(m_Rect);
        canvas.drawRoundRect(m_RectF, 4.0f, 4.0f, m_PaintGround);
    }
}
