/*
 * Custom view that draws the details of the message selected in ErrActivity, reading
 * s_ErrActivity.m_ErrMes and its tables. Every draw fills the background first and then parses the
 * message. For containers 9..15 it draws 35 sensor cells coloured from a CSostDev and lists up to
 * six active fault names. For containers 16 and up it draws a grid of 5 rows by 16 columns of step
 * bits, with column headings and a value per row shown divided by ten. Sizes scale from a
 * 480-pixel-wide layout.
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

import java.util.Date;

import lkds.alib.CSostDev;

public class ErrPanel extends AppCompatButton
{
    /**
     * colLKDS must not exceed m_ColArray's 16 entries; rowLKDS rows use 3 bytes each from
     * bdata[1]; the 35 sensor cells are laid out 18 per row, so they fill two rows; lineKDK caps
     * the listed fault names.
     */
    private static final int colLKDS = 16;
   private static final int rowLKDS = 5;
   private static final int sensKDK = 35;
    private static final int colSens = 18;
    private static final int lineKDK = 6;

    private Paint  m_PaintRed    = new Paint();
	private Paint  m_PaintWhite  = new Paint();
	private Paint  m_PaintGround = new Paint();
	private Paint  m_PaintText   = new Paint();
	private Paint  m_PaintBound  = new Paint();


	/**
	 * Reused on every draw instead of allocating new rectangles.
	 */
	private Rect        m_Rect  = new Rect();
	private RectF       m_RectF = new RectF();
	private RectF       m_rd   = new RectF();

	public ErrPanel(Context context)
	{
		super(context);
		init();
	}
	public ErrPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public ErrPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        m_PaintRed.setColor( Color.RED );
        m_PaintRed.setStyle( Paint.Style.FILL );
        m_PaintWhite.setColor( Color.WHITE );
        m_PaintWhite.setStyle( Paint.Style.FILL );
		m_PaintGround.setColor( Color.LTGRAY );
		m_PaintGround.setStyle( Paint.Style.FILL );
		m_PaintText.setColor( Color.BLACK );
		m_PaintText.setTextAlign( Paint.Align.LEFT );
		m_PaintBound.setColor( Color.BLACK );
		m_PaintBound.setStyle( Paint.Style.STROKE );
		m_PaintBound.setStrokeWidth( 1 );

    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        super.onDraw( canvas );
        // KoefW scales the design width of 480: a 960-pixel-wide view gives 2, so the text becomes
        // 24 and the borders 4.
        canvas.getClipBounds( m_Rect );

		float KoefW = m_Rect.width() / 480.f;

    	m_PaintText.setTextSize( 12 * KoefW );
    	m_PaintBound.setStrokeWidth( 2 * KoefW );

    	// Reset from the clip bounds on each draw, so the insets applied in the step-grid branch
    	// do not accumulate between draws.
    	m_RectF.set( m_Rect );
		canvas.drawRect( m_RectF, m_PaintGround );

        // The background is already painted, so a missing activity, no selection or closing leaves
        // only the grey fill.
        if( ErrActivity.s_ErrActivity == null )
            return;
        if( ErrActivity.s_ErrActivity.m_ErrMes == null )
            return;
        if( ErrActivity.s_ErrActivity.m_bClosed )
            return;


		int[]  index = new int[1];
		int[]  shortInfo = new int[1];
		int[]  user = new int[1];
		int[]  status = new int[1];
		Date[] date = new Date[1];
		date[0] = new Date( 0 );

		int[] container = new int[1];
		byte[]  bdata = new byte[255];

		if( ErrActivity.s_ErrActivity.m_ErrMes.Parse_Err(
			index, shortInfo, user, status, date, container, bdata, bdata.length ) )
		{
			if( container[0] >= 9 )
			{
				String strAvar = null;
				// Codes above 31 in container 16+ have no detail layout, so only the background is
				// drawn.
				if( bdata[0] > 31 && container[0] > 15 )
				{
					return;
				}
				else
				{
					if( container[0] < 16 )
					{
						//drawable Avar KDK
						int fault = bdata[8] | (bdata[9] << 6 ) | (bdata[10] << 12 ) | (bdata[11] << 18 );

                        CSostDev sostDev = new CSostDev();
                        sostDev.SetData7( bdata, 9 );
                        // Cell i shows bit mapBit[i]: cells 1..32 show bits 8..39, and cells
                        // 33..35 show bits 5..7.
                        int[] mapBit = new int[]{ 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 5, 6, 7 };

						// Each cell is a sixth of the height; the 35 cells use rows 0 and 1 only.
						float hSens = m_RectF.height() / 2 / 3;
						float wSens = m_RectF.width() / colSens;

						m_PaintText.setTextAlign( Paint.Align.CENTER );

						for( int i=0; i<sensKDK; i++ )
					    {
					        // Example: cell index 20 lands at column 2 of row 1.
					        int x = i % colSens;
					        int y = i / colSens;

					        m_rd.left  = m_RectF.left + x * wSens;
					        m_rd.right = m_rd.left + wSens;
					        m_rd.top   = m_RectF.top  + y * hSens;
					        m_rd.bottom= m_rd.top + hSens;

                            if( i < mapBit.length )
                            {
                                int bit = mapBit[i];

                                canvas.drawRect( m_rd, sostDev.tstBitDirect( bit ) ? m_PaintRed : m_PaintWhite );
                                canvas.drawRect( m_rd, m_PaintBound );

                                canvas.drawText( String.format( "%02d", i + 1 ), m_rd.left + wSens / 2, m_rd.top + hSens / 2, m_PaintText );
                            }
						}

						m_PaintText.setTextSize( 20 * KoefW );
						m_PaintText.setTextAlign( Paint.Align.LEFT );
						// Line kol is drawn at top + height/3 + kol*height/9, since h/lineKDK/3 =
						// 2*height/18; so the sixth line reaches the bottom edge.
						float h = 2 * m_RectF.height();
						int kol = 0;
						for( int i=0; i<ErrActivity.s_ErrActivity.m_AvarArray_KDK.size(); i++ )
						{
							// Unlike the list row, every set bit is named in table order, up to
							// six, without ranking by group or priority.
							if( (1 << i &  fault) != 0 && kol < lineKDK )
							{
								strAvar = ErrActivity.s_ErrActivity.m_AvarArray_KDK.get( i ).m_Name;
								kol++;
								canvas.drawText( strAvar, m_RectF.left, m_RectF.top + m_RectF.height() / 3 + kol * (h / lineKDK / 3), m_PaintText );
							}
						}

					}
					else
					{
						// Leaves room on the left for the row values and above for the column
						// headings.
						m_RectF.left += 40 * KoefW;
						m_RectF.top += 20 * KoefW;

						float hStp = m_RectF.height() / rowLKDS;
						float wStp = m_RectF.width() / colLKDS;

		 				m_PaintText.setTextAlign( Paint.Align.LEFT );
		 				for( int j=0; j<colLKDS; j++ )
						{
							canvas.drawText( ErrActivity.s_ErrActivity.m_ColArray.get( j ).m_Name, m_RectF.left + j * wStp, m_RectF.top - 4, m_PaintText );
						}

		 				m_PaintText.setTextAlign( Paint.Align.RIGHT );

		 				// Row i reads bytes 1+3i..3+3i: the first two form the step word, low byte
		 				// first, and the third is the row value. Row 0 uses bytes 1..3, and row 4
		 				// uses bytes 13..15.
		 				int step = 1;
						for( int i=0; i<rowLKDS; i++ )
						{
							int dat3 = bdata[step++] & 0xFF;
							int dat2 = bdata[step++] & 0xFF;
							int dat1 = bdata[step++] & 0xFF;

							int dataStep = dat3 | (dat2 << 8);
							double temp = dat1;

							// Clears the bit of column 14 (CALL, bit 11), so that column is always
							// drawn white.
							dataStep &= ~(1 << ErrActivity.s_ErrActivity.m_ColArray.get( 14 ).m_Bit );

							for( int j=0; j<colLKDS; j++ )
							{
								m_rd.left   = m_RectF.left + j * wStp;
								m_rd.right  = m_rd.left + wStp;
								m_rd.top    = m_RectF.top + i * hStp;
								m_rd.bottom = m_rd.top + hStp;

								// Cell j is red when the bit of column j is set in the step word.
								canvas.drawRect( m_rd, (1 << ErrActivity.s_ErrActivity.m_ColArray.get( j ).m_Bit & dataStep) != 0 ? m_PaintRed : m_PaintWhite );
								canvas.drawRect( m_rd, m_PaintBound );
							}
							// The third byte is shown in tenths: 235 becomes 23.5.
							canvas.drawText( String.format( "%02.1f", temp / 10 ), m_RectF.left - 4, m_RectF.top + i * hStp + hStp / 2, m_PaintText );
						}
					}
				}
			}
		}
	}

}
