/*
 * Draws a key with a large upper title and one or two small lower titles over the normal button
 * drawing, all centred horizontally. set stores the titles, and onDraw reads them together with
 * the static flag ASvt.s_Shift, which turns on a blue background and makes the lower titles white
 * instead of gray. Every constructor calls init to build the paints once.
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

public class TwoFuncButton extends Button {

    public TwoFuncButton(Context context) {
        super(context);
        init();
    }

    public TwoFuncButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwoFuncButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private Paint m_PaintText;
    private Paint m_PaintText2;
    private Paint m_PaintTextWhite;
    private Paint m_PaintTextGray;
    private Paint m_PaintGround;
    private RectF m_RectF;
    private Rect m_Rect;
    /**
     * All three titles start empty and must stay non-null, since onDraw calls length and isEmpty
     * on them.
     */
    private String m_TitleH = "";    //высшего смысла
    private String m_TitleL1 = "";   //низшего смысла
    private String m_TitleL2 = "";   //низшего смысла

    /**
     * Only stores the titles; they appear on the next redraw.
     */
    void set(String lh, String l1, String l2) {
        m_TitleH = lh;
        m_TitleL1 = l1;
        m_TitleL2 = l2;
    }

    protected void init() {
        m_Rect = new Rect();
        m_RectF = new RectF();
        m_PaintGround = new Paint();
        m_PaintGround.setColor(Color.BLUE);
        m_PaintGround.setStyle(Paint.Style.FILL);
        m_PaintText = new Paint();
        m_PaintText.setColor(Color.BLACK);
        m_PaintText.setTextAlign(Paint.Align.CENTER);
        m_PaintText.setTextSize(16.0f);
        m_PaintText2 = new Paint();
        m_PaintText2.setColor(Color.BLACK);
        m_PaintText2.setTextAlign(Paint.Align.CENTER);
        m_PaintText2.setTextSize(28.0f);
        m_PaintTextWhite = new Paint();
        m_PaintTextWhite.setColor(Color.WHITE);
        m_PaintTextWhite.setTextAlign(Paint.Align.CENTER);
        m_PaintTextWhite.setTextSize(16.0f);
        m_PaintTextGray = new Paint();
        m_PaintTextGray.setColor(Color.GRAY);
        m_PaintTextGray.setTextAlign(Paint.Align.CENTER);
        m_PaintTextGray.setTextSize(16.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.getClipBounds(m_Rect);
        // Font sizes scale with the clip width taken before the inset, using 80 px as the base:
        // width 80 gives 16, and width 160 gives 32.
        m_PaintText.setTextSize(16.0f * m_Rect.width() / 80);
        // A one-character upper title uses 28 at the base width and a longer one uses 22, so a
        // two-character title on a 120 px key gets 22 * 120 / 80 = 33.
        m_PaintText2.setTextSize((m_TitleH.length() == 1 ?  28.0f : 22.0f) * m_Rect.width() / 80);
        m_PaintTextWhite.setTextSize(16.0f * m_Rect.width() / 80);
        m_PaintTextGray.setTextSize(16.0f * m_Rect.width() / 80);
        m_Rect.left += 6;
        m_Rect.top += 6;
        m_Rect.right -= 6;
        m_Rect.bottom -= 6;
        m_RectF.set(m_Rect);
        if (ASvt.s_Shift) {
            canvas.drawRoundRect(m_RectF, 4.0f, 4.0f, m_PaintGround);
        }
        canvas.drawText(m_TitleH, m_RectF.centerX(), m_RectF.height() * 0.45f, m_PaintText2);
        // With no second lower title, the first takes the bottom baseline at 95%; otherwise the
        // two stack at 70% and 95% of the inset height.
        if (m_TitleL2.isEmpty()) {
            canvas.drawText(m_TitleL1, m_RectF.centerX(), m_RectF.height() * 0.95f, ASvt.s_Shift ? m_PaintTextWhite : m_PaintTextGray);
        }
        else {
            canvas.drawText(m_TitleL1, m_RectF.centerX(), m_RectF.height() * 0.7f, ASvt.s_Shift ? m_PaintTextWhite : m_PaintTextGray);
            canvas.drawText(m_TitleL2, m_RectF.centerX(), m_RectF.height() * 0.95f, ASvt.s_Shift ? m_PaintTextWhite : m_PaintTextGray);
        }
    }
}
