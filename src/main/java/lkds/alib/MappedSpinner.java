package lkds.alib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/** Spinner over a MapAdapter, selected and read by the key of its items */
public class MappedSpinner extends Spinner
{
  public MappedSpinner(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public void setSelectionByKey(int key)
  {
    int pos = ((MapAdapter) getAdapter()).getPosition(key);
    if (pos >= 0)
      setSelection(pos);
  }

  public int getSelectedItemKey()
  {
    MapAdapter.MapableAdapterElement item = (MapAdapter.MapableAdapterElement) getSelectedItem();
    return item == null ? 0 : item.m_Key;
  }
}
