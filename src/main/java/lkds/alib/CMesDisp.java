/*
 * Builds and parses length-prefixed binary messages held in a fixed 490-byte buffer. Bytes 0-1
 * hold the total length little-endian, byte 2 holds the message type, and the payload follows.
 * Each Create_ method clears the buffer through SetTypMes and then appends fields with the Add
 * overloads, which rewrite the length header after every append. Each Parse_ method calls FrsParse
 * to rewind the read cursor and check the type, then reads the same fields in the same order with
 * the Get overloads. Integers are little-endian at a width the caller gives, strings are a count
 * byte plus UTF-16LE units, and dates pass through WrapDate and come back from an eight-byte
 * double; outputs return through one-element arrays, and required fields stop a method at the
 * first false.
 */
package lkds.alib;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class CMesDisp
{
  /**
   * Type codes stored in byte 2; codes 65 to 79 are not assigned, and tmEnd is the exclusive upper
   * bound that IsValid checks. m_Value holds one code when an instance is used as a wrapper; as a
   * non-static inner class, an instance needs an enclosing CMesDisp object.
   */
  public class typMes
  {
    public static final int tmNone                = 0;
    public static final int tmGetNode             = 1;
    public static final int tmNode                = 2; 
    public static final int tmSetGGS              = 3;
    public static final int tmStatGGS             = 4;
    public static final int tmGetParCfg           = 5;
    public static final int tmParCfg              = 6;
    public static final int tmEvent               = 7;
    public static final int tmNotif               = 8;
    public static final int tmRefrDev             = 9;
    public static final int tmSubscDial           = 10;
    public static final int tmGetGroupErr         = 11;
    public static final int tmGroupErr            = 12;
    public static final int tmOpenScanState       = 13;
    public static final int tmGetNextState        = 14;
    public static final int tmNextState           = 15;
    public static final int tmGetStateCar         = 16;
    public static final int tmStateCar            = 17;    
    public static final int tmCleanErr            = 18;
    public static final int tmMngOutput           = 19;
    public static final int tmGradOff             = 20;
    public static final int tmTestGGS             = 21;
    public static final int tmSuspend             = 22;
    public static final int tmOpenLog             = 23;
    public static final int tmStateOpenLog        = 24;
    public static final int tmGetEventLog         = 25;
    public static final int tmCloseLog            = 26;
    public static final int tmCloseLink           = 27;
    public static final int tmOpenLink            = 28;
    public static final int tmGetConfig           = 29;
    public static final int tmConfig              = 30;
    public static final int tmGetTypLU            = 31;
    public static final int tmTypLU               = 32;
    public static final int tmOpenStatist         = 33;
    public static final int tmStateOpenStatist    = 34;
    public static final int tmGetStatist          = 35;
    public static final int tmStatist             = 36;
    public static final int tmCloseStatist        = 37;
    public static final int tmOpenErr             = 38;
    public static final int tmStateOpenErr        = 39;
    public static final int tmGetErr              = 40;
    public static final int tmErr                 = 41;
    public static final int tmStateErr            = 42;
    public static final int tmCloseErr            = 43;
    public static final int tmSendMsg             = 44;
    public static final int tmSubscMsg            = 45;
    public static final int tmMsg                 = 46;
    public static final int tmGetParamStatict     = 47;
    public static final int tmParamStatict        = 48;
    public static final int tmExecution           = 49;
    public static final int tmBegExecution        = 50;
    public static final int tmEndExecution        = 51;
    public static final int tmChangeUser          = 52;
    public static final int tmResChangeUser       = 53;
    public static final int tmSetMultiGGS         = 54;
    public static final int tmStatMultiGGS        = 55;
    public static final int tmVoice               = 56;
    public static final int tmGetStatLUNode       = 57;
    public static final int tmStatLUNode          = 58;
    public static final int tmRefreshLU           = 59;
    public static final int tmSelSaveVoice        = 60;
    public static final int tmParSaveVoice        = 61;
    public static final int tmGetSaveVoice        = 62;
    public static final int tmReConnect           = 63;
    public static final int tmParReConnect        = 64;
    public static final int tmTCPData             = 80;

    public static final int tmConfTCPData         = 81;
    public static final int tmEnd                 = 82;
    public int m_Value = 0;

    public typMes() {
      m_Value = 0;
    }
    public typMes(int i) {
      m_Value = i;
    }
  }
  
  /**
   * These are compile-time int constants, so they can be read as typTCPData.ttdGetStruct and so on
   * without creating an instance.
   */
  public class typTCPData
  {
    public static final int ttdNone       = 0;
    public static final int ttdGetStruct  = 1;
    public static final int ttdGetStatus  = 2;
    public static final int ttdPutProfil  = 3;
    public static final int ttdPutStruct  = 4;
}
  
  /**
   * Notification kinds numbered 1 to 11; the nfDisp constants below take their values from these.
   */
  public class typNotif
  {
    public static final int tnNewErr      = 1;
    public static final int tnOnGGS       = 2;
    
    public static final int tnChangeCongig= 3;
    public static final int tnTypLU       = 4;
    public static final int tnStatusLU    = 5;
    public static final int tnNumLevel    = 6;
    public static final int tnSensorsLU   = 7;
    public static final int tnSensorsUB   = 8;
    public static final int tnSupportServ = 9;
    public static final int tnStatusVocal =10;
    public static final int tnEndSuspend  =11;
    public int m_Value = 0;

    public typNotif() {
      m_Value = 0;
    }
    public typNotif(int i) {
      m_Value = i;
    }
  };

  /**
   * Both constants have the value 1, so a bit test with either one checks the same bit.
   */
  public class flags
  {
    public static final int flStartRefresh  = 1;
    public static final int flUserIsAdmin   = 1;
  };

  /**
   * Cap on the whole message, including the two length bytes. Add refuses any append that would
   * pass it, so the type byte plus payload is at most 488 bytes.
   */
  private final static int mxLen            = 490;

  public static final int lPartConfig     = 241;  
  public static final int lPartNode       = 239;
  
  /**
   * nfDispKeepAlive (0) and nfDispIconLU (12) have no typNotif counterpart; every other nfDisp
   * constant equals the typNotif value it is assigned from.
   */
  public static final int nfDispKeepAlive = 0;
  public static final int nfDispNewError  = typNotif.tnNewErr;
  public static final int nfDispOnGGS     = typNotif.tnOnGGS;
  public static final int nfDispCngConfig = typNotif.tnChangeCongig;
  public static final int nfDispTypLU     = typNotif.tnTypLU;
  public static final int nfDispStatusLU  = typNotif.tnStatusLU;
  public static final int nfDispNumLvl    = typNotif.tnNumLevel;
  public static final int nfDispSensors   = typNotif.tnSensorsLU;
  public static final int nfDispValUB     = typNotif.tnSensorsUB;
  public static final int nfDispSuppSrv   = typNotif.tnSupportServ;
  public static final int nfDispTestGGS   = typNotif.tnStatusVocal;
  public static final int nfDispOffSuspend= typNotif.tnEndSuspend;
  public static final int nfDispIconLU    = 12;
  // Свойства данных
  public static boolean s_ConvertToUTC = false;
  // Данные
  private byte m_bMes[] = new byte[mxLen];
  // Позиция на следующее считывание
  private int m_LenGet = 0;
  /**
   * Count of bytes in use, including the two-byte length header, so 2 means empty. Every Add
   * advances it and SaveLen copies it into bytes 0-1; Get reads are bounded by it, not by mxLen.
   */
  private int m_Len    = 2; 
  
  /**
   * Starts empty: zeroed buffer and m_Len of 2 with no type byte, so TypMes returns 0 until
   * SetTypMes is called.
   */
  public CMesDisp() {
    Clear();
  }
  /**
   * Copies only the used bytes of mes; the read cursor of the new object starts at 0, so FrsParse
   * must run before any Get.
   */
  public CMesDisp(CMesDisp mes) {
    Copy(mes);
  }
  /**
   * Hex dump of every used byte including the length header, each byte as two digits; a bare
   * tmRefrDev message prints as " 03 00 09".
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(m_Len*3);
    for (int i=0; i<m_Len; ++i)
      sb.append(String.format(" %02X", m_bMes[i])) ;
    return sb.toString();
  }
  /**
   * Copies the length and the first m_Len bytes. Bytes past mes.m_Len keep whatever this buffer
   * already held, and m_LenGet is left as it was.
   */
  void Copy(CMesDisp mes) {
    m_Len = mes.m_Len;
    for (int i=0; i<m_Len; ++i)
      m_bMes[i] = mes.m_bMes[i];
  }
  /**
   * Reads byte 2 as a signed byte, which for the defined codes 1 to 82 equals the code; returns 0
   * when the message has no type byte.
   */
  public int TypMes() {
    return (m_Len > 2) ? m_bMes[2] : 0;
  }
  /**
   * Throws away any previous content, so it has to be the first step of every Create_ method; the
   * one-byte type always fits.
   */
  boolean SetTypMes(int mes) {
    Clear();
    return Add(mes, 1);
  }
  /**
   * Zeroes all 490 bytes, not just the used part, and sets m_Len back to 2. The length bytes stay
   * 0 until the next Add calls SaveLen, and m_LenGet is reset only by FrsParse.
   */
  void Clear() {
    for (int i=0; i<mxLen; ++i)
      m_bMes[i] = 0;
    m_Len=2;
  }
  /**
   * Stores m_Len little-endian in bytes 0 and 1; for example, m_Len 300 gives 2C 01. It runs after
   * every successful append, so the header always matches the content.
   */
  void SaveLen() {
    m_bMes[0] = (byte)(m_Len & 0xFF);
    m_bMes[1] = (byte)((m_Len >> 8) & 0xFF);
  }
  /**
   * Appends the first len bytes of t, so t must hold at least len bytes. If they would pass mxLen,
   * nothing is written and the message is left as it was.
   */
  boolean Add(byte[] t, int len) {
    if (m_Len+len > mxLen)
      return false;
    for (int i=0; i<len; ++i)
      m_bMes[m_Len+i] = t[i];
    m_Len+=len;
    SaveLen();
    return true;
  }
  /**
   * Appends the low len bytes of nr, least significant first: Add(0x1234, 2) writes 34 12 and
   * Add(-1, 1) writes FF. The space check runs before any byte is written and is written as len >
   * mxLen - m_Len, so the test itself cannot overflow.
   */
  boolean Add(long nr, int len) {
    if (len > mxLen-m_Len)
      return false;
    if (len > 0)
      m_bMes[m_Len++] = (byte)(nr & 0xFF);
    if (len > 1)
      m_bMes[m_Len++] = (byte)((nr>>8) & 0xFF);
    if (len > 2)
      m_bMes[m_Len++] = (byte)((nr>>16) & 0xFF);
    if (len > 3)
      m_bMes[m_Len++] = (byte)((nr>>24) & 0xFF);
    if (len > 4)
      m_bMes[m_Len++] = (byte)((nr>>32) & 0xFF);
    if (len > 5)
      m_bMes[m_Len++] = (byte)((nr>>40) & 0xFF);
    if (len > 6)
      m_bMes[m_Len++] = (byte)((nr>>48) & 0xFF);
    if (len > 7)
      m_bMes[m_Len++] = (byte)((nr>>56) & 0xFF);
    SaveLen();
    return true;
  }
  /**
   * Wire form is one count byte holding the low eight bits of s.length(), then two bytes per
   * UTF-16 unit in little-endian order: "AB" becomes 02 41 00 42 00, and an empty string is just
   * the byte 00.
   */
  boolean Add(String s) {
    if (!Add(s.length(), 1))
      return false;
    if (s.length() > 0) {
      Charset utf16 = Charset.forName("UTF-16LE");
      ByteBuffer ByteBuf16 = utf16.encode(s);
      // array() returns the whole backing array, which can be longer than the encoded text, so
      // only s.length()*2 bytes are copied below.
      byte[] bytes16 = ByteBuf16.array();
      // If the encoder put an FF FE byte-order mark in front, this shifts the units two places
      // left so the text starts at index 0.
      if ((bytes16.length > 2) && (bytes16[0] == -0x01) && (bytes16[1] == -0x02))
        for (int i=0; i<bytes16.length-2; ++i)
          bytes16[i] = bytes16[i+2];
      if (!Add(bytes16, s.length()*2))
        return false;
    }
    return true;
  }
  /**
   * Splits d into calendar fields, in the default zone or in UTC when s_ConvertToUTC is set, turns
   * the month 1-based and passes the fields to WrapDate. Its m_dt is what gets appended, and
   * Get(Date) reads it back as an eight-byte double. Seconds are the finest unit passed on.
   */
  boolean Add(Date d) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(d);
    if (s_ConvertToUTC)
      calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
    WrapDate wd = new WrapDate(calendar.get(Calendar.YEAR), 
                               calendar.get(Calendar.MONTH)+1, 
                               calendar.get(Calendar.DAY_OF_MONTH), 
                               calendar.get(Calendar.HOUR_OF_DAY),
                               calendar.get(Calendar.MINUTE), 
                               calendar.get(Calendar.SECOND));     
    return Add(wd.m_dt);
  }
  /**
   * ByteBuffer writes big-endian, so the four swaps reverse the eight bytes into little-endian
   * order; 1.0 goes out as 00 00 00 00 00 00 F0 3F.
   */
  boolean Add(double db) {
    ByteBuffer dbuf = ByteBuffer.allocate(Double.SIZE/8);
    dbuf.putDouble(db);
    byte[] bytes = dbuf.array();
    byte b = bytes[7];bytes[7] = bytes[0];bytes[0] = b; 
    b = bytes[6];bytes[6] = bytes[1];bytes[1] = b; 
    b = bytes[5];bytes[5] = bytes[2];bytes[2] = b; 
    b = bytes[4];bytes[4] = bytes[3];bytes[3] = b; 
    return Add(bytes, bytes.length);
  }
  /**
   * Puts the first three UUID groups in little-endian order and the last eight bytes as they
   * stand: 00112233-4455-6677-8899-aabbccddeeff goes out as 33 22 11 00 55 44 77 66 88 99 AA BB CC
   * DD EE FF. Get(UUID) undoes this exact mapping.
   */
  boolean Add(UUID u) {
    long low  = u.getLeastSignificantBits();
    long high = u.getMostSignificantBits();
    byte[] bytes = new byte[16];
    bytes[ 0] = (byte)((high >> 32) & 0xFF);
    bytes[ 1] = (byte)((high >> 40) & 0xFF);
    bytes[ 2] = (byte)((high >> 48) & 0xFF);
    bytes[ 3] = (byte)((high >> 56) & 0xFF);
    bytes[ 4] = (byte)((high >> 16) & 0xFF);
    bytes[ 5] = (byte)((high >> 24) & 0xFF);
    bytes[ 6] = (byte)((high >>  0) & 0xFF);
    bytes[ 7] = (byte)((high >>  8) & 0xFF);
    bytes[ 8] = (byte)((low  >> 56) & 0xFF);
    bytes[ 9] = (byte)((low  >> 48) & 0xFF);
    bytes[10] = (byte)((low  >> 40) & 0xFF);
    bytes[11] = (byte)((low  >> 32) & 0xFF);
    bytes[12] = (byte)((low  >> 24) & 0xFF);
    bytes[13] = (byte)((low  >> 16) & 0xFF);
    bytes[14] = (byte)((low  >>  8) & 0xFF);
    bytes[15] = (byte)((low  >>  0) & 0xFF);
    return Add(bytes, 16);
  }
  /**
   * Moves the read cursor back to the type byte and consumes it, so the next Get starts at the
   * first payload field. Every Parse_ method calls it first, which lets one message be parsed more
   * than once. Returns 0 when there is no type byte.
   */
  int FrsParse() {
    m_LenGet = 2;
    return (m_LenGet < m_Len) ? m_bMes[m_LenGet++] : 0;
  }
  /**
   * Copies len bytes to the start of t and moves the cursor on. If fewer than len bytes remain
   * before m_Len, it fails and changes nothing.
   */
  boolean Get(byte[] t, int len) {
    if (m_LenGet+len > m_Len)
      return false;
    for (int i=0; i<len; ++i)
      t[i] = m_bMes[m_LenGet+i];
    m_LenGet+=len;
    return true;
  }
  /**
   * Same as the two-argument form, but writes from index pos of t, so t must hold pos+len bytes.
   */
  boolean Get(byte[] t, int pos, int len) {
    if (m_LenGet+len > m_Len)
      return false;
    for (int i=0; i<len; ++i)
      t[i+pos] = m_bMes[m_LenGet+i];
    m_LenGet+=len;
    return true;
  }
  /**
   * Builds nr[0] from up to four little-endian bytes, masking each one so a negative byte does not
   * spread its sign into higher bits. Reading 34 12 with len 2 gives 0x1234, and a four-byte FF FF
   * FF FF gives -1, so one- and two-byte fields always come back non-negative.
   */
  boolean Get(int[] nr, int len) {
    if (m_LenGet+len > m_Len)
      return false;
    if (len > 0)
      nr[0] = m_bMes[m_LenGet++] & 0xFF;
    if (len > 1)
      nr[0] |= (m_bMes[m_LenGet++] << 8) & 0xFF00;
    if (len > 2)
      nr[0] |= (m_bMes[m_LenGet++] << 16) & 0xFF0000;
    if (len > 3)
      nr[0] |= (m_bMes[m_LenGet++] << 24) & 0xFF000000;
    return true;
  }
  /**
   * Same as the int version, for up to eight bytes. Each byte is cast to long before shifting
   * because an int shift by 32 or more would wrap modulo 32.
   */
  boolean Get(long[] nr, int len) {
    if (m_LenGet+len > m_Len)
      return false;
    if (len > 0)
      nr[0] = m_bMes[m_LenGet++] & 0xFFL;
    if (len > 1)
      nr[0] |= ((long)m_bMes[m_LenGet++] << 8) & 0xFF00L;
    if (len > 2)
      nr[0] |= ((long)m_bMes[m_LenGet++] << 16) & 0xFF0000L;
    if (len > 3)
      nr[0] |= ((long)m_bMes[m_LenGet++] << 24) & 0xFF000000L;
    if (len > 4)
      nr[0] |= ((long)m_bMes[m_LenGet++] << 32) & 0xFF00000000L;
    if (len > 5)
      nr[0] |= ((long)m_bMes[m_LenGet++] << 40) & 0xFF0000000000L;
    if (len > 6)
      nr[0] |= ((long)m_bMes[m_LenGet++] << 48) & 0xFF000000000000L;
    if (len > 7)
      nr[0] |= ((long)m_bMes[m_LenGet++] << 56) & 0xFF00000000000000L;
    return true;
  }
  /**
   * Reads the count byte, then count*2 bytes into a buffer two bytes larger. It puts FF FE in the
   * first two slots as a little-endian byte-order mark so the UTF-16 decoder reads the units in
   * that order. A count of 0 gives an empty string; if the text is short, the call fails after
   * consuming only the count byte.
   */
  boolean Get(String[] ps) {
    int[] len = {0};
    if (!Get(len, 1))
      return false;

    byte[] bytes16 = new byte[len[0]*2+2];
    if (!Get(bytes16, 2, len[0]*2))
      return false;
    bytes16[0] = -0x01;bytes16[1] = -0x02;
    Charset utf16 = Charset.forName("UTF-16");
    ps[0] = utf16.decode(ByteBuffer.wrap(bytes16)).toString();
    return true;
  }
  /**
   * Reads the eight-byte date value, lets WrapDate split it into fields and rebuilds the instant
   * with zero milliseconds. d[0] must already hold a Date, because the method updates it in place
   * instead of replacing it.
   */
  boolean Get(Date[] d) {
    double[] db = {0.0};
    if (!Get(db))
      return false;
    WrapDate wd = new WrapDate(db[0]);
    Calendar calendar = Calendar.getInstance();
    calendar.set(wd.m_yr, wd.m_mon - 1, wd.m_day, wd.m_hour, wd.m_min, wd.m_sec);
    calendar.set(Calendar.MILLISECOND, 0);
    if (s_ConvertToUTC)
      calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
    d[0].setTime(calendar.getTime().getTime());
    return true;
  }
  /**
   * Mirror of Add(double): reverses the little-endian bytes back into the big-endian order that
   * ByteBuffer.getDouble expects.
   */
  boolean Get(double[] db) {
    byte[] bytes = {0, 0, 0, 0, 0, 0 ,0, 0};
    if (!Get(bytes, bytes.length))
      return false;
    byte b = bytes[7];bytes[7] = bytes[0];bytes[0] = b; 
    b = bytes[6];bytes[6] = bytes[1];bytes[1] = b; 
    b = bytes[5];bytes[5] = bytes[2];bytes[2] = b; 
    b = bytes[4];bytes[4] = bytes[3];bytes[3] = b; 
    db[0] = ByteBuffer.wrap(bytes).getDouble();
    return true;
  }
  /**
   * Inverse of Add(UUID). Bytes 0-3, 4-5 and 6-7 are put back little-endian into the most
   * significant half, and bytes 8-15 big-endian into the least significant half, each masked to
   * 0-255 before shifting.
   */
  boolean Get(UUID[] u) {
    byte[] bytes = new byte[16];
    if (!Get(bytes, 16))
      return false;
    long high = 0L;
    high |= ((((long)bytes[0]) & 0xFF) << 32) | ((((long)bytes[1]) & 0xFF) << 40) | ((((long)bytes[2]) & 0xFF) << 48) | ((((long)bytes[3]) & 0xFF) << 56);
    high |= ((((long)bytes[4]) & 0xFF) << 16) | ((((long)bytes[5]) & 0xFF) << 24) | (((long)bytes[6]) & 0xFF) | ((((long)bytes[7]) & 0xFF) << 8);
    long low = 0L;
    low |= ((((long)bytes[8]) & 0xFF) << 56) | ((((long)bytes[9]) & 0xFF) << 48) | ((((long)bytes[10]) & 0xFF) << 40) | ((((long)bytes[11]) & 0xFF) << 32);
    low |= ((((long)bytes[12]) & 0xFF) << 24) | ((((long)bytes[13]) & 0xFF) << 16) | ((((long)bytes[14]) & 0xFF) << 8) | (((long)bytes[15]) & 0xFF);
    u[0] = new UUID(high, low);
    return true;
  }
  /**
   * True only for a type byte from 1 to 81; an empty or cleared message gives 0 and fails.
   */
  boolean IsValid() {
    return (TypMes() > 0) && (TypMes() < typMes.tmEnd);
  }
  /**
   * Counts everything after the length header, so the type byte is included.
   */
  int LenData() {
    return m_Len-2;
  }
  /**
   * Returns a new array with bytes 2 onward, type byte first; changing it does not change the
   * message.
   */
  byte[] Data() {
   byte[] bytes = new byte[LenData()];
   for (int i=0; i<bytes.length; ++i)
     bytes[i] = m_bMes[i+2];
   return bytes;
  }
  /**
   * Layout after the type byte: the string sCfg, then nType as one byte.
   */
  public boolean Create_GetParCfgEx(String sCfg, int nType) {
    if (!SetTypMes(typMes.tmGetParCfg))
      return false;
    if (!Add(sCfg))
      return false;
    if (!Add(nType, 1))
      return false;
    return true;
  }
  /**
   * Requires a two-byte part and a four-byte value; a message that ends right after the value
   * still succeeds, with Err left at 0.
   */
  boolean Parse_ParCfg(int[] mPart, int[] Val, int[] Err) {
    mPart[0] = 0;
    Val[0] = 0;
    Err[0] = 0;
    if (FrsParse() != typMes.tmParCfg)
      return false;
    if (!Get(mPart, 2)) return false;
    if (!Get(Val, 4)) return false;
    // the error code is optional
    Get(Err, 4);
    return true;
  }
  /**
   * Layout: mPart 4 bytes, Gs 8, JUsl 4, the date, JAName 4, one byte each for nSide, nTypCar,
   * nTypGr and nKen, nNumCar 2, then a count byte followed by that many bytes of bt, and finally
   * sRef as a string. The count returned by Sost.GetData(bt, 64) is used both as the count byte
   * and as the copy length from bt, so it must not exceed 64.
   */
  public boolean Create_Event(int mPart, long Gs, int JUsl, Date aDFile, int JAName, int nSide, int nTypCar, int nTypGr, int nKen, int nNumCar, CSostDev Sost, String sRef) {
    byte[] bt = new byte[64];
    int nSize = Sost.GetData(bt, 64);
    if (!SetTypMes(typMes.tmEvent))
      return false;
    if (!Add(mPart, 4)) return false;
    if (!Add(Gs, 8)) return false;
    if (!Add(JUsl, 4)) return false;
    if (!Add(aDFile)) return false;
    if (!Add(JAName, 4)) return false;
    if (!Add(nSide, 1)) return false;
    if (!Add(nTypCar, 1)) return false;
    if (!Add(nTypGr, 1)) return false;
    if (!Add(nKen, 1))  return false;    
    if (!Add(nNumCar, 2)) return false;
    if (!Add(nSize, 1)) return false;
    if (!Add(bt, nSize)) return false;
    if (!Add(sRef)) return false;
    return true;
  }
  /**
   * Resets every output first so a failed parse leaves zeros, then reads the layout that
   * Create_Event writes. A state block longer than the 64-byte scratch buffer is rejected. Sost
   * gets the bytes only after sRef has also been read, so on any failure it stays cleared;
   * aDFile[0] must be non-null.
   */
  public boolean Parse_Event(int[] NumMess, long[] Gs, int[] JUsl, Date[] aDFile, int[] JADrop, int[] nSide, int[] nTypCar, int[] nTypGr, int[] nKen, int[] nNumCar, CSostDev Sost, String[] sRef) {
    int[] nSize = {0};
    byte[] bt = new byte[64];
    NumMess[0] = 0;
    Gs[0] = 0L;
    JUsl[0] = 0;
    aDFile[0].setTime(0);
    JADrop[0] = 0;
    nSide[0] = 0;
    nTypCar[0] = 0;
    nTypGr[0] = 0;
    nKen[0] = 0;
    nNumCar[0] = 0;
    Sost.Clear();
    sRef[0] = "";
    if (FrsParse() != typMes.tmEvent)
      return false;
    if (!Get(NumMess, 4)) return false;
    if (!Get(Gs, 8)) return false;
    if (!Get(JUsl, 4)) return false;
    if (!Get(aDFile)) return false;
    if (!Get(JADrop, 4)) return false;
    if (!Get(nSide, 1)) return false;
    if (!Get(nTypCar, 1)) return false;
    if (!Get(nTypGr, 1)) return false;
    if (!Get(nKen, 1))  return false;
    if (!Get(nNumCar, 2)) return false;
    if (!Get(nSize, 1))  return false;
    if (nSize[0] > bt.length) return false;
    if (!Get(bt, nSize[0])) return false;
    if (!Get(sRef)) return false;
    Sost.SetData(bt, 0, nSize[0]);
    return true;
  }  
  /**
   * Layout after the type: message number 4 bytes, notification type 4, then a count byte and that
   * many bytes copied into mBuf. nSize is the caller's capacity; a larger count fails before
   * anything is copied.
   */
  public boolean Parse_Notif(int[] NumMess, int[] nType, int[] mLen, byte[] mBuf, int nSize) {
    NumMess[0] = 0;
    nType[0] = 0;
    mLen[0] = 0;
    if (FrsParse() != typMes.tmNotif)
      return false;
    if (!Get(NumMess, 4)) return false;
    if (!Get(nType, 4)) return false;
    if (!Get(mLen, 1)) return false;
    if (mLen[0] > nSize)
      return false;
    if (!Get(mBuf, mLen[0])) return false;
    return true;
  }
  /**
   * A bare type byte, so the finished message is three bytes long.
   */
  public boolean Create_Refresh() {
    if (!SetTypMes(typMes.tmRefrDev))
      return false;
    return true;  
  }
  /**
   * IP goes out as the four little-endian bytes of the int, and only the low byte of nPort is
   * sent.
   */
  public boolean Create_SubscDial(int IP, int nPort) {
    if (!SetTypMes(typMes.tmSubscDial))
      return false;
    if (!Add(IP, 4)) return false;
    if (!Add(nPort, 1)) return false;
    return true;  
  }
  /**
   * A single four-byte request number follows the type byte.
   */
  boolean Create_GetGroupErr(int nRequest) {
    if (!SetTypMes(typMes.tmGetGroupErr))
      return false;
    if (!Add(nRequest, 4)) return false;
    return true;  
  }
  /**
   * Reads two four-byte fields: the request number first, then the list value.
   */
  boolean Parse_GroupErr(int[] nRequest, int[] nList) {
    nRequest[0] = 0;
    nList[0] = 0;
    if (FrsParse() != typMes.tmGroupErr)
      return false;
    if (!Get(nRequest, 4)) return false;
    if (!Get(nList, 4)) return false;
    return true;
  }
  /**
   * nCode is sent as four bytes.
   */
  public boolean Create_OpenScanState(int nCode) {
    if (!SetTypMes(typMes.tmOpenScanState))
      return false;
    if (!Add(nCode, 4)) return false;  
    return true;  
  }
  /**
   * The handle is sent as four bytes.
   */
  boolean Create_GetNextState(int nHandle) {
    if (!SetTypMes(typMes.tmGetNextState))
      return false;
    if (!Add(nHandle, 4)) return false;
    return true;    
  }
  /**
   * Handle 4 bytes, then single-byte type, priority and device, then the name string; each
   * one-byte field comes back in the range 0 to 255.
   */
  boolean Parse_NextState(int[] nHandle, int[] nType, int[] nPrior, int[] nDev, String[] sName) {
    nHandle[0] = 0;
    nType[0] = 0;
    nPrior[0] = 0;
    nDev[0] = 0;
    sName[0] = "";
    if (FrsParse() != typMes.tmNextState)
      return false;
    if (!Get(nHandle, 4)) return false;
    if (!Get(nType, 1)) return false;
    if (!Get(nPrior, 1)) return false;
    if (!Get(nDev, 1)) return false;
    if (!Get(sName)) return false;
    return true;
  }
  /**
   * One four-byte field, read back as the first field by Parse_StateCar.
   */
  boolean Create_GetStateCar(int nPartOrLU){
    if (!SetTypMes(typMes.tmGetStateCar))
      return false;
    if (!Add(nPartOrLU, 4)) return false;
    return true;  
  }
  /**
   * Reads a four-byte identifier followed by a string; sName stays empty if the string is missing.
   */
  boolean Parse_StateCar(int[] nPartOrLU, String[] sName) {
    nPartOrLU[0] = 0;
    sName[0] = "";
    if (FrsParse() != typMes.tmStateCar)
      return false;
    if (!Get(nPartOrLU, 4)) return false;
    if (!Get(sName)) return false;
    return true;
  }
  /**
   * One four-byte LU number after the type byte.
   */
  public boolean Create_CleanErr(int nLU) {
    if (!SetTypMes(typMes.tmCleanErr))
      return false;
    if (!Add(nLU, 4)) return false;
    return true;  
  }
  /**
   * nSizeDat is written as one byte and then that many bytes of aData follow, so aData must hold
   * at least nSizeDat bytes; the size byte keeps only the low eight bits.
   */
  public boolean Create_MngOutput(int nLU, int nLogOut, int nSizeDat, byte[] aData) {
    if (!SetTypMes(typMes.tmMngOutput))
      return false;
    if (!Add(nLU, 4))      return false;
    if (!Add(nLogOut, 1))  return false;
    if (!Add(nSizeDat, 1)) return false;
    if (!Add(aData, nSizeDat)) return false;
    return true;
  }
  /**
   * One four-byte LU number after the type byte.
   */
  public boolean Create_GradOff(int nLU) {
    if (!SetTypMes(typMes.tmGradOff))
      return false;
    if (!Add(nLU, 4)) return false;
    return true;
  }
  /**
   * NumGGS is sent as four bytes; Parse_TestGGS reads a four-byte field under the same type code.
   */
  boolean Create_TestGGS(int NumGGS) {
    if (!SetTypMes(typMes.tmTestGGS))
      return false;
    if (!Add(NumGGS, 4)) return false;
    return true;      
  }
  /**
   * Reads one four-byte value under tmTestGGS, the same type code Create_TestGGS uses.
   */
  boolean Parse_TestGGS(int[] nList) {
    nList[0] = 0;
    if (FrsParse() != typMes.tmTestGGS)
      return false;
    if (!Get(nList, 4)) return false;
    return true;
  }
  /**
   * The four-byte layout here matches what Parse_Suspend reads, so the pair round-trips.
   */
  boolean Create_Suspend(int nLU) {
    if (!SetTypMes(typMes.tmSuspend))
      return false;
    if (!Add(nLU, 4)) return false;
    return true;
    }
  /**
   * nLU is reset to 0 first, so it is 0 whenever the type does not match.
   */
  boolean Parse_Suspend(int[] nLU) {
    nLU[0] = 0;
    if (FrsParse() != typMes.tmSuspend)
      return false;
    if (!Get(nLU, 4)) return false;
    return true;
  }
  /**
   * Layout: two dates, three four-byte ints, nNumTypPar and nMask as one byte each, nSide as two
   * bytes, then the strings sMask and sEv. Two long strings can reach the 490-byte cap, and then
   * Add returns false.
   */
  boolean Create_OpenLog(Date Begin, Date End, int nNum, int nPartLog, int nKenUsl, int nNumTypPar, int nMask, int nSide, String sMask, String sEv) {
    if (!SetTypMes(typMes.tmOpenLog))
      return false;
    if (!Add(Begin)) return false;
    if (!Add(End)) return false;
    if (!Add(nNum, 4)) return false;
    if (!Add(nPartLog, 4)) return false;
    if (!Add(nKenUsl, 4)) return false;
    if (!Add(nNumTypPar, 1)) return false;
    if (!Add(nMask, 1)) return false;
    if (!Add(nSide, 2)) return false;
    if (!Add(sMask)) return false;
    if (!Add(sEv)) return false;
    return true;
   }
   /**
    * Reads two four-byte fields, nList before nHandle.
    */
   boolean Parse_StateOpenLog(int[] nList, int[] nHandle) {
    nList[0] = 0;
    nHandle[0] = 0;
    if (FrsParse() != typMes.tmStateOpenLog)
      return false;
    if (!Get(nList, 4)) return false;
    if (!Get(nHandle, 4)) return false;
    return true;
  }
  /**
   * The handle is sent as four bytes.
   */
  public boolean Create_GetEventLog(int nHandle) {
    if (!SetTypMes(typMes.tmGetEventLog))
      return false;
    if (!Add(nHandle, 4)) return false;
    return true;
  }
  /**
   * Type byte only.
   */
  public boolean Create_CloseLog() {
    return SetTypMes(typMes.tmCloseLog);
  }
  /**
   * Type byte only.
   */
  boolean Create_CloseLink() {
    return SetTypMes(typMes.tmCloseLink);
  }
  /**
   * Fills Val[0..2] from three four-byte values, then reads a two-byte level and a four-byte
   * index, then an optional count byte followed by that many four-byte values stored from Val[3].
   * The first mxNodes entries of Val are zeroed first, and Len counts the entries filled in.
   */
  public boolean Parse_OpenLinkEx(int[] Len, int[] Val, int mxNodes, int[] LvlTree, int[] idxLvl) {
    int[] nVal = new int[1];
    Len[0] = 3;
    LvlTree[0] = 0;
    idxLvl[0] = 0;
    for (int i=0; i<mxNodes; ++i) Val[i] = 0;
    if (FrsParse() != typMes.tmOpenLink) 
      return false;
    if (!Get(nVal, 4)) return false;
    Val[0] = nVal[0];
    if (!Get(nVal, 4)) return false;
    Val[1] = nVal[0];
    if (!Get(nVal, 4)) return false;
    Val[2] = nVal[0];
    if (!Get(LvlTree, 2)) return false;
    if (!Get(idxLvl, 4)) return false;
    // optional list of extra values, clipped to the caller's buffer
    int[] nCount = new int[1];
    if (Get(nCount, 1)) {
      // Example: mxNodes 5 and a count of 4 are clipped to 2, so two values go into Val[3] and
      // Val[4] and Len becomes 5; the remaining values are left unread in the message.
      if (Len[0] + nCount[0] > mxNodes)
        nCount[0] = mxNodes - Len[0];
      for (int i=0; i<nCount[0]; ++i) {
        if (!Get(nVal, 4)) return false;
        Val[i+3] = nVal[0];
      }
      Len[0] += nCount[0];
    }
    return true;
  }
  /**
   * Builds a request with no type field.
   */
  boolean Create_GetConfig() {
    return Create_GetConfig(-1);
  }
  /**
   * A type of -1 means no type field, leaving a bare type-byte message; any other value is
   * appended as two bytes. The short-circuit skips Add entirely for -1.
   */
  boolean Create_GetConfig(int type) {
    if (!SetTypMes(typMes.tmGetConfig))
      return false;
    return (type == -1) || Add(type, 2);
  }
  /**
   * Two-byte type and two-byte version, followed by a string.
   */
  boolean Parse_Config(int[] typConfig, int[] verConfig, String[] dtVer) {
    typConfig[0] = 0;
    verConfig[0] = 0;
    dtVer[0] = "";
    if (FrsParse() != typMes.tmConfig)
      return false;
    if (!Get(typConfig, 2)) return false;
    if (!Get(verConfig, 2)) return false;
    if (!Get(dtVer)) return false;
    return true;
  }
  /**
   * The handle is sent as four bytes.
   */
  boolean Create_GetTypLU(int nHandle) {
    if (!SetTypMes(typMes.tmGetTypLU))
      return false;
    if (!Add(nHandle, 4)) return false;
    return true;  
  }
  /**
   * Reads a four-byte handle, then the string sFName.
   */
  boolean Parse_TypLU(int[] nHandle, String[] sFName) {
    nHandle[0] = 0;
    sFName[0] = "";
    if (FrsParse() != typMes.tmTypLU)
      return false;
    if (!Get(nHandle, 4)) return false;
    if (!Get(sFName)) return false;
    return true;
  }
  /**
   * Group as four bytes, then the begin and end dates, each encoded by Add(Date).
   */
  boolean Create_OpenStatist(int Group, Date Begin, Date End)
  {
    if (!SetTypMes(typMes.tmOpenStatist))
      return false;
    if (!Add(Group, 4)) return false;
    if (!Add(Begin)) return false;
    if (!Add(End)) return false;
    return true;
  }
  /**
   * Reads two four-byte fields, Group before nHandle.
   */
  boolean Parse_StateOpenStatist(int[] Group, int[] nHandle) {
    Group[0] = 0;
    nHandle[0] = 0;
    if (FrsParse() != typMes.tmStateOpenStatist)
      return false;
    if (!Get(Group, 4)) return false;
    if (!Get(nHandle, 4)) return false;
    return true; 
  }
  /**
   * Num goes first, then the handle, both as four bytes.
   */
  public boolean Create_GetStatist(int Num, int nHandle) {
    if (!SetTypMes(typMes.tmGetStatist))
      return false;
    if (!Add(Num, 4)) return false;
    if (!Add(nHandle, 4)) return false;
    return true;
  }
  /**
   * Date[0] must be non-null, because it is reset and later updated in place. Reads result, handle
   * and record count, then a date, then four more four-byte fields.
   */
  public boolean Parse_Statist(int[] nRes, int[] nHandle, int[] numRecords, Date[] Date, int[] nTAAdr, int[] LU, int[] Val, int[] time) {
    nRes[0] = 0;
    Date[0].setTime(0L);
    nTAAdr[0] = 0;
    LU[0] = 0;
    Val[0] = 0;
    time[0] = 0;
    nHandle[0] = 0;
    numRecords[0] = 0;
    if (FrsParse() != typMes.tmStatist)
      return false;
    if (!Get(nRes, 4)) return false;
    if (!Get(nHandle, 4)) return false;
    if (!Get(numRecords, 4)) return false;
    if (!Get(Date)) return false;
    if (!Get(nTAAdr, 4)) return false;
    if (!Get(LU, 4)) return false;
    if (!Get(Val, 4)) return false;
    if (!Get(time, 4)) return false;
    return true;
  }
  /**
   * Type byte only.
   */
  public boolean Create_CloseStatist() {
    if (!SetTypMes(typMes.tmCloseStatist))
      return false;
    return true;
  }
  /**
   * Same layout as Create_OpenStatist, under a different type code.
   */
  boolean Create_OpenErr(int Group, Date Begin, Date End) {
    if (!SetTypMes(typMes.tmOpenErr))
      return false;
    if (!Add(Group, 4)) return false;
    if (!Add(Begin)) return false;
    if (!Add(End)) return false;
    return true;
  }
  /**
   * Same layout as Parse_StateOpenStatist, checked against tmStateOpenErr.
   */
  boolean Parse_StateOpenErr(int[] Group, int[] nHandle) {
    Group[0] = 0;
    nHandle[0] = 0;
    if (FrsParse() != typMes.tmStateOpenErr)
      return false;
    if (!Get(Group, 4)) return false;
    if (!Get(nHandle, 4)) return false;
    return true; 
  }
  /**
   * The record number goes first, then the handle, both as four bytes.
   */
  public boolean Create_GetErr(int nLRec, int nHandle) {
    if (!SetTypMes(typMes.tmGetErr))
      return false;
    if (!Add(nLRec, 4)) return false;
    if (!Add(nHandle, 4)) return false;
    return true;
  }
  /**
   * Four four-byte fields and a date, then a count byte and that many bytes copied into data. A
   * count above nMaxLen fails before copying, and Date[0] must be non-null.
   */
  public boolean Parse_Err(int[] nRes, int[] nHandle, int[] nRecs, int[] LU, Date[] Date, int[] nLen, byte[] data, int nMaxLen) {
    nRes[0] = 0;
    nHandle[0] = 0;
    nRecs[0] = 0;
    LU[0] = 0;
    Date[0].setTime(0L);
    nLen[0] = 0;
    if (FrsParse() != typMes.tmErr)
      return false;
    if (!Get(nRes, 4)) return false;
    if (!Get(nHandle, 4)) return false;
    if (!Get(nRecs, 4)) return false;
    if (!Get(LU, 4)) return false;
    if (!Get(Date)) return false;
    if (!Get(nLen, 1)) return false;
    if (nLen[0] > nMaxLen) return false;
    if (!Get(data, nLen[0])) return false;
    return true;
  }
  /**
   * Three four-byte fields in the order Res, nHandle, Recs.
   */
  boolean Create_StateErr(int Res, int nHandle, int Recs) {
    if (!SetTypMes(typMes.tmStateErr))
      return false;
    if (!Add(Res, 4)) return false;
    if (!Add(nHandle, 4)) return false;
    if (!Add(Recs, 4)) return false; 
    return true;
  }
  /**
   * Reads exactly the three four-byte fields that Create_StateErr writes, so the two round-trip.
   */
  boolean Parse_StateErr(int[] Res, int[] nHandle, int[] Recs) {
    Res[0] = 0;
    nHandle[0] = 0;
    Recs[0] = 0;
    if (FrsParse() != typMes.tmStateErr)
      return false;
    if (!Get(Res, 4)) return false;
    if (!Get(nHandle, 4)) return false;
    if (!Get(Recs, 4)) return false;
    return true;
  }
  /**
   * Type byte only.
   */
  public boolean Create_CloseErr() {
    if (!SetTypMes(typMes.tmCloseErr))
      return false;
    return true; 
  }
  /**
   * Same layout as Create_MngOutput, under tmSendMsg.
   */
  public boolean Create_SendMsg(int nLU, int nLogOut, int nSizeDat, byte[] aData) {
    if (!SetTypMes(typMes.tmSendMsg))
      return false;
    if (!Add(nLU, 4))      return false;
    if (!Add(nLogOut, 1))  return false;
    if (!Add(nSizeDat, 1)) return false;
    if (!Add(aData, nSizeDat)) return false;
    return true;    
  }
  /**
   * LU as four bytes, then nLogOut as one byte.
   */
  public boolean Create_SubscMsg(int nLU, int nLogOut) {
    if (!SetTypMes(typMes.tmSubscMsg))
      return false;
    if (!Add(nLU, 4))      return false;
    if (!Add(nLogOut, 1))  return false;
    return true;    
  }
  /**
   * LU as four bytes, then a count byte and that many bytes into aData; a count above nSizeBuf
   * fails before copying.
   */
  public boolean Parse_Msg(int[] nLU, int[] aSize, byte[] aData, int nSizeBuf) {
    nLU[0] = 0;
    aSize[0] = 0;
    if (FrsParse() != typMes.tmMsg)
      return false;
    if (!Get(nLU, 4)) return false;
    if (!Get(aSize, 1)) return false;
    if (aSize[0] > nSizeBuf)
      return false;
    if (!Get(aData, aSize[0])) return false;
    return true;
  }
  /**
   * nPartLU is sent as four bytes.
   */
  boolean Create_GetParamStatict(int nPartLU) {
    if (!SetTypMes(typMes.tmGetParamStatict))
      return false;
    if (!Add(nPartLU, 4)) return false;
    return true;    
  }
  /**
   * Only nPartLU is reset. d[0] must be a non-null Date, and nSgc gets the double read last.
   */
  boolean Parse_ParamStatict(int[] nPartLU, Date[] d, double[] nSgc) {
    nPartLU[0] = 0;
    if (FrsParse() != typMes.tmParamStatict)
      return false;
    if (!Get(nPartLU, 4)) return false;
    if (!Get(d)) return false;
    if (!Get(nSgc)) return false;
    return true;    
  }
  /**
   * These type-only checks succeed whenever the type matches, whatever payload follows.
   */
  boolean Parse_Execution() {
    return (FrsParse() == typMes.tmExecution);
  }
  /**
   * Type byte only.
   */
  boolean Create_BegExecution() {
    if (!SetTypMes(typMes.tmBegExecution))
      return false;
    return true;        
  }
  boolean Parse_BegExecution() {
    return (FrsParse() == typMes.tmBegExecution);
  }
  /**
   * Type byte only.
   */
  boolean Create_EndExecution() {
    if (!SetTypMes(typMes.tmEndExecution))
      return false;
    return true;        
  }
  boolean Parse_EndExecution() {
    return (FrsParse() == typMes.tmEndExecution);
  }

  /**
   * A count byte followed by the first nLName raw bytes of s; no character encoding is applied
   * here.
   */
  boolean Create_ChangeUser(int nLName, byte[] s) {
    if (!SetTypMes(typMes.tmChangeUser))
      return false;
    if (!Add(nLName, 1)) return false;
    if (!Add(s, nLName)) return false;
    return true;            
  }
  /**
   * Reads the count byte, rejects it if it is above nSize, then copies that many raw bytes into s.
   */
  boolean Parse_ChangeUser(int[] nLName, byte[] s, int nSize) {
    nLName[0] = 0;
    if (FrsParse() != typMes.tmChangeUser)
      return false;
    if (!Get(nLName, 1)) return false;
    if (nLName[0] > nSize)
      return false;
    if (!Get(s, nLName[0])) return false;
    return true; 
  }
  /**
   * Flags travel as a single byte, so values 0 to 255 round-trip.
   */
  boolean Create_ResChangeUser(int nFlags) {
    if (!SetTypMes(typMes.tmResChangeUser))
      return false;
    if (!Add(nFlags, 1)) return false;
    return true;     
  }
  boolean Parse_ResChangeUser(int[] nFlags) {
    nFlags[0] = 0;
    if (FrsParse() != typMes.tmResChangeUser)
      return false;
    if (!Get(nFlags, 1)) return false;
    return true;      
  }
  /**
   * Layout: LU 4 bytes, output type 1, size byte, that many voice bytes, codec byte, then the
   * 16-byte UUID. With nSize 255 the message is 2+1+4+1+1+255+1+16 = 281 bytes, well under the
   * cap.
   */
  public boolean Create_VoiceExt(int nLU, int nTypOut, int nSize, byte[] voice, int nTypCod, UUID GUID) {
    if (!SetTypMes(typMes.tmVoice))
      return false;
    if (!Add(nLU, 4)) return false;
    if (!Add(nTypOut, 1)) return false;
    if (!Add(nSize, 1)) return false;
    if (!Add(voice, nSize)) return false;
    if (!Add(nTypCod, 1)) return false;
    if (!Add(GUID)) return false;
    return true;
  }
  /**
   * Reads the Create_VoiceExt layout. voice must hold nSizeMx bytes, and a larger size byte fails
   * before copying.
   */
  public boolean Parse_VoiceExt(int[] pLU, int[] pTypIn, int[] pSize, byte[] voice, int nSizeMx, int[] pTypCod, UUID[] pGUID) {
    pLU[0] = 0;
    pTypIn[0] = 0;
    pSize[0] = 0;
    if (FrsParse() != typMes.tmVoice)
      return false;
    if (!Get(pLU, 4)) return false;
    if (!Get(pTypIn, 1)) return false;
    if (!Get(pSize, 1)) return false;
    if (pSize[0] > nSizeMx)
      return false;
    if (!Get(voice, pSize[0])) return false;
    if (!Get(pTypCod, 1)) return false;
    if (!Get(pGUID)) return false;
    return true;
  }
  
  /**
   * LU as four bytes, node as one byte, logical node as four bytes.
   */
  public boolean Create_GetStatLUNode(int LU, int nNode, int nLogNode) {
    if (!SetTypMes(typMes.tmGetStatLUNode))
      return false;
    if (!Add(LU, 4)) return false;
    if (!Add(nNode, 1)) return false;
    if (!Add(nLogNode, 4)) return false;
    return true;
  }
  /**
   * Reads the three leading fields in the same widths Create_GetStatLUNode writes them, then six
   * four-byte values; all nine outputs are zeroed first.
   */
  boolean Parse_StatLUNode(int[] pLU, int[] pNode, int[] pLogNode, int[] pStatusNode, int[] pSensor, int[] pUprav, int[] pvarUB, int[] pObratM, int[] pObratA) {
    pLU[0] = 0;
    pNode[0] = 0;
    pLogNode[0] = 0;

    pStatusNode[0] = 0;
    pSensor[0] = 0;
    pUprav[0] = 0;    
    pvarUB[0] = 0;
    pObratM[0] = 0;
    pObratA[0] = 0;
    if (FrsParse() != typMes.tmStatLUNode)
      return false;
    if (!Get(pLU, 4)) return false;
    if (!Get(pNode, 1)) return false;
    if (!Get(pLogNode, 4)) return false;
    if (!Get(pStatusNode, 4)) return false;
    if (!Get(pSensor, 4)) return false;
    if (!Get(pUprav, 4)) return false;
    if (!Get(pvarUB, 4)) return false;
    if (!Get(pObratM, 4)) return false;
    if (!Get(pObratA, 4)) return false;
    return true;
  }  
  /**
   * The LU number is sent as four bytes.
   */
  public boolean Create_RefreshLU(int LU) {
    if (!SetTypMes(typMes.tmRefreshLU))
      return false;
    if (!Add(LU, 4)) return false;
    return true;
  }
  /**
   * Begin and end dates, then nRecs and nAttrib as four bytes each.
   */
  public boolean Create_SelSaveVoice(Date Begin, Date End, int nRecs, int nAttrib) {
    if (!SetTypMes(typMes.tmSelSaveVoice))
      return false;
    if (!Add(Begin)) return false;
    if (!Add(End )) return false;
    if (!Add(nRecs, 4)) return false;
    if (!Add(nAttrib, 4)) return false;
    return true;
  }
  /**
   * Reads a four-byte value, a date, then three more four-byte values; Begin[0] must be a non-null
   * Date.
   */
  public boolean Parse_ParSaveVoice(int[] nRet, Date[] Begin, int[] nRecs, int[] nAttrib, int[] nRes) {
    if (FrsParse() != typMes.tmParSaveVoice)
      return false;
    if (!Get(nRet, 4)) return false;
    if (!Get(Begin)) return false;
    if (!Get(nRecs, 4)) return false;
    if (!Get(nAttrib, 4)) return false;
    if (!Get(nRes, 4)) return false;
    return true;
  }
  /**
   * nLDsc is sent as four bytes and nLRef as one byte.
   */
  public boolean Create_GetSaveVoice(int nLDsc, int nLRef) {
    if (!SetTypMes(typMes.tmGetSaveVoice))
      return false;
    if (!Add(nLDsc, 4)) return false;
    if (!Add(nLRef, 1)) return false;
    return true;
  }  
  /**
   * UUID first, then the one-byte type and two four-byte values: a 26-byte body plus the header
   * gives 28 bytes in all.
   */
  public boolean Create_TCPData(UUID GUID, int Typ, int pLen, int nLDat) {
    if (!SetTypMes(typMes.tmTCPData))
      return false;
    if (!Add(GUID )) return false;
    if (!Add(Typ, 1)) return false;
    if (!Add(pLen, 4)) return false;
    if (!Add(nLDat, 4)) return false;
    return true;    
  }
  /**
   * Reads the Create_TCPData fields; aPos stays 0 when the message ends early, and GUID[0] is set
   * only when all 16 UUID bytes are present.
   */
  public boolean Parse_TCPData(UUID[] GUID, int[] pTyp, int[] aLen, int[] aPos) {
    pTyp[0] = 0;
    aLen[0] = 0;
    aPos[0] = 0;    
    if (FrsParse() != typMes.tmTCPData)
      return false;
    if (!Get(GUID)) return false;
    if (!Get(pTyp, 1)) return false;
    if (!Get(aLen, 4)) return false;
    // the position is optional
    Get(aPos, 4);
    return true;
  }  
  /**
   * UUID, then nErr as one byte and Time as four bytes.
   */
  public boolean Create_ConfTCPData(UUID GUID, int nErr, int Time) {
    if (!SetTypMes(typMes.tmConfTCPData))
      return false;
    if (!Add(GUID )) return false;
    if (!Add(nErr, 1)) return false;
    if (!Add(Time, 4)) return false;
    return true;    
  }
  /**
   * If the error byte is missing, the time read also fails and both outputs stay 0; a message that
   * ends after the error byte sets only pErr.
   */
  public boolean Parse_ConfTCPData(UUID[] GUID, int[] pErr, int[] aTime) {
    pErr[0] = 0;
    aTime[0] = 0;
    if (FrsParse() != typMes.tmConfTCPData)
      return false;
    if (!Get(GUID)) return false;
    // the error code and time are optional
    Get(pErr, 1);
    Get(aTime, 4);
    return true;
  }   
}
