package lkds.alib;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

public class CKeySys {// секретный номер или ключ
    static final int len=16;
    byte[] m_Buf=new byte[len];
    public CKeySys(){ Clear(); }

    /**
     * @brief Clear
     * обнуление (установить 0000 0000 0000 0000 0000 0000 0000 0000)
     */
    public void Clear(){ Arrays.fill(m_Buf, (byte)0); }
    /**
     * The cipher key must be set before Encrypt. The text is encoded as windows-1251 and cut or
     * zero-padded to 16 bytes. It is then encrypted in place as two 8-byte blocks, and bytes 8..15
     * are XOR-ed with bytes 0..7.
     */
    public void Create(String KeyStr) {
        CIdea.Key(CPackV7.ForKeySYS); // использую ключ от пакета
        Clear();
        Charset charset=Charset.forName("windows-1251");
        ByteBuffer byteBuffer=charset.encode(KeyStr);
        byte[] RawStr=byteBuffer.array();
        for(int i=0;i<m_Buf.length && i<RawStr.length;i++) m_Buf[i]=RawStr[i];
        CIdea.Encrypt(m_Buf,m_Buf,m_Buf.length/8);
        for(int i=0;i<m_Buf.length/2;i++) m_Buf[i+m_Buf.length/2]^=m_Buf[i];
    }


    /**
     * @brief Set
     * @param KeyStr
     * задать номер строкой из 32 шестнадцатеричных цифр (все нули - номер по умолчанию)
     */
    public void Set(String KeyStr){
        // Other input needs at least 32 hex digits. Shorter input throws, and extra characters are
        // ignored.
        if(KeyStr.compareTo("00000000000000000000000000000000") == 0) SetDefault();
        else
            for(int i=0;i<m_Buf.length;i++) {
                m_Buf[i]=(byte) Integer.parseInt(KeyStr.substring(2*i,2*i+2),16);
            }
    }


    /**
     * @brief Set
     * @param _Key
     * задать номер массивом байт
     */
    public void Set(byte[] _Key) {
        // _Key must hold at least 16 bytes.
        for(int i=0;i<m_Buf.length;i++) m_Buf[i]=_Key[i];
    }


    /**
     * @brief SetDefault
     * задать номер по умолчанию
     */
    public void SetDefault()
    {
        Set("0102030405060708090A0B0C0D0E0F10"); // точно должен быть не 0.
    }

    /**
     * @brief GetString
     * получить в виде строки шестнадцатеричных цифр
     * @return
     */
    String GetString() {
        // %02X on a byte prints its unsigned value, so the output round-trips through Set(String).
        return String.format("%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X",
                m_Buf[0],m_Buf[1],m_Buf[2],m_Buf[3],m_Buf[4],m_Buf[5],m_Buf[6],m_Buf[7],
                m_Buf[8],m_Buf[9],m_Buf[10],m_Buf[11],m_Buf[12],m_Buf[13],m_Buf[14],m_Buf[15]);
    }

    /**
     * @brief IsEmpty
     * @return
     * true, если все байты номера нулевые
     */
    boolean IsEmpty() {
        for(int i=0;i<m_Buf.length;i++) if(m_Buf[i]!=0) return false;
        return true;
    }

    /**
     * @brief Body
     * @return
     * ссылка на внутренний массив номера
     */
    public byte[] Body(){ return m_Buf;}

}
