/*
 * Queues outgoing packs for a remote node, sends them from a background thread, and matches
 * incoming replies to request methods that are blocked waiting for them. Callers enqueue through
 * SendMes/Put; run() loops on Send(), which takes the oldest pack and hands it to m_Wind, while
 * SendSocket encodes a pack with m_CryptKey and passes the bytes to the subclass's Send. Received
 * buffers enter through Handling, which decodes them, drops repeated packet identifiers, and wakes
 * each pending Ask whose type and node match the message. Each request method inserts an Ask into
 * m_ListAsk, sends its query, waits on the Ask's events, removes the Ask and then parses the
 * copied reply. Start must run before any traffic so that m_Init is true and the sender thread
 * exists; Stop reverses it.
 */
package lkds.alib;

import java.net.InetAddress;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The class itself is the outgoing queue: elements are appended by Put and taken from index 0 by
 * Send, always under m_hLock.
 */
public abstract class CSendDisp extends Vector<CPackDisp> implements Runnable
{
	private static final long serialVersionUID = -5721865149026910833L;
	
	// Маска ключа шифрования
	static byte[] m_Maska = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	
	// Время ожидания отклика на запрос в миллисекундах
	static final int caGetParCfg = 10000;	
	
	// Время ожидания очередной части конфигурации в секундах
	static final int caTimeCheckQuery = 16;	
										
	/**
	 * One numbered fragment of a configuration that arrives in several messages; fragments are
	 * sorted by number before gaps are checked and before they are joined.
	 */
	class PartConfig implements Comparable<PartConfig> {
		public String m_StrPart;
		public int m_NumPart; // Номер части
		//---------------------------------------------------------------------------
		public PartConfig(int Cod, String StrPart)
		{
			m_NumPart = Cod;
			m_StrPart = new String(StrPart);
		}
		//---------------------------------------------------------------------------
		@Override
		public int compareTo(PartConfig o) {
			// Orders ascending by part number; equal numbers compare as 0, and Collections.sort is
			// stable, so repeated parts stay next to each other for the duplicate removal in
			// Handling.
			if (m_NumPart<o.m_NumPart) return -1;
			if (m_NumPart>o.m_NumPart) return 1;
			return 0;
		}
		//---------------------------------------------------------------------------
	}
	//---------------------------------------------------------------------------
	// Класс запроса на ожидание
	class Ask
	{
		/**
		 * Set by Handling once a complete reply for this request has been copied into m_ParCfg,
		 * or, for configuration, once every fragment up to the last has arrived.
		 */
		final EventWin32 m_LockFul = new EventWin32();// Блокировка ожидания ответа на запрос
		/**
		 * Set by Handling after every configuration fragment addressed to this request, so
		 * GetConfig can tell that traffic is still flowing.
		 */
		final EventWin32 m_LockPart = new EventWin32();// Блокировка ожидания отдельной части ответа при
													// постепенной его доставке
		Vector<PartConfig> m_Config = new Vector<>();// Конфиг при его постепенной доставке

		int m_TypAsk, m_CodNode; // Тип запроса, Код узла
		int m_TypNode; // Тип узла

		// Полученные результаты
		CMesDisp m_ParCfg = new CMesDisp();// Последнее сообщение ответа на запрос
		/**
		 * Only taGetData requests use this; Handling compares it with the UUID parsed from a
		 * tmConfTCPData reply.
		 */
		UUID m_ID = new UUID(0,0);// Идентификатор
		/**
		 * m_EndAnsw becomes true when the fragment whose number equals the announced limit
		 * arrives; after that every further fragment triggers a new completeness check.
		 */
		boolean m_ErrAnsw, m_EndAnsw;// Информация об ошибке при доставке и дополнительная инфа для отпарвки частей
		Ask(int TypAsk, int CodNode, int TypNode)
		{
			m_TypAsk = TypAsk;
			m_CodNode = CodNode;
			m_TypNode = TypNode;
			m_ErrAnsw = false;
			m_EndAnsw = false;
		}
		//---------------------------------------------------------------------------
		boolean eq(Ask ptr)
		{
			// Equality ignores m_ID and the received data, so two requests of the same type for
			// the same node count as equal.
			return (m_TypAsk==ptr.m_TypAsk && m_CodNode==ptr.m_CodNode
					&& m_TypNode==ptr.m_TypNode);
		}
	}
	//---------------------------------------------------------------------------
	// Типы запросов
	public static class typAsk
	{
		public static final int taChangeUser = 15;
		public static final int taConfig = 3;
		public static final int taEventLog = 8;
		public static final int taGetData = 21;
		public static final int taGetErr = 13;
		public static final int taGetStatist = 11;
		public static final int taGroupErr = 4;
		public static final int taNextSost = 5;
		public static final int taNode = 1;
		public static final int taNone = 0;
		public static final int taOpenErr = 12;
		public static final int taOpenLog = 7;
		public static final int taOpenStatist = 10;
		public static final int taParCfg = 2;
		public static final int taParamStatist = 14;
		public static final int taReConnect = 17;
		public static final int taStatLUNode = 16;
		public static final int taStateCar = 6;
		public static final int taTypLU = 9;
		/**
		 * Holds a single request type value; the constants above are the values used by the
		 * request methods.
		 */
		int m_Value;

		public typAsk() {
			m_Value = 0;
		}

		public typAsk(int Value) {
			m_Value = Value;
		}
	}
	//---------------------------------------------------------------------------
	// Список ожидания
	class ListAsk extends Vector<Ask>
	{
		private static final long serialVersionUID = 549883049593263995L;
		
		/**
		 * Guards the list while Handling scans it and while requests are added or removed, because
		 * these run on different threads.
		 */
		final ReentrantLock m_hLock = new ReentrantLock();// Блокировка к списку ожидания

		void Lock() { this.m_hLock.lock(); }
		void Unlock() { this.m_hLock.unlock(); }
		//---------------------------------------------------------------------------
		boolean Insert(Ask ptr) {
			// Always returns true, so every request method goes on to send its query.
			Lock();
			this.add(ptr);
			Unlock();
			return true;
		}
		//---------------------------------------------------------------------------
		void Delete(Ask ptr) {
			Lock();
			// Removes only the first element equal by eq, which need not be the same object as ptr
			// if two equal requests are pending.
			for (int i=0; i<this.size(); i++)
				if (this.get(i).eq(ptr)) { this.removeElementAt(i); break; }
			Unlock();
		}
		//---------------------------------------------------------------------------
	} 
	//---------------------------------------------------------------------------
	
	// Блокировка списка
	final ReentrantLock m_hLock = new ReentrantLock();

	// Признак существования сообщений
	final EventWin32 m_hExist = new EventWin32();

	// Блокировка ключа шифрования
	final ReentrantLock m_hLockKey = new ReentrantLock();

	// Список запросов
	ListAsk m_ListAsk = new ListAsk();

	// Для обработки процесса подтверждения приема данных и команд / идентефикаторов INT
	public final int szSaveIdentInp = 14;
	
	// Класс для обработки процесса подтверждения приема данных и команд / идентефикаторов
	class InpID
	{
		/**
		 * Low byte of a received packet identifier that still has to be acknowledged to the
		 * sender.
		 */
		public byte m_IdentInp;
		/**
		 * Becomes true once SendSocket has put this identifier into an outgoing pack, and false
		 * again when the same identifier is received a second time, so the acknowledgement is
		 * repeated.
		 */
		public boolean m_SendReply;
		public InpID(byte Ident) {
			m_IdentInp = Ident;
			m_SendReply = false;
		}
	}
	//---------------------------------------------------------------------------
	
	// Идентификаторы входящих сообщений на которые еще не подтвержден прием
	Vector<InpID> m_ReplyForSend = new Vector<>();

	// Адрес удаленного узла
	public InetAddress m_AddrRemote;

	// Порт удаленного узла
	public int m_PortRemote;

	// Ключ шифрования
	public CIdea m_CryptKey;
	
	// Драйвер сетевого подключения
	public CDispWind m_Wind;

	// Признак инициализации
	boolean m_Init;

	// Текущий идентификатор
	int m_CountIdent;

	// Счетчик неотвеченных пакетов
	public int m_CountNoReply;

	// Исходящий поток для процедуры отправки данных
	Thread m_hPutThread;
	
	//---------------------------------------------------------------------------
	public CSendDisp()
	{
		// The event starts cleared so the sender thread blocks in Send until the first pack is
		// queued.
		super();
		m_CryptKey = new CIdea();
		m_PortRemote = 0;
		m_Wind = new CDispWind(this);
		m_Init = false;
		m_CountIdent = m_CountNoReply = 0;
		m_hPutThread = null;
		m_hExist.Reset(); /*EventWin32*/
	}
	//---------------------------------------------------------------------------
	public CSendDisp(InetAddress AddrRemote, int PortRemote)
	{
		super();
		m_CryptKey = new CIdea();
		m_AddrRemote = AddrRemote;
		m_PortRemote = PortRemote;
		m_Wind = new CDispWind(this);
		m_Init = false;
		m_CountIdent = m_CountNoReply = 0;
		m_hPutThread = null;
		m_hExist.Reset(); /*EventWin32*/
	}
	//---------------------------------------------------------------------------
	public void WaitWithTimeOut(ReentrantLock hObject, String Mes)
	{ 
		// Blocks on lock() with no time limit; every caller pairs it with an unlock() of the same
		// lock.
		hObject.lock();
	}
	//---------------------------------------------------------------------------
	public void WaitEndThread(Thread hThread, String Mes)
	{
    	// Interrupts the thread and then joins it, so the caller returns only after the thread has
    	// finished.
    	if (hThread!=null)
    	{
    		try { hThread.interrupt(); } catch(SecurityException e) { }
    		try { hThread.join(); } catch(InterruptedException e) { }
    	}
	}
	//---------------------------------------------------------------------------
	public void Start() throws ErrorXML
	{
		// m_Init is set before the thread starts because run() leaves its loop as soon as it sees
		// m_Init false.
		m_Init = true;
        try 
        {
        	try 
        	{
        		m_ReplyForSend.clear(); // clear
        		// The sender thread runs this object's run(), which repeatedly calls Send().
        		m_hPutThread = new Thread(this);
        		m_hPutThread.start();
        		m_Wind.Start();
        	} 
        	catch (Exception e) 
        	{
        		throw new ErrorXML(e.getMessage(),0);
        	}
				
        } 
        catch (ErrorXML e) 
        { 
        	// Any failure while starting is reported as ErrorXML and leaves the object marked as
        	// not started.
        	m_Init = false;
			throw e;
        }
	}
	//---------------------------------------------------------------------------
	public void Stop()
	{
		if (m_Init)
		{
			// Clearing m_Init first makes run() exit after its current Send() call; the queue is
			// then emptied so no stale packs are handed to m_Wind.
			m_Init = false;
			Clear();
			// An empty pack is queued only to set m_hExist and wake a Send() that is waiting, so
			// the thread can notice m_Init is false and end before the join.
			Put(new CPackDisp());
			// Дожидаемся завершения исходящего потока для процедуры отправки данных
			WaitEndThread(m_hPutThread, "Not stopped CSendDisp::PutProc"); 
			m_Wind.Stop();
			m_ReplyForSend.clear(); // clear
		}
	}
	//---------------------------------------------------------------------------
	String ToMD5(String in)
	{
		try {
			// The password is encoded as windows-1251 bytes, hashed with MD5 and written as 32
			// uppercase hex digits; for example, a digest byte 0x0A becomes "0A".
			byte[] buf = Charset.forName("windows-1251").encode(in).array();
			byte[] digest = MessageDigest.getInstance("MD5").digest(buf);
	        StringBuilder result = new StringBuilder(digest.length * 2);
	        for( int i = 0; i < digest.length; i++ )
	            result.append( String.format( "%02X", digest[ i ] ) );
	        return result.toString();
	    } catch(NoSuchAlgorithmException e ) {
			// Without an MD5 provider a fixed 32-character string is returned, so Connect still
			// builds a key.
			return "00000000000000000000000000000000";
		} 
	}
	//---------------------------------------------------------------------------
	boolean Put(CPackDisp Pack) { return Put(Pack, true); }
	//---------------------------------------------------------------------------
	boolean Put(CPackDisp Pack, boolean AsStart)
	{
		// When more than ten packs have gone unanswered, a started connection reports Disconnect
		// before queuing anything, except for a pack that itself carries a close marker.
		if (AsStart && IsDisconnect() && !Pack.IsExistClose() && m_Init)
			Disconnect(m_AddrRemote, m_PortRemote);

		// With AsStart false the caller already holds m_hLock, as SendReply does; the lock is
		// reentrant, but skipping it keeps the lock and unlock counts balanced.
		if (AsStart) WaitWithTimeOut(m_hLock, "CSendDisp::Put");
		this.add(Pack);
		// Signalling after the add ensures the sender thread always finds at least one pack when
		// it wakes.
		m_hExist.Set(); /*EventWin32*/
		if (AsStart) m_hLock.unlock();
		return true;
	}
	//---------------------------------------------------------------------------
	public boolean SendMes(CMesDisp Mes)
	{
		return Put(new CPackDisp(Mes));
	}
	//---------------------------------------------------------------------------
	boolean Send()
	{
		CPackDisp Pack = new CPackDisp();
		boolean ComData = false;
		// Waits at most one day for m_hExist, then checks the queue under the lock, because the
		// wait can also end with nothing queued.
		m_hExist.Wait(1,TimeUnit.DAYS); /*EventWin32*/
		m_hLock.lock();
		if (!isEmpty())
		{
			Pack = this.elementAt(0);
			this.removeElementAt(0);
			ComData = true;
		}
		// If packs remain after taking one, the event is set again so the next call does not
		// block.
		if (this.size()>0) m_hExist.Set();/*EventWin32*/
		m_hLock.unlock();
		// The pack is handed to m_Wind after m_hLock is released, so producers are not held up
		// while it is processed.
		if (ComData) m_Wind.Put(Pack);
		return ComData;
	}
	//---------------------------------------------------------------------------
	boolean SendSocket(CPackDisp Pack)	
	{
		// Runs under m_hLock so that the acknowledgement list and the queue do not change while
		// the pack is being built.
		WaitWithTimeOut(m_hLock, "CSendDisp::SendSocket");
		boolean Res; int i=0;
		
		// Проверка признака включения в пакет уведомление о приеме всех ранее принятых данных
		Res = true;
		while (i<m_ReplyForSend.size())
		{ 
			if (!m_ReplyForSend.elementAt(i).m_SendReply)
			{
				// Pending identifiers are added one at a time; when AddReply refuses one because
				// the pack is full, i is set to the size so the loop ends and the remaining
				// identifiers wait for the next pack.
				if (!Pack.AddReply(new byte[] { m_ReplyForSend.elementAt(i).m_IdentInp }, 1))
					i = m_ReplyForSend.size(); 
				else 
					m_ReplyForSend.elementAt(i).m_SendReply = true;
			}
			i++;
		}

		// A pack with no identifier, no messages and no acknowledgements is not sent at all, and
		// the method still returns true.
		if (Pack.m_Ident!=0 || !Pack.IsNoMes() || Pack.IsExistReply())
		{            
			byte[] Buff = new byte[CPackDisp.mxLenBuf];
			// Формирование массива байт
			LockKey();
			// Encoding is done under m_hLockKey so that Connect cannot replace the key in the
			// middle of a pack.
			int szData = Pack.Encoding(Buff, CPackDisp.mxLenBuf, m_CryptKey);
			UnlockKey();
			LogSend(m_AddrRemote, m_PortRemote, Pack);
			// Отправка массива байт через сокет
			if (Send(Buff, szData, m_AddrRemote, m_PortRemote)<0)
			{
				// A negative result from the subclass Send counts as a failure and is reported
				// through BadPutErr.
				BadPutErr("CSendDisp::SendSocket: Send()",0);
				Res = false;
			}
			else Res = true;
		}
		m_hLock.unlock();
		return Res;
	}
	//---------------------------------------------------------------------------
	void Clear()
	{
		WaitWithTimeOut(m_hLock, "CSendDisp::Clear");
		// Empties the outgoing queue under m_hLock; the acknowledgement list is kept.
		this.removeAllElements(); // clear()
		m_hLock.unlock();
	}
	//---------------------------------------------------------------------------
	boolean IsDisconnect() {
		// Eleven or more unanswered packs count as a lost connection; the counter is reset to zero
		// here whenever a valid pack arrives.
		return (m_CountNoReply>10); 
	};
	//---------------------------------------------------------------------------
	void Handling(byte[] BuffRead, int szData)
	{
		int[] Ident = new int[1];
		CPackDisp Pack = new CPackDisp();
		LockKey();
		// Decoding uses the shared key under the same lock as encoding.
		Pack.Decoding(BuffRead, szData, m_CryptKey);
		UnlockKey();

		if (Pack.IsValid())
		{
			LogReceive(m_AddrRemote, m_PortRemote, Pack);
			// Any valid incoming pack proves the link is alive, so the no-reply counter starts
			// over.
			m_CountNoReply = 0; 
			// Обработка приема сообщений
			byte[] Idents = Pack.GetReply(Ident);
			// Identifiers that the remote side acknowledges in this pack are passed to m_Wind
			// together with their count.
			m_Wind.MngReply(Ident[0], Idents);
			// A pack whose identifier was already received is a repeat: its messages are skipped
			// and the method returns before HandlingData and SendReply.
			if (Pack.m_Ident>0 && !MngIdentInp(Pack.m_Ident))
				return;
			Pack.BegGet();
			CMesDisp Mes = new CMesDisp();
			// Every message in the pack is matched by type to pending requests; a reply of a given
			// type is copied into each matching Ask, not only the first.
			while (Pack.GetMes(Mes))
			{
				int i, Typ = Mes.TypMes();
				switch (Typ)
				{
				case CMesDisp.typMes.tmConfTCPData:
					{
					m_ListAsk.Lock();
					for(i=0; i<m_ListAsk.size(); i++)
						if (m_ListAsk.get(i).m_TypAsk==typAsk.taGetData)
						{
							UUID[] ID = new UUID[1];
							int[] szOldData = new int[1], szNewData = new int[1];
							// A data confirmation completes only the taGetData request whose UUID
							// equals the one in the reply.
							if (Mes.Parse_ConfTCPData(ID, szOldData, szNewData)
									&& ID[0].compareTo(m_ListAsk.get(i).m_ID)==0)
							{
								m_ListAsk.get(i).m_ParCfg.Copy(Mes);
								m_ListAsk.get(i).m_LockFul.Set();/*EventWin32*/
							}
						}
					m_ListAsk.Unlock();
					}
					break;
				case CMesDisp.typMes.tmParamStatict:
					{
					m_ListAsk.Lock();
					for (i=0; i<m_ListAsk.size(); i++)
					{
						if (m_ListAsk.get(i).m_TypAsk==typAsk.taParamStatist)
						{
							int[] CodLU = new int[1];
							Date[] tDate = new Date[] { new Date(0) };
							double[] FileSize = new double[1];
							// Statistic parameters are matched by the node code stored in the
							// request, which ParamStatistic fills with its TypStat argument.
							if (Mes.Parse_ParamStatict(CodLU, tDate, FileSize))
								if (m_ListAsk.get(i).m_CodNode == CodLU[0])
								{
									m_ListAsk.get(i).m_ParCfg.Copy(Mes);
									m_ListAsk.get(i).m_LockFul.Set();/*EventWin32*/
								}
						}
					}
					m_ListAsk.Unlock();
					}
					break;
				case CMesDisp.typMes.tmStatLUNode:
					{
					m_ListAsk.Lock();
					for (i=0; i<m_ListAsk.size(); i++)
						if (m_ListAsk.get(i).m_TypAsk==typAsk.taStatLUNode)
						{
							int[] CodNode=new int[1], TypNode=new int[1],
							CountWrite=new int[1], SizeWrite=new int[1], CountFlush=new int[1], SizeFlush=new int[1],
							CountFile=new int[1], SizeFile=new int[1], NumOldFile=new int[1];
							// Both the node code and the node type must match, because StatLUNode
							// stores both in its Ask.
							if (Mes.Parse_StatLUNode(CodNode, TypNode, CountWrite, SizeWrite, CountFlush, SizeFlush, CountFile, SizeFile, NumOldFile))
								if (CodNode[0] == m_ListAsk.get(i).m_CodNode && TypNode[0] == m_ListAsk.get(i).m_TypNode)
								{
									m_ListAsk.get(i).m_ParCfg.Copy(Mes);
									m_ListAsk.get(i).m_LockFul.Set();/*EventWin32*/
								}
						}
					m_ListAsk.Unlock();
					}
					break;
				case CMesDisp.typMes.tmResChangeUser:
					{
					m_ListAsk.Lock();
					// User change, open-log, open-statistic and open-error replies carry no node
					// key, so every pending request of that type receives them.
					for (i=0; i<m_ListAsk.size(); i++)
						if (m_ListAsk.get(i).m_TypAsk==typAsk.taChangeUser)
						{
							m_ListAsk.get(i).m_ParCfg.Copy(Mes);
							m_ListAsk.get(i).m_LockFul.Set();/*EventWin32*/
						}
					m_ListAsk.Unlock();
					}
					break;
				case CMesDisp.typMes.tmStateOpenErr:
					{
					m_ListAsk.Lock();
					for (i=0; i<m_ListAsk.size(); i++)
						if (m_ListAsk.get(i).m_TypAsk==typAsk.taOpenErr)
						{
							m_ListAsk.get(i).m_ParCfg.Copy(Mes);
							m_ListAsk.get(i).m_LockFul.Set();/*EventWin32*/
						}
					m_ListAsk.Unlock();
					}
					break;
				case CMesDisp.typMes.tmErr:
					{
					m_ListAsk.Lock();
					for (i=0; i<m_ListAsk.size(); i++)
					{
						if (m_ListAsk.get(i).m_TypAsk==typAsk.taGetErr)
						{
							int[] CodNode = new int[1], TypFile = new int[1], NumFile = new int[1], szSave = new int[1],
									CodAdmin = new int[1];
							Date[] Date = new Date[1]; 
							Date[0] = new Date(0);
							byte[] Id = new byte[255];
							if (Mes.Parse_Err(CodNode, TypFile, NumFile, szSave, Date, CodAdmin, Id, 255))
								if (CodNode[0] == m_ListAsk.get(i).m_CodNode)
								{
									m_ListAsk.get(i).m_ParCfg.Copy(Mes);
									m_ListAsk.get(i).m_LockFul.Set();/*EventWin32*/
								}
						}
					}
					m_ListAsk.Unlock();
					}
					break; 
				case CMesDisp.typMes.tmStateOpenLog:
					{
					m_ListAsk.Lock();
					for (i=0; i<m_ListAsk.size(); i++)
						if (m_ListAsk.get(i).m_TypAsk==typAsk.taOpenLog)
						{
							m_ListAsk.get(i).m_ParCfg.Copy(Mes);
							m_ListAsk.get(i).m_LockFul.Set();/*EventWin32*/
						}
					m_ListAsk.Unlock();
					}
					break; 
				case CMesDisp.typMes.tmStateOpenStatist:
					{
					m_ListAsk.Lock();
					for (i=0; i<m_ListAsk.size(); i++)
						if (m_ListAsk.get(i).m_TypAsk==typAsk.taOpenStatist)
						{
							m_ListAsk.get(i).m_ParCfg.Copy(Mes);
							m_ListAsk.get(i).m_LockFul.Set();/*EventWin32*/
						}
					m_ListAsk.Unlock();
					}
					break; 
				case CMesDisp.typMes.tmStatist:
					{
					m_ListAsk.Lock();
					for (i=0; i<m_ListAsk.size(); i++)
						if (m_ListAsk.get(i).m_TypAsk==typAsk.taGetStatist)
						{
							int[] CodNode = new int[1], CountWriteMes = new int[1], CountReadMes = new int[1], CountErrMes = new int[1];
							Date[] DateOpen = new Date[1];
							DateOpen[0] = new Date(0);
							if (Mes.Parse_Statist(CodNode, CountWriteMes, CountReadMes, DateOpen, CountErrMes, CountErrMes, CountErrMes, CountErrMes))
								if (CodNode[0] == m_ListAsk.get(i).m_CodNode)
								{
									m_ListAsk.get(i).m_ParCfg.Copy(Mes);
									m_ListAsk.get(i).m_LockFul.Set();/*EventWin32*/
								}
						}
					m_ListAsk.Unlock();
					}
					break; 
				case CMesDisp.typMes.tmConfig:
					{
					m_ListAsk.Lock();
					for (i=0; i<m_ListAsk.size(); i++)
					{
						Ask ptr = m_ListAsk.get(i);
						if (ptr.m_TypAsk==typAsk.taConfig)
						{
							// A configuration fragment gives its own number in iPack and the
							// number of the last fragment in Limit.
							int[] iPack = new int[1], Limit = new int[1];  
							String[] StrIso = new String[] { "" };
							if (Mes.Parse_Config(iPack, Limit, StrIso))
							{
								// Each fragment is stored even if it is a repeat; repeats are
								// removed during the completeness check below.
								ptr.m_Config.add(new PartConfig(iPack[0], StrIso[0]));
								// Сообщаем о получении части конфигурации
								FragConfig(iPack[0], Limit[0]);
								// Once the last fragment has been seen, each new fragment triggers
								// a check for gaps, and the request completes when none remain.
								if (ptr.m_EndAnsw) 
								{
									// Определим - пора ли уведомить об окончании приема данных
									// Сначала сортируем список по порядку
									Collections.sort(ptr.m_Config);
									// Поиск неполученных пакетов до последнего пакета
									int NextTest = 0;
									boolean NoTest = false;
									int i1 = 0;
									while (i1<ptr.m_Config.size())
									{
										// An entry equal to NextTest is dropped: at the start that
										// is part 0, later a repeat of the number just checked.
										if (ptr.m_Config.get(i1).m_NumPart == NextTest)
										{
											// Удалим данные из конфига, т.к. они уже подучены ранее
											ptr.m_Config.remove(i1);
										} 
										else
										{
											// A jump of more than one means a fragment is still
											// missing. For example, parts {1,2,3,5}: after 3
											// NextTest is 3 and 5 > 4, so the check stops without
											// completing; when part 4 arrives, {1,2,3,4,5} has no
											// gap and m_LockFul is set.
											if (ptr.m_Config.get(i1).m_NumPart > NextTest + 1)
											{
												// Неявно пропущены данные
												NoTest = true;
												break;
											}
											NextTest = ptr.m_Config.get(i1).m_NumPart;
											i1++;
										}
									}

									// The waiter is woken only when the sorted list has no gap.
									if (!NoTest) 
										ptr.m_LockFul.Set();/*EventWin32*/
								}
								else 
								{
									// The fragment numbered Limit marks the end of the transfer;
									// only at this point are missing fragments requested again.
									if (iPack[0]==Limit[0])
									{
										ptr.m_EndAnsw = true;

										// Определим - есть ли пропущенные пакеты
										// Сначала сортируем список по порядку
										Collections.sort(ptr.m_Config);
										// Поиск неполученных пакетов, в начале и в середине списка
										int NextTest = 0;
										boolean NoTest = false;
										int i1 = 0;
										while (i1<ptr.m_Config.size())
										{
											// Same duplicate removal as above, run right after
											// sorting.
											if (ptr.m_Config.get(i1).m_NumPart == NextTest)
											{
												// Удалим данные из конфига, т.к. они уже подучены ранее
												ptr.m_Config.remove(i1);
											} 
											else
											{
												if (ptr.m_Config.get(i1).m_NumPart > NextTest + 1)
												{
													// Неявно пропущены данные
													NoTest = true;
													// Every number between NextTest and the next stored
													// part is requested again. For example, parts
													// {1,2,5} with Limit 5 send requests for parts 3 and
													// 4.
													while (NextTest + 1 < ptr.m_Config.get(i1).m_NumPart)
													{
														// Заказанный пакет не был получен
														NextTest++;

														// Заказываем недополученый пакет заново
														CMesDisp Mes2 = new CMesDisp();
														// These requests are queued through SendMes while
														// m_ListAsk is still locked; the resent fragments
														// are processed by a later call of this method.
														Mes2.Create_GetConfig(NextTest);
														SendMes(Mes2);
													}
												}
												NextTest = ptr.m_Config.get(i1).m_NumPart;
												i1++;
											}
										}

										if (!NoTest) 
											ptr.m_LockFul.Set();/*EventWin32*/
									}
								}
							}
							// Set for every configuration message addressed to this request, even
							// one that fails to parse, so GetConfig keeps waiting.
							ptr.m_LockPart.Set();/*EventWin32*/
						}
					}
					m_ListAsk.Unlock();
					}
					break; 
				case CMesDisp.typMes.tmParCfg:
					{
					m_ListAsk.Lock();
					for (i=0; i<m_ListAsk.size(); i++)
					{
						Ask ptr = m_ListAsk.get(i);
						// Parameter-config replies carry no key and are delivered to every pending
						// taParCfg request.
						if (ptr.m_TypAsk==typAsk.taParCfg)
						{
							ptr.m_ParCfg.Copy(Mes);
							ptr.m_LockFul.Set();/*EventWin32*/
						}
					}
					m_ListAsk.Unlock();
					}
					break;
				case CMesDisp.typMes.tmGroupErr:
					{
					m_ListAsk.Lock();
					for(i=0; i<m_ListAsk.size(); i++)
						if (m_ListAsk.get(i).m_TypAsk==typAsk.taGroupErr)
						{
							int[] CodNode = new int[1], TypErr = new int[1];
							if (Mes.Parse_GroupErr(CodNode, TypErr) && CodNode[0]==m_ListAsk.get(i).m_CodNode)
							{
								m_ListAsk.get(i).m_ParCfg.Copy(Mes);
								m_ListAsk.get(i).m_LockFul.Set();/*EventWin32*/
							}
						}
					m_ListAsk.Unlock();
					}
					break;
				case CMesDisp.typMes.tmNextState:
					{
					m_ListAsk.Lock();
					for ( i=0; i<m_ListAsk.size(); i++ )
						if (m_ListAsk.get(i).m_TypAsk==typAsk.taNextSost)
						{
							int[] CodNode = new int[1], TypErr = new int[1], TypState = new int[1], CodState = new int[1];
							String[] NextState = new String[] { "" };
							if (Mes.Parse_NextState(CodNode, TypErr, TypState, CodState, NextState) && CodNode[0]==m_ListAsk.get(i).m_CodNode)
							{
								m_ListAsk.get(i).m_ParCfg.Copy(Mes);
								m_ListAsk.get(i).m_LockFul.Set();/*EventWin32*/
							}
						}
					m_ListAsk.Unlock();
					}
					break;
				case CMesDisp.typMes.tmStateCar:
					{
					m_ListAsk.Lock();
					for (i=0; i<m_ListAsk.size(); i++)
						if (m_ListAsk.get(i).m_TypAsk==typAsk.taStateCar)
						{
							int[] CodNode = new int[1];
							String[] StrIso = new String[] { "" };
							if (Mes.Parse_StateCar(CodNode, StrIso) && CodNode[0]==m_ListAsk.get(i).m_CodNode)
							{
								m_ListAsk.get(i).m_ParCfg.Copy(Mes);
								m_ListAsk.get(i).m_LockFul.Set();/*EventWin32*/
							}
						}
					m_ListAsk.Unlock();
					}
					break;
				case CMesDisp.typMes.tmTypLU:
					{
					m_ListAsk.Lock();
					for (i=0; i<m_ListAsk.size(); i++)
						if (m_ListAsk.get(i).m_TypAsk==typAsk.taTypLU)
						{
							int[] CodNode = new int[1];
							String[] StrIso = new String[] { "" };
							if (Mes.Parse_TypLU(CodNode, StrIso) && CodNode[0]==m_ListAsk.get(i).m_CodNode)
							{
								m_ListAsk.get(i).m_ParCfg.Copy(Mes);
								m_ListAsk.get(i).m_LockFul.Set();/*EventWin32*/
							}
						}
					m_ListAsk.Unlock();
					}
					break;
				// An execution message goes to every pending request whatever its type;
				// WaitExecution recognises it with Parse_Execution and keeps waiting for the real
				// answer.
				case CMesDisp.typMes.tmExecution: 
					m_ListAsk.Lock();
					for ( i=0; i<m_ListAsk.size(); i++) 
					{
						m_ListAsk.get(i).m_ParCfg.Copy (Mes);
						m_ListAsk.get(i).m_LockFul.Set();/*EventWin32*/
					}
					m_ListAsk.Unlock();
					break;
				}
			}
			// Обработка данных
			HandlingData(Pack);
            // Only packs with a nonzero identifier need an acknowledgement.
            if (Pack.m_Ident!=0) SendReply(); 
		}
	}
	//---------------------------------------------------------------------------
	void LockKey() {
		// Serialises every use of m_CryptKey: Encoding, Decoding and changing the key in Connect.
		WaitWithTimeOut(m_hLockKey, "m_hLockKey");
	}
	//---------------------------------------------------------------------------
	void UnlockKey() {
		m_hLockKey.unlock();
	}
	//---------------------------------------------------------------------------
	public boolean Connect(String Login, String Driver, String Password)
	{
		String MD5 = ToMD5(Password);
		LockKey();
		// The key is built from the login, driver, an empty string, the MD5 of the password and
		// m_Maska, and is installed under the key lock; the method always returns true.
		m_CryptKey.Key(new CIdeaKey(Login, Driver, "", MD5, m_Maska).Key());
		UnlockKey();
		return true;
	}
	//---------------------------------------------------------------------------
	public void GetParCfg(int[] szMaxStr, int[] sLen1, int[] sLen, String NamePar, int iNum) throws ErrorXML
	{
		szMaxStr[0] = sLen1[0] = sLen[0] = 0;

		// Each request method follows the same order: register the Ask, send the query, wait,
		// unregister, then parse; the Ask is registered before sending so that an early reply
		// finds it.
		Ask Ptr = new Ask(typAsk.taParCfg,0,0);
		if (m_ListAsk.Insert(Ptr))
		{
			CMesDisp Mes = new CMesDisp();
			Mes.Create_GetParCfgEx(NamePar, iNum);
			SendMes(Mes);
		}
		// The Ask is removed whether or not the wait succeeded, so a reply that arrives late finds
		// no match.
		boolean Res = WaitExecution(Ptr);
		m_ListAsk.Delete(Ptr);

		if (!Res)
			throw new ErrorXML("Not receive param config",0);

		if (!Ptr.m_ParCfg.Parse_ParCfg(szMaxStr, sLen1, sLen))
			throw new ErrorXML("Not receive param config",0);
	}
	//---------------------------------------------------------------------------
	public void GetConfig(String[] StrIso) throws ErrorXML
	{
		boolean ComData = false;
		Ask Ptr = new Ask(typAsk.taConfig,0,0);
		if (m_ListAsk.Insert(Ptr))
		{
			CMesDisp Mes = new CMesDisp();
			Mes.Create_GetConfig();
			SendMes(Mes);
		}
		// Waits repeatedly up to 16 seconds for another fragment; a gap longer than that without
		// any fragment ends the wait.
		while (true)
		{
			// Ожидаем на получение хотя бы одного пакета или завершения полной
			// доставки данных
			if (!Ptr.m_LockPart.Wait(caTimeCheckQuery, TimeUnit.SECONDS)) break;/*EventWin32*/
			Ptr.m_LockPart.Reset();/*EventWin32*/
			// m_LockFul is only polled here, with zero wait, because completion is always
			// signalled together with m_LockPart.
			if (Ptr.m_LockFul.Wait(0, TimeUnit.SECONDS)) { ComData = true; break; }/*EventWin32*/
		}
		m_ListAsk.Delete(Ptr);
		// The configuration counts as received only if completion was signalled, the last fragment
		// was seen and no error flag was set.
		if (!ComData || Ptr.m_ErrAnsw || !Ptr.m_EndAnsw) 
			throw new ErrorXML("Not receive configuration",0);
		
		int i = 0;
		StringBuilder Str = new StringBuilder(Ptr.m_Config.size() * CMesDisp.lPartConfig);
		// Fragments are joined in list order, which Handling has already sorted by part number
		// with part 0 and repeats removed.
		while (i<Ptr.m_Config.size())
		{
			Str.append(Ptr.m_Config.get(i).m_StrPart);
			i++;
		}
		StrIso[0] = Str.toString();
	}
	//---------------------------------------------------------------------------
	void GetGroupErr(int CodNode, int[] TypErr) throws ErrorXML
	{
		TypErr[0] = 0;
		Ask Ptr = new Ask(typAsk.taGroupErr,CodNode,0);
		if (m_ListAsk.Insert(Ptr))
		{
			CMesDisp Mes = new CMesDisp();
			Mes.Create_GetGroupErr(CodNode);
			SendMes(Mes);
		}
		boolean Res = WaitExecution(Ptr);
		m_ListAsk.Delete(Ptr);
		if (!Res) 
			throw new ErrorXML("Not receive GroupErr",0);
		
		int[] Err = new int[1];
		if (!Ptr.m_ParCfg.Parse_GroupErr(Err, TypErr))
			throw new ErrorXML("Not receive GroupErr",0);
	}
	//---------------------------------------------------------------------------
	public boolean NextSost(int CodErr, int[] TypState, String[] NewState, int[] szMaxStr) throws ErrorXML
	{
		Ask Ptr = new Ask(typAsk.taNextSost,CodErr,0);
		if (m_ListAsk.Insert(Ptr))
		{
			CMesDisp Mes = new CMesDisp();
			Mes.Create_GetNextState(CodErr);
			SendMes(Mes);
		}
		boolean Res = WaitExecution(Ptr);
		m_ListAsk.Delete(Ptr);

		int[] CodNode = new int[1], TypErr = new int[1];
		if (!Res)
			throw new ErrorXML("Not receive NextSost",0);

		if (!Ptr.m_ParCfg.Parse_NextState(CodNode, TypErr, szMaxStr, TypState, NewState))
			throw new ErrorXML("Bad format NextState - " + Ptr.m_ParCfg.toString(),0);
		
		// Bit 0 of the returned error type decides the result: for example, TypErr 2 gives true
		// and 3 gives false.
		return ((TypErr[0] & 1) == 0);
	}
	//---------------------------------------------------------------------------
	public void StateCar(int CodErr, String[] Err) throws ErrorXML
	{
		Ask Ptr = new Ask(typAsk.taStateCar,CodErr,0);
		if (m_ListAsk.Insert(Ptr))
		{
			CMesDisp Mes = new CMesDisp();
			Mes.Create_GetStateCar(CodErr);
			SendMes(Mes);
		}
		
		boolean Res = WaitExecution(Ptr);
		m_ListAsk.Delete(Ptr);
		int CodNode[] = { 0 };
		if (!Res || !Ptr.m_ParCfg.Parse_StateCar(CodNode, Err))
			throw new ErrorXML("Not receive StateCar",0);
	}
	//---------------------------------------------------------------------------
	public void OpenLog(int[] TypOpen, Date Data, Date Time, int Flags, int DataGet,
		 int TimeStart, int TimeFinish, int WeekDays, int TimeOut, String User, String Password) throws ErrorXML
	{
		Ask Ptr = new Ask(typAsk.taOpenLog,0,0);
		if (m_ListAsk.Insert(Ptr))
		{
			CMesDisp Mes = new CMesDisp();
			Mes.Create_OpenLog(Data, Time, Flags, WeekDays, TimeOut, DataGet,
				TimeStart, TimeFinish, User, Password);
			SendMes(Mes);
		}
		boolean Res = WaitExecution(Ptr);
		m_ListAsk.Delete(Ptr);

		int[] Err = { 0 } ;
		if (!Res || !Ptr.m_ParCfg.Parse_StateOpenLog(Err, TypOpen) || Err[0]!=0)
			throw new ErrorXML("Not receive OpenLog",0);
	}
	//---------------------------------------------------------------------------
	public void TypLU(int CodErr, String[] TypErr) throws ErrorXML
	{
		Ask Ptr = new Ask(typAsk.taTypLU,CodErr,0);
		if (m_ListAsk.Insert(Ptr))
		{
			CMesDisp Mes = new CMesDisp();
			Mes.Create_GetTypLU(CodErr);
			SendMes(Mes);
		}
		
		boolean Res = WaitExecution(Ptr);
		m_ListAsk.Delete(Ptr);
		
		if (!Res)
			throw new ErrorXML("Not receive TypLU",0);

		int[] CodNode = { 0 };
		if (!Ptr.m_ParCfg.Parse_TypLU(CodNode, TypErr))
			throw new ErrorXML("Not receive TypLU - " + Ptr.m_ParCfg.toString(),0);
	}
	//---------------------------------------------------------------------------
	public void ParamStatistic(int TypStat, Date[] dDate, double[] FileSize) throws ErrorXML
	{
		Ask Ptr = new Ask(typAsk.taParamStatist,TypStat,0);
		if (m_ListAsk.Insert(Ptr))
		{
			CMesDisp Mes = new CMesDisp();
			Mes.Create_GetParamStatict( TypStat );
			SendMes(Mes);
		}
		boolean Res = WaitExecution(Ptr);
		m_ListAsk.Delete(Ptr);
		int[] CodLU = { 0 };
		if (!Res || !Ptr.m_ParCfg.Parse_ParamStatict(CodLU, dDate, FileSize))
			throw new ErrorXML("Not receive ParamStatist",0);
	}
	//---------------------------------------------------------------------------
	public void OpenStatistic(int[] TypOpen, int TypState, Date BegDate, Date EndDate) throws ErrorXML
	{
		Ask Ptr = new Ask(typAsk.taOpenStatist,0,0);
		if (m_ListAsk.Insert(Ptr))
		{
			CMesDisp Mes = new CMesDisp();
			Mes.Create_OpenStatist(TypState, BegDate, EndDate);
			SendMes(Mes);
		}
		
		boolean Res = WaitExecution(Ptr);
		m_ListAsk.Delete(Ptr);

		int[] Err = { 0 };
		if (!Res || !Ptr.m_ParCfg.Parse_StateOpenStatist(Err, TypOpen) || Err[0]!=0)
			throw new ErrorXML("Not receive StateOpenStatist",0);
	}
	//---------------------------------------------------------------------------
	public void GetStatistic(int TypState, int[] szMaxStr, int[] NumFile, Date[] DateFile,
		 int[] CountWrite, int[] CountRead, int[] CountErr, int[] CountFlush) throws ErrorXML
	{
		Ask Ptr = new Ask(typAsk.taGetStatist,TypState,0);
		if (m_ListAsk.Insert(Ptr))
		{
			CMesDisp Mes = new CMesDisp();
			Mes.Create_GetStatist(TypState, szMaxStr[0]);
			SendMes(Mes);
		}
		
		boolean Res = WaitExecution(Ptr);
		m_ListAsk.Delete(Ptr);
		int[] CodNode = { 0 };
		if (!Res || !Ptr.m_ParCfg.Parse_Statist(CodNode, szMaxStr, NumFile, DateFile, CountWrite, CountRead, CountErr, CountFlush))
			throw new ErrorXML("Not receive Statist",0);
	}
	//---------------------------------------------------------------------------
	public void OpenCheckPoint(int[] TypOpen, int TypErr, Date BegDate, Date EndDate) throws ErrorXML
	{
		Ask Ptr = new Ask(typAsk.taOpenErr,0,0);
		if (m_ListAsk.Insert(Ptr))
		{
			CMesDisp Mes = new CMesDisp();
			Mes.Create_OpenErr(TypErr, BegDate, EndDate);
			SendMes(Mes);
		}
		boolean Res = WaitExecution(Ptr);
		m_ListAsk.Delete(Ptr);
		int[] Err = { 0 };
		if (!Res || !Ptr.m_ParCfg.Parse_StateOpenErr(Err, TypOpen) || Err[0]!=0)
			throw new ErrorXML("Not receive StateOpenErr",0);
	}
	//---------------------------------------------------------------------------
	void GetCheckPoint(int szMaxStr, int[] NumFile, int[] TypErr, int[] TypData, Date[] DateErr, int[] CodAdmin,
					   byte[] Id, int SzId) throws ErrorXML
	{
		// szMaxStr is stored as the Ask's node code, which the tmErr handler compares with the
		// node code parsed from the reply.
		Ask Ptr = new Ask(typAsk.taGetErr,szMaxStr,0);
		if (m_ListAsk.Insert(Ptr))
		{
			CMesDisp Mes = new CMesDisp();
			Mes.Create_GetErr(szMaxStr, NumFile[0]);
			SendMes(Mes);
		}
		boolean Res = WaitExecution(Ptr);
		m_ListAsk.Delete(Ptr);
		int[] CodNode = { 0 };
		if (!Res || !Ptr.m_ParCfg.Parse_Err(CodNode, NumFile, TypErr, TypData, DateErr, CodAdmin, Id, SzId))
			throw new ErrorXML("Not receive Err",0);
	}
	//---------------------------------------------------------------------------
	public void StatLUNode(int CodNode, int TypNode, int[] CountWrite, int[] SizeWrite,
			int[] CountFlush, int[] SizeFlush, int[] CountFile, int[] SizeFile, int[] NumOldFile) throws ErrorXML
	{
		Ask Ptr = new Ask(typAsk.taStatLUNode,CodNode,TypNode);
		if (m_ListAsk.Insert(Ptr))
		{
			CMesDisp Mes = new CMesDisp();
			Mes.Create_GetStatLUNode(CodNode, TypNode, 0);
			SendMes(Mes);
		}
		boolean ok = WaitExecution(Ptr);
		m_ListAsk.Delete(Ptr);

		if (!ok)
			throw new ErrorXML("Not receive StatLUNode",0);

		int[] RecvCodNode = { 0 }, RecvTypNode = { 0 };
		if (!Ptr.m_ParCfg.Parse_StatLUNode(RecvCodNode, RecvTypNode, CountWrite, SizeWrite, CountFlush, SizeFlush, CountFile, SizeFile, NumOldFile))
			throw new ErrorXML("Not receive StatLUNode - " + Ptr.m_ParCfg.toString(),0);
	}
	//---------------------------------------------------------------------------
	public void TCPData(UUID ID, int CodNode, int szMaxStr, int[] szOldData, int[] szNewData) throws ErrorXML
	{
		Ask Ptr = new Ask(typAsk.taGetData,0,0);
		// The UUID is placed in the Ask before it is registered, so the tmConfTCPData handler can
		// match the confirmation to this call.
		Ptr.m_ID = ID;
		if (m_ListAsk.Insert(Ptr))
		{
			CMesDisp Mes = new CMesDisp();
			Mes.Create_TCPData(ID, CodNode, szMaxStr, szNewData[0]);
			SendMes(Mes);
		}
		boolean ok = WaitExecution(Ptr);
		m_ListAsk.Delete(Ptr);
		UUID[] mID = new UUID[1];
		if (!ok || !Ptr.m_ParCfg.Parse_ConfTCPData(mID, szOldData, szNewData))
			throw new ErrorXML("Not receive GetData",0);
	}
	//---------------------------------------------------------------------------
	boolean WaitExecution(Ask Ptr)
	{
		boolean Res = false;
		while (true)
		{
			// Each wait lasts up to 10000 ms; a timeout ends the loop with false.
			Res = Ptr.m_LockFul.Wait(caGetParCfg, TimeUnit.MILLISECONDS); /*EventWin32*/
			if (!Res) break;
			// If the copied message is an execution notice, the event is reset and the wait starts
			// again, so each such notice gives the request another 10 seconds.
			if (!Ptr.m_ParCfg.Parse_Execution()) break;
			Ptr.m_LockFul.Reset(); /*EventWin32*/
		}
		return Res;
	}
	//---------------------------------------------------------------------------
	public byte NextIdent() 
	{
		m_CountIdent++;
		// The counter wraps at 256 and skips 0, so identifiers run 1 to 255; for example, 255
		// becomes 256, is masked to 0 and then set to 1.
		m_CountIdent = m_CountIdent & 0xFF;
		if (m_CountIdent==0) m_CountIdent = 1;
		return (byte)m_CountIdent;
	}
	//---------------------------------------------------------------------------
	boolean MngIdentInp(int Ident)
	{
		WaitWithTimeOut(m_hLock, "CSendDisp::MngIdentInp");
		// True means the identifier has not been seen among the most recent ones, and the pack
		// should be processed.
		boolean Test = true;
		Iterator<InpID> it = m_ReplyForSend.iterator();
		while (it.hasNext())
		{
			InpID ptr = it.next();
			if ((ptr.m_IdentInp & 0xFF) == (Ident & 0xFF))
			{
				// A repeated identifier is marked for acknowledgement again, because the sender
				// evidently did not get the earlier one.
				ptr.m_SendReply = false; 
				Test = false; break;
			}
		}
		if (Test)
		{
			// At most 14 identifiers are remembered; the oldest one is dropped to make room, so a
			// repeat older than that is treated as new.
			if (m_ReplyForSend.size()>=szSaveIdentInp)
				m_ReplyForSend.removeElementAt(0); // pop_front
			m_ReplyForSend.add(new InpID((byte)Ident));
		}
		m_hLock.unlock();
		return Test;
	}
	//---------------------------------------------------------------------------
	void SendReply()
	{
		WaitWithTimeOut(m_hLock, "CSendDisp::SendReply");
		// If packs are already queued, pending acknowledgements travel with the next one; only an
		// empty queue needs an extra empty pack.
		if (isEmpty())
		{
			// Подготовка к отправке сообщений с подтверждением о получении пакетов
			boolean Find = false;
			for (InpID ptr : m_ReplyForSend)
				if (!ptr.m_SendReply) 
				{ 
					Find = true; break; 
				}
			// The empty pack exists only to carry acknowledgements through SendSocket.
			if (Find) 
				Put(new CPackDisp(), false);
		}
		m_hLock.unlock();
	}
	//---------------------------------------------------------------------------
	
	//  derived
	
	@Override
	public void run()
	{
		// Send is called at least once, and the loop ends after the first pass that finds m_Init
		// false.
		do 
		{ 
			Send(); 
		} while (m_Init);
	}
	//---------------------------------------------------------------------------
	public abstract void HandlingData(CPackDisp Pack);
	public abstract int Send(byte[] Str, int szStr, InetAddress DestIP, int DestPort);
	public abstract void LogSend(InetAddress DestIP, int DestPort, CPackDisp Pack);
    public abstract void LogReceive(InetAddress DestIP, int DestPort, CPackDisp Pack);
    public abstract void BadPutMes(String Mes, byte[] Buff, int szData);
    public abstract void BadPutErr(String Mes, int Err);
    public abstract void BadPut(String Mes);
    /**
     * Hooks with empty bodies; subclasses may override them to react to configuration progress,
     * and FragConfig is called from Handling for each configuration fragment.
     */
    public void PartNodeConfig(int CodNode, int TypNode, int Part, String Str, boolean ConfParts) {}
    public void FragConfig(int Num, int All) {} 
    public abstract void Disconnect(InetAddress DestIP, int DestPort);
}
