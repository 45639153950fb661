/*
 * Holds the settings of one saved connection and maps them to and from the attributes of a CONNECT
 * XML element that belongs to a ListConnect. XMLLoad fills the fields from an existing element and
 * remembers that element. XMLAdd creates a new element under the list's element and then writes
 * the fields through XMLUpdate. XMLRemove detaches the remembered element. The system key is kept
 * in the XML as 16 hex digits of an 8-byte block run through the CIdea routines with the class
 * key, so loading and saving must agree on key length, padding and charset.
 */
package lkds.alib;

import android.annotation.SuppressLint;

import java.nio.charset.Charset;
import java.util.Arrays;

import org.w3c.dom.Element;

public class Connect
{
  //-----------------------------------------------------------
  // Функции чтения и сохранения файла XML
  //-----------------------------------------------------------
  private static final String s_Address = "Address";
  private static final String s_IPAddress = "IPAddress";
  private static final String s_InternalNet = "InternalNet";
  private static final String s_Last = "Last";
  private static final String s_NameConnect = "NameConnect";
  private static final String s_NameUser = "NameUser";
  private static final String s_Slot = "Slot";
  private static final String s_SubNet = "SubNet";
  private static final String s_SystemKey = "SystemKey";
  private static final String s_Team = "Team";
  private static final String s_UDPPort = "UDPPort";
  private static final String s_UM = "UM";
  static final String s_CONNECT = "CONNECT";

  // Ключ
  static private byte s_Key[] =
  { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
      0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
  /**
   * Length in bytes of the system key block; the XML attribute holds twice this many hex digits.
   */
  static private int lenSysKey = 8;

  public String m_NameConnect = ""; //Имя соединения
  public String m_Team = ""; //Кодовое слово
  public String m_IPAddress = ""; //IP-адрес
  public int m_UDPPort = 0; //UDP-порт
  public String m_NameUser = ""; //Имя пользователя
  /**
   * Plain key text in memory; XMLUpdate writes it to XML only in its encrypted hex form.
   */
  public String m_SystemKey = "";
  public int m_SubNet = 0; //Подсеть
  public int m_UM = 0; //УМ
  public int m_Slot = 0; //Слот
  public int m_Address = 0; //Адрес
  public int m_Last = 0;

  public boolean m_InternalNet = false; //Признак, что подключение внутренней сети

  // Список
  private ListConnect m_List;
  // XML-ссылки
  private Element m_XMLElem;

  //-----------------------------------------------------------
  // Конструктор
  //-----------------------------------------------------------
  public Connect(final ListConnect pList)
  {
    m_List = pList;
  }

  //-----------------------------------------------------------
  // Прочитать конфигурацию из XML
  //-----------------------------------------------------------
  void XMLLoad(final Element pElem) throws ErrorXML
  {
    // Получение ссылки на настоящий элемент
    m_XMLElem = pElem;

    // Only a NumberFormatException from parsing the hex key escapes the inner catches, and it is
    // rethrown as ErrorXML with code 0.
    try
    {
      m_NameConnect = m_XMLElem.getAttribute(s_NameConnect);

      m_Team = m_XMLElem.getAttribute(s_Team);

      m_IPAddress = m_XMLElem.getAttribute(s_IPAddress);

      m_NameUser = m_XMLElem.getAttribute(s_NameUser);

      String sks = m_XMLElem.getAttribute(s_SystemKey);
      // Only a value of exactly 16 characters is decoded; any other length, including a missing
      // attribute, clears the key.
      if (sks.length() == lenSysKey * 2)
      {
        byte bkey[] = new byte[lenSysKey];
        for (int i = 0; i < lenSysKey; i++)
        {
          // Each pair of hex digits becomes one byte, e.g. "1A" gives 26; a pair that is not hex
          // throws and aborts the whole load.
          bkey[i] = (byte) (Integer.valueOf(sks.substring(i * 2, i * 2 + 2), 16) & 0xFF);
        }
        byte[] bres = new byte[lenSysKey];
        CIdea.Key(s_Key);
        CIdea.Decrypt(bkey, bres, 1);
        int len;
        // The text ends at the first zero byte, which matches the zero padding written by
        // XMLUpdate; with no zero byte all 8 bytes are used.
        for (len = 0; len < lenSysKey; len++)
        {
          if (bres[len] == 0)
          {
            break;
          }
        }
        try
        {
          // XMLUpdate uses the same charset, so the key survives a save and reload; if decoding
          // throws, the key is left empty.
          this.m_SystemKey = new String(bres, 0, len, "windows-1251");
        }
        catch (Exception e1)
        {
          this.m_SystemKey = "";
        }
      }
      else
      {
        this.m_SystemKey = "";
      }

      try
      {
        // A missing or non-numeric attribute falls back to zero here instead of failing the load;
        // the same holds for the fields below.
        m_UDPPort = Integer.parseInt(m_XMLElem.getAttribute(s_UDPPort));
      }
      catch (Exception ex)
      {
        m_UDPPort = 0;
      }

      try
      {
        m_SubNet = Integer.parseInt(m_XMLElem.getAttribute(s_SubNet));
      }
      catch (Exception ex)
      {
        m_SubNet = 0;
      }

      try
      {
        m_UM = Integer.parseInt(m_XMLElem.getAttribute(s_UM));
      }
      catch (Exception ex)
      {
        m_UM = 0;
      }

      try
      {
        m_Slot = Integer.parseInt(m_XMLElem.getAttribute(s_Slot));
      }
      catch (Exception ex)
      {
        m_Slot = 0;
      }

      try
      {
        m_Address = Integer.parseInt(m_XMLElem.getAttribute(s_Address));
      }
      catch (Exception ex)
      {
        m_Address = 0;
      }

      try
      {
        m_Last = Integer.parseInt(m_XMLElem.getAttribute(s_Last));
      }
      catch (Exception ex)
      {
        m_Last = 0;
      }

      try
      {
        // Any nonzero number counts as true; XMLUpdate writes 1 or 0.
        m_InternalNet = (Integer.parseInt(m_XMLElem.getAttribute(s_InternalNet)) != 0);
      }
      catch (Exception ex)
      {
        m_InternalNet = false;
      }

    }
    catch (NumberFormatException e)
    {
      throw new ErrorXML(e.getMessage(), 0);
    }
  }

  //-----------------------------------------------------------
  //Заменить значения в xml файле
  //-----------------------------------------------------------
  @SuppressLint("UseValueOf")
  public void XMLUpdate()
  {
    // An empty key is stored as an empty attribute, which XMLLoad reads back as empty because its
    // length is not 16.
    if (m_SystemKey.isEmpty()) m_XMLElem.setAttribute(s_SystemKey, m_SystemKey);
    else
    {
      // The encoded bytes are cut or zero-padded to exactly 8, so longer keys are truncated and
      // shorter ones end with the zero that XMLLoad stops at.
      byte[] btmp = Arrays.copyOf(Charset.forName("windows-1251").encode(m_SystemKey).array(),
          lenSysKey);
      byte[] bres = new byte[lenSysKey];
      CIdea.Key(s_Key);
      CIdea.Encrypt(btmp, bres, 1);
      StringBuilder sb = new StringBuilder(lenSysKey * 2);
      for (int i = 0; i < lenSysKey; i++)
      {
        // Two uppercase hex digits per byte give the 16-character form that XMLLoad expects.
        sb.append(String.format("%02X", bres[i] & 0xFF));
      }
      m_XMLElem.setAttribute(s_SystemKey, sb.toString());
    }
    m_XMLElem.setAttribute(s_NameConnect, m_NameConnect);
    m_XMLElem.setAttribute(s_Team, m_Team);
    m_XMLElem.setAttribute(s_IPAddress, m_IPAddress);
    m_XMLElem.setAttribute(s_UDPPort, String.valueOf(m_UDPPort));
    m_XMLElem.setAttribute(s_NameUser, m_NameUser);
    m_XMLElem.setAttribute(s_SubNet, String.valueOf(m_SubNet));
    m_XMLElem.setAttribute(s_UM, String.valueOf(m_UM));
    m_XMLElem.setAttribute(s_Slot, String.valueOf(m_Slot));
    m_XMLElem.setAttribute(s_Address, String.valueOf(m_Address));
    m_XMLElem.setAttribute(s_Last, String.valueOf(m_Last));
    m_XMLElem.setAttribute(s_InternalNet, String.valueOf(m_InternalNet ? 1 : 0));
  }

  //-----------------------------------------------------------
  // Добавить целую ветку
  //-----------------------------------------------------------
  public void XMLAdd()
  {
    // The element must exist before XMLUpdate writes into it.
    m_XMLElem = m_List.m_XMLDoc.createElement(s_CONNECT);
    m_List.m_XMLElem.appendChild(m_XMLElem);
    XMLUpdate();
  }

  //-----------------------------------------------------------
  // Удалить целую ветку
  //-----------------------------------------------------------
  public void XMLRemove()
  {
    // Expects m_XMLElem to have been set by XMLLoad or XMLAdd and to still be a child of the
    // list's element.
    m_List.m_XMLElem.removeChild(m_XMLElem);
  }
}
