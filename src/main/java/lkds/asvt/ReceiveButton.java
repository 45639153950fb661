/*
 * Paints a rounded indicator over the normal button drawing, red while the static flag
 * ASvt.s_OnReceive is true and gray otherwise. init, called by every constructor, builds both
 * paints once, and onDraw only picks one of them.
 */
package lkds.asvt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

public class ReceiveButton extends Button {

    public ReceiveButton(Context context) {
        super(context);
        init();
    }

    public ReceiveButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReceiveButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private Paint m_PaintGray;
    private Paint m_PaintRed;
    private RectF m_RectF;
    private Rect m_Rect;

    protected void init() {
        m_Rect = new Rect();
        m_RectF = new RectF();
        m_PaintRed = new Paint();
        m_PaintRed.setARGB(255, 255, 0, 0);
        m_PaintRed.setStyle(Paint.Style.FILL);
        m_PaintGray = new Paint();
        m_PaintGray.setARGB(255, 136, 136, 136);
        m_PaintGray.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.getClipBounds(m_Rect);
        // Leaves a 6 px margin on every side, so a 100x60 clip yields an 88x48 block.
        m_Rect.left += 6;
        m_Rect.top += 6;
        m_Rect.right -= 6;
        m_Rect.bottom -= 6;
        m_RectF.set(m_Rect);
        // The flag is read only here, so a change in it shows only on the next redraw.
        canvas.drawRoundRect(m_RectF, 4.0f, 4.0f, ASvt.s_OnReceive ? m_PaintRed : m_PaintGray);
    }
}
