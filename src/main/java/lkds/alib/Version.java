/*
 * Holds a three-part version as unsigned numbers and compares two versions part by part, from
 * major down.
 */
package lkds.alib;

// Версия major.minor.build
public class Version
{
  private final int[] m_Part = new int[3];

  public Version(String s)
  {
    String[] p = s.trim().split("\\.");
    for (int i = 0; i < m_Part.length && i < p.length; i++)
      m_Part[i] = Integer.parseInt(p[i].trim());
  }

  public Version(byte[] b)
  {
    this(b[0], b[1], b[2]);
  }

  public Version(byte major, byte minor, byte build)
  {
    // Masking keeps the bytes unsigned, so 0xC8 is 200 rather than -56.
    m_Part[0] = major & 0xFF;
    m_Part[1] = minor & 0xFF;
    m_Part[2] = build & 0xFF;
  }

  private int Compare(Version v)
  {
    for (int i = 0; i < m_Part.length; i++)
      if (m_Part[i] != v.m_Part[i])
        return m_Part[i] < v.m_Part[i] ? -1 : 1;
    return 0;
  }

  // v - эта версия или новее
  public boolean isItNewer(Version v)
  {
    // True when v is equal or higher: 1.2.0 against 1.10.0 first differs at 2 < 10, so Compare
    // gives -1.
    return Compare(v) <= 0;
  }

  // v раньше этой версии
  public boolean isItOlder(Version v)
  {
    return Compare(v) > 0;
  }
}
