/*
 * Holds one packet in a 64-byte buffer. Byte 0 packs the origin in its high nibble and the
 * destination in its low nibble. An optional ident byte with top bits 10 may follow, then
 * length-prefixed messages and reply bytes with top bits 01, and a 7-bit checksum sits at index
 * m_iLen, just past the counted bytes. Builders such as AddMes, SetIdent and AddRepl append and
 * refresh the checksum, while readers call BegGet and then GetMes repeatedly. Link moves messages
 * between two packets and keeps each packet's ident.
 */
package lkds.alib;

import java.util.Date;

public class CPackMes
{
    /**
     * Ident value (low 6 bits) and whether the buffer holds an ident byte, as read by BegGet and
     * UnPack.
     */
    int m_iIdent;
    boolean m_bIdent;
    /**
     * Count of reply values UnPack moved into m_bReply.
     */
    int m_iReply;
    byte[] m_bReply;

    private final int mxLen = 63;
    /**
     * One byte larger than mxLen, so the checksum fits at m_bBuf[m_iLen] even when 63 bytes are
     * counted.
     */
    byte[] m_bBuf = new byte[mxLen + 1];
    /**
     * Counted bytes, not including the trailing checksum; m_iIndex is the read cursor used by
     * GetMes and IsValid.
     */
    int m_iLen;
    int m_iIndex;
    public CPackMes()
    {
        m_iReply = 0;
        m_bReply = new byte[mxLen + 1];
        for(int k = 0; k < m_bBuf.length; k++)
            m_bBuf[k] = 0;
        // Clear sets the length to 1, so the packet holds only the zero address byte.
        Clear();
    }
    /**
     * Builds an address-only packet with both nibbles cut to 4 bits, e.g. orig 3 and dest 10 give
     * byte 0x3A; the checksum then goes at index 1.
     */
    CPackMes(int orig, int dest, int prio)
    {
        m_iReply = 0;
        m_bReply = new byte[mxLen + 1];
        m_InsTime = new Date(0);
        m_Prior = prio;
        m_iLen = 0;
        m_iIndex = 0;
        m_bBuf[m_iLen++] = (byte)((orig << 4) & 0xF0 | dest & 0xF);
        m_iIdent = 0;
        m_bIdent = false;
        m_iReply = 0;
        m_SubNet = 0;
        m_bBuf[m_iLen] = CalcCrc(m_bBuf, m_iLen);
    }
    public CPackMes(int len, byte[] buf, int prior)
    {
        m_iReply = 0;
        m_bReply = new byte[mxLen + 1];
        m_InsTime = new Date(0);
        m_Prior = prior;
        // Input longer than 63 bytes is truncated to 63.
        m_iLen = len >= mxLen ? mxLen : len;
        for(int k = 0; k < m_iLen; k++)
            m_bBuf[k] = buf[k];
        m_iIndex = 0;
        m_iIdent = 0;
        m_bIdent = false;
        m_iReply = 0;
        m_SubNet = 0;
        // UnPack runs before the checksum is computed because it may shorten m_iLen.
        UnPack();
        m_bBuf[m_iLen] = CalcCrc(m_bBuf, m_iLen);
    }

    int m_SubNet;
    int GetOrig()
    {
        // Masking after the shift undoes sign extension, so byte 0xA3 yields 10 rather than a
        // negative value.
        return m_iLen > 0 ? m_bBuf[0] >> 4 & 0x0F : 0;
    }
    int GetDest()
    {
        return m_iLen > 0 ? m_bBuf[0] & 0x0F : 0;
    }
    void SetDest(int dest)
    {
        m_bBuf[0] &= 0xF0;
        m_bBuf[0] |= dest & 0xF;
    }
    boolean IsValid()
    {
        // Walks the length bytes from the cursor; each must be 6 to 59 and the chain must end
        // exactly at m_iLen. E.g. starting at 1, lengths 6 and 8 reach 15, which is valid when
        // m_iLen is 15.
        int k = m_iIndex;
        while(k < m_iLen && k + m_bBuf[k] <= m_iLen && m_bBuf[k] > 5 && m_bBuf[k] < mxLen - 3)
            k += m_bBuf[k];
        return k == m_iLen;
    }
    boolean IsEmpty()
    {
        return m_iLen <= 1;
    }
    boolean IsNoMes()
    {
        // A message length byte must be at least 6, so five or fewer counted bytes hold no
        // message.
        return m_iLen <= 5;
    }
    // Reads the ident byte and moves reply bytes out of the buffer into m_bReply
    void UnPack()
    {
        m_iIndex = 1;
        m_iIdent = 0;
        m_bIdent = false;
        m_iReply = 0;
        if((m_bBuf[m_iIndex] & 0xC0) == 0x80)
        {
            m_iIdent = m_bBuf[m_iIndex] & 0x3F;
            m_bIdent = true;
            m_iIndex++;
        }
        // Scans every byte from the cursor on. Each reply byte found is shifted out, and k--
        // rechecks the byte that slid into position k. E.g. bytes 0x41 0x42 leave m_bReply as {1,
        // 2} and m_iLen two smaller. The checksum is not refreshed here.
        for(int k = m_iIndex; k < m_iLen; k++)
            if((m_bBuf[k] & 0xC0) == 0x40)
            {
                m_bReply[m_iReply++] = (byte)(m_bBuf[k] & 0x3F);
                for(int l = k; l < m_iLen - 1; l++)
                    m_bBuf[l] = m_bBuf[l + 1];
                k--;
                m_iLen--;
            }
    }
    void Clear()
    {
        m_iIdent = 0;
        m_bIdent = false;
        m_iReply = 0;
        // The address byte at index 0 is kept; all ident, message and reply bytes are dropped.
        m_iLen = 1;
        m_iIndex = 0;
        m_InsTime = new Date(0);
        // 255 is the default priority, also given by Link to its overflow packet.
        m_Prior = 255;
        m_SubNet = 0;
        m_bBuf[m_iLen] = CalcCrc(m_bBuf, m_iLen);
    }
    public void BegGet()
    {
        // Rewinds the cursor to the first message, stepping over an ident byte; call it before a
        // GetMes loop.
        m_iIndex = 1;
        m_iIdent = 0;
        m_bIdent = false;
        if((m_bBuf[m_iIndex] & 0xC0) == 0x80)
        {
            m_iIdent = m_bBuf[m_iIndex] & 0x3F;
            m_bIdent = true;
            m_iIndex++;
        }
    }
    void SetAddr(int orig, int dest)
    {
        m_bBuf[0] = (byte)(dest & 0xF | (orig << 4) & 0xF0);
        // Clear runs after the write, so setting the address also empties the packet.
        Clear();
    }
    void SetIdent(int ident)
    {
        if(m_iLen >= 1)
        {
            if(m_iLen > 1)
            {
                // With no ident at index 1, every byte from 1 up shifts right one place to make
                // room; an existing ident is overwritten in place. E.g. ident 5 is stored as 0x85.
                if((m_bBuf[1] & 0xC0) != 0x80)
                {
                    for(int k = m_iLen - 1; k >= 1; k--)
                        m_bBuf[k + 1] = m_bBuf[k];
                    m_iLen++;
                }
            }
            else
            {
                m_iLen++;
            }
            m_bBuf[1] = (byte)(ident & 0x3F | 0x80);
            m_iIdent = ident;
            m_bIdent = true;
            m_bBuf[m_iLen] = CalcCrc(m_bBuf, m_iLen);
        }
    }
    void DelIdent()
    {
        // Shifts the bytes left over the ident, then BegGet rewinds the cursor and the checksum is
        // recomputed for the shorter length.
        if(m_iLen > 1 && (m_bBuf[1] & 0xC0) == 0x80)
        {
            for(int k = 1; k < m_iLen - 1; k++)
                m_bBuf[k] = m_bBuf[k + 1];
            m_iLen--;
            m_iIdent = 0;
            m_bIdent = false;
            BegGet();
            CalcCrc();
        }
    }
    void SetPrior(int prior)
    {
        m_Prior = prior;
    }
    public boolean GetMes(CMes mes)
    {
        mes.Clear();
        // Accepts the message at the cursor only if its length byte is 6 to 59 and the message
        // ends within m_iLen. The body passed to mes is that length minus the length byte itself.
        if(m_iIndex < m_iLen && m_bBuf[m_iIndex] + m_iIndex <= m_iLen && m_bBuf[m_iIndex] > 5 && m_bBuf[m_iIndex] < mxLen - 3)
        {
            mes.SetDann(m_bBuf[m_iIndex] - 1, m_bBuf, m_iIndex + 1);
            mes.m_Prior = m_Prior;
            mes.m_SubNet = m_SubNet;
            // Moves past this message so the next call reads the following one.
            m_iIndex += m_bBuf[m_iIndex];
            return true;
        }
        mes.Clear();
        return false;
    }
    void SetOrigMes(int orig, int dest)
    {
        BegGet();
            // An origin nibble of 0x0F is replaced by the low 4 bits of dest.
            if(GetOrig() == 0x0F)
            {
                m_bBuf[0] &= 0x0F;
                m_bBuf[0] |= (byte)((dest & 0x0F) << 4);
            }
        // Each message whose address at offset 1 reads UM 0xFF and Slot 0x0F gets orig and dest
        // written there. When the bytes at offsets 6 and 7 are 0x2E and 0x02, a second address at
        // offset 8 is checked the same way. The cursor ends past the last message walked, and the
        // checksum is not refreshed.
        while(m_iIndex < m_iLen && m_bBuf[m_iIndex] + m_iIndex <= m_iLen && m_bBuf[m_iIndex] > 5 && m_bBuf[m_iIndex] < mxLen - 3)
        {
           
            int UM, Slot;
            CMes.UMSlot umSlot = new CMes.UMSlot(0,0);
            CMes.GetAdr(m_bBuf, m_iIndex + 1, umSlot);
            UM = umSlot.m_UM;
            Slot = umSlot.m_Slot;
            if(UM == 0xFF && Slot == 0x0F)
            {
                CMes.SetAdr(m_bBuf, m_iIndex + 1, orig, dest);
                if(m_bBuf[m_iIndex + 6] == 0x2E && m_bBuf[m_iIndex + 7] == 0x02)
                {
                    CMes.GetAdr(m_bBuf, m_iIndex + 8, umSlot);
                    UM = umSlot.m_UM;
                    Slot = umSlot.m_Slot;
                    if(UM == 0xFF && Slot == 0x0F)
                    {
                        CMes.SetAdr(m_bBuf, m_iIndex + 8, orig, dest);
                    }
                }
            }
            m_iIndex += m_bBuf[m_iIndex];
        }
    }
    public boolean AddMes(CMes mes)
    {
        // Leaves room for the length byte and the checksum. E.g. with m_iLen 1, a 10-byte body
        // fits (11 < 61): its length byte is 11 and m_iLen becomes 12.
        if(m_iLen + mes.Len() < mxLen - 2)
        {
            m_bBuf[m_iLen++] = (byte)(mes.Len() + 1);
            for(int k = 0; k < mes.Len(); k++)
                m_bBuf[m_iLen + k] = mes.Body()[k];
            m_iLen += mes.Len();
            m_bBuf[m_iLen] = CalcCrc(m_bBuf, m_iLen);
            return true;
        }
        return false;
    }
    void AddIdent(int ident)
    {
        // Appends without a capacity check or a checksum update.
        m_bBuf[m_iLen++] = (byte)(ident & 0x3F | 0x80);
    }
    boolean AddRepl(byte repl)
    {
        if(m_iLen < mxLen)
        {
            // Only one trailing reply is kept: a reply already at the end is overwritten,
            // otherwise a new byte is appended.
            if(m_iLen > 1 && (m_bBuf[m_iLen - 1] & 0xC0) == 0x40)
                m_bBuf[m_iLen - 1] = (byte)(repl & 0x3F | 0x40);
            else
                m_bBuf[m_iLen++] = (byte)(repl & 0x3F | 0x40);
            CalcCrc();
            return true;
        }
        // When the buffer is full, a trailing reply can still be replaced; otherwise the reply is
        // dropped and false is returned.
        if(m_iLen > 1 && (m_bBuf[m_iLen - 1] & 0xC0) == 0x40)
        {
            m_bBuf[m_iLen - 1] = (byte)(repl & 0x3F | 0x40);
            CalcCrc();
            return true;
        }
        return false;
    }
    void CalcCrc()
    {
        m_bBuf[m_iLen] = CalcCrc(m_bBuf, m_iLen);
    }
    boolean Link(CPackMes mes)
    {
        boolean bAdded = false;
        CMes mesOne = new CMes();
        // Both packets' idents are captured before any message moves. They are reapplied at the
        // end with SetIdent, or removed with DelIdent when absent.
        int ident = m_iIdent;
        boolean bIdent = m_bIdent;
        int identRest = mes.m_iIdent;
        boolean bIdentRest = mes.m_bIdent;
        // Collects the messages that do not fit here, addressed like mes and at priority 255.
        CPackMes rest = new CPackMes(mes.GetOrig(), mes.GetDest(), 255);
        mes.BegGet();
        while(mes.GetMes(mesOne))
        {
            // Once a message fails to fit here, it and all later ones go into rest; false is
            // returned if that overflows too.
            if(AddMes(mesOne))
                bAdded = true;
            else
                while(true)
                {
                    if(!rest.AddMes(mesOne))
                    {
                        // On this path mes keeps its own buffer, with its cursor past the messages
                        // already read.
                        if(bIdent)
                            SetIdent(ident);
                        else
                            DelIdent();
                        return false;
                    }
                    if(!mes.GetMes(mesOne))
                        break;
                }
        }
        if(bIdent)
            SetIdent(ident);
        else
            DelIdent();
        // rest gets the ident mes had before the move.
        if(bIdentRest)
            rest.SetIdent(identRest);
        else
            rest.DelIdent();
        // The messages left over stay in mes.
        mes.m_bBuf = rest.m_bBuf;
        // mes now shares rest's array, and BegGet rewinds it for the next reader. The result is
        // true when at least one message moved into this packet.
        mes.m_iLen = rest.m_iLen;
        mes.BegGet();
        return bAdded;
    }
    public byte[] Body()
    {
        // Returns the live buffer, not a copy; the checksum sits at index Len().
        return m_bBuf;
    }
    public int Len()
    {
        return m_iLen;
    }
    String Str(String N)
    {
        // Writes N followed by each counted byte as two hex digits, e.g. "P 3A 85" for N "P"; the
        // checksum is left out.
        StringBuilder str = new StringBuilder(m_iLen * 3 + N.length());
        str.append(N);
        for(int i = 0; i < m_iLen; i++)
        {
            str.append(String.format(" %02X", m_bBuf[i]));
        }
        return str.toString();
    }

    byte CalcCrc(byte buffer[], int len)  {
       byte crc = 0;
       for(int i = 0; i < len; i++)  {
           // Each byte is folded through the table, and the top bit is cleared at the end, so the
           // result is 0 to 127.
           crc = Step3[(crc ^ buffer[i]) & 0xFF];
       }
       return (byte)(crc & 0x7F);
    }


    /**
     * Reset to the epoch by Clear and the constructors; m_Prior is copied into each message GetMes
     * returns.
     */
    Date m_InsTime;
    int m_Prior;

    // Lookup table for the 7-bit packet checksum
    byte Step3[]= {
            0,	67,	-122,	-59,	79,	12,	-55,	-118,	-98,	-35,	24,	91,	-47,	-110,	87,	20,
            127,	60,	-7,	-70,	48,	115,	-74,	-11,	-31,	-94,	103,	36,	-82,	-19,	40,	107,
            -2,	-67,	120,	59,	-79,	-14,	55,	116,	96,	35,	-26,	-91,	47,	108,	-87,	-22,
            -127,	-62,	7,	68,	-50,	-115,	72,	11,	31,	92,	-103,	-38,	80,	19,	-42,	-107,
            -65,	-4,	57,	122,	-16,	-77,	118,	53,	33,	98,	-89,	-28,	110,	45,	-24,	-85,
            -64,	-125,	70,	5,	-113,	-52,	9,	74,	94,	29,	-40,	-101,	17,	82,	-105,	-44,
            65,	2,	-57,	-124,	14,	77,	-120,	-53,	-33,	-100,	89,	26,	-112,	-45,	22,	85,
            62,	125,	-72,	-5,	113,	50,	-9,	-76,	-96,	-29,	38,	101,	-17,	-84,	105,	42,
            61,	126,	-69,	-8,	114,	49,	-12,	-73,	-93,	-32,	37,	102,	-20,	-81,	106,	41,
            66,	1,	-60,	-121,	13,	78,	-117,	-56,	-36,	-97,	90,	25,	-109,	-48,	21,	86,
            -61,	-128,	69,	6,	-116,	-49,	10,	73,	93,	30,	-37,	-104,	18,	81,	-108,	-41,
            -68,	-1,	58,	121,	-13,	-80,	117,	54,	34,	97,	-92,	-25,	109,	46,	-21,	-88,
            -126,	-63,	4,	71,	-51,	-114,	75,	8,	28,	95,	-102,	-39,	83,	16,	-43,	-106,
            -3,	-66,	123,	56,	-78,	-15,	52,	119,	99,	32,	-27,	-90,	44,	111,	-86,	-23,
            124,	63,	-6,	-71,	51,	112,	-75,	-10,	-30,	-95,	100,	39,	-83,	-18,	43,	104,
            3,	64,	-123,	-58,	76,	15,	-54,	-119,	-99,	-34,	27,	88,	-46,	-111,	84,	23
    };
}
