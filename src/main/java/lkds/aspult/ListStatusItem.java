/*
 * Pairs an integer value with a label, and toString returns the label for display.
 */
package lkds.aspult;

public class ListStatusItem
{
  public int   m_Value;
  public String m_String;
	ListStatusItem(int aValue, String aString)
	{
		m_Value=aValue;
		m_String=aString;
	}
	@Override
	public String toString()
	{
		return(m_String);
	}
}
