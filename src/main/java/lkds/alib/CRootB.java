/*
 * Abstract root of a four-level tree of dispatch points, streets, homes and lifts, which also
 * holds global settings and owns the state, output and key tables. XMLLoad or XMLLoadStr parses a
 * document into m_XMLDOMG. XMLLoadG then reads the PULT element's attributes, applying a default
 * for each value that is missing or unparsable, and builds the child points and tables. On the way
 * out, XMLCreate/XMLAddG build the element, XMLUpdateG writes fields back as attributes, and
 * XMLSave or XMLSaveStr serialize the document. SetStruct must run before FindLift(int), because
 * it fills the index that method reads.
 */
package lkds.alib;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The root has no parent, so it passes null to the base node; subclasses must supply the two
 * logging sinks.
 */
public abstract class CRootB extends CNodeTreeB 
{
	/**
	 * Read from the GUID attribute untrimmed, and reset to an empty string by Clear.
	 */
	public String m_GUID;
	/**
	 * Document that the load methods replace and that XMLAddG appends to; it must be set before
	 * XMLAddG or the save methods run.
	 */
	protected Document m_XMLDOMG;
	/**
	 * Attribute names on the PULT element: each is read in XMLLoadG and written in XMLUpdateG, so
	 * renaming one stops existing files from loading that value.
	 */
	static final String s_Name="Name";
	static final String s_Timer="Timer";
	static final String s_OnTimer="OnTimer";
	static final String s_MaxVisibleRec="MaxVisibleRec";
	static final String s_IntervCSV="IntervCSV";
	static final String s_IntervSTAT="IntervSTAT";
	static final String s_DivIntSTAT="DivIntSTAT";
	static final String s_PathCSV="PathCSV";
	static final String s_TypClrLog="TypClrLog";
	static final String s_NumDayLog="NumDayLog";
	static final String s_NameLock="NameLock";
	protected static final String s_GUID="GUID";
	static final String s_AvtoOpenNewErr="AvtoOpenNewErr";
	static final String s_AvtoCloseNewErr="AvtoCloseNewErr";
	static final String s_AdrLift="AdrLift";
	static final String s_DisGrad="DisGrad";
	static final String s_TreePos="TreePos";
	static final String s_TabPos="TabPos";
	static final String s_LogPos="LogPos";
	static final String s_WindowPos="WindowPos";
	static final String s_ColLog="ColLog";
	static final String s_AlarmAdmin="AlarmAdmin";
	static final String s_TimeAsk="TimeAsk";
	static final String s_TimeDriv="TimeDriv";
	static final String s_TimeGGS="TimeGGS";
	static final String s_OnLift="OnLift";
	static final String s_LockOut="LockOut";
	static final String s_TypViewLift="TypViewLift";
	protected static final String s_CRC="CRC";
	/**
	 * Name of the root element; a parsed document is only loaded when its root carries exactly
	 * this name.
	 */
	protected static final String s_Pult="PULT";
	
	int m_TimeAsk=1;//таймаут опроса подъемника
	int m_TimeDriv=180;//таймаут в кабине		
	int m_TimeGGS=180;//таймаут в ГГС
	boolean m_OnLift=false;//управление через ГГС
	boolean m_LockOut=false;//запрет по ГГС
	
	/**
	 * Only the time of day is used; a time value of 0 means no timer has been set.
	 */
	Date m_Timer;		//Реальное время контроллера
	/**
	 * Index of lifts keyed by IdentDB; it is empty until SetStruct fills it and is read by
	 * FindLift(int).
	 */
	CSortIDArray m_SortID=new CSortIDArray();	//api#Сортированный массив указателей на Lift
	int m_MaxVisibleRec=5000;	//api#Максимальное колличество записей в журнале
	int m_IntervCSV=0;	//api#Интервал записи журнала в csv файл. 0-отключено, 1-60-минут
	int m_IntervSTAT=1;	//api#Интервал статитстической обработки
	int m_DivIntSTAT=0;	//api#Делитель статистического интервала
	String m_PathCSV;	//api#Путь для записи файлов csv
	int m_TypClrLog=2;	//api#Тип очистки журнала. 0-не очищать, 1-очищать еженедельно, 2-очищать ежеммесячно
	int m_NumDayLog=1;	//api#1..7 для m_TypClrLog === 1 (понедельник)  и 1..28 для m_TypClrLog === 2
	boolean m_OnTimer=false;	//api#Работа по таймеру. 
	CPunctB m_pSelPult; //api#Текущий диспетчерский пульт
	boolean m_bAvtoOpenNewErr; //api#Автоматически переходить на новое сообщение
	boolean m_bAvtoCloseNewErr;//api#При возникновении новой ошибки будет автоматически закрываться предыдущая
	boolean m_bDisGrad;//api#При значении true-отсечка по времени задаётся в минутах
	boolean m_bAdrLift;//api#При значении true-отображается реальный адрес
	CTabStateB m_TabState; //api#Таблица состояние
	CTabOutB m_TabOut;//API# Таблица Вывод
	CTabKeyB m_TabKey;	//api#Таблица ключи.
	String m_NameLock;	//api#Название хранилища блокировок
	int m_DefaultNet;	//api#Сеть вызываемая по умоляанию	
	String m_WindowPos; //api#Текстовая позиция экрана
	String m_LogPos; //api#Текстовая позиция Журнала
	String m_TabPos; //api#Текстовая позиция таблицы
	String m_TreePos; //api#Текстовая позиция дерева
	int m_AlarmAdmin; //api#номер дежурного
	String m_ColLog; //api#Текстовая позиция размера журнала
	/**
	 * Stored and reloaded as the CRC attribute, and falls back to 0 when missing or not a number.
	 */
	public int m_CRC;
	
	/**
	 * Starting values match the fallbacks XMLLoadG uses for the same fields, so a missing
	 * attribute gives the same result as a fresh object.
	 */
	public CRootB() {
		super(null);
		m_Timer=new Date();
		m_Timer.setTime(0);
		m_pSelPult=null;
		m_bAvtoOpenNewErr=false;
		m_bAvtoCloseNewErr=true;
		m_bDisGrad=false;
		m_bAdrLift=true;
		// The tables take this root as owner; CreateState, CreateOut and CreateKey hand them to
		// each new item.
		m_TabState=new CTabStateB(this);
		m_TabOut=new CTabOutB(this);
		m_TabKey=new CTabKeyB(this);
		m_DefaultNet=-1;
		m_AlarmAdmin=0;
		m_bExit=false;
		m_CRC=0;
	}	

	/**
	 * Factory used by XMLLoadG and InitEmpty to build each dispatch point attached to this root.
	 */
	public CPunctB CreatePunct()
	{
		return new CPunctB(this);
	}
	
	/**
	 * New state rows are bound to this root's state table, so they must not be created before the
	 * constructor has set m_TabState.
	 */
	CStateB CreateState(int IdentDB)
	{
		return new CStateB(IdentDB, m_TabState);
	}

	COutB CreateOut(int IdentDB)
	{
		return new COutB(IdentDB, m_TabOut);
	}

	CKeyB CreateKey()
	{
		return new CKeyB(m_TabKey);
	}

	/**
	 * Logging sinks left to subclasses; the two-argument overloads below pass false and true for
	 * the flag.
	 */
	public abstract void PutLog(String text, boolean b);
	public abstract void PutLogErr(String Message, int st, boolean b);
	boolean m_bExit;//завершение работы
	
	/**
	 * The GUID is blanked before the base clear runs.
	 */
	@Override
	public void Clear() {
		m_GUID="";
		super.Clear();
	}
	
	/**
	 * Full linear walk of every point, street, home and lift, returning the first lift whose GUID
	 * compares equal, or null; each cast assumes that level holds only the expected node type.
	 */
	CLiftB FindLift(UUID GUID) 
	{ 
		for (Iterator<CNodeTreeB> it_Punct=m_Child.iterator(); it_Punct.hasNext();) 
		{
			CPunctB pPunct=(CPunctB)it_Punct.next();
			for (Iterator<CNodeTreeB> it_Street=pPunct.m_Child.iterator(); it_Street.hasNext();) 
			{
				CStreetB pStreet=(CStreetB)it_Street.next();
				for (Iterator<CNodeTreeB> it_Home=pStreet.m_Child.iterator(); it_Home.hasNext();) 
				{
					CHomeB pHome=(CHomeB)it_Home.next();
					for (Iterator<CLiftB> it_Lift=((Iterable<CLiftB>)(Iterable)pHome.m_Child).iterator(); it_Lift.hasNext();) 
					{
						CLiftB pLift=it_Lift.next();
						if (pLift.m_GUID.compareTo(GUID)==0) return pLift;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Delegates to each dispatch point in child order and returns the first non-null match.
	 */
	CLiftB FindLift(int IdentDB, int MUB, int Address, int Kod) 
	{
		for (Iterator<CPunctB> it_Punct=((Iterable<CPunctB>)(Iterable)m_Child).iterator(); it_Punct.hasNext();) 
		{
			CPunctB pPunct=it_Punct.next();
			CLiftB pLift=pPunct.FindLift(IdentDB,MUB,Address,Kod);
			if (pLift!=null) return pLift;
		}
		return null;
	}	
	
	/**
	 * Parses an XML string into m_XMLDOMG. Failure to turn off external entities is ignored. A SAX
	 * or IO error on the input does not propagate: an empty PULT document is parsed instead, so
	 * XMLLoadG then sees no attributes and applies every default. ErrorXML is thrown only when the
	 * builder cannot be created or the fallback parse fails.
	 */
	public void XMLLoadStr(String xml) throws ErrorXML
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();			//Создаем экземпляр DocumentBuilderFactory
		// Запрещаем загрузку внешних сущностей
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e1) {
		}
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();								//Создаем экземпляр DocumentBuilder. Именно он будет парсить документ
		}
		catch (ParserConfigurationException e1) {
			throw new ErrorXML(e1.getMessage(), 0);
		}
		try {
			m_XMLDOMG=db.parse(new InputSource(new  StringReader(xml)));						// Парсим и получаем DOM
		}
		catch (SAXException e) {
			// Разобрать не удалось - создаём пустой документ
			try {
				// Fallback document with a bare PULT root, so the load continues with defaults.
				m_XMLDOMG=db.parse(new InputSource(new  StringReader("<?xml version=\"1.0\" encoding=\"windows-1251\"?>\r\n<PULT />")));
			} catch (SAXException e1) {
				throw new ErrorXML(e1.getMessage(), 0);
			} catch (IOException e1) {
				throw new ErrorXML(e1.getMessage(), 0);
			}
		}
		catch (IOException e) {
			try {
				m_XMLDOMG=db.parse(new InputSource(new  StringReader("<?xml version=\"1.0\" encoding=\"windows-1251\"?>\r\n<PULT />")));
			} catch (SAXException e1) {
				throw new ErrorXML(e1.getMessage(), 0);
			} catch (IOException e1) {
				throw new ErrorXML(e1.getMessage(), 0);
			}
		}
		// A root with any other name is skipped, leaving m_XMLNodeG at its earlier value.
		Element root=m_XMLDOMG.getDocumentElement();
		if (root!=null && root.getNodeType()==Node.ELEMENT_NODE)
		{ 
			if (root.getNodeName().equals(s_Pult)) XMLLoadG(root);
		} 
		// createElement does not attach the new element to m_XMLDOMG; it only ensures XMLUpdateG
		// has a node to write into.
		if (m_XMLNodeG==null) m_XMLNodeG=m_XMLDOMG.createElement(s_Pult);	
	}
	
	/**
	 * Same flow as XMLLoadStr, but reads from the given stream, which the caller still owns; it is
	 * not closed here.
	 */
	public void XMLLoad(FileInputStream file) throws ErrorXML
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();			//Создаем экземпляр DocumentBuilderFactory
		// Запрещаем загрузку внешних сущностей
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e1) {
		}
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();								//Создаем экземпляр DocumentBuilder. Именно он будет парсить документ
		}
		catch (ParserConfigurationException e1) {
			throw new ErrorXML(e1.getMessage(), 0);
		}
		try {
			m_XMLDOMG=db.parse(new InputSource(file));						// Парсим и получаем DOM
		}
		catch (SAXException e) {
			// Разобрать не удалось - создаём пустой документ
			try {
				m_XMLDOMG=db.parse(new InputSource(new  StringReader("<?xml version=\"1.0\" encoding=\"windows-1251\"?>\r\n<PULT />")));
			} catch (SAXException e1) {
				throw new ErrorXML(e1.getMessage(), 0);
			} catch (IOException e1) {
				throw new ErrorXML(e1.getMessage(), 0);
			}
		}
		catch (IOException e) {
			try {
				m_XMLDOMG=db.parse(new InputSource(new  StringReader("<?xml version=\"1.0\" encoding=\"windows-1251\"?>\r\n<PULT />")));
			} catch (SAXException e1) {
				throw new ErrorXML(e1.getMessage(), 0);
			} catch (IOException e1) {
				throw new ErrorXML(e1.getMessage(), 0);
			}
		}
		Element root=m_XMLDOMG.getDocumentElement();
		if (root!=null && root.getNodeType()==Node.ELEMENT_NODE)
		{ 
			if (root.getNodeName().equals(s_Pult)) XMLLoadG(root);
		} 
		if (m_XMLNodeG==null) m_XMLNodeG=m_XMLDOMG.createElement(s_Pult);	
	}

	/**
	 * Serializes m_XMLDOMG as it stands, so field changes appear only after XMLUpdateG or
	 * XMLCreate has written them. Normalizing merges adjacent text nodes first. Each transformer
	 * failure is rethrown as ErrorXML with code 0.
	 */
	String XMLSaveStr() throws ErrorXML
	{
	  //Нормализуем
		try {
			m_XMLDOMG.normalize();
			StringWriter strWr=new StringWriter();
			  //Вынимаем из DOMa строку
			TransformerFactory tf = TransformerFactory.newInstance();
			final Transformer transformer = tf.newTransformer();
			transformer.transform(new DOMSource(m_XMLDOMG), new StreamResult(strWr));
			return strWr.toString();
		  }
		  catch (TransformerConfigurationException e)
		  {
			  throw new ErrorXML(e.getMessage(), 0);
		  } catch (TransformerFactoryConfigurationError e) {
			  throw new ErrorXML(e.getMessage(), 0);
		  	} catch (TransformerException e) {
		  		throw new ErrorXML(e.getMessage(), 0);
		  	}
	}

	/**
	 * Same as XMLSaveStr but writes to the stream, which is left open for the caller.
	 */
	public void XMLSave(FileOutputStream file) throws ErrorXML
	{
	  //Нормализуем
		try {
			m_XMLDOMG.normalize();
			// создаем класс, реализующий интерфейс Transformer
			TransformerFactory tf = TransformerFactory.newInstance();
			final Transformer transformer = tf.newTransformer();
			// выполняем преобразование результата парсинга к XML и вывод в файл
			transformer.transform(new DOMSource(m_XMLDOMG), new StreamResult(file));
		  }
		  catch (TransformerConfigurationException e)
		  {
			  throw new ErrorXML(e.getMessage(), 0);
		  } catch (TransformerFactoryConfigurationError e) {
			  throw new ErrorXML(e.getMessage(), 0);
		  	} catch (TransformerException e) {
		  		throw new ErrorXML(e.getMessage(), 0);
		  	}
	}
	
	/**
	 * getAttribute returns an empty string for a missing attribute, so parseInt throws and the
	 * catch applies that field's default. For example, a TimeDriv attribute of "abc" gives 180.
	 * Flag attributes count as true for any nonzero integer, so "2" enables the flag.
	 */
	void XMLLoadG(Element XMLNodeP) throws ErrorXML
	{
	m_XMLNodeG=XMLNodeP;
	// Trimming is safe here because a missing attribute comes back as an empty string, not null.
	m_Name=m_XMLNodeG.getAttribute(s_Name);
	m_Name=m_Name.trim();
	try {
		m_TimeAsk=Integer.parseInt(m_XMLNodeG.getAttribute(s_TimeAsk));
	} catch (Exception e2) {
		m_TimeAsk=1;
	}
	try {
		m_TimeDriv=Integer.parseInt(m_XMLNodeG.getAttribute(s_TimeDriv));
	} catch (Exception e2) {
		m_TimeDriv=180;
	}
	try {
		m_TimeGGS=Integer.parseInt(m_XMLNodeG.getAttribute(s_TimeGGS));
	} catch (Exception e2) {
		m_TimeGGS=180;
	}
	try {
		m_OnLift=Integer.parseInt(m_XMLNodeG.getAttribute(s_OnLift))==0?false:true;
	} catch (Exception e2) {
		m_OnLift=false;
	}
	try {
		m_LockOut=Integer.parseInt(m_XMLNodeG.getAttribute(s_LockOut))==0?false:true;
	} catch (Exception e2) {
		m_LockOut=false;
	}
	try {
		m_OnTimer=Integer.parseInt(m_XMLNodeG.getAttribute(s_OnTimer))==0?false:true;
	} catch (Exception e) {
		m_OnTimer=false;
	}
	// Timer is expected as H:M:S. For example, "7:30:0" becomes 07:30:00 local time on a fixed
	// date. With three parts but an out-of-range value such as "25:00:00", the exception is
	// swallowed and both m_Timer and m_OnTimer keep their current values. Any other part count
	// turns the timer off and zeroes it.
	String ss=m_XMLNodeG.getAttribute(s_Timer).trim();
	String[] sp=ss.split("[:]");
	if (sp.length==3)
	{
		try {
			int hour=Integer.parseInt(sp[0]);
			int minute=Integer.parseInt(sp[1]);
			int second=Integer.parseInt(sp[2]);
			if ((hour<0) || (hour>23)) throw new Exception();
			if ((minute<0) || (minute>59)) throw new Exception();
			if ((second<0) || (second>59)) throw new Exception();
			Calendar ca=Calendar.getInstance();
			// Month 0 is January; the date is fixed so that only the time of day carries meaning.
			ca.set(1990, 0, 1, hour, minute, second);
			m_Timer=ca.getTime();
		} catch (Exception e) {}
	}
	else
	{
		m_OnTimer=false;
		m_Timer.setTime(0);
	}
	try {
		m_MaxVisibleRec=Integer.parseInt(m_XMLNodeG.getAttribute(s_MaxVisibleRec));
	} catch (Exception e1) {
		m_MaxVisibleRec=5000;
	}
	try {
		m_IntervCSV=Integer.parseInt(m_XMLNodeG.getAttribute(s_IntervCSV));
	} catch (Exception e1) {
		m_IntervCSV=0;
	}
	try {
		m_IntervSTAT=Integer.parseInt(m_XMLNodeG.getAttribute(s_IntervSTAT));
	} catch (Exception e1) {
		m_IntervSTAT=1;
	}
	try {
		m_DivIntSTAT=Integer.parseInt(m_XMLNodeG.getAttribute(s_DivIntSTAT));
	} catch (Exception e) {
		m_DivIntSTAT=0;
	}
	m_PathCSV=m_XMLNodeG.getAttribute(s_PathCSV);	
	m_PathCSV=m_PathCSV.trim();
	// Adds a trailing backslash to a non-empty path, so "C:\logs" becomes "C:\logs\"; an empty
	// path stays empty.
	if (!m_PathCSV.isEmpty()) if (m_PathCSV.charAt(m_PathCSV.length()-1)!='\\') m_PathCSV=m_PathCSV+"\\";
	try {
		m_TypClrLog=Integer.parseInt(m_XMLNodeG.getAttribute(s_TypClrLog));;
	} catch (Exception e1) {
		m_TypClrLog=2;
	}
	try {
		m_NumDayLog=Integer.parseInt(m_XMLNodeG.getAttribute(s_NumDayLog));
	} catch (Exception e1) {
		m_NumDayLog=1;
	}
	m_NameLock=m_XMLNodeG.getAttribute(s_NameLock);
	m_NameLock=m_NameLock.trim();
	m_GUID=m_XMLNodeG.getAttribute(s_GUID);
	try {
		int a=Integer.parseInt(m_XMLNodeG.getAttribute(s_AvtoOpenNewErr));
		m_bAvtoOpenNewErr=a==0?false:true;
	} catch (Exception e3) {
		m_bAvtoOpenNewErr=false;
	}
	try {
	int a=Integer.parseInt(m_XMLNodeG.getAttribute(s_AvtoCloseNewErr));
	m_bAvtoCloseNewErr=a==0?false:true;
	} catch (Exception e3) {
	m_bAvtoCloseNewErr=true;
	}
	try {
		int a=Integer.parseInt(m_XMLNodeG.getAttribute(s_AdrLift));
		m_bAdrLift=a==0?false:true;
	} catch (Exception e3) {
		m_bAdrLift=true;
	}
	try {
		int a=Integer.parseInt(m_XMLNodeG.getAttribute(s_DisGrad));
		m_bDisGrad=a==0?false:true;
	} catch (Exception e3) {
		m_bDisGrad=false;
	}
	m_LogPos=m_XMLNodeG.getAttribute(s_LogPos);
	m_LogPos=m_LogPos.trim();
	m_TabPos=m_XMLNodeG.getAttribute(s_TabPos);
	m_TabPos=m_TabPos.trim();
	m_TreePos=m_XMLNodeG.getAttribute(s_TreePos);
	m_TreePos=m_TreePos.trim();
	m_ColLog=m_XMLNodeG.getAttribute(s_ColLog);
	m_ColLog=m_ColLog.trim();
	m_WindowPos=m_XMLNodeG.getAttribute(s_WindowPos);
	m_WindowPos=m_WindowPos.trim();
	try {
		m_AlarmAdmin=Integer.parseInt(m_XMLNodeG.getAttribute(s_AlarmAdmin));
	} catch (Exception e1) {
		m_AlarmAdmin=0;
	}
	try {
		m_CRC=Integer.parseInt(m_XMLNodeG.getAttribute(s_CRC));
	} catch (Exception e1) {
		m_CRC=0;
	}
	// Overrides whatever TimeAsk was read, so after every load it is 1.
	m_TimeAsk=1;//один первый
	// Types outside 0..3 become 0, so tcEnd is never kept. The day is then limited by type: type 1
	// allows 1..7, type 2 allows 1..28, and types 0 and 3 force 1. For example, type 2 with day 31
	// ends as day 1.
	if ((m_TypClrLog<0) || (m_TypClrLog>=4)) m_TypClrLog=0;//Очищать пожалуйта вручную
	if (m_TypClrLog==0) m_NumDayLog=1;
	else if (m_TypClrLog==1) { if ((m_NumDayLog<1) || (m_NumDayLog>7)) m_NumDayLog=1; }
	else if (m_TypClrLog==2) { if ((m_NumDayLog<1) || (m_NumDayLog>28)) m_NumDayLog=1; }
	else if (m_TypClrLog==3) m_NumDayLog=1;
	
	// Child elements are dispatched by name and unknown ones are ignored. Each dispatch element
	// creates a new point and becomes m_pSelPult, so after loading the selection is the last one
	// read. Table elements load into the tables the constructor created, so a repeated table
	// element loads into the same table again.
	for (Node XMLNode=m_XMLNodeG.getFirstChild();XMLNode!=null;XMLNode=XMLNode.getNextSibling())
	{ 
		if (XMLNode.getNodeType()==Node.ELEMENT_NODE)
		{
			if (XMLNode.getNodeName().equals(CPunctB.s_Disp))
			{ 
				m_pSelPult=CreatePunct();
				m_pSelPult.XMLLoadG((Element)XMLNode);
				if (m_Child.Find(m_pSelPult.m_Name)!=null) 
				{
					// A duplicate name is only logged; the point is still added below.
					this.Root().PutLog(m_pSelPult.m_Name+" - Повторное указание диспетчерской");
				}
				m_Child.add(m_pSelPult);
			}
			else if (XMLNode.getNodeName().equals(CTabStateB.s_TabState))
			{ 
				m_TabState.XMLLoadG((Element)XMLNode);
			}
			else if (XMLNode.getNodeName().equals(CTabOutB.s_TabOut))
			{ 
				m_TabOut.XMLLoadG((Element)XMLNode);
			}
			else if (XMLNode.getNodeName().equals(CTabKeyB.s_TabKey))
			{ 
				m_TabKey.XMLLoadG((Element)XMLNode);
			}	
		} 
	}
	// Base loading runs after the children are in place, then the children are ordered by name.
	super.XMLLoadG();
	SortByName();
	}

	/**
	 * Requires m_XMLDOMG to be set. Appends a new PULT element as the document element, which DOM
	 * rejects if the document already has one, then fills its attributes.
	 */
	void XMLAddG()
	{
		m_XMLNodeG=m_XMLDOMG.createElement(s_Pult);	
		m_XMLDOMG.appendChild(m_XMLNodeG);
		XMLUpdateG();
	}
	
	/**
	 * Builds the whole XML tree from the in-memory objects: root element, each point, then the
	 * three tables. As a side effect, m_pSelPult ends on the last point.
	 */
	void XMLCreate()
	{
	XMLAddG();
	for (Iterator<CNodeTreeB> it_Punct=m_Child.iterator(); it_Punct.hasNext();) 
	{
		m_pSelPult=(CPunctB)it_Punct.next();
		m_pSelPult.XMLCreate();
	}
	m_TabState.XMLCreate();
	m_TabOut.XMLCreate();
	m_TabKey.XMLCreate();
	}

	/**
	 * Writes every field back as an attribute, with flags as 1 or 0. The timer is written without
	 * zero padding, for example 7:5:0, which the split and parseInt in XMLLoadG read back
	 * unchanged. Base attributes are written last.
	 */
	@Override
	public void XMLUpdateG()
	{
	Calendar ca=Calendar.getInstance();
	ca.setTime(m_Timer);		
	m_XMLNodeG.setAttribute(s_Name,m_Name);
	m_XMLNodeG.setAttribute(s_TimeAsk,String.valueOf(m_TimeAsk));
	m_XMLNodeG.setAttribute(s_TimeDriv,String.valueOf(m_TimeDriv));
	m_XMLNodeG.setAttribute(s_TimeGGS,String.valueOf(m_TimeGGS));
	m_XMLNodeG.setAttribute(s_OnLift,String.valueOf(m_OnLift?1:0));
	m_XMLNodeG.setAttribute(s_LockOut,String.valueOf(m_LockOut?1:0));
	m_XMLNodeG.setAttribute(s_OnTimer,String.valueOf(m_OnTimer?1:0));
	m_XMLNodeG.setAttribute(s_Timer,String.format("%d:%d:%d",ca.get(Calendar.HOUR_OF_DAY),ca.get(Calendar.MINUTE),ca.get(Calendar.SECOND)));
	m_XMLNodeG.setAttribute(s_MaxVisibleRec,String.valueOf(m_MaxVisibleRec));
	m_XMLNodeG.setAttribute(s_IntervCSV,String.valueOf(m_IntervCSV));
	m_XMLNodeG.setAttribute(s_IntervSTAT,String.valueOf(m_IntervSTAT));
	m_XMLNodeG.setAttribute(s_DivIntSTAT,String.valueOf(m_DivIntSTAT));
	m_XMLNodeG.setAttribute(s_PathCSV,m_PathCSV);
	m_XMLNodeG.setAttribute(s_TypClrLog,String.valueOf(m_TypClrLog));
	m_XMLNodeG.setAttribute(s_NumDayLog,String.valueOf(m_NumDayLog));
	m_XMLNodeG.setAttribute(s_NameLock,m_NameLock);
	m_XMLNodeG.setAttribute(s_GUID,m_GUID);	
	m_XMLNodeG.setAttribute(s_AvtoOpenNewErr,String.valueOf(m_bAvtoOpenNewErr?1:0));
	m_XMLNodeG.setAttribute(s_AvtoCloseNewErr,String.valueOf(m_bAvtoCloseNewErr?1:0));
	m_XMLNodeG.setAttribute(s_AdrLift,String.valueOf(m_bAdrLift?1:0));
	m_XMLNodeG.setAttribute(s_DisGrad,String.valueOf(m_bDisGrad?1:0));
	m_XMLNodeG.setAttribute(s_TreePos,m_TreePos);	
	m_XMLNodeG.setAttribute(s_TabPos,m_TabPos);		
	m_XMLNodeG.setAttribute(s_LogPos,m_LogPos);
	m_XMLNodeG.setAttribute(s_ColLog,m_ColLog);
	m_XMLNodeG.setAttribute(s_WindowPos,m_WindowPos);
	m_XMLNodeG.setAttribute(s_AlarmAdmin,String.valueOf(m_AlarmAdmin));
	m_XMLNodeG.setAttribute(s_CRC,String.valueOf(m_CRC));
	super.XMLUpdateG();
	}
	
	/**
	 * Shorthand that logs with the flag false.
	 */
	void PutLog(String text)
	{
		PutLog(text,false);
	}

	/**
	 * Shorthand that logs an error with the flag true.
	 */
	void PutLogErr(String Message, int st) {
		PutLogErr(Message,st,true);
	}
	
	/**
	 * Values for m_TypClrLog; XMLLoadG accepts only 0 to 3, so tcEnd is reset to tcNone on load.
	 */
	public static final int tcNone = 0;	// Тип - не использовать
	public static final int tcWeek = 1;	// Тип - закрывать по неделям
	public static final int tcMont = 2;	// Тип - закрывать по месяцам
	public static final int tcDay = 3;	// Тип - закрывать по дням
	public static final int tcEnd = 4;	// Тип - закрывать по окончании

	
	/**
	 * Sets up a fresh configuration with one default dispatch point, which becomes the selection.
	 * If no node exists yet, XMLAddG needs m_XMLDOMG to be set.
	 */
	void InitEmpty()
	{
	m_Name="Диспетчеркая";
	if (m_XMLNodeG==null) XMLAddG();
	
	// Создание и добавление диспетчерской по умолчанию
	m_pSelPult=CreatePunct();
	m_pSelPult.m_Name="Диспетчеркая";
	if (m_pSelPult.m_XMLNodeG==null) m_pSelPult.XMLAddG();
	m_Child.add(m_pSelPult);
	};

	/**
	 * Returns the first lift reported by any point's own check, or null.
	 */
	CLiftB IsExistNoGrp()
	{
		for (Iterator<CPunctB> it_Punct=((Iterable<CPunctB>)(Iterable)m_Child).iterator(); it_Punct.hasNext();) 
		{
			CPunctB pPunct=it_Punct.next();	
			CLiftB pLift=pPunct.IsExistNoGrp();
			if (pLift!=null) return pLift;
		}
		return null;
	}

	/**
	 * True as soon as any dispatch point reports true.
	 */
	boolean IsExistPro()
	{
		CPunctB pPunct;
		for (Iterator<CPunctB> it_Punct=((Iterable<CPunctB>)(Iterable)m_Child).iterator(); it_Punct.hasNext();) 
		{
			pPunct=it_Punct.next();	
			if (pPunct.IsExistPro()) return true;
		}
		return false;
	}	



	/**
	 * Short-circuits: the tables are checked first, then the tree itself.
	 */
	@Override
	boolean IsModify()
	{
	if (m_TabState.IsModify()) return true;
	if (m_TabOut.IsModify()) return true;
	if (m_TabKey.IsModify()) return true;
	return super.IsModify();
	}
	
	/**
	 * Clears the modified state of all three tables as well as the tree, matching what IsModify
	 * checks.
	 */
	@Override
	void ClearModify()
	{
	m_TabState.ClearModify();
	m_TabOut.ClearModify();
	m_TabKey.ClearModify();
	super.ClearModify();
	}	
	
	/**
	 * Rebuilds the IdentDB index. It is cleared, each point runs its own SetStruct first, then
	 * every lift is put under its m_IdentDB. Always returns true.
	 */
	boolean SetStruct()
	{
		m_SortID.clear();
		for (Iterator<CPunctB> it_Punct=((Iterable<CPunctB>)(Iterable)m_Child).iterator(); it_Punct.hasNext();) 
		{
			CPunctB pPunct=it_Punct.next();
			pPunct.SetStruct();		
		}
		
		for (Iterator<CPunctB> it_Punct=((Iterable<CPunctB>)(Iterable)m_Child).iterator(); it_Punct.hasNext();) 
		{
			CPunctB  pPunct=it_Punct.next();
			for (Iterator<CStreetB> it_Street=((Iterable<CStreetB>)(Iterable)pPunct.m_Child).iterator(); it_Street.hasNext();) 
			{
				CStreetB pStreet=it_Street.next();
				for (Iterator<CHomeB> it_Home=((Iterable<CHomeB>)(Iterable)pStreet.m_Child).iterator(); it_Home.hasNext();) 
				{
					CHomeB pHome=it_Home.next();
					for (Iterator<CLiftB> it_Lift=((Iterable<CLiftB>)(Iterable)pHome.m_Child).iterator(); it_Lift.hasNext();) 
					{
						CLiftB pLift=it_Lift.next();
						m_SortID.put(pLift.m_IdentDB, pLift);
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * True if any dispatch point has its move-test flag set.
	 */
	boolean TestMoveLift()
	{
		for (Iterator<CPunctB> it_Punct=((Iterable<CPunctB>)(Iterable)m_Child).iterator(); it_Punct.hasNext();) 
		{
			CPunctB pPunct=it_Punct.next();	
			if (pPunct.m_TestMoveLift) return true;
		}
		return false;

	}
	
	/**
	 * True if any dispatch point has its ask flag set.
	 */
	boolean AskLift()
	{
		for (Iterator<CPunctB> it_Punct=((Iterable<CPunctB>)(Iterable)m_Child).iterator(); it_Punct.hasNext();) 
		{
			CPunctB pPunct=it_Punct.next();	
			if (pPunct.m_AskLift) return true;
		}
		return false;
	}
	
	/**
	 * Counts lifts by summing the child counts of every home. For example, two homes with 3 and 4
	 * lifts give 7.
	 */
	public int TotalLift()
	{
		int iRet=0;
		for (Iterator<CPunctB> it_Punct=((Iterable<CPunctB>)(Iterable)m_Child).iterator(); it_Punct.hasNext();) 
		{
			CPunctB pPunct=it_Punct.next();	
			for (Iterator<CNodeTreeB> it_Stree=pPunct.m_Child.iterator(); it_Stree.hasNext();) 
			{
				CStreetB pStreet=(CStreetB)it_Stree.next();	
				for (Iterator<CHomeB> it_Home=((Iterable<CHomeB>)(Iterable)pStreet.m_Child).iterator(); it_Home.hasNext();) 
				{
					CHomeB pHome=it_Home.next();	
					iRet+=pHome.m_Child.size();
				}	
			}
		}
		return iRet;	
	}
	
	/**
	 * Linear search over the direct children only; returns the first point with that IdentDB, or
	 * null.
	 */
	CPunctB FindPunct(int IdentDB) 
	{
		for (Iterator<CPunctB> it_Punct=((Iterable<CPunctB>)(Iterable)m_Child).iterator(); it_Punct.hasNext();) 
		{
			CPunctB pPunct=it_Punct.next();	
			if (pPunct.m_IdentDB==IdentDB) return pPunct;
		}
		return null;
	}
	
	/**
	 * Searches streets under every point and returns the first IdentDB match, or null.
	 */
	CStreetB FindStreet(int IdentDB) 
	{
		for (Iterator<CPunctB> it_Punct=((Iterable<CPunctB>)(Iterable)m_Child).iterator(); it_Punct.hasNext();) 
		{
			CPunctB pPunct=it_Punct.next();	
			for (Iterator<CStreetB> it_Sreet=((Iterable<CStreetB>)(Iterable)pPunct.m_Child).iterator(); it_Sreet.hasNext();) 
			{
				CStreetB pStreet=it_Sreet.next();	
				if (pStreet.m_IdentDB==IdentDB) return pStreet;
			}
		}
		return null;
	}

	/**
	 * Searches homes under every street of every point and returns the first IdentDB match, or
	 * null.
	 */
	CHomeB FindHome(int IdentDB) 
	{
		for (Iterator<CPunctB> it_Punct=((Iterable<CPunctB>)(Iterable)m_Child).iterator(); it_Punct.hasNext();) 
		{
			CPunctB pPunct=it_Punct.next();	
			for (Iterator<CStreetB> it_Sreet=((Iterable<CStreetB>)(Iterable)pPunct.m_Child).iterator(); it_Sreet.hasNext();) 
			{
				CStreetB pStreet=it_Sreet.next();
				for (Iterator<CHomeB> it_Home=((Iterable<CHomeB>)(Iterable)pStreet.m_Child).iterator(); it_Home.hasNext();) 
				{
					CHomeB pHome=it_Home.next();
					if (pHome.m_IdentDB==IdentDB) return pHome;
				}
			}
		}
		return null;
	}	
	
	/**
	 * Uses the index rather than walking the tree, so it only sees lifts present at the last
	 * SetStruct.
	 */
	public CLiftB FindLift(int IdentDB) 
	{
		return m_SortID.FindLift(IdentDB);
	}

	/**
	 * Identifies this node as the dispatch root for code that branches on node type.
	 */
	@Override
	public int TypNode()
	{
		return tnDisp;
	}
}
