/*
 * Draws one to three centered title lines over the standard button face, with the text size scaled
 * to the button's width.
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

public class FuncButton extends Button {

    private String m_Title1 = "";
    private String m_Title2 = "";
    private String m_Title3 = "";

    private Rect m_Rect;
    private Paint m_PaintText;
    private RectF m_RectF;

    public FuncButton(Context context) {
        super(context);
        init();
    }

    public FuncButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FuncButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The titles are read only in onDraw, and set does not ask for a redraw.
     */
    void  set(String Title1, String Title2, String Title3) { m_Title1 = Title1; m_Title2 = Title2; m_Title3 = Title3; }

    protected void init() {
        m_Rect = new Rect();
        m_RectF = new RectF();
        m_PaintText = new Paint();
        m_PaintText.setColor(Color.BLACK);
        m_PaintText.setTextAlign(Paint.Align.CENTER);
        m_PaintText.setTextSize(16);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.getClipBounds(m_Rect);
        // 16 px of text per 80 px of width, so a clip 160 px wide gives 32 px text.
        m_PaintText.setTextSize(16.0f * m_Rect.width()/80);
        // Leaves a 6 px margin on each side. The baselines below are fractions of the inset height
        // only.
        m_Rect.left += 6; m_Rect.top += 6; m_Rect.right -= 6; m_Rect.bottom -= 6;
        m_RectF.set(m_Rect);

        // One title sits at 0.7 of the height; two sit at 0.5 and 0.9; three sit at 0.4, 0.7 and
        // the full height. A non-empty Title3 with an empty Title2 still gets the three-line
        // layout.
        if (m_Title3.isEmpty() && m_Title2.isEmpty()) {
            canvas.drawText(m_Title1, m_RectF.centerX(), m_RectF.height()*0.7f, m_PaintText);
            }
        else
        if (m_Title3.isEmpty()) {
            canvas.drawText(m_Title1, m_RectF.centerX(), m_RectF.height()*0.5f, m_PaintText);
            canvas.drawText(m_Title2, m_RectF.centerX(), m_RectF.height()*0.9f, m_PaintText);
            }
        else {
            canvas.drawText(m_Title1, m_RectF.centerX(), m_RectF.height() * 0.4f, m_PaintText);
            canvas.drawText(m_Title2, m_RectF.centerX(), m_RectF.height() * 0.7f, m_PaintText);
            canvas.drawText(m_Title3, m_RectF.centerX(), m_RectF.height(), m_PaintText);
            }
    }

}
