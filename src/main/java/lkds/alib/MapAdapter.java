package lkds.alib;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter of a spinner whose items are key-text pairs; an array resource holds them as items
 * "KEY|TEXT".
 */
public class MapAdapter extends ArrayAdapter<MapAdapter.MapableAdapterElement>
{
  public static class MapableAdapterElement
  {
    final int m_Key;
    final String m_Text;

    public MapableAdapterElement(int key, String text)
    {
      m_Key = key;
      m_Text = text;
    }

    @Override
    public String toString()
    {
      return m_Text;
    }
  }

  public MapAdapter(Context context, List<MapableAdapterElement> list)
  {
    super(context, android.R.layout.simple_spinner_item, list);
    setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  }

  public MapAdapter(Context context, int arrayRes)
  {
    this(context, new java.util.ArrayList<MapableAdapterElement>());
    for (String item : context.getResources().getStringArray(arrayRes))
    {
      int i = item.indexOf('|');
      add(new MapableAdapterElement(Integer.parseInt(item.substring(0, i)), item.substring(i + 1)));
    }
  }

  // Значение current, которого нет в списке, добавляется в него своим числом
  public MapAdapter(Context context, int arrayRes, int current)
  {
    this(context, arrayRes);
    if (getPosition(current) < 0)
      add(new MapableAdapterElement(current, String.valueOf(current)));
  }

  /** Позиция элемента с ключом key или -1 */
  int getPosition(int key)
  {
    for (int i = 0; i < getCount(); i++)
      if (getItem(i).m_Key == key)
        return i;
    return -1;
  }
}
