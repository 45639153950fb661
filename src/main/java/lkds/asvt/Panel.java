/*
 * Draws a white panel with a black frame on top of the normal button drawing, and writes two
 * monospace text lines taken from the static fields ASvt.s_Line1 and ASvt.s_Line2. Each
 * constructor calls init to build the paints once, and onDraw reuses them, so text changes show
 * only after a redraw.
 */
package lkds.asvt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class Panel extends Button {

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

    private Paint m_PaintGround;
    private Paint m_PaintText;
    private Paint m_PaintBound;
    private RectF m_RectF;
    private Rect m_Rect;

    protected void init() {
        m_Rect = new Rect();
        m_RectF = new RectF();
        m_PaintGround = new Paint();
        m_PaintGround.setColor(Color.WHITE);
        m_PaintGround.setStyle(Paint.Style.FILL);
        m_PaintBound = new Paint();
        m_PaintBound.setColor(Color.BLACK);
        m_PaintBound.setStyle(Paint.Style.STROKE);
        m_PaintBound.setStrokeWidth(4.0f);
        m_PaintText = new Paint();
        m_PaintText.setColor(Color.BLACK);
        m_PaintText.setTextAlign(Paint.Align.LEFT);
        m_PaintText.setTextSize(40.0f);
        m_PaintText.setTypeface(Typeface.MONOSPACE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.getClipBounds(m_Rect);
        // Scales the text with the clip width, using 480 px as the base: 480 wide gives 40, and
        // 240 wide gives 20.
        m_PaintText.setTextSize(40.0f * m_Rect.width() / 480);
        m_RectF.set(m_Rect);
        canvas.drawRect(m_RectF, m_PaintGround);
        // Insets by 3 so the 4 px stroke, which is centred on the edge, stays inside the clip
        // instead of being half cut off.
        m_RectF.left += 3.0f;
        m_RectF.top += 3.0f;
        m_RectF.right -= 3.0f;
        m_RectF.bottom -= 3.0f;
        canvas.drawRect(m_RectF, m_PaintBound);
        // Baselines sit at 45% and 90% of the inset height, so a 100 px clip with height 94 gives
        // 42.3 and 84.6; an empty line is skipped.
        if (!ASvt.s_Line1.isEmpty()) {
            canvas.drawText(ASvt.s_Line1, m_RectF.left + 4.0f, m_RectF.height() * 0.45f, m_PaintText);
        }
        if (!ASvt.s_Line2.isEmpty()) {
            canvas.drawText(ASvt.s_Line2, m_RectF.left + 4.0f, m_RectF.height() * 0.90f, m_PaintText);
        }
    }
}
