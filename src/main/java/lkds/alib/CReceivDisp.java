/*
 * Runs a UDP receive loop on its own thread and hands each datagram to a per-sender handler
 * supplied by subclasses. Start opens the socket, sets m_bOpen and starts run. run blocks in
 * receive, sends zero-length datagrams to Disconnect and passes those of 6 bytes or more to the
 * sender found by GetSendRemote or made by Connect. Stop clears the flag, closes the socket and
 * waits for the thread. m_Lock keeps calls to Send one at a time.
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

public abstract class CReceivDisp implements Runnable
{
	final ReentrantLock	m_Lock = new ReentrantLock();

	DatagramSocket m_ListenSocket;
	Thread m_hWinSockThread;
	boolean m_bOpen;
	
	public CReceivDisp()
	{
		m_bOpen = false;
	}

	public String NameApp()
	{
		return "CReceivDisp";
	}
	
	/**
	 * Opens a socket on any free local port; a failure is reported through BadPut and a false
	 * result.
	 */
	boolean Bind(String[] strErr)
	{
		try
		{
			m_ListenSocket = new DatagramSocket();
		}
		catch(SocketException e)
		{
			BadPut("CReceivDisp::Bind() " + e.getMessage());
			return false; // Ошибка 
		}
		return true;
	}
	
	public void WaitEndThread(Thread hThread, String aToLog)
	{
		if(hThread != null)
		{
			try
			{
				hThread.interrupt();
			}
			catch(SecurityException e)
			{
			}
			try
			{
				hThread.join();
			}
			catch(InterruptedException e)
			{
			}
		}
	}
	
	/**
	 * Returns 0 when the datagram was sent, or -1 after any socket or I/O error, which is logged
	 * together with the data.
	 */
	public int Send(byte[] bufBuffer, int uLen, InetAddress rSendIP, int rSendPort)
	{
		int nLen = -1;
		m_Lock.lock();
		try
		{
			DatagramPacket packet = new DatagramPacket(bufBuffer, uLen, rSendIP, rSendPort);
			m_ListenSocket.send(packet);
			nLen = 0;
		}
		catch(SocketException e)
		{
			BadPutMes("CReceivDisp::Send 1", bufBuffer, uLen);
			BadPutErr("CReceivDisp::Send 1 " + e.getMessage(), 0);
		}
		catch(IOException e)
		{
			BadPutMes("CReceivDisp::Send 2", bufBuffer, uLen);
			BadPutErr("CReceivDisp::Send 2 " + e.getMessage(), 0);
		}
		finally
		{
			m_Lock.unlock();
		}
		return nLen;
	}
	
	@Override
	public void run()
	{
		int nLen;
		// receive cuts datagrams longer than 544 bytes to that size.
		byte[] bufBuffer = new byte[544];
		DatagramPacket receivePacket = new DatagramPacket(bufBuffer, 544);
		CSendDisp pSendRemote;
		InetAddress rSendIP;
		int rSendPort = 0;
		try
		{
			rSendIP = InetAddress.getByAddress(new byte[]{0, 0, 0, 0});
		}
		catch(UnknownHostException e)
		{
			rSendIP = null;
		}
		while(m_bOpen)
		{
			try
			{
				// receive shrinks the packet length to each datagram's size, so the length is
				// restored on every pass.
				receivePacket.setLength(bufBuffer.length);
				m_ListenSocket.receive(receivePacket);
				rSendIP = receivePacket.getAddress();
				rSendPort = receivePacket.getPort();
			}
			catch(PortUnreachableException e)
			{
				BadPutErr("CReceivDisp::WinSockProc_1 " + e.getMessage(), 0);
				Disconnect(rSendIP, rSendPort);
				continue;
			}
			catch(SocketException e)
			{
				// Closing the socket in Stop makes receive throw here, so the thread ends without
				// logging.
				m_ListenSocket.close();
				return;
			}
			catch(IOException e)
			{
				BadPutErr("CReceivDisp::WinSockProc_3 " + e.getMessage(), 0);
				m_ListenSocket.close();
				return;
			}
			catch(Exception e)
			{
				BadPutErr("CReceivDisp::WinSockProc_4 " + e.getMessage(), 0);
				m_ListenSocket.close();
				return;
			}
			if(!m_bOpen) 
				break;
			nLen = receivePacket.getLength();
			// Datagrams of 1 to 5 bytes are dropped.
			if(nLen == 0)
			{
				Disconnect(rSendIP, rSendPort);
			}
			else if(nLen >= 6)
			{
				pSendRemote = GetSendRemote(rSendIP, rSendPort);
				if(pSendRemote == null)
					pSendRemote = Connect(rSendIP, rSendPort, receivePacket.getData(), receivePacket.getLength());
				if(pSendRemote != null)
					pSendRemote.Handling(receivePacket.getData(), receivePacket.getLength());
			}
		}
	}

	/**
	 * The base version returns null, so datagrams from senders unknown to GetSendRemote are
	 * dropped unless a subclass overrides this.
	 */
	public CSendDisp Connect(InetAddress rIP, int rPort, byte[] bufBuffer, int uLen)
	{
		return null;
	}
	
	abstract public CSendDisp GetSendRemote(InetAddress rIP, int rPort);
	abstract public void Disconnect(InetAddress rIP, int rPort);
	abstract public void BadPut(String mess);
	abstract public void BadPutErr(String mess, int uCodeErr);
	abstract public void BadPutMes(String mess, byte[] bufBuffer, int uLen);
	public void LogPut(InetAddress rIP, int rPort, byte[] bufBuffer, int uLen)
	{
		return;
	}

	/**
	 * On any failure m_bOpen is cleared and the error is rethrown as ErrorXML, so IsStart reports
	 * false.
	 */
	public void Start() throws ErrorXML
	{
		try
		{
			String[] strErr = {""};
			if(!Bind(strErr))
				throw (new ErrorXML(strErr[0], 0));

			m_bOpen = true;
			m_hWinSockThread = new Thread(this);
			m_hWinSockThread.start();
		}
		catch(ErrorXML e)
		{
			m_bOpen = false;
			throw(e);
		}
		catch(Exception e)
		{
			m_bOpen = false;
			throw(new ErrorXML(e.getMessage(), 0));
		}
	}
	
	/**
	 * Clearing the flag stops the loop after a datagram already received, closing the socket ends
	 * a blocked receive, and then the thread is interrupted and joined.
	 */
	public void Stop()
	{
		m_bOpen = false;
		if(m_ListenSocket != null)
			m_ListenSocket.close();
		WaitEndThread(m_hWinSockThread, "Not stopped CReceivDisp::WinSockProc");
	}
	
	boolean IsStart()
	{
		return m_bOpen;
	}
}
