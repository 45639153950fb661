/*
 * Checked exception carrying a message text and a numeric code in its own public fields.
 */
package lkds.alib;

public class ErrorXML extends Exception
{
  private static final long serialVersionUID = 1L;
  public String m_Message;
	public int m_Hr;
	public ErrorXML(String pMessage, int pHr)
	{
		this.m_Message = pMessage;
		this.m_Hr = pHr;
	}
}
