/*
 * Receives UDP datagrams from remote peers on a background thread and dispatches them to per-peer
 * CSendRmt objects supplied by a subclass. Start binds a socket, raises m_bOpen and starts run.
 * run blocks on receive, drops short packets, then looks up or creates the peer and decodes the
 * packet with that peer's key. If the CRC checks, it feeds acknowledgements to the peer's window,
 * passes the packet to HandlingData and answers requests. Stop lowers m_bOpen and closes the
 * socket so the blocked receive fails, then waits for the thread; Send uses the same socket under
 * m_Lock.
 */
package lkds.alib;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.locks.ReentrantLock;

public abstract class CReceivRmt  implements Runnable
{
    DatagramSocket m_ListenSocket;          // Сокет входящих пакетов
    Thread m_hWinSockThread;
    /**
     * Serializes Send calls from different threads on the one socket.
     */
    final ReentrantLock m_Lock = new ReentrantLock();
    /**
     * Loop flag for run: set by Start before the thread starts, cleared by Stop and again when run
     * exits.
     */
    boolean m_bOpen = false;

    //----------------------------------------------------------------------
    boolean Bind(String[] pErr)
    {
        try
        {
            // Created without a port argument, so the system picks a free local port.
            m_ListenSocket = new DatagramSocket();
            return(true);
        }
        catch (SocketException e)
        {
            BadPut("CReceivRmt::Bind() "+e.getMessage());
            return(false);
        }
    }
    //----------------------------------------------------------------------
    abstract public void BadPut(String mes);
    abstract public void BadPutErr(String mes, int hr);

    //--------------------------------------------------------------------
    public void WaitEndThread(Thread phEnd, String pszErr)
    {
        // For a plain DatagramSocket the interrupt alone doesn't end a blocked receive, so callers
        // close the socket first; join then waits without a time limit.
        if (phEnd != null)
        {
            try { phEnd.interrupt();} catch (SecurityException e) { }
            try {phEnd.join();} catch (InterruptedException e){}
        }
    }
    //--------------------------------------------------------------------
    public boolean Connect(String pUser, String pPassWd)
    {
        boolean bRet = false;
        try
        {
            // Peer lookup with a null address and port 0; the subclass decides which entry that
            // returns, and null is reported as an error.
            CSendRmt pServer = GetSendRemote(null, 0);
            if (pServer == null)
                throw new ErrorXML("CReceivRmt::Connect", 0);
            pServer.m_Name = pUser;
            pServer.m_PassWd = pPassWd;
            // Key generation runs after name and password are stored, so the key is made from the
            // new credentials.
            pServer.GenKey();
            bRet = true;
        }   // try
        catch (ErrorXML e)
        {
            // An error code of 0 goes to the plain log call, any other code goes to the call that
            // also takes the code.
            if (e.m_Hr == 0)
                BadPut(e.m_Message);
            else
                BadPutErr(e.m_Message, e.m_Hr);
        }
        return(bRet);
    }

    //--------------------------------------------------------------------
    public int Send(byte[] pData, int size, InetAddress pAddr, int uPort)
    {
        m_Lock.lock();
        try
        {
            // Skipped if the socket was never created or was cleared; the method still returns 0
            // in that case.
            if (m_ListenSocket != null) // Можно остановили
            {
                DatagramPacket pkt = new DatagramPacket(pData, size, pAddr, uPort);
                m_ListenSocket.send(pkt);
            }
            // 0 means sent or skipped; -1 means the packet and the error were logged.
            return(0);
        }
        // Складываем ошибки в лог
        catch (SocketException e)
        {
            BadPutMes("CReceivRmt::Send 1", pData, size);
            BadPutErr("CReceivRmt::Send 1 " + e.getMessage(), 0);
            return (-1);
        }
        catch (IOException e)
        {
            BadPutMes("CReceivRmt::Send 2", pData, size);
            BadPutErr("CReceivRmt::Send 2 " + e.getMessage(), 0);
            return (-1);
        }
        finally
        {
            m_Lock.unlock();
        }
    }
    //--------------------------------------------------------------------
    public abstract void BadPutMes(String mes, byte[] pData, int size);
    //--------------------------------------------------------------------
    public abstract CSendRmt GetSendRemote(final InetAddress pAddr, int uPort);
    //--------------------------------------------------------------------
    public abstract void HandlingData(CPackRmt pInp, CSendRmt pSend);
    //--------------------------------------------------------------------
    public abstract void Disconnect(final InetAddress pAddr, int uPort);
    //--------------------------------------------------------------------
    public abstract void LogPut(final InetAddress pAddrSend, int uPortSend, CPackRmt pInp);
    //--------------------------------------------------------------------
    public CSendRmt Connect(final InetAddress pAddr, int uPort, byte[] pData, int len)
    {
        // Default refuses unknown senders: with null, run drops any packet from an address the
        // subclass doesn't already know; subclasses override this to accept new peers.
        return(null);
    }
    //--------------------------------------------------------------------
    @Override
    public void run( )
    {
        DatagramPacket       pkt;
        // Datagrams longer than 270 bytes are truncated to this buffer.
        byte[] pData = new byte[270];
        pkt = new DatagramPacket(pData,270);
        InetAddress pAddrSend;
        int uPortSend = 0;
        try
        {
            // Placeholder sender address so Disconnect gets a non-null value if the very first
            // receive fails.
            pAddrSend = InetAddress.getByAddress(new byte[]{0,0,0,0});
        }
        catch (UnknownHostException e)
        {
            pAddrSend = null;
        }

        while (m_bOpen)
        {
            try
            {
                // receive shrinks the packet length to the size of the last datagram, so it is
                // reset to the full buffer before each call.
                pkt.setLength(270);
                if (m_ListenSocket == null)
                    break;
                m_ListenSocket.receive(pkt);
                pAddrSend = pkt.getAddress();
                uPortSend = pkt.getPort();
            }
            catch  (PortUnreachableException e)
            {
                BadPutErr("CReceivRmt::WinSockProc_1 "+e.getMessage(), 0);
                // Address and port are those of the last datagram received, since a failed receive
                // doesn't update them.
                Disconnect(pAddrSend, uPortSend);
                continue;
            }
            catch  (SocketException e)
            {
                // Closing the socket from Stop makes the blocked receive throw this, so the loop
                // ends quietly without logging.
                m_ListenSocket.close();
                break;
            }
            catch  (IOException e)
            {
                BadPutErr("CReceivRmt::WinSockProc_3 "+e.getMessage(), 0);
                m_ListenSocket.close();
                break;
            }
            catch  (Exception e)
            {
                BadPutErr("CReceivRmt::WinSockProc_4 "+e.getMessage(), 0);
                m_ListenSocket.close();
                break;
            }

            if (!m_bOpen)
                break;
            // Пустой пакет считаем отключением клиента
            if (pkt.getLength() == 0)
            {
                // A zero-length datagram is treated as the peer disconnecting.
                Disconnect(pAddrSend, uPortSend);
                continue;
            }
            // Datagrams of 1 to 5 bytes are dropped silently.
            if (pkt.getLength() < 6)      // если не действительный пакет то игнорим
                continue;
            // Предсоединение
            CSendRmt pSend = GetSendRemote(pAddrSend, uPortSend);
            if (pSend == null)
            {
                // Only reached for unknown senders; the raw datagram is handed over so the
                // subclass can decide whether to accept it.
                pSend = Connect(pAddrSend, uPortSend, pkt.getData(), pkt.getLength());
            }
            // Есть свзязь ?
            if (pSend != null)
            {
                // Сформируем пакет
                CPackRmt pInp = new CPackRmt();
                // Decoded with this peer's own key, so a packet encoded with another key fails the
                // CRC test below and is dropped.
                pInp.Decoding(pkt.getData(), pkt.getLength(), pSend.m_Key);
                if ( pInp.TestCRC() )   // И проверим
                {
                    LogPut(pAddrSend, uPortSend, pInp);
                    // Any valid packet proves the peer is alive, so its no-reply counter restarts.
                    pSend.m_CountNoReply = 0;
                    // Если пакет класса запрос, то обработаем ответ
                    if (pInp.m_ClassPack.m_Value == 1)
                    {
                        // Если пакет связи 0 и есть ответ, то его надо удалить
                        if (pInp.m_IsClearInp)
                            pSend.Clear();
                        byte[] pReplays = pInp.GetReply();
                        // The reply list carries the identifiers this peer acknowledged; the
                        // window removes the matching pending packets.
                        pSend.m_Wind.MngReply(pReplays.length, pReplays);
                        // Контролируем приём блока информации
                        if (pInp.m_Ident > 0)
                        {
                            // When the incoming block identifier is refused, neither HandlingData
                            // nor the reply runs for this packet.
                            if (!pSend.MngIdentInp(pInp.m_Ident))
                                continue;
                        }
                    }
                    HandlingData(pInp, pSend);
                    // Only request-class packets (class 1) are answered, and only after
                    // HandlingData has processed them.
                    if (pInp.m_ClassPack.m_Value == 1)
                        pSend.SendReply();
                }
            }
        }
        // Also reached after breaks on socket errors, so IsStart reports false once the thread
        // ends.
        m_bOpen = false;
    }
    //------------------------------------------------------------------------
    public void Start() throws ErrorXML
    {
        try
        {
            String[] pErr = {""};
            if (!Bind(pErr))
            {
                throw new ErrorXML(pErr[0], 0);
            }
            // Set before the thread starts, otherwise run could read false and leave its loop at
            // once.
            m_bOpen = true;
            m_hWinSockThread = new Thread(this);
            m_hWinSockThread.start();
        }
        catch (ErrorXML e)
        {
            m_bOpen = false;
            throw e;
        }
        catch (Exception e)
        {
            m_bOpen = false;
            throw new ErrorXML(e.getMessage(), 0);
        }
    }

    //------------------------------------------------------------------------
    public void Stop()
    {
        m_bOpen = false;
        // Read once into a local for the null test and close; closing unblocks the receive in run.
        DatagramSocket pSocket = m_ListenSocket;
        if (pSocket != null)
            pSocket.close();
        // Returns only after run has ended; called from the receive thread itself, join would wait
        // forever.
        WaitEndThread(m_hWinSockThread, "Not stopped CReceivRmt::WinSockProc");
    }
    //------------------------------------------------------------------------
    boolean IsStart()
    {
        return(m_bOpen);
    }
    //--------------------------------------------------------------------
}
