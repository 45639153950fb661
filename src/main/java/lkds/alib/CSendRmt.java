/*
 * Queues outgoing packets by priority, and a worker thread started by Start hands them one by one
 * to m_Wind, which in turn calls SendSocket to encrypt and send them. m_hLock guards both the
 * queue (this Vector) and m_ReplyForSend, and m_hExist wakes the worker whenever the queue may be
 * non-empty. Idents of received packets are recorded by MngIdentInp and attached as replies to the
 * next packet sent. Stop clears m_Init before queuing a break packet, so the worker wakes once
 * more and exits.
 */
package lkds.alib;

import java.net.InetAddress;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public abstract class CSendRmt extends Vector<CPackRmt> implements Runnable
{
	private static final long serialVersionUID = 2719520500626464067L;
	public InetAddress m_AddrRemote;	// IP-адрес удаленного датчика
	public int m_PortRemote;	// IP-порт удаленного датчика
	
	/**
	 * Ident of one received packet, plus whether a reply carrying it has already been attached to
	 * an outgoing packet.
	 */
	class InpID
	{
		public InpID(byte Ident)
		{
			m_IdentInp = Ident;
			m_SendReply = false;
		}
		public byte m_IdentInp;
		public boolean m_SendReply;
	}
	
	/**
	 * Guards the packet queue and m_ReplyForSend; every method that takes it unlocks it before
	 * returning.
	 */
	final ReentrantLock m_hLock;
	/**
	 * Set whenever a packet is queued, so the worker in Send stops waiting.
	 */
	final EventWin32 m_hExist;
	
	public String m_Name;
	public String m_PassWd;
	public final int szSaveIdentInp = 14;
	
	public CRemoteWind m_Wind;
	
	boolean m_Init = false;
	int	m_CountIdent = 0;		// Счетчик идентификаторов исходящих пакетов
	// массив идентификаторов получаемых пакетов
	Vector<InpID> m_ReplyForSend = new Vector<InpID>();
	public int m_CountNoReply;
	public CIdea m_Key = new CIdea();	// ключ шифрования
	
	Thread m_hPutThread;
	
	public CSendRmt()
	{
		m_hLock = new ReentrantLock();
		m_hExist = new EventWin32();
		m_Wind = new CRemoteWind(this);
		m_PortRemote = 0;
		m_Init = false;
		m_CountIdent = 0;
		m_CountNoReply = 0;
		m_hPutThread = null;
		m_hExist.Reset();
	}
	
	public CSendRmt(InetAddress AddrRemote, int PortRemote)
	{
		m_hLock = new ReentrantLock();
		m_hExist = new EventWin32();
		
		m_AddrRemote = AddrRemote;
		m_PortRemote = PortRemote;
		m_Wind = new CRemoteWind(this);
		m_Init = false;
		m_CountIdent = 0;
		m_CountNoReply = 0;
		m_hPutThread = null;
		m_hExist.Reset();
	}
	
	/**
	 * Blocks until the lock is held, with no timeout; the caller must unlock it.
	 */
	public void WaitWithTimeOut(ReentrantLock hWaitLock, String Mes)
	{
		hWaitLock.lock();
	}

	public void WaitEndThread(Thread ThreadWait, String Mes)
	{
		if(ThreadWait != null)
		{
			try
			{
				ThreadWait.interrupt();
			}catch(SecurityException e){}
			try
			{
				ThreadWait.join();
			} catch (InterruptedException e){}
		}
	}
	
	public void Start() throws ErrorXML
	{
		m_Init = true;
		try
		{
			clear(); m_hExist.Reset();
			m_ReplyForSend.clear();
			m_hPutThread = new Thread(this);
			m_hPutThread.start();
			m_Wind.Start();
		}catch(Exception e)
		{
			m_Init = false;
			throw new ErrorXML(e.getMessage(), 0);
		}
	}
	
	public void Stop()
	{
		// m_Init must be false before Break queues its packet, so that run exits after the Send it
		// wakes.
		m_Init = false; Break();
		WaitEndThread(m_hPutThread, "Not stopped CSendRmt::PutProc");
		m_Wind.Stop(); m_ReplyForSend.clear();
	}
	
	public boolean Put(CPackRmt Pack)
	{
		return Put(Pack, true);
	}
	
	/**
	 * Packets are ordered by ascending m_Prior, and a new packet goes before the first one with a
	 * strictly greater value, so equal priorities stay first in, first out: with the queue at
	 * [1,1,3], a new 1 lands at index 2. Past the no-reply limit, any packet other than the
	 * class-2 break packet first triggers Disconnect.
	 */
	public boolean Put(CPackRmt Pack, boolean IsLock)
	{
		int i; boolean flIn;
		
		if(IsLock && IsDisconnect() && Pack.m_ClassPack.m_Value != 2)
			Disconnect(m_AddrRemote, m_PortRemote);
		if(IsLock) WaitWithTimeOut(m_hLock, "CSendRmt::Put");	// захватили критическую секцию
		for(i=0, flIn=false; i < size(); ++i)		// прошли по всем пакетам в путе
		{
			if(elementAt(i).m_Prior > Pack.m_Prior)	// положение в очереди
			{
				flIn = true; insertElementAt(Pack, i);		// вставили пакет
				break;			// завершили поиск
			}
		}
		if(!flIn)
			add(Pack);
		m_hExist.Set();
		// отпустили критическую секцию
		if(IsLock) m_hLock.unlock();
		return true;		// успешное провинение операции
	}

	public boolean SendMes(CMes Mes)
	{
		return Put(new CPackRmt(Mes));
	}

	public abstract void BadPut(String Mes);
	
	public abstract void BadPutErr(String Mes, int ErrCode);

	public abstract void BadPutMes(String Mes, byte[] pMes, int szMes);
	
	// извлечение из пути и отправка пакета
	boolean Send()
	{
		boolean rc; int i;
		CPackRmt p = new CPackRmt();
		
		// Waits for a queued packet; the wait is capped at one day, after which the queue is
		// checked anyway.
		m_hExist.Wait(1, TimeUnit.DAYS);
		m_hLock.lock();		// Захват критической секции
		{
			if(rc = !isEmpty())
			{
				p = elementAt(0);					// Извлечение пакета из пути
				removeElementAt(0);
				// Following empty requests are merged into this one by Link and dropped when
				// nothing remains in them; merging stops at the first one that cannot be absorbed.
				if(p.m_ClassPack.m_Value == 1 && p.m_TypPack.m_Value == 0)	// отправка пустого запроса
					for(i=0; i < size(); ++i)
					if(elementAt(i).m_ClassPack.m_Value == 1 && elementAt(i).m_TypPack.m_Value == 0)
					{
						if(p.Link(elementAt(i)) && elementAt(i).IsNoMes())
						{
							removeElementAt(i); --i;
						}
						else
							break;
					}
			}
			// Re-signals while packets remain, so the worker doesn't sleep with work still queued.
			if(size() > 0)
				m_hExist.Set();
		}										// Выход из критической секции
		m_hLock.unlock();
		// The window is called after the lock is released.
		if(rc)
			m_Wind.Put(p);
		return rc;
	}

	// отправка пакета в сокет
	public boolean SendSocket(CPackRmt Pack)
	{
		int i;
		int rc;
		boolean Res = false;
		
		WaitWithTimeOut(m_hLock, "CSendRmt::SendSocket");	// захватили критическую секцию
				// Подготовка избранных пакетов к выводу
				for(i=0; i < m_ReplyForSend.size(); ++i)		// проход по всем идентификаторам
					if(!m_ReplyForSend.elementAt(i).m_SendReply)		// не отправлен ответ для i пакета
					{
						// Pending reply idents are attached until AddReply refuses one; only the
						// attached ones are marked as sent.
						if(!Pack.AddReply(
							new byte[]{m_ReplyForSend.elementAt(i).m_IdentInp}, 1))
							break;
						m_ReplyForSend.elementAt(i).m_SendReply = true;	// отпавлен ответ для i пакета
					}
				// ненулевой идентификатор, длина не меньше минимальной
				// или пакет без данных
				if(Pack.m_Ident != 0 || Pack.Len() >= 6 || Pack.IsNoData())
				{
					byte[] p = new byte[260];
					// шифрование пакета
					rc = Send(p, Pack.Encoding(p, p.length, m_Key),
							m_AddrRemote, m_PortRemote);
					LogPut(m_AddrRemote, m_PortRemote, Pack);
					if(rc < 0)	 // ошибка сокета
					{
						BadPutErr("CSendRmt::SendSocket: Send()", 0);
						Res = false;
					}else
						Res = true;
				}
				else
					Res = true;
		m_hLock.unlock();	// отпустили критическую секцию
		return Res;
	}
		
	// Очистка пути
	void Clear()
	{
		WaitWithTimeOut(m_hLock, "CSendRmt::Clear");
		removeAllElements();
		m_hLock.unlock();
	}

	// Добавление в путь пакета с командой завершения работы
	void Break()
	{
		Clear();
		Put(new CPackRmt(new CPackRmt.classPack(2)), true);
	}
	
	public void GenKey()
	{
		byte[] Maska = new byte[]{
				(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
				(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
				(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
				(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		};
		m_Key.Key((new CIdeaKey(m_Name, m_PassWd, Maska)).Key());
	}
	
	boolean IsDisconnect()
	{
		// True from the eleventh unanswered packet on.
		return m_CountNoReply > 10;
	}

	/**
	 * Cycles through 1..255 and never yields 0: from 255, 256 & 0xFF is 0, which becomes 1.
	 */
	public byte NextIdent()
	{
		m_CountIdent++;
		m_CountIdent &= 0xFF;
		if(m_CountIdent == 0)
			m_CountIdent = 1;
		return (byte)m_CountIdent;
	}

	// Обработка идентификатора, введен или уже существует
	public boolean MngIdentInp(int Ident)
	{
		int i; boolean rc;
		
		WaitWithTimeOut(m_hLock, "CSendRmt::MngIdentInp");
		for(i=0, rc=true; i < m_ReplyForSend.size(); ++i)
			if(((m_ReplyForSend.elementAt(i)).m_IdentInp & 0xFF) == (Ident & 0xFF))
			{
				m_ReplyForSend.elementAt(i).m_SendReply = false;
				rc = false;
				break;
			}
		if(rc)
		{
			if(m_ReplyForSend.size() >= szSaveIdentInp)
				m_ReplyForSend.removeElementAt(0);
			m_ReplyForSend.add(new InpID((byte)Ident));
		}
		m_hLock.unlock();	// отпустили критическую секцию
		return rc;
	}

	public void SendReply()	// Отправка ответа
	{
		int i; boolean rc;
		
		WaitWithTimeOut(m_hLock, "CSendRmt::SendReply");
		// A reply-only packet is queued only when the queue is empty; otherwise the next queued
		// packet carries the replies. Put is called without locking because the lock is already
		// held here.
		if(isEmpty())
		{
			for(i=0, rc=true; i < m_ReplyForSend.size(); ++i)
				if(!m_ReplyForSend.elementAt(i).m_SendReply)
				{
					rc = false;
					break;
				}
			if(!rc)
			{
				Put(new CPackRmt(new CPackRmt.typPack(0)), false);
			}
		}
		m_hLock.unlock();	// Выход из критической секции
	}

	public void run()	{	do{Send();}while(m_Init);	}

	public abstract void LogPut(InetAddress Adr, int PortRemote, CPackRmt Pack);
	public abstract int Send(byte[] p, int Len, InetAddress AddrRemote, int PortRemote);
	public abstract void Disconnect(InetAddress Adr, int PortRemote);
}
