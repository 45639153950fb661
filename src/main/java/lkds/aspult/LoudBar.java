/*
 * A seek bar that adds nothing to AppCompatSeekBar; its three constructors only pass their
 * arguments on, which lets layouts inflate it by class name.
 */
package lkds.aspult;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

public class LoudBar extends AppCompatSeekBar
{
    public LoudBar(Context context)
    {
        super(context);
    }

    public LoudBar(Context context, AttributeSet attrs)
    {
        super(context,attrs);
    }

    public LoudBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context,attrs,defStyleAttr);
    }
}
