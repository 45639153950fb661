package lkds.alib;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public abstract class CSendV7 extends Vector<CPackV7> implements Runnable
{
	public InetAddress m_AddrRemote;	// IP-адрес удаленного датчика
	
	class InpID
	{
		public InpID(byte b)
		{
			m_IdentInp = b;
			m_SendReply = false;
		}
		public byte m_IdentInp;
		boolean m_SendReply;
	}
	
	final ReentrantLock m_hLock = new ReentrantLock();
	final EventWin32 m_hExist = new EventWin32();
	Thread m_hPutThread;
	
	boolean m_Init = false;		// Флаг работы потока отправки
	int	m_CountIdent = 0;		// Счетчик идентификаторов исходящих пакетов
	// массив идентификаторов получаемых пакетов
	Vector<InpID> m_ReplyForSend = new Vector<InpID>();
	
	public boolean m_StaticOnly=false;			// принимать только статические данные
	public boolean m_Disable=false;				// принимать только отключения
	public boolean m_SuppDNS=false;				// поддержка DNS
	public boolean m_SuppNTP=false;				// поддержка NTP
	public boolean m_SuppSubscript=false;		// поддержка подписок
	public boolean m_SuppVoiceByData=false;		// передача трафика аудио по данным
	public boolean m_SuppSDRIN=false;			// наличие внешних датчиков
	public int m_PortRemote;	// IP-порт удаленного датчика
	public boolean m_UseCloud=false;		// Использование сервера подписок для установки связи
	public final int szSaveIdentInp = 10;
	
	public CIdentV7 m_Ident = new CIdentV7();
	
	CKeySys m_Key = new CKeySys();					// ключ шифрования пакета
	
	int m_MaxRetry = 5;		// Кол-во повторных попыток отправки пакета
	int m_IntervalNext = 2000;			// интервал между попытками повторной отправки, мс

	CWindV7 m_Wind;
	
	public CSendV7()
	{
		m_PortRemote = 0;
		m_Wind = new CWindV7(this);
	}
	
	public void WaitWithTimeOut(ReentrantLock hWaitLock, String Mes)
	{
		hWaitLock.lock();
	}

	public void WaitEndThread(Thread ThreadWait, String Mes)
	{
		if(ThreadWait != null)
		{
			try {ThreadWait.interrupt();}
			catch(SecurityException e){}
			try{ThreadWait.join();}
			catch (InterruptedException e){}
		}
	}

	public void Start() throws ErrorXML
	{
		m_Init = true;
		m_CountIdent = 0;
		try
		{
			clear(); m_hExist.Reset();
			m_ReplyForSend.clear();

			m_hPutThread = new Thread(this); m_hPutThread.start();
			m_Wind.Start();
		}catch(Exception e)
		{
			m_Init = false;
			throw new ErrorXML(e.getMessage(), 0);
		}
	}
	
	public void Stop()
	{
		CPackV7 p;

		// Высылаем пакет разрыва связи
		p = new CPackV7(GetReceiv().m_Ident, m_Ident);
		// Uses bytes 1..3 of the receiver ident (copyOfRange with end 4 gives three bytes).
		p.SetLink(4, Arrays.copyOfRange(GetReceiv().m_Ident.GetValue(), 1, 4), 3);
		SendSocket(p);
		m_Init = false;
		// The empty packet wakes the sender thread so that it can leave run().
		m_Wind.Clear(); Put(new CPackV7());
		WaitEndThread(m_hPutThread, "Not end CSendV7::PutProc");
		m_Wind.Stop();
		
		clear(); m_ReplyForSend.clear();
	}
	
	public abstract void IsNoLink();

	public boolean Put(CPackV7 Pack)
	{
		return Put(Pack, true);
	}
	
	boolean Put(CPackV7 Pack, boolean Lock)
	{
		if(Lock)
			WaitWithTimeOut(m_hLock, "CSendV7::Put");	// захватили критическую секцию

		// ограничение длины очереди, пакеты включения/отключения не удаляются
		while (size() > 1000 && !firstElement().IsOnOffGGS())
			removeElementAt(0);

        // On/off packets jump to the front of the queue.
        if(Pack.IsOnOffGGS())
			insertElementAt(Pack, 0);
		else
			add(Pack);
		m_hExist.Set();

		if(Lock)
			m_hLock.unlock();	// отпустили критическую секцию
		return true;		// успешное провинение операции
	}

	public boolean SendMes(CMes Mes)
	{
		return Put(new CPackV7(Mes));
	}

	public abstract void BadPut(String Mes);
	
	public abstract void BadPutErr(String Mes, int ErrCode);
	
	public abstract void BadPutMes(String Mes, byte[] MesBuf, int LenBuf);
	
	// извлечение из пути и отправка пакета
	boolean Send()
	{
		CPackV7 p = null; boolean rc;

		m_hExist.Wait(1, TimeUnit.DAYS);
		m_hLock.lock();				// Захват критической секции
		{
			if(rc = !isEmpty())
			{
				p = firstElement();			// Извлечение пакета из пути
				removeElementAt(0);
				// A packet with no addresses gets our receiver ID as origin and m_Ident as
				// destination.
				if(p.m_Orig.IsEmpty() && p.m_Dest.IsEmpty())
					p.SetID(GetReceiv().m_Ident, m_Ident);	// прописываем свой ID и к кому обращаемся
			}
			if(!isEmpty())
				m_hExist.Set();
		}							// Выход из критической секции
		m_hLock.unlock();
		if(rc)	m_Wind.Put(p);
		return rc;
	}

	// отправка пакета в сокет
	boolean SendSocket(CPackV7 Pack)
	{
		byte[] p; int rc;
		boolean Res=false;
		
		WaitWithTimeOut(m_hLock, "CSendV7::SendSocket");
		// Reply idents are attached only to packets that originate from our receiver ID.
		if(Pack.m_Orig.isEQ(GetReceiv().m_Ident))
		{
			for(rc=0; rc < m_ReplyForSend.size(); ++rc)
			if(!m_ReplyForSend.elementAt(rc).m_SendReply)
			{
				if(!Pack.AddRepl(m_ReplyForSend.elementAt(rc).m_IdentInp))
					break;
				m_ReplyForSend.elementAt(rc).m_SendReply = true;	// отпавлен ответ для i пакета
			}
		}

		// For class 3 with a non-zero device, the destination is reduced to the node with device
		// 0.
		if(Pack.m_ClassPack == 3 && Pack.m_Dest.GetDev() != 0)
			Pack.SetID(new CIdentV7(Pack.m_Orig), new CIdentV7(Pack.m_Dest.GetNode(), 0));

        // A class 4 packet with no ident, no reply and no messages is not sent and counts as
        // success. After Stop nothing is sent.
        if(!(Pack.m_ClassPack == 4 && Pack.m_Ident == 0 && Pack.m_Reply == 0
                && Pack.IsNoMes()) && m_Init)
        {
            p = new byte[1024];
            // The own key is used unless it is empty, in which case the receiver's key is used.
            rc = Pack.ChanCod(p, p.length,
                    (m_Key.IsEmpty() ? GetReceiv().m_Key : m_Key).Body());
            // Отправка пакета
            if (GetReceiv().Send(p, rc, m_AddrRemote, m_PortRemote) < 0)
                Res = false;
            else
                Res = true;

            // Есть ли потребность в выводе пакета в лог
            LogPut(m_Ident, m_AddrRemote, m_PortRemote, Pack);
            if(m_Wind.IsNoLink())
                IsNoLink();
        }else
			Res = true;
		m_hLock.unlock();
		return Res;
	}

	public abstract CReceivV7 GetReceiv();

	/**
	 * 7-bit counter that skips zero: 127 -> 0 -> 1.
	 */
	byte NextIdent(){m_CountIdent++; m_CountIdent &= 0x7F;
						if(m_CountIdent == 0) m_CountIdent = 1;
						return (byte)m_CountIdent; }

	boolean MngIdentInp(byte Ident)
	{
		int i; boolean rc;
		
		WaitWithTimeOut(m_hLock, "CSendV7::MngIdentInp");
		for(i=0, rc=true; i < m_ReplyForSend.size(); ++i)
			if((m_ReplyForSend.elementAt(i)).m_IdentInp == Ident)
			{
				m_ReplyForSend.elementAt(i).m_SendReply = false;
				rc = false;
				break;
			}
		if(rc)
		{
			if(m_ReplyForSend.size() >= szSaveIdentInp)
				m_ReplyForSend.removeElementAt(0);
			m_ReplyForSend.add(new InpID(Ident));
		}
		m_hLock.unlock();
		return rc;
	}

	/**
	 * If any reply is pending, queues one empty packet. SendSocket then fills in the reply idents.
	 */
	void SendReply()	// Отправка ответа
    {
		WaitWithTimeOut(m_hLock, "CSendv7::SendReply");
		for(int i=0; i < m_ReplyForSend.size(); ++i)
			if(!m_ReplyForSend.elementAt(i).m_SendReply)
			{
				Put(new CPackV7(GetReceiv().m_Ident, m_Ident), false);
                break;
			}
		m_hLock.unlock();
	}

	public void run()	{	do{Send();}while(m_Init);	}

	public boolean Retransmission(CPackV7 Pack, InetAddress Adr, int PortRemote)
	{
		return false;
	}

	public boolean ExistNoReply(){return m_Wind.m_CountNoReply > 0;}

	public void LogPut(CIdentV7 SensNum, InetAddress Adr, int PortRemote, CPackV7 Pack){}
}
