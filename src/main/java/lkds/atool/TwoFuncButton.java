/*
 * Draws a two-function key with an upper label and a lower label, each of one or two lines, using
 * strings supplied through set. While the shared flag ATool.s_Shift is set, the key gets a blue
 * rounded background and the lower label turns white; otherwise there is no fill and the lower
 * label is gray. All text sizes scale with the clip width against an 80-pixel reference.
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

public class TwoFuncButton extends Button {
    private Rect m_Rect;
    private RectF m_RectF;

    private Paint m_PaintText;
    private Paint m_PaintText2;
    private Paint m_PaintTextWhite;
    private Paint m_PaintTextGray;
    private Paint m_PaintGround;

    /**
     * These start empty so that the isEmpty checks in onDraw work before set is called; an empty
     * second line selects the single-line layout.
     */
    private String m_TitleH1 = "";
    private String m_TitleH2 = "";
    private String m_TitleL1 = "";
    private String m_TitleL2 = "";

    public TwoFuncButton(Context context) { super(context); init(); }
    public TwoFuncButton(Context context, AttributeSet attrs) { super(context, attrs); init(); }
    public TwoFuncButton(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); init(); }

    /**
     * This only stores the strings; they show at the view's next redraw.
     */
    void set(String H1, String H2, String L1, String L2) { m_TitleH1 = H1; m_TitleH2 = H2; m_TitleL1 = L1; m_TitleL2 = L2; }

    protected void init() {
        m_Rect = new Rect();
        m_RectF = new RectF();

        m_PaintGround = new Paint();
        m_PaintGround.setColor(Color.BLUE);
        m_PaintGround.setStyle(Paint.Style.FILL);

        m_PaintText = new Paint();
        m_PaintText.setColor(Color.BLACK);
        m_PaintText.setTextAlign(Paint.Align.CENTER);
        m_PaintText.setTextSize(16);

        m_PaintText2 = new Paint();
        m_PaintText2.setColor(Color.BLACK);
        m_PaintText2.setTextAlign(Paint.Align.CENTER);
        m_PaintText2.setTextSize(28);

        m_PaintTextWhite = new Paint();
        m_PaintTextWhite.setColor(Color.WHITE);
        m_PaintTextWhite.setTextAlign(Paint.Align.CENTER);
        m_PaintTextWhite.setTextSize(16);

        m_PaintTextGray = new Paint();
        m_PaintTextGray.setColor(Color.GRAY);
        m_PaintTextGray.setTextAlign(Paint.Align.CENTER);
        m_PaintTextGray.setTextSize(16);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.getClipBounds(m_Rect);

        // At an 80-pixel width the sizes are 16, 28, 13 and 13; at 160 pixels they double.
        m_PaintText.setTextSize((float)16 * m_Rect.width() / 80);
        m_PaintText2.setTextSize((float)28 * m_Rect.width() / 80);
        m_PaintTextWhite.setTextSize((float)13 * m_Rect.width() / 80);
        m_PaintTextGray.setTextSize((float)13 * m_Rect.width() / 80);

        m_Rect.left += 6;
        m_Rect.top += 6;
        m_Rect.right -= 6;
        m_Rect.bottom -= 6;

        m_RectF.set(m_Rect);
        if(ATool.s_Shift)
            canvas.drawRoundRect(m_RectF, 4, 4, m_PaintGround);

        // With no second upper line, H1 alone is drawn in the larger paint at 45% of the height;
        // otherwise both upper lines use the small paint at 30% and 50%.
        if(m_TitleH2.isEmpty())
            canvas.drawText(m_TitleH1, m_RectF.centerX(), (float)0.45 * m_RectF.height(), m_PaintText2);
        else {
            canvas.drawText(m_TitleH1, m_RectF.centerX(), (float)0.30 * m_RectF.height(), m_PaintText);
            canvas.drawText(m_TitleH2, m_RectF.centerX(), (float)0.50 * m_RectF.height(), m_PaintText);
        }

        // Baselines are fractions of the inset height measured from the canvas top: 95% for a
        // single lower line, or 75% and 95% for two.
        if(m_TitleL2.isEmpty())
            canvas.drawText(m_TitleL1, m_RectF.centerX(), (float)0.95 * m_RectF.height(), ATool.s_Shift ? m_PaintTextWhite : m_PaintTextGray);
        else {
            canvas.drawText(m_TitleL1, m_RectF.centerX(), (float)0.75 * m_RectF.height(), ATool.s_Shift ? m_PaintTextWhite : m_PaintTextGray);
            canvas.drawText(m_TitleL2, m_RectF.centerX(), (float)0.95 * m_RectF.height(), ATool.s_Shift ? m_PaintTextWhite : m_PaintTextGray);
        }
    }



}
