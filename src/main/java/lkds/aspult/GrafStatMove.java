/*
 * Draws a three-bar chart from the static counters in StatNodeLUActivity: the total in gray, the
 * unknown count in yellow, and faults plus lost links in red. Each bar takes a third of the width,
 * with its count above it and its caption below. While s_IsLoad is set, only a loading text is
 * shown on the white background.
 */
package lkds.aspult;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class GrafStatMove extends AppCompatButton
{
	private Rect			m_Rect = new Rect();
	private RectF			m_RectF = new RectF();
	private RectF			m_rd = new RectF();
	private Paint			m_PaintGround = new Paint();
	private Paint			m_PaintBound = new Paint();
	private Paint			m_PaintText = new Paint();
	public GrafStatMove(Context context)
	{
		super(context);
		init();
	}	
	public GrafStatMove(Context context, AttributeSet set)
	{
		super(context, set);
		init();
	}
	public GrafStatMove(Context context, AttributeSet set, int defStyle)
	{
		super(context, set, defStyle);
		init();
	}
	protected void init()
	{
		m_PaintGround.setColor(Color.WHITE);
		m_PaintGround.setStyle(Paint.Style.FILL);
		m_PaintBound.setColor(Color.BLACK);
		m_PaintBound.setStyle(Paint.Style.STROKE);
		m_PaintBound.setStrokeWidth(2f);
		m_PaintText.setColor(Color.BLACK);
		m_PaintText.setTextAlign(Paint.Align.CENTER);
		m_PaintText.setTextSize(20f);
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.getClipBounds(m_Rect);		
		// Layout is sized for a 480-pixel-wide view and scaled by this factor, so text and strokes
		// grow with the view.
		float KoefW = m_Rect.width()/480f;
		m_PaintBound.setStrokeWidth(2f*KoefW);
		m_PaintText.setTextSize(20f*KoefW);
		m_RectF.set(m_Rect);
		m_PaintGround.setColor(Color.WHITE);
		canvas.drawRect(m_RectF, m_PaintGround);
		if(StatNodeLUActivity.s_IsLoad)
		{
			canvas.drawText(getContext().getString(R.string.LoadInfo), m_RectF.centerX(), m_RectF.centerY(), m_PaintText);
			return;
		}
		// The 20-unit insets at top and bottom leave room for the counts above the bars and the
		// captions below them.
		m_RectF.bottom-=20f*KoefW;
		m_RectF.top+=20f*KoefW;
		float fShag=m_RectF.width()/3f;
		// The vertical unit is the total count, so the "All" bar always fills the full height and
		// the other bars are fractions of it. For example, with s_Cntr 50 and s_Unknown 10 the
		// yellow bar is one fifth of the height. A node with no lift keeps a unit of 1: its bars
		// have no height and their counts stand at the bottom.
		float fShagY=m_RectF.height()/(float)Math.max(1, StatNodeLUActivity.s_Cntr);

		m_rd.left=m_RectF.left;
		m_rd.right=m_RectF.left+fShag;
		m_rd.bottom=m_RectF.bottom;
		m_rd.top=m_rd.bottom-fShagY*(float)StatNodeLUActivity.s_Cntr;

		m_PaintGround.setColor(Color.LTGRAY);
		canvas.drawRect(m_rd, m_PaintGround);
		canvas.drawRect(m_rd, m_PaintBound);
		// Counts sit 4 units above the bar top and captions 18 units below the baseline, so both
		// stay inside the insets.
		canvas.drawText(String.format("%d", StatNodeLUActivity.s_Cntr), (m_rd.right+m_rd.left)/2f, m_rd.top-4f*KoefW, m_PaintText);
		canvas.drawText(getContext().getString(R.string.All), (m_rd.right+m_rd.left)/2f, m_rd.bottom+18f*KoefW, m_PaintText);
		

		m_rd.left=m_RectF.left+fShag;
		m_rd.right=m_RectF.left+fShag*2f;
		m_rd.bottom=m_RectF.bottom;
		m_rd.top=m_rd.bottom-fShagY*StatNodeLUActivity.s_Unknown;
		
		m_PaintGround.setColor(Color.YELLOW);
		canvas.drawRect(m_rd, m_PaintGround);
		canvas.drawRect(m_rd, m_PaintBound);
		canvas.drawText(String.format("%d", StatNodeLUActivity.s_Unknown), (m_rd.right+m_rd.left)/2f, m_rd.top-4f*KoefW, m_PaintText);
		canvas.drawText(getContext().getString(R.string.NotKnown), (m_rd.right+m_rd.left)/2f, m_rd.bottom+18f*KoefW, m_PaintText);
					
		m_rd.left=m_RectF.left+fShag*2f;
		m_rd.right=m_RectF.left+fShag*3f;
		m_rd.bottom=m_RectF.bottom;
		// The red bar adds no-link lifts to faulty ones, and its count label shows the same sum.
		m_rd.top=m_rd.bottom-fShagY*(StatNodeLUActivity.s_Fault+StatNodeLUActivity.s_NoLink);
		
		m_PaintGround.setColor(Color.RED);
		canvas.drawRect(m_rd, m_PaintGround);
		canvas.drawRect(m_rd, m_PaintBound);
		canvas.drawText(String.format("%d", StatNodeLUActivity.s_Fault+StatNodeLUActivity.s_NoLink), (m_rd.right+m_rd.left)/2f, m_rd.top-4f*KoefW, m_PaintText);
		canvas.drawText(getContext().getString(R.string.Fault), (m_rd.right+m_rd.left)/2f, m_rd.bottom+18f*KoefW, m_PaintText);
		
	}
}
