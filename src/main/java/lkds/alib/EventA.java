package lkds.alib;

import java.util.Date;
import java.util.Locale;

//-----------------------------------------------------------
// EventA
//-----------------------------------------------------------
public class EventA
{
  public long m_CodEvent; // Код события
  public int m_CodLift; // Код лифта
  public int m_CodUser; // Код пользователя
  public Date m_DataEvent = new Date(0); // Дата событий
  public CSostDev m_Sost = new CSostDev(); // Состояние устройств
  public int m_Tbl; // Настроечная таблица события
  public int m_Key; // Ключ события
  public int m_Flags; // Флаги события
  public int m_Num; // Номер события
  public int m_Icon; // Иконка события
  public String m_Name; // Наименование события
  public int m_IconDev; // Иконка устройства события

  int m_Bit = 0; // текущий бит
  int m_CurBit = 0; // текущий бит

  // Значение 3-х состояния
  public class typOnOff
  {
    public static final int On = 0; // Установлено
    public static final int OnKey = 1; // По ключу
    public static final int Off = 2; // Cброшено
    public static final int OEnd = 3; // Конец
    int m_Value; // значение

    public typOnOff()
    {
      m_Value = 0;
    }

    public typOnOff(int pValue)
    {
      m_Value = pValue;
    }
  }

  typOnOff m_OnOff = new typOnOff(); // 3-х значное событие

  // Значение 3-х пишущих устройств
  public class typRec
  {
    public static final int trNone = 0; // Не писалось
    public static final int trOper = 1; // Оператор
    public static final int trLift = 2; // Лифт
    public static final int trEnd = 3; // Конец
    int m_Value;

    public typRec()
    {
      m_Value = 0;
    }

    public typRec(int pValue)
    {
      m_Value = pValue;
    }
  }

  typRec m_TypRec = new typRec(); // Кто писал событие в лифт

  //-----------------------------------------------------------
  // Конструктор
  //-----------------------------------------------------------
  public EventA()
  {
    Clear();
  }

  //-----------------------------------------------------------
  // Очистка события
  //-----------------------------------------------------------
  public void Clear()
  {
    m_CodEvent = 0;
    m_CodLift = 0;
    m_CodUser = 0;
    m_DataEvent.setTime(0);
    m_Sost.Clear();
    m_Tbl = 0;
    m_Key = 0;
    m_Flags = 0;
    m_Num = 0;
    m_Icon = 0;
    m_Name = "";
    m_OnOff.m_Value = 0;
    m_TypRec.m_Value = 0;
    m_Bit = 0;
    m_CurBit = 0;
    m_IconDev = 0;
  }

  //-----------------------------------------------------------
  // Копирование события
  //-----------------------------------------------------------
  public void Copy(final EventA pEvent)
  {
    m_CodEvent = pEvent.m_CodEvent; // Код события
    m_CodLift = pEvent.m_CodLift; // Код лифта
    m_CodUser = pEvent.m_CodUser; // Код пользователя
    m_DataEvent.setTime(pEvent.m_DataEvent.getTime()); // Дата событий
    m_Sost.Copy(pEvent.m_Sost); // Состояние устройств
    m_Tbl = pEvent.m_Tbl; // Настроечная таблица события
    m_Key = pEvent.m_Key; // Ключ события
    m_Flags = pEvent.m_Flags; // Флаги события
    m_Num = pEvent.m_Num; // Номер события
    m_Icon = pEvent.m_Icon; // Иконка события
    m_Name = pEvent.m_Name; // Наименование события
    m_OnOff.m_Value = pEvent.m_OnOff.m_Value; // 3-х значное событие
    m_TypRec.m_Value = pEvent.m_TypRec.m_Value; // Кто писал событие в лифт
    m_Bit = pEvent.m_Bit; // текущий бит
    m_CurBit = pEvent.m_CurBit; // текущий бит
    m_IconDev = pEvent.m_IconDev; // Иконка устройства события
  }

  //-----------------------------------------------------------
  // Разбор номера события
  //-----------------------------------------------------------
  void Unpack()
  {
    if ((m_Num & 0x80) != 0)
    {
      m_Flags |= flStatus;

      int nr = (m_Num >> 4) & 0x7;
      int sr = m_Num & 0xF;
      m_Bit = 43;
      if (nr <= 3)
        m_Bit = nr * 6 + sr;
      else if (nr == 4)
      {
        // оба входа не работаю
        if (sr == 0)
          m_Bit = 40;
      }
      else if (nr == 5)
      {
        // S10 - вход выключен

        if (sr == 4)
          m_Bit = 41;
        // S11 - вход включен
        else if (sr == 5)
          m_Bit = 42;
      }
      else if (nr == 6)
      {
        m_Bit = sr + 24;
      }
      else if (nr == 7)
      {
        m_Bit = sr + 40;
      }
    }

    m_OnOff.m_Value = ((m_Flags & flOn) != 0) ? ((m_Flags & flKey) != 0) ? typOnOff.OnKey
        : typOnOff.On : typOnOff.Off;
    m_TypRec.m_Value = ((m_Flags & flOper) != 0) ? typRec.trOper : typRec.trLift;
  }

  //-----------------------------------------------------------
  // Открытие сканирования
  //-----------------------------------------------------------
  void OpenScan()
  {
    m_CurBit = 0;
  }

  //-----------------------------------------------------------
  // Получение очередного состояния
  //-----------------------------------------------------------
  boolean NextSost(String[] pNaim, int[] pVal)
  {
    for (; m_CurBit < 41; m_CurBit++)
    {
      pVal[0] = m_CurBit;
      if (tstBit(pVal[0]))
      {
        pNaim[0] = naimSost(pVal[0], true);
        m_CurBit++;
        return true;
      }
    }
    return false;
  }

  //-----------------------------------------------------------
  // Проверка на установленный бит
  //-----------------------------------------------------------
  boolean tstBit(int nBit)
  {
    return m_Sost.tstBit(nBit);
  }

  // внутренние флаги события
  public static final int flOper = 0x0001; // Событие пишется оператормом
  public static final int flOn = 0x0002; // Событие включено или выключено

  public static final int flKey = 0x0004; // Событие по ключу
                                          // ключ включен или выключен, читается из флагов
  public static final int flMCS = 0x0008; // Есть координаты XYZ
  public static final int flStatus = 0x0010; // Нет номера сообщения, но есть код из БД

  //-----------------------------------------------------------
  // Преобразование бита в номер события
  //-----------------------------------------------------------
  String naimSost(int nBit, boolean bSetOnly)
  {
    return String.format(Locale.US, "Sost=%d", nBit);
  }

  //-----------------------------------------------------------
  // Преобразование номера в бит
  //-----------------------------------------------------------
  int ConvNum(int nBit)
  {
    int nr = nBit / 6;
    int sr = nBit % 6;

    if (nBit == 40)
    {
      nr = 4;
      sr = 0;
    }
    else if (nBit == 41)
    {
      nr = 5;
      sr = 4;
    }
    else if (nBit == 42)
    {
      nr = 5;
      sr = 5;
    }
    else if ((nBit >= 24) && (nBit < 40))
    {
      nr = 6;
      sr = nBit - 24;
    }
    else if ((nBit >= 40) && (nBit < 56))
    {
      nr = 7;
      sr = nBit - 40;
    }

    return 0x80 | (nr << 4) | sr;
  }

  public boolean GetNetAddr(int[] nSub, int[] nUM, int[] nAddr)
  {
    int ps = m_Name.indexOf(':');
    if (ps > 0)
    { // Выделить строку с : (, :)
      String s = m_Name.substring(ps);
      ps = s.lastIndexOf(' ');
      if (ps > 0)
      { // Пропустить пробел и выделить целую строку после пробела (подсеть:УМ:номер)
        String[] a = s.substring(ps + 1).split("[:]");
        if (a.length == 3)
        {
          try
          {
            nSub[0] = Integer.parseInt(a[0]);
            nUM[0] = Integer.parseInt(a[1]);
            nAddr[0] = Integer.parseInt(a[2]);
            return true;
          }
          catch (Exception e)
          {}
        }
      }
    }
    return false;
  }

}
