/*
 * Receives UDP datagrams on a background thread where every packet is decoded with one shared
 * symmetric key and senders are known by an identifier inside the packet, not by address. Start
 * binds the socket, sets m_bOpen and starts run; run drops short datagrams, decodes each with
 * m_Key and finds the registered sender through GetSend. For packets addressed to m_Ident it
 * passes the acknowledgement to the sender's window, hands the packet to HandlingData and replies.
 * Stop closes the socket to end the blocked receive and waits for the thread; Send shares the
 * socket under m_Lock, and LogPut, IsChangIP and ConnReset are overridable hooks.
 */
package lkds.alib;

import android.os.NetworkOnMainThreadException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.locks.ReentrantLock;

public abstract class CReceivV7  implements Runnable
{
    public DatagramSocket m_Socket;          // Сокет входящих пакетов
    public Thread m_hWinSockThread;
    final ReentrantLock m_Lock = new ReentrantLock();
    boolean m_bOpen = false;
    // Собственный идентификатор
    public CIdentV7 m_Ident = new CIdentV7();
    // Симметричный ключ
    public CKeySys m_Key = new CKeySys();
    //----------------------------------------------------------------------
    public abstract void BadPut(String mes, boolean para);
    public abstract void BadPutErr(String mes, int hr);
    public abstract void BadPutMes(String mes, byte[] pData, int size);
    public abstract void HandlingData(CPackV7 pInp, CSendV7 pSend);
    // Найти по идентификатору  пользователя
    public abstract CSendV7 GetSend(final CIdentV7 pIdent);
    //--------------------------------------------------------------------
    public void BadPut(String mes)
    {
        // The one-argument form passes false as the second argument.
        BadPut(mes, false);
    }
    //--------------------------------------------------------------------
    public void LogPut(CSendV7 pSend, final InetAddress pAddrSend,
                       int uPortSend, CPackV7 pInp)
    {

    }
    //-------------------------------------------------------------------------
    public void IsChangIP(CSendV7 pSend)
    {
    }
    // Разобрать ошибку отключения клиента
    public boolean ConnReset(String pText, int err)
    {
        // Default only logs a fixed message with the given code and returns true; run ignores the
        // result.
        BadPutErr("Клиент разорвал соединение",err);
        return(true);
    }
    //--------------------------------------------------------------------
    boolean Bind(String[] pErr)
    {
        try
        {
            // No port given, so the system chooses a free local port.
            m_Socket = new DatagramSocket();
            return(true);
        }
        catch (SocketException e)
        {
            BadPut("CReceivV7::Bind() "+e.getMessage());
            return(false);
        }
    }
    //--------------------------------------------------------------------
    public void Start() throws ErrorXML
    {
        try
        {
            String[] pErr = {""};
            if (!Bind(pErr))
            {
                throw new ErrorXML(pErr[0], 0);
            }
            m_bOpen = true;
            // m_Bopen is already true, so run doesn't leave its loop at once; the name identifies
            // the thread in thread dumps.
            m_hWinSockThread = new Thread(this,"CReceivV7");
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
        // Read once into a local; closing it makes the receive blocked in run throw, which ends
        // the loop.
        DatagramSocket pSocket = m_Socket;
        if (pSocket != null)
            pSocket.close();
        // Returns only after run has finished.
        WaitEndThread(m_hWinSockThread, "Not end CReceivV7::WinSockProc");
    }
    //------------------------------------------------------------------------
    boolean IsStart()
    {
        return(m_bOpen);
    }
    //--------------------------------------------------------------------
    int Send(byte[] pData, int size, InetAddress pAddr, int uPort)
    {
        m_Lock.lock();
        try
        {
            // When the socket is missing nothing is sent, yet the method still reports size as
            // sent.
            if (m_Socket != null) // Можно остановили
            {
                DatagramPacket pkt = new DatagramPacket(pData, size, pAddr, uPort);
                m_Socket.send(pkt);
            }
            // Success returns the byte count the caller passed, not a count from the socket.
            return(size);
        }
        // Складываем ошибки в лог
        catch (SocketException e)
        {
            BadPutMes("CReceivV7::Send 1", pData, size);
            BadPutErr("CReceivV7::Send 1 " + e.getMessage(), 0);
            return (-1);
        }
        catch (IOException e)
        {
            BadPutMes("CReceivV7::Send 2", pData, size);
            BadPutErr("CReceivV7::Send 2 " + e.getMessage(), 0);
            return (-1);
        }
        catch (NetworkOnMainThreadException e)
        {
            // Android throws this when network I/O runs on the main thread; it is logged and
            // reported like the other failures.
            BadPutMes("CReceivV7::Send 3", pData, size);
            BadPutErr("CReceivV7::Send 3 " + e.getMessage(), 0);
            return (-1);
        }
        finally
        {
            m_Lock.unlock();
        }
    }
    //--------------------------------------------------------------------
    public void WaitEndThread(Thread phEnd, String pszErr)
    {
        // The interrupt alone doesn't end a blocked DatagramSocket receive, so Stop closes the
        // socket first; join waits without a time limit.
        if (phEnd != null)
        {
            try { phEnd.interrupt();} catch (SecurityException e) { }
            try {phEnd.join();} catch (InterruptedException e){}
        }
    }
    //--------------------------------------------------------------------
    @Override
    public void run( )
    {
        DatagramPacket       pkt;
        // Datagrams over 1024 bytes are truncated to this buffer.
        byte[] pData = new byte[1024];
        pkt = new DatagramPacket(pData,1024);
        InetAddress pAddrSend;
        int uPortSend = 0;
        try
        {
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
                // receive shrinks the length to the last datagram's size, so the full buffer is
                // restored before each call.
                pkt.setLength(1024);
                if (m_Socket == null)
                    break;
                m_Socket.receive(pkt);
                pAddrSend = pkt.getAddress();
                uPortSend = pkt.getPort();
            }
            catch  (PortUnreachableException e)
            {
                BadPutErr("CReceivRmt::WinSockProc_1 "+e.getMessage(), 0);
                // The socket stays open and the loop goes on; what to do about the lost client is
                // left to the ConnReset hook.
                ConnReset("PortUnreachable", 0);
                continue;
            }
            catch  (SocketException e)
            {
                // Also thrown when Stop closes the socket, so a normal stop logs this message
                // before the loop ends.
                BadPutErr("CReceivRmt::WinSockProc_2 "+e.getMessage(), 0);
                m_Socket.close();
                break;
            }
            catch  (IOException e)
            {
                BadPutErr("CReceivRmt::WinSockProc_3 "+e.getMessage(), 0);
                m_Socket.close();
                break;
            }
            catch  (Exception e)
            {
                BadPutErr("CReceivRmt::WinSockProc_4 "+e.getMessage(), 0);
                m_Socket.close();
                break;
            }

            if (!m_bOpen)
                break;
            // Datagrams under 15 bytes are ignored without logging.
            if (pkt.getLength() < 15)      // если не действительный пакет то игнорим
                continue;
            CPackV7 pInp = new CPackV7();
            // ChanDecod both decodes with the shared key and validates; on false the raw datagram
            // is logged and skipped.
            if ( pInp.ChanDecod(pkt.getData(), pkt.getLength(), m_Key.Body()))   // И проверим
            {
                // The sender is found by the origin identifier inside the packet, so its current
                // address and port play no part in the lookup.
                CSendV7 pSend = GetSend(pInp.m_Orig);
                if (pSend != null)      // Зарегистрирован ?
                {
                    // Logged for every registered sender, including packets addressed to another
                    // identifier, which are then not processed.
                    LogPut(pSend, pAddrSend, uPortSend, pInp);
                    if (m_Ident.isEQ(pInp.m_Dest))   // Если пакет сервиса
                    {
                        // The packet's single reply byte acknowledges one pending packet in the
                        // sender's window.
                        pSend.m_Wind.MngReply((byte) pInp.m_Reply);
                        // Контролируем приём блока информации
                        if (pInp.m_Ident != 0 && !pSend.MngIdentInp((byte) pInp.m_Ident))
                        {
                            // A refused block identifier is still answered, but HandlingData is
                            // skipped.
                            pSend.SendReply();
                            continue;
                        }
                        HandlingData(pInp, pSend);
                        // Each accepted packet is answered after HandlingData returns.
                        pSend.SendReply();
                    }
                }
                else
                {
                    // Неизвестный идентификатор
                    BadPutMes("Unknown Ident ", pInp.Body(), pInp.Len());
                }
            }
            else    // Плохой пакет
            {
                BadPutMes("Bad Pro pack", pkt.getData(), pkt.getLength());
                continue;
            }
        }
        // Also set after error exits, so IsStart turns false when the thread ends.
        m_bOpen = false;
    }
}
