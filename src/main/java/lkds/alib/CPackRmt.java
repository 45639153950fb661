/*
 * Builds and parses one framed packet held in a fixed byte buffer. The frame is a header (length,
 * identifier, reply-count and clear-input byte, class, and a type byte for data packets), then a
 * body, then a two-byte CRC. Data packets carry a chain of messages: AddMes writes them and GetMes
 * reads them back in order through the shared read cursor m_IndexGet, with optional reply bytes
 * appended at the tail. Voice packets are filled field by field by Create_VoiceExt and read back
 * by Parse_VoiceExt through the Add and Get helpers. Encoding pads the frame to whole 8-byte
 * blocks and encrypts it with CIdea; Decoding decrypts it and restores the header fields through
 * UnPack.
 */
package lkds.alib;

import java.util.Date;
import java.util.UUID;

public class CPackRmt
{
    /**
     * Upper bound for m_Len, header included. The Add helpers keep m_Len plus the CRC within these
     * 249 bytes.
     */
    public static final int mxLen = 249;   // Максимальная длина посылки
    /**
     * 249 bytes plus 2 CRC bytes is 251, which Encoding pads up to 256 (32 blocks of 8), so the
     * buffer needs at least 256 bytes.
     */
    public static final int mxLenBuf = mxLen + 11;   // Максимальная длина буфера
    /**
     * A data-packet header is minLen - 1 = 5 bytes, so message data starts at offset 5, and a data
     * packet of length 5 has no body.
     */
    public static final int minLen = 6;
    /**
     * The CRC is stored low byte first at offsets m_Len and m_Len + 1.
     */
    public static final int lCRC = 2;      // Длина хвоста
    public static final int fEndConfig = 1; // Конец конфигурации
    public static final int fOneConfig = 2; // Одноразовая конфигурация

    public static final int lKey = 16;       // Длина ключа
    /**
     * Header size for packets with no type byte. It is also the per-message header size that
     * AddMes puts in the low nibble of each message's first byte.
     */
    public static final int lHiderPack = 4;
    public static final int lHider = 5;

    public static final int lPartUsers = 118;
    public static final int lPartConn = lPartUsers;
    public static final int lPartParSlot = lPartUsers - 2;
    public final int lPefMes = 4;
    public final int lBlocks = 8;
    /**
     * 32 blocks of 8 bytes is 256 bytes, the most that Encoding and Decoding will process.
     */
    public final int lMaxBlocks = 32;
    /**
     * The most reply bytes one packet may carry, because the count must fit the low nibble of
     * header byte 2.
     */
    public final int lReply = 15;

  // Классы посылок

    public static class classPack
    {
        /**
         * Class codes are written to header byte 3. UnPack accepts only codes 1 to 5, so cpNone or
         * any unknown code marks the packet invalid.
         */
        public final static int cpNone = 0;   // Посылка без данных
        public final static int cpData = 1;   // Посылка с данными
        public final static int cpClose = 2;  // Закрытие логического канала
        public final static int cpOpen = 3;   // Открытие логического канала
        public final static int cpKeepAlive = 4; // Проверка связи
        public static final int cpVoice = 5;

        /**
         * Mutable holder, so a packet can change its class in place.
         */
        public int  m_Value;
        public classPack () { m_Value = cpNone; }
        public classPack (int i) { m_Value = i; }
    };

  // Типы посылок
    public static class typPack
    {
        /**
         * Type codes are written to header byte 4 of data packets only. Clear sets tpDann, so
         * tpNone appears only in a holder built with the no-argument constructor.
         */
        public final static int tpNone = -1;
        public final static int tpDann = 0;           // Данные
        public final static int tpGetParNet = 1;
        public final static int tpParNet = 2;
        public final static int tpGetExist = 5;
        public final static int tpExist = 6;
        public final static int tpGetNode = 7;
        public final static int tpNode = 8;
        public final static int tpSetGGS = 9;
        public final static int tpStatGGS = 10;
        public final static int tpGetConfig = 3;  // Запрос общей конфигурации
        public final static int tpConfig = 4;     // Общая конфигурация
        public final static int tpGetParCfg = 11; // Запрос параметров конфигурации
        public final static int tpParCfg = 12;    // Параметры конфигурации
        public final static int tpGetParSlot = 13;// Запрос параметров конфигурации
        public final static int tpParSlot = 14;   // Параметры конфигурации
        public final static int tpGetUsers = 15;   // //> Запрос пользователей
        public final static int tpUsers = 16;      // //> Пользователи
        public final static int tpGetConn = 17;    // //> Запрос соединений
        public final static int tpConn = 18;       // //> Соединения
        public final static int tpSetMultiGGS = 19; // //> Мультисистема шаблонов групп параметров
        public final static int tpStatMultiGGS = 20; // //> Мультисистема шаблонов групп параметров

        public int  m_Value;
        public typPack () { m_Value = tpNone; }
        public typPack (int i) { m_Value = i; }
    };

  // Данные
    private byte[] m_Buf = new byte[mxLenBuf];       // пакет
    /**
     * Read cursor shared by GetMes and the Get helpers. BegGet sets it to offset 5, and each
     * successful read moves it past the bytes it consumed.
     */
    private int m_IndexGet;     // для разбора
    /**
     * Bytes written so far, header included and CRC excluded. CalcCrc copies it into byte 0, so
     * its low 8 bits go on the wire.
     */
    private int m_Len;          // Длина посылки
   // Вспомогательные функции

    public int Len() { return m_Len; }              // Длина посылки
    public int LenCRC(){ return m_Len + lCRC; } // Длина посылки вместе с хвостом
    /**
     * Message bytes only, without the header and the trailing replies. For example, m_Len 30 with
     * 3 reply bytes gives 30 - 5 - 3 = 22.
     */
    int LenBody(){ return m_Len - minLen + 1 - m_CountReply; } // Длина данных

    public classPack m_ClassPack;     // класс
    public typPack m_TypPack;      // Type пакета

    /**
     * Mirrors header byte 1; SetIdent keeps the two in step.
     */
    public int m_Ident;        // Идентификатор
    /**
     * Mirrors the low nibble of header byte 2; AddReply keeps it at 15 or below.
     */
    int m_CountReply;          // Число байтов отклика не более 15
    /**
     * Mirrors bit 4 of header byte 2.
     */
    public boolean m_IsClearInp;  // Признак сброса входа
    public int m_Prior;        // Приоритет
    Date m_InsTime;            // Время вставки
    /**
     * Cleared by UnPack for an unknown class or a data packet shorter than its header, and by
     * Decoding when the input exceeds 32 blocks.
     */
    boolean m_bIsValid;
    boolean IsValid() { return m_bIsValid; }

    /**
     * Produces an empty packet with m_Len 0. No header bytes are written until a class is set by
     * another constructor or method.
     */
    public CPackRmt() {
        m_ClassPack = new classPack();
        m_TypPack = new typPack();
        for (int i = 0; i < m_Buf.length; i++)
            m_Buf[i] = 0;
        Clear();
    }

    /**
     * If the message does not fit, AddMes returns false and the packet keeps only its 5-byte
     * header.
     */
    public CPackRmt(CMes mes) { // Пакет данных с одним сообщением
        m_ClassPack = new classPack();
        m_TypPack = new typPack();
        for (int i = 0; i < m_Buf.length; i++)
            m_Buf[i] = 0;
        Clear();

        m_ClassPack .m_Value = classPack.cpData;
        m_TypPack .m_Value = typPack.tpDann;
        // m_Len counts the header bytes already placed, so AddMes appends its message directly
        // after the type byte.
        m_Len = minLen - 1; // 5

        m_Buf[0] = (byte)m_Len;
        m_Buf[3] = (byte)m_ClassPack .m_Value;
        m_Buf[4] = (byte)m_TypPack .m_Value;
        AddMes(mes);
    }

    /**
     * Header-only packet of 4 bytes. The type holder keeps tpDann from Clear, but byte 4 is not
     * part of the frame, and no CRC is written until Encoding runs.
     */
    public CPackRmt(classPack pack) { // Пакет заданного класса без типа
        m_ClassPack = new classPack();
        m_TypPack = new typPack();
        for (int i = 0; i < m_Buf.length; i++)
            m_Buf[i] = 0;
        Clear();

        m_ClassPack .m_Value = pack.m_Value;
        m_Len = lHiderPack; // 4

        m_Buf[0] = (byte)m_Len;
        m_Buf[3] = (byte)m_ClassPack .m_Value;
    }

    /**
     * Data packet with a 5-byte header and an empty body, ready for AddMes or the Add helpers.
     */
    public CPackRmt(typPack pack) { // Пакет данных заданного типа
        m_ClassPack = new classPack();
        m_TypPack = new typPack();
        for (int i = 0; i < m_Buf.length; i++)
            m_Buf[i] = 0;
        Clear();

        m_ClassPack .m_Value = classPack.cpData;
        m_TypPack .m_Value = pack.m_Value;
        m_Len = minLen - 1; // 5

        m_Buf[0] = (byte)m_Len;
        m_Buf[3] = (byte)m_ClassPack .m_Value;
        m_Buf[4] = (byte)m_TypPack .m_Value;
    }

    /**
     * Copies the first rmt.m_Len bytes (header and body, not the CRC bytes) and every header
     * field. The read cursor is reset to offset 5 rather than copied.
     */
    public CPackRmt(CPackRmt rmt) { // Копия пакета
        m_ClassPack = new classPack();
        m_TypPack = new typPack();
        BegGet();
        for (int i = 0; i < rmt.m_Len; i++)
            m_Buf[i] = rmt.All()[i];
        m_Len = rmt.m_Len;
        m_ClassPack .m_Value = rmt.m_ClassPack .m_Value;
        m_TypPack .m_Value = rmt.m_TypPack .m_Value;
        m_Ident = rmt.m_Ident;
        m_CountReply = rmt.m_CountReply;
        m_IsClearInp = rmt.m_IsClearInp;
        m_Prior = rmt.m_Prior;
        m_InsTime = rmt.m_InsTime;
        m_bIsValid = rmt.m_bIsValid;
    }

    /**
     * Replaces the whole body starting at offset 5 and leaves m_CountReply unchanged. len may be
     * at most 249 - 5 - 2 = 242; for example, len 10 gives m_Len 15 with the CRC at offsets 15 and
     * 16.
     */
    boolean SetData(byte[] buf,int len){ // Установить данные при добавлении реплик и собственных сообщений
        if(len<= mxLen - lHider - lCRC) {
            for (int i = 0; i < len; i++)
                m_Buf[i + minLen - 1] = buf[i]; // Данные начинают лежать по смещению 5
            m_Len = len + minLen - 1;
            CalcCrc();
            return true;
        }
        return false;
    }

    /**
     * Copies the message bytes (no replies) into buf. If they exceed lenmax, len[0] becomes 0 and
     * buf is untouched.
     */
    boolean GetData(byte[] buf,int[] len,int lenmax){ // Получить данные при сборе посылки
        if(LenBody()<= lenmax) {
            len[0] = LenBody();
            for (int i = 0; i < LenBody(); i++)
                buf[i] = m_Buf[i + minLen - 1];
            return true;
        }
        len[0] = 0;
        return false;
    }

    /**
     * Decrypts whole 8-byte blocks straight into m_Buf, and UnPack then reads the header; no CRC
     * check happens here. For example, len 27 gives k = 3, so 24 bytes are decrypted. Over 32
     * blocks leaves m_Buf as it was.
     */
    public void Decoding(byte[] buf, int len, CIdea idea){ // Распаковать посылку
        // len is the received length in bytes. Integer division discards the 0 to 3 trailing
        // random bytes that Encoding appends after the last block.
        int k = len / 8;
                                             // Расшифровка
        if(k<= lMaxBlocks)
            { CIdea.Decrypt(buf, m_Buf, k);
              UnPack();}
        else m_bIsValid = false;
    }

    /**
     * Worked example: m_Len 20 gives LenCRC 22, so k = 2 and r = 6; k then becomes 3, and random
     * bytes fill offsets 22 and 23. The 24 padded bytes are encrypted into buf, 0 to 3 random
     * bytes follow, and the total (24 to 27) is returned. CalcCrc runs first, so header byte 0 and
     * the CRC always match the current content.
     */
    public int Encoding(byte[] buf, int len,  CIdea idea){ // Упаковать посылку
        int l;
        CalcCrc();
        l = LenCRC();
        int k = l / 8;
        int r = l % 8;
                                // Дополнение до кратного числу байт
        if(r>0){
            k++;
            l = LenCRC();
            r = 8-r;
            for(;r>0;r--){
                m_Buf[l]=(byte)CIdeaKey.rand();
                l++;
            }
        }
                                             // Шифрование
        if(k<= lMaxBlocks)
        {
            CIdea.Encrypt(m_Buf, buf, k);
            // The random tail is counted in the returned length.
            l = k*8 + (CIdeaKey.rand() & 3); // Добавка

            for(k=k*8;k<l;k++)
                buf[k] = (byte)CIdeaKey.rand();

            return k;
        }
        // A result of 0 means the padded frame exceeded 32 blocks and buf was not written.
        return 0;
    }

    /**
     * Syncs byte 0 with m_Len, then writes the CRC right after the data. It must follow any change
     * to the first m_Len bytes, because TestCRC reads the CRC at m_Len.
     */
    void CalcCrc() {
        m_Buf[0] = (byte) m_Len;
        byte buf[] = new byte[lCRC];

        CalcCrc(buf);
        m_Buf[m_Len] = buf[0];
        m_Buf[m_Len + 1] = buf[1];
    }

    /**
     * Processes bytes 0 to m_Len - 1 bit by bit, most significant bit first. Bits above 16 that
     * build up in crc are dropped by the final masks.
     */
    void CalcCrc(byte buf[]){ // CRC-16, полином 0x1021, начальное значение 0
        int crc = 0;
        for(int i=0;i< m_Len;i++) {
            crc ^= m_Buf[i] << 8;
            for(int j=0;j<8;j++) {
                if((0x8000 & crc) != 0)
                    crc = (crc << 1) ^ 0x1021;
                else
                    crc <<= 1;
            }
        }
        buf[0]= (byte)(crc& 0x00FF);
        buf[1]= (byte)((crc>> 8)& 0x00FF);
    }

    /**
     * Moves the messages of pack into this packet, but only when both are tpDann data packets. It
     * returns true when the last message handled was added. Messages that do not fit are gathered
     * in rest, and pack's body is replaced by them. If even rest overflows, the result is false
     * and pack keeps its body. If every message fits, pack is left with an empty body.
     */
    public boolean Link(CPackRmt pack){ // Присоединить ответ
        boolean b=false;
        if(m_ClassPack.m_Value== classPack.cpData& m_TypPack.m_Value== typPack.tpDann){
            if(pack.m_ClassPack.m_Value== m_ClassPack.m_Value&& pack.m_TypPack.m_Value== m_TypPack.m_Value){
                CMes mes = new CMes();
                // Temporary packet that gathers the messages this packet has no room for.
                CPackRmt rest = new CPackRmt(new typPack(typPack.tpDann));

                pack.BegGet();
                while(pack.GetMes(mes)){ // Собрать ответ
                    if(AddMes(mes))
                        b=true;
                    else {
                        // Keeps moving the overflow message, and each one after it, into rest
                        // until pack runs out of messages or rest is full.
                        while(rest.AddMes(mes)==true) {
                            if (pack.GetMes(mes) == false) {
                                pack.SetData(rest.Body(), rest.LenBody()); // the rest stays in pack
                                return b;
                            }
                        }
                        // rest is full as well, so pack's body is not rewritten.
                        b=false;
                        break;
                    }
                }
                if(b) pack.SetData(new byte[0], 0); // all joined: pack keeps no messages
            }
        }
        return b;
    }
 
    /**
     * Voice packets have a 4-byte header, so Parse_VoiceExt sets the cursor to offset 4 itself
     * instead of calling this.
     */
    public void BegGet() // Подготовка для разбора
        {m_IndexGet=minLen - 1;}

        //** Добавления
    boolean AddMes(CMes mes) {                         // добавить собщение
        int i;
        boolean b = false;

        // Appends a 5-byte message header and then the body. The strict bound m_Len + body < 242
        // leaves room for those 5 bytes and the CRC.
        if (m_Len + mes.Len() < mxLen - lHider - lCRC)
        {
            // The low nibble 4 tells GetMes how many header bytes to skip to reach the length
            // byte; the high nibble holds the gate.
            m_Buf[m_Len++] = (byte) (lHiderPack | (mes.m_SlGate << 4 & 0x000000F0));
            m_Buf[m_Len++] = (byte) (mes.m_SubNet);
            m_Buf[m_Len++] = (byte) (mes.m_SubNet >> 8);
            // Only priority / 16 is stored, so GetMes gives back a multiple of 16. For example,
            // 200 is stored as 12 and read back as 192.
            m_Buf[m_Len++] = (byte) (mes.m_Prior / 16 & 0x000F | mes.m_Flags << 4);
            // The length byte counts itself plus the body, so GetMes passes k - 1 as the body
            // size.
            m_Buf[m_Len++] = (byte) (mes.Len() + 1);

            for (i = 0; i < mes.Len(); i++)
                m_Buf[m_Len + i] = mes.Body()[i];

            m_Len += mes.Len();
            // The packet priority follows the last message added.
            m_Prior = mes.m_Prior;

            CalcCrc();
            b = true;
        }
        return b;
    }

    /**
     * Reads the message at m_IndexGet and, on success, moves the cursor to the next one. It
     * returns false at the end of the data or on a malformed length, with mes cleared.
     */
    public boolean GetMes(CMes mes){ // Разобрать сообщение
        boolean b = false;
        int gate;
        int k;
        int flags;
        int lenPos;
        int prior;
        int subNet;
        mes.Clear();

        // Three header bytes after the cursor must lie inside m_Len.
        if(m_IndexGet<m_Len-2) // ** 2
        {
            k = m_Buf[m_IndexGet] & 0x0F;
            gate = (m_Buf[m_IndexGet] & 0xF0)>>4; // режим

            subNet = (m_Buf[m_IndexGet+1]&0xFF)|((m_Buf[m_IndexGet+2]&0xFF)<<8); // ** 2 сетевой адрес
            prior = m_Buf[m_IndexGet+3] & 0x00F; // Приоритет
            flags = (m_Buf[m_IndexGet+3] & 0x0F0) >> 4; // Флаг
            // Skips the header size given in the low nibble (4 for messages built by AddMes) to
            // reach the length byte.
            m_IndexGet += k; // чтение с
            lenPos = m_IndexGet;

            k = m_Buf[lenPos] & 0xFF; // ** 2
            // The message must end inside m_Len, and the length byte must be 6 to 59, that is, a
            // body of 5 to 58 bytes.
            if(lenPos +k<= m_Len && k>5 && k <60)
            {
                mes.SetDann(k - 1, m_Buf, lenPos + 1); // h4-p4-c8-
                mes.m_SubNet = subNet; // сетевой адрес
                mes.m_SlGate = gate; // режим
                mes.m_Flags = flags; // фолаг
                mes.m_Prior = prior * 16; // приоритет
                m_IndexGet += k;
                b=true;
            }
        }

        // On failure the cursor has already moved past the header nibble; only mes is reset.
        if(!b){
            mes.Clear();
            b=false;
        }
        return b;
    }


    /**
     * Appends k reply bytes after the current data. Their count stays within 15 and goes into the
     * low nibble of byte 2, while the clear-input bit in the high nibble is kept.
     */
    public boolean AddReply(byte[] buf,int k){
        boolean b=false;
        if(m_Len+ k< mxLen&& m_CountReply+ k<=lReply){
            for(int i=0;i<k;i++)
                m_Buf[m_Len+i]= buf[i];
            m_Len+=k;
            m_CountReply+=k;
            m_Buf[2] &=0x000000F0;
            m_Buf[2] |= (byte)(m_CountReply & 0x0000000F);
            CalcCrc();
            b=true;
        }
        return b;
    }
    /**
     * Reads the last m_CountReply bytes before the CRC, so replies are expected to be appended
     * after all messages.
     */
    public byte[] GetReply(){
        byte[] buf = new byte[m_CountReply];
        for(int i=0;i< m_CountReply; i++){
            buf[i]= m_Buf[ m_Len - m_CountReply +i];
        }
        return buf;
    }
        //** Спец

    void Clear(){ // Сбросить пакет в начальное состояние
        // Resets the header fields and m_Len only, leaving the m_Buf bytes as they were. Callers
        // that need a blank buffer zero it first, as SetTypPack and Create_VoiceExt do.
        m_ClassPack .m_Value= classPack.cpNone;
        m_TypPack .m_Value= typPack.tpDann;
        m_Ident=0;
        m_CountReply =0;
        m_IsClearInp =false;
        m_Prior =255;
        m_InsTime =new Date(0);

        m_Len=0;
        m_bIsValid=true;
        BegGet();
    }
    /**
     * Rebuilds the fields from the first five header bytes of a freshly decrypted buffer. For data
     * packets the read cursor is rewound to the first message.
     */
    void UnPack(){ // Разобрать посылку
        m_bIsValid=true;
        m_Len=m_Buf[0] &0x000000FF;
        m_Ident=m_Buf[1] &0x000000FF;
        m_CountReply=m_Buf[2] &0x0000000F;
        m_IsClearInp =(m_Buf[2] &0x00000010)!=0;
        m_ClassPack.m_Value =m_Buf[3] &0x000000FF;

        switch(m_ClassPack.m_Value)
            {
            case classPack.cpOpen:
            case classPack.cpClose:
            case classPack.cpVoice:
            case classPack.cpKeepAlive:
                        break;
            case classPack.cpData:
                // A data packet needs at least its 5 header bytes, so that byte 4 holds a real
                // type.
                if(m_Len>=minLen - 1) {
                    m_TypPack.m_Value = m_Buf[4] & 0xFF;
                    BegGet();
                }
                else
                    m_bIsValid=false;
                break;
            default: m_bIsValid=false;
        }
    }

    /**
     * Recomputes the CRC over the first m_Len bytes and compares it with the stored pair. m_Len
     * must already come from UnPack or a builder.
     */
    public boolean TestCRC(){
        boolean b=false;
        byte buf[] = new byte[lCRC];

        CalcCrc(buf);
        if(buf[0] == m_Buf[m_Len] && buf[1] == m_Buf[m_Len + 1])
            b = true;
        return b;
    }

    /**
     * Only the low 8 bits go into header byte 1. The CRC is refreshed at once.
     */
    public void SetIdent(int i){
        m_Ident =i;
        m_Buf[1]=(byte) m_Ident;
        CalcCrc();
    }
    public void DelIdent(){
        SetIdent(0);
    }

    /**
     * The CRC is not updated here; Encoding recomputes it before encrypting.
     */
    void SetClearInp(){
        m_Buf[2] |= 0x00000010;
        m_IsClearInp =true;
    }

    /**
     * Replies are excluded. For example, m_Len 8 with 3 reply bytes leaves 5, the bare header, so
     * this returns true.
     */
    public boolean IsNoMes(){ // Нет сообщений
        if(m_Len- m_CountReply <= minLen-1)
            return true;
        else return false;
    }

    /**
     * Only keep-alive, close and open count; voice and data packets carry a body.
     */
    public boolean IsNoData(){ // Посылка без данных
        if(m_ClassPack .m_Value == classPack.cpKeepAlive
            || m_ClassPack .m_Value == classPack.cpClose
            || m_ClassPack .m_Value == classPack.cpOpen)
                return true;
        else return false;
    }
    /**
     * True for every data packet except a tpDann one with no messages. Packets of any other class
     * give false.
     */
    public boolean IsInIdent() // Зарезервирована под идентификацию
    {
        if(m_ClassPack .m_Value == classPack.cpData)
        {
            if(IsNoMes() && m_TypPack .m_Value == typPack.tpDann)
                return false;
            else return true;
        }
        else return false;
    }
    boolean IsVoice(){
        return m_ClassPack .m_Value == classPack.cpVoice;
    }



    @Override // Распечатать
    public String toString() {
        // Hex dump of the first m_Len bytes, each preceded by a space; the CRC is not shown.
        StringBuilder buf = new StringBuilder(m_Len*3);
        for(int i=0;i< m_Len;i++)
            buf.append(String.format(" %02X", m_Buf[i]));
        return buf.toString();
    }

    /**
     * Fresh copy of the message bytes from offset 5, without the trailing replies.
     */
    byte[] Body(){
        byte[] buf = new byte[LenBody()];
        for(int i=0;i<LenBody();i++)
            buf[i]= m_Buf[i + minLen - 1];
        return buf;
    }
    /**
     * Returns the internal 260-byte array itself, so writes through it change this packet, and
     * only the first m_Len + 2 bytes are meaningful.
     */
    public byte[] All(){
        return m_Buf;
    }

    /**
     * Turns this object into an empty data packet of type i, like the typPack constructor. It
     * always returns true, and no CRC is written until a later append or Encoding.
     */
    boolean SetTypPack(int i){ // Настроиться для отработки класса Type пакета
        int j;

        for(j=0;j< mxLenBuf;j++)m_Buf[j]=0;

        Clear();

        m_ClassPack .m_Value = classPack.cpData;
        m_TypPack .m_Value = i;
        m_Len = minLen - 1; // 5

        m_Buf[0]= (byte)m_Len;
        m_Buf[3] = (byte)m_ClassPack .m_Value;
        m_Buf[4] = (byte)m_TypPack .m_Value;

        return true;
    }

    /**
     * Appends len raw bytes at m_Len if m_Len + len + 2 stays within 249, then refreshes the CRC.
     */
    boolean Add(byte[] buf, int len){ // Добавить по позиции до HIDER данные
        boolean b=false;
        if (len <= (mxLen - (m_Len + lCRC))){
            for(int i=0;i<len;i++) {
                m_Buf[m_Len+i] = buf[i];
            }
            m_Len += len;
            CalcCrc();
            b=true;
        }
        return b;
    }

    /**
     * Writes the low len bytes of i, least significant first (up to 4). For example, i = 0x1234
     * with len 2 appends 34 12.
     */
    boolean Add(int i, int len) {  // Добавить по позиции до HIDER данные
        boolean b = false;
        if (len <= mxLen - (m_Len + lCRC)) { // ** 2
            if (len > 0)
                m_Buf[m_Len++] = (byte) (i & 0x000000FF);
            if (len > 1)
                m_Buf[m_Len++] = (byte) ((i >> 8) & 0x000000FF);
            if (len > 2)
                m_Buf[m_Len++] = (byte) ((i >> 16) & 0x000000FF);
            if (len > 3)
                m_Buf[m_Len++] = (byte) ((i >> 24) & 0x000000FF);

            CalcCrc();
            b = true;
        }
        return b;
    }

    /**
     * Writes all 8 bytes of i, least significant first.
     */
    boolean Add(long i) {  // Добавить по позиции до HIDER данные
        boolean b = false;
        int len = 8;
        if (len <= mxLen - (m_Len + lCRC)) {
            m_Buf[m_Len++] = (byte) (i & 0x00000000000000FFL);
            m_Buf[m_Len++] = (byte) ((i >> 8) & 0x00000000000000FFL);
            m_Buf[m_Len++] = (byte) ((i >> 16) & 0x00000000000000FFL);
            m_Buf[m_Len++] = (byte) ((i >> 24) & 0x00000000000000FFL);
            m_Buf[m_Len++] = (byte) ((i >> 32) & 0x00000000000000FFL);
            m_Buf[m_Len++] = (byte) ((i >> 40) & 0x00000000000000FFL);
            m_Buf[m_Len++] = (byte) ((i >> 48) & 0x00000000000000FFL);
            m_Buf[m_Len++] = (byte) ((i >> 56) & 0x00000000000000FFL);

            CalcCrc();
            b = true;
        }
        return b;
    }

    /**
     * Byte order: msb bits 32 to 63 least significant first, bits 16 to 31 least significant
     * first, bits 0 to 15 most significant first, then lsb most significant first. For example,
     * 00112233-4455-6677-8899-aabbccddeeff becomes 33 22 11 00 55 44 66 77 88 99 aa bb cc dd ee
     * ff.
     */
    boolean Add(UUID id){
        byte[] buf = new byte[16];
        long lsb = id.getLeastSignificantBits();
        long msb = id.getMostSignificantBits();

        buf[8] = (byte)((lsb>> 56) & 0xFF);
        buf[9] = (byte)((lsb>> 48) & 0xFF);
        buf[10] = (byte)((lsb>> 40) & 0xFF);
        buf[11] = (byte)((lsb>> 32) & 0xFF);
        buf[12] = (byte)((lsb>> 24) & 0xFF);
        buf[13] = (byte)((lsb>> 16) & 0xFF);
        buf[15] = (byte)lsb;
        buf[14] = (byte)((lsb >> 8) & 0xFF);

        buf[0] = (byte)((msb>> 32) & 0xFF);
        buf[1] = (byte)((msb>> 40) & 0xFF);
        buf[2] = (byte)((msb>> 48) & 0xFF);
        buf[3] = (byte)((msb >>  56) & 0xFF);
        buf[4] = (byte)((msb>> 16) & 0xFF);
        buf[5] = (byte)((msb>> 24) & 0xFF);
        buf[7] = (byte)msb;
        buf[6] = (byte)((msb >> 8) & 0xFF);


        return Add(buf, 16);
    }

    /**
     * Decodes the header already in m_Buf and returns the packet type, or -1 for any class other
     * than data.
     */
    int FrsParse(){ // Разобрать первичку пакета
        UnPack();
        return m_ClassPack .m_Value == classPack.cpData? m_TypPack .m_Value:-1;
    }

        //** Получения данных

    boolean Get(byte[] buf, int k){ // по посиции возьмет данные
        // Copies k bytes from the cursor and advances it; fails without reading if the end would
        // pass m_Len.
        boolean b=false;
        if(m_IndexGet+k <= m_Len)
        { // ** Получил адрес окончания
            for(int i=0;i<k;i++)
                buf[i]= m_Buf[m_IndexGet+i];
            m_IndexGet+=k;
            b=true;
        }
        return b;
    }

    /**
     * Reads k bytes least significant first into buf[0], so it is the inverse of Add(int, len).
     * With k 0 the call succeeds and buf[0] is untouched.
     */
    boolean Get(int[] buf,int k) {  // по позиции возьмет данные
        boolean b = false;
        if (m_IndexGet + k <= m_Len) {
            if (k > 0)
                buf[0] = m_Buf[m_IndexGet++] & 0x00FF;
            if (k > 1)
                buf[0] |= (m_Buf[m_IndexGet++] << 8) & 0x0000FF00;
            if (k > 2)
                buf[0] |= (m_Buf[m_IndexGet++] << 16) & 0x00FF0000;
            if (k > 3)
                buf[0] |= (m_Buf[m_IndexGet++] << 24) & 0xFF000000;
            b = true;
        }
        return b;
    }

    /**
     * Reads 8 bytes least significant first, the inverse of Add(long).
     */
    boolean Get(long[] buf) { // по позиции возьмет данные
        boolean b = false;
        int k = 8;
        if (m_IndexGet + k <= m_Len) {
            buf[0] = m_Buf[m_IndexGet++] & 0x00000000000000FFL;
            buf[0] |= ((long)m_Buf[m_IndexGet++] << 8) & 0x000000000000FF00L;
            buf[0] |= ((long)m_Buf[m_IndexGet++] << 16) & 0x0000000000FF0000L;
            buf[0] |= ((long)m_Buf[m_IndexGet++] << 24) & 0x00000000FF000000L;
            buf[0] |= ((long)m_Buf[m_IndexGet++] << 32) & 0x000000FF00000000L;
            buf[0] |= ((long)m_Buf[m_IndexGet++] << 40) & 0x0000FF0000000000L;
            buf[0] |= ((long)m_Buf[m_IndexGet++] << 48) & 0x00FF000000000000L;
            buf[0] |= ((long)m_Buf[m_IndexGet++] << 56) & 0xFF00000000000000L;

            b = true;
        }
        return b;
    }

    /**
     * Inverse of Add(UUID); each byte is masked before shifting so that sign extension cannot
     * spill into other bits.
     */
    boolean Get(UUID[] id) {

        byte[] buf = new byte[16];
        boolean b = false;

        if(Get(buf, 16)){
            long msb = 0;
            msb|= (((long)buf[0] &0x00FF )<<32 );
            msb|= (((long)buf[1] &0x00FF )<<40);
            msb|= (((long) buf[2] &0x00FF)<<48 );
            msb|= (((long)buf[3] &0x00FF)<<56 );
            msb|= (((long)(buf[4]) & 0x00FF)<< 16);
            msb|= (((long)buf[5] &0x00FF)<< 24);
            msb|= (((long)buf[7] &0x00FF));
            msb|= (((long)buf[6] &0x00FF)<< 8);


            long lsb = 0;
            lsb|= (((long)(buf[8]) &0x00FF)<<  56 );
            lsb|= (((long)buf[9] &0x00FF)<< 48 );
            lsb|= (((long)buf[10] &0x00FF )<<40 );
            lsb|= (((long)buf[11] &0x00FF)<<32);
            lsb|= (((long)buf[12] &0x00FF)<<24 );
            lsb|= (((long)buf[13] &0x00FF )<< 16);
            lsb|= (((long)buf[14] &0x00FF)<< 8 );
            lsb|= ((long)buf[15] &0x00FF);


            id[0] = new UUID(msb, lsb);
            b = true;
        }
        return b;
    }

    /**
     * Создание пакета рации
     *
     */
    public boolean Create_VoiceExt(
                int addrDst,    // адрес узла назначения
                int typeVoice,  // тип голосового пакета
                int flgVoice,   // признаки сообщения
                int flgFrag,    // признаки фрагмента
                int flgCast,    // признаки трансляции
                int nData,      // размер данных
                byte[] data,    // данные
                int nGate,      // номер канала промсети
                UUID uuidViewer // идентефикатор адресата или источника
        )
    {
        // After the 4-byte voice header the layout is: destination address 2 bytes, type 1, flag
        // byte (message flags in the low nibble, cast flags in the high nibble) 1, fragment flags
        // 1, data count 1, data, gate 1, UUID 16. That is 27 + nData bytes, so nData may be at
        // most 220 before the final Add fails. On any failure the method returns false with the
        // packet partly filled.
        boolean res = false;    // результат выполнения функции
        int buf = 0;
        int i;

        // признаки сообщения и трансляции в одном байте
        int flgVoiceCast = (flgVoice & 0x0000000F) | ((flgCast & 0x0000000F) << 4);

        // начинаем заполнять пакет данных
        for(i = 0; i < m_Buf.length; i++) {
            m_Buf[i] = 0;
        }
        Clear();

        // Разметка типа пакета
        m_ClassPack .m_Value = classPack.cpVoice;
        // Voice packets have no type byte, so the fields start at offset 4.
        m_Len = lHiderPack; // 4

        m_Buf[0]= (byte)m_Len;
        m_Buf[3] = (byte)m_ClassPack .m_Value;

        // адрес узла назначения
        if(!Add(addrDst, 2 )) {
            res = false;
            return res;
        }

        // код типа сообщения
        buf = (typeVoice & 0x000000FF);
        if(!Add(buf, 1 )) {
            res = false;
            return res;
        }

        // признаки сообщения и трансляции
        if(!Add(flgVoiceCast, 1 )) {
            res = false;
            return res;
        }

        // код признаков фрагмента
        buf = (flgFrag & 0x000000FF);
        if(!Add(buf, 1 )) {
            res = false;
            return res;
        }

        // количество данных
        buf = (0x000000FF & nData );
        // Only the low 8 bits of nData are stored.
        if(!Add(buf, 1 )) {
            res = false;
            return res;
        }

        // копируем данные из внешнего источника
        if(!Add(data, nData)) {
            res = false;
            return res;
        }

        // номер канала
        buf = (0x000000FF & nGate);
        if(!Add(buf, 1 )) {
            res = false;
            return res;
        }

        // записываем идентефикатор
        if(!Add(uuidViewer)) {
            res = false;
            return res;
        }

        res = true;
        return res;
    }

    /**
     * Разобрать пакет рации
     *
     */
    public boolean Parse_VoiceExt(
                int[] addrDst,    // адрес узла назначения
                int[] typeVoice,  // тип голосового пакета
                int[] flgVoice,   // признаки сообщения
                int[] flgFrag,    // признаки фрагмента
                int[] flgCast,    // признаки трансляции
                int[] nData,      // размер данных
                byte[] data,      // данные
                int maxBodyBuf,   // макс. размер данных
                int[] indexGate,  // канал приемника
                UUID[] uuidViewer // идентефикатор приемника
        )
    {
        // Reads the fields in the order Create_VoiceExt wrote them. On the first read that fails,
        // it returns false with the outputs read so far filled in; the CRC is not checked.
        boolean res = true;

        addrDst[0] = 0;
        typeVoice[0] = 0;
        flgVoice[0] = 0;
        flgFrag[0] = 0;
        flgCast[0] = 0;
        nData[0] = 0;
        indexGate[0] = 0;

        UnPack();
        if(m_ClassPack .m_Value != classPack.cpVoice) {
            res = false;
            return res;
        }
        // UnPack rewinds the cursor only for data packets, so here it is set to the first field
        // after the 4-byte voice header.
        m_IndexGet = lHiderPack;

        // код адреса узла назначения
        if(!Get(addrDst, 2)) {
            res = false;
            return res;
        }

        // код типа сообщения
        if(!Get(typeVoice, 1)) {
            res = false;
            return res;
        }

        // признаки сообщения и трансляции
        if(!Get(flgVoice, 1)) {
            res = false;
            return res;
        }

        // код признаков фрагмента
        if(!Get(flgFrag, 1)) {
            res = false;
            return res;
        }

        // количество данных
        if(!Get(nData, 1)) {
            res = false;
            return res;
        }

        // Data larger than the caller's buffer is not copied; the call fails and the bytes stay in
        // m_Buf.
        if(nData[0] > maxBodyBuf ){ // данные оставляем во внутреннем буфере
            res = false;
            return res;
        }

        // код данных
        if(!Get(data, nData[0]) ){
            res = false;
            return res;
        }

        // канал приемника
        if(!Get(indexGate, 1) ) {
            res = false;
            return res;
        }

        // идентификатор приемника
        if(!Get(uuidViewer)) {
            res = false;
            return res;
        }

        // Splits the shared flag byte back into its two nibbles.
        flgCast[0] = (flgVoice[0] >> 4) & 0x0000000F; // получаем признаки трансляции
        flgVoice[0] = flgVoice[0] & 0x0000000F;    // получаем признаки сообщения

        res = true;
        return res;
    }
}
