/*
 * Acts as the console's remote dispatcher link. Outgoing packets go out through Tree.s_Receive,
 * and HandlingData splits each incoming packet into messages and routes them by type. Live
 * notifications and events are queued on Tree.s_InpEventQueue and then handled on the tree's UI
 * thread. Lift-unit state messages are fanned out to the open tool screens, and voice frames go to
 * the application's voice queue. The Get...Select methods start a numbered selection and block
 * while HandlingData collects the replies into m_MesSelect and signals two events; m_TypSelect
 * tells HandlingData which reply type belongs to the running selection.
 */
package lkds.aspult;

import android.util.SparseArray;

import java.net.InetAddress;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lkds.alib.CMes;
import lkds.alib.CMesDisp;
import lkds.alib.CPackDisp;
import lkds.alib.CPackMes;
import lkds.alib.CPackVoice;
import lkds.alib.CSendDisp;
import lkds.alib.CSostDev;
import lkds.alib.ErrorXML;
import lkds.alib.EventWin32;
import lkds.asvt.ASvt;
import lkds.atool.ATool;
import lkds.smarttool.SmartTool;

public class CSendRemoteDisp extends CSendDisp{

	public void Set( java.net.InetAddress AddrRemote, int PortRemote ){
		m_AddrRemote=AddrRemote;
		m_PortRemote=PortRemote;
	}
	@Override
	public void FragConfig( int NumFrag, int MaxFrag ){
		ConnectActivity.s_ConnectActivity.m_MaxFrag=MaxFrag;
		ConnectActivity.s_ConnectActivity.m_NumFrag=NumFrag;
	}
	@Override
	public void LogReceive( java.net.InetAddress AddrReceiv, int PortReceiv, CPackDisp Pack ){
	}
	@Override
	public void LogSend( java.net.InetAddress AddrSend, int PortSend, CPackDisp Pack ){
	}
	@Override
	public void Disconnect( java.net.InetAddress AddrSend, int PortSend ){
	}
	@Override 
	public void BadPut( String Str ){
		System.out.println(Str);
	}
	@Override
	public void BadPutErr( String Str, int Err){
		System.out.println(Str);
	}
	@Override
	public void BadPutMes( String Str, byte[] Buf, int Len ){
		StringBuilder Str1 = new StringBuilder(Str.length()+Len*3);
		Str1.append( Str );
		for( int i=0; i<Len; i++)
        	Str1.append( String.format(" %02X", Buf[i]) );

		System.out.println(Str1.toString());
	}
	@Override
	public int Send( byte[] Buf, int Len, java.net.InetAddress Addr, int Port ){
    	// Delegates the transmission to the shared receiver object and returns its result
    	// unchanged.
    	return Tree.s_Receive.Send(Buf,Len,Addr,Port);
	}
	@Override
	public void HandlingData(CPackDisp Pack){
		// One CMesDisp is reused for every message read from the packet. NoEvent becomes true if
		// the packet carries a link close, which stops queued events from being posted at the end.
		CMesDisp Mes = new CMesDisp();
		boolean NoEvent=false;
		
		Pack.BegGet();
		while( Pack.GetMes( Mes) ){
			
			switch( Mes.TypMes() ){
			case CMesDisp.typMes.tmOpenLink: if( true ){//открытие связи
				int[] Res=new int[1];
				int[] IdentDB=new int[1];
				int[] SerialNum=new int[1];
				for( int i=0; i<Tree.s_Access.length; i++)
					Tree.s_Access[i]=0;
					
				// Clears the access table first, so entries the open-link reply does not fill stay
				// zero. Only the access table is kept; the result, DB identity and serial number
				// are discarded.
				Mes.Parse_OpenLinkEx( Res, Tree.s_Access, Tree.s_Access.length, IdentDB, SerialNum);
			}break;
			case CMesDisp.typMes.tmNotif: if( Tree.s_Tree!=null ){//уведомление
				int[] TypNotif=new int[1];
				int[] Code=new int[1];
				int[] LenOpt=new int[1];
				byte[] Option2=new byte[512];
				if( Mes.Parse_Notif( TypNotif, Code, LenOpt, Option2, Option2.length ) ){
					// A zero notification type is dropped. Otherwise the type, the lift code and
					// LenOpt bytes of the text option are copied into a new queued event.
					if( TypNotif[0]!=0 ){
						EventPult SaveEvent=new EventPult();
						
						SaveEvent.m_CodNotif=TypNotif[0];
						SaveEvent.m_CodLift=Code[0];		
						SaveEvent.m_LenOption2=LenOpt[0];
						//дублируем текстовую опцию
						for( int i=0; i<SaveEvent.m_LenOption2; i++)
							SaveEvent.m_Option2[i]=Option2[i];
						
						Tree.s_InpEventQueue.Put( SaveEvent );
					}
				}
			}break;
			case CMesDisp.typMes.tmEvent: if( Tree.s_Tree!=null ){//событие
				int[] Num=new int[1];
				long[] EventVoice=new long[1];
				int[] LiftVoice=new int[1];
				Date[] DataEvent={new Date(0)};
				int[] Flags=new int[1]; 
				int[] IconDev=new int[1]; 
				int[] Icon=new int[1]; 
				int[] Addr=new int[1]; 
				int[] Tbl=new int[1]; 
				int[] Key=new int[1];
				CSostDev Sost=new CSostDev();
				String[] Name={null};

				if( Mes.Parse_Event( Num, EventVoice, LiftVoice, DataEvent, Flags, IconDev, Icon, Addr, Tbl, Key, Sost, Name ) ){
					// Record number 0 with a nonzero voice event code is a live event and goes to
					// the event queue. Any other event counts as a journal record, and only while
					// a log selection is running.
					if( Num[0]==0 && EventVoice[0]!=0 ){
						EventPult SaveEvent=new EventPult();
						
						SaveEvent.m_CodEvent=EventVoice[0];
						SaveEvent.m_CodLift=LiftVoice[0];		
						SaveEvent.m_DataEvent=DataEvent[0];
						SaveEvent.m_Sost.Copy(Sost);
						SaveEvent.m_Tbl=Tbl[0];
						SaveEvent.m_Key=Key[0];
						SaveEvent.m_Flags=Flags[0];
						SaveEvent.m_Num=Addr[0];
						SaveEvent.m_Icon=Icon[0];
						SaveEvent.m_Name=Name[0];
						SaveEvent.m_IconDev=IconDev[0];
                        
						Tree.s_InpEventQueue.Put( SaveEvent );
					}
					else if( m_TypSelect==tsLog ){
						// Records are keyed by their number, and SparseArray keeps keys sorted, so
						// the gap checks below walk them in order. After every collected record
						// the part event is set, so the waiting Get...Select loop wakes and starts
						// a fresh 16-second wait.
						m_MesSelect.append( Num[0], new CMesDisp(Mes) );	
						
						if( LogActivity.s_LogActivity!=null ){
							LogActivity.s_LogActivity.m_NewProgr=m_LenSelect;
							LogActivity.s_LogActivity.m_StepProgr=Num[0];
							
							try{
								LogActivity.s_LogActivity.m_ProgressLog.post( new Runnable(){
									public void run(){
										try{
											LogActivity.s_LogActivity.Progress();
										}catch( Exception e){
										}
									}	
								});
							}catch( Exception e){
								System.out.println("Progress" );
							}
						}
						
						// Once the last record has been seen, each arriving re-requested record
						// triggers a check that the keys run 1, 2, 3... with no hole. For example,
						// keys 1, 2, 4 fail at 4 because 4 > 2+1, while 1, 2, 3, 4 pass and
						// release the full-selection event.
						if( m_EndSelect  ){
							boolean Err=false;
							int NextNum=0;

							for( int i=0; i<m_MesSelect.size(); i++){	
								if( m_MesSelect.keyAt(i)>NextNum+1 ){
									Err=true;
									break;
								}				
								NextNum=m_MesSelect.keyAt(i);
							}
							
							if( !Err )
								m_LockFulSelect.Set();				
						}
						else{
							// The record numbered m_LenSelect ends the first pass, and every
							// missing number between the held keys is requested again one by one.
							// For example, keys 1, 2, 5 with length 5 request 3 and 4. If there is
							// no hole, the selection is complete at once.
							if( Num[0]==m_LenSelect ){
								//перезапрос
								boolean Err=false;
								m_EndSelect=true;
								//перезапрос недостающих
								int NextNum=0;
								for( int i=0; i<m_MesSelect.size(); i++){	
									if( m_MesSelect.keyAt(i)>NextNum+1 ){
										Err=true;

										//потеряны части выборки
										for( int j=NextNum+1; j<m_MesSelect.keyAt(i); j++ ){
											CMesDisp MesSel=new CMesDisp();
											MesSel.Create_GetEventLog( j );
											SendMes( MesSel );
										}
									}				
									NextNum=m_MesSelect.keyAt(i);
								}

								if( !Err )
									m_LockFulSelect.Set(); //все журнал получен
							}
						}
						//дожидался получения части журнала
						m_LockPartSelect.Set();
					}
				}
			}break;
			case CMesDisp.typMes.tmNone:
			case CMesDisp.typMes.tmMsg: if( LUActivity.s_LUActivity!=null ){//команды ЛУ

                int[] TypDB=new int[1];
				int[] LenMes=new int[1];
				byte[] Buf=new byte[64];
				if( Mes.Parse_Msg( TypDB, LenMes, Buf, Buf.length ) ){
					boolean PostKeypad=false;
					boolean PostATool=false;
					boolean PostLoud=false;
                    boolean PostBattery=false;
                    // The payload is a nested packet of unit messages. Each message is offered to
                    // the SmartTool transceiver when it exists, and state messages from the
                    // current lift's DB go to the queue of every open tool screen that is not
                    // quitting.
                    CPackMes Pack2=new CPackMes( LenMes[0], Buf, 0 );
					CMes Mes2=new CMes();
					Pack2.BegGet();
					while( Pack2.GetMes(Mes2) ){	
                        if( SmartTool.smartTool!=null ) {
                            SmartTool.smartTool.transceiver.onPackage(Mes2);
                        }
                        if( TypDB[0]==LUActivity.s_Lift.m_IdentDB && Mes2.m_iTypMes.m_Value==CMes.typMes.tmSostUnitD ){		
							if (ATool.s_ATool!=null && !ATool.s_IsQuit) {
								ATool.s_Queue.Put(Mes2);		
								PostATool = true;
							}
							if (ASvt.s_ASvt!=null && !ASvt.s_IsQuit) {
								ASvt.s_Queue.Put(Mes2);
								PostKeypad = true;
							}
							if (BatteryActivity.s_BatteryActivity!=null && !BatteryActivity.s_IsQuit) {
								BatteryActivity.s_Queue.Put(Mes2);
								PostBattery = true;
							}
							if (LoudActivity.s_LoudActivity!=null && !LoudActivity.s_IsQuit) {
								LoudActivity.s_Queue.Put(Mes2);
								PostLoud = true;
							}
						}
                    }              
                    
					// Each tool's HandlingPack is posted once per dispatcher message, after all
					// nested messages are queued, and runs on that screen's UI thread through one
					// of its views. Exceptions inside the posted task are swallowed.
					if(  PostATool)
						try{
							ATool.s_ATool.m_Panel.post( new Runnable(){
								public void run(){
									try{
										ATool.s_ATool.HandlingPack();
									}catch( Exception e){
									}
								}	
							});
						}catch( Exception e){
							System.out.println("ReceivePack - "+e.getMessage() );
						}
					
					//ASVT >>
					if(  PostKeypad)
						try{
							ASvt.s_ASvt.m_Panel.post( new Runnable(){
								public void run(){
									try{
										ASvt.s_ASvt.HandlingPack();
									}catch( Exception e){
									}
								}	
							});
						}catch( Exception e){
							System.out.println("ReceivePack - "+e.getMessage() );
						}					
					if( PostBattery)
					    try{
							BatteryActivity.s_BatteryActivity.m_GrafBattery.post( new Runnable(){
								public void run(){
									try{
									    BatteryActivity.s_BatteryActivity.HandlingPack();
									}catch( Exception e){
									}
								}	
							});
						}catch( Exception e){
							System.out.println("ReceivePack - "+e.getMessage() );
						}
					if( PostLoud)
					try{
						LoudActivity.s_LoudActivity.m_wLoudBar.post( new Runnable(){
							public void run(){
								try{
									LoudActivity.s_LoudActivity.HandlingPack();
								}catch( Exception e){
								}
							}
						});
					}catch( Exception e){
						System.out.println("ReceivePack - "+e.getMessage() );
					}
                    //ASVT <<	
				}
			}break;
			case CMesDisp.typMes.tmCloseLink://закрытие связи
				// Setting NoEvent keeps the end-of-packet event post from running for this packet.
				NoEvent=true;
				break;
			case CMesDisp.typMes.tmStatist: if( m_TypSelect==tsStatistic ){//статистика
				int[] NumKadr=new int[1];
				int[] Code=new int[1];
				int[] Param1=new int[1];
				Date[] Data={new Date(0)};
				int[] RegistrCode=new int[1];
				int[] PorosCode=new int[1];
				int[] MPPassive=new int[1];
				int[] MPActive=new int[1];
				
				if( Mes.Parse_Statist( NumKadr, Code, Param1, Data, RegistrCode, PorosCode, MPPassive, MPActive ) ){
					// Statistics frames are taken only for the code being selected. Collection,
					// progress and gap handling mirror the event-log case, but re-requests ask for
					// statistics with the same code. StatMove.s_StatMove is used without a null
					// check, so that screen must exist during a statistics selection.
					if( Code[0]==m_CodSelect  ){

						m_MesSelect.put( NumKadr[0], new CMesDisp(Mes) );	

						StatMove.s_StatMove.m_NewProgr=m_LenSelect;
						StatMove.s_StatMove.m_StepProgr=NumKadr[0];

						try{
							StatMove.s_StatMove.m_ProgressMove.post( new Runnable(){
								public void run(){
									try{
										StatMove.s_StatMove.Progress( );
									}catch( Exception e){
									}
								}	
							});
						}catch( Exception e){
							System.out.println("Progress" );
						}

						//если это получение части журнала
						if( m_EndSelect ){
							boolean Err=false;
							int NextNum=0;

							for( int i=0; i<m_MesSelect.size(); i++){	
								if( m_MesSelect.keyAt(i)>NextNum+1 ){
									Err=true;
									break;
								}				
								NextNum=m_MesSelect.keyAt(i);
							}

							if( !Err )
								m_LockFulSelect.Set();				
						}
						else{
							if( NumKadr[0]==m_LenSelect ){
								//перезапрос
								boolean Err=false;
								m_EndSelect=true;
								//перезапрос недостающих
								int NextNum=0;
								for( int i=0; i<m_MesSelect.size(); i++){	
									if( m_MesSelect.keyAt(i)>NextNum+1 ){
										Err=true;

										//потеряны части выборки
										for( int j=NextNum+1; j<m_MesSelect.keyAt(i); j++ ){
											CMesDisp MesSel=new CMesDisp();
											MesSel.Create_GetStatist( j, m_CodSelect );
											SendMes( MesSel );
										}
									}				
									NextNum=m_MesSelect.keyAt(i);
								}

								if( !Err )
									m_LockFulSelect.Set(); //все журнал получен
							}
						}
						//дожидался получения части журнала
						m_LockPartSelect.Set();
					}

				}
			}break;
			case CMesDisp.typMes.tmErr:  if( m_TypSelect==taGetErrSel ){//0x29
				int[] NumErr=new int[1];
				int[] KodErr=new int[1];
				int[] SubCod=new int[1];
				int[] Reserv=new int[1];
				Date[] DataErr={new Date(0)};
				int[] Flags=new int[1];
				byte[] TxtErr=new byte[255];
    			
				// Error records use the same numbering and gap handling as the log. Missing
				// numbers are re-requested with the error code taken from the record that closed
				// the first pass.
				if( Mes.Parse_Err( NumErr, KodErr, SubCod, Reserv, DataErr, Flags, TxtErr, TxtErr.length ) ){
					m_MesSelect.append( NumErr[0], new CMesDisp(Mes) );	
					//если это получение части журнала
					if( m_EndSelect ){
						boolean Err=false;
						int NextNum=0;

						for( int i=0; i<m_MesSelect.size(); i++){	
							if( m_MesSelect.keyAt(i)>NextNum+1 ){
								Err=true;
								break;
							}				
							NextNum=m_MesSelect.keyAt(i);
						}

						if( !Err )
							m_LockFulSelect.Set();				
					}
					else{
						if( NumErr[0]==m_LenSelect ){
							//перезапрос
							boolean Err=false;
							m_EndSelect=true;
							//перезапрос недостающих
							int NextNum=0;
							for( int i=0; i<m_MesSelect.size(); i++){	
								if( m_MesSelect.keyAt(i)>NextNum+1 ){
									Err=true;

									//потеряны части выборки
									for( int j=NextNum+1; j<m_MesSelect.keyAt(i); j++ ){
										CMesDisp MesSel=new CMesDisp();
										MesSel.Create_GetErr( j, KodErr[0] );
										SendMes( MesSel );
									}
								}				
								NextNum=m_MesSelect.keyAt(i);
							}

							if( !Err )
								m_LockFulSelect.Set(); //все журнал получен
						}
					}
					//дожидался получения части журнала
					m_LockPartSelect.Set();
				}
                
			}break;
			case CMesDisp.typMes.tmVoice: if( true ){//0x38
				int[] CodLift=new int[1];
				int[] Format=new int[1];
				int[] LenAlaw=new int[1];
				byte[] Vois=new byte[ 97 ];
				int[] OrigPoint=new int[1];
				UUID[] Guid={null};

				// The parsed frame, its origin point and its GUID are wrapped in a CPackVoice and
				// queued for the application's voice handling.
				if( Mes.Parse_VoiceExt( CodLift, Format, LenAlaw, Vois, Vois.length, OrigPoint, Guid) ){
					CPackVoice Pack2=new CPackVoice();
					Pack2.SetVoice( Vois );
					Pack2.SetOrigPoint( OrigPoint[0] );
					Pack2.SetGUID( Guid[0] );
					// Format 1 is no voice (error ceBUSY): the end of a saved talk, or the point is busy.
					if( Format[0]==1 )
						Pack2.SetError(0);
					the.App().m_InpVoice.Put(Pack2);
				}

			}break;
			//выборка записей разговоров
			case CMesDisp.typMes.tmParSaveVoice:if( m_TypSelect==taGetVoiceSel ){
				int[] Num=new int[1];
				Date[] DateAndTime={new Date(0)};
				int[] CodPp=new int[1];
				int[] CodCub=new int[1];
				int[] Lift=new int[1];
				if( Mes.Parse_ParSaveVoice( Num, DateAndTime, CodPp, CodCub, Lift ) ){
					// Voice-record lists carry no known length. Each nonzero record is stored and
					// wakes the waiter, and a record numbered 0 ends the selection by releasing
					// both events.
					if( Num[0]!=0  ){
						m_MesSelect.append( Num[0], new CMesDisp(Mes) );	
						//дожидался получения части журнала
						m_LockPartSelect.Set();

					}
					else{
						m_EndSelect=true;
						//дожидался получения части журнала
						m_LockPartSelect.Set();
						m_LockFulSelect.Set();
					}

				}
        }break;
		default:			
			break;
			}    
		}
		
		// Event handling is posted once per packet to the tree list's UI thread. It is posted only
		// when something is queued, no link close was seen, the tree is not quitting and the tree
		// exists.
		if( Tree.s_InpEventQueue.size()>0 && !NoEvent && !Tree.s_IsQuit && Tree.s_Tree!=null )
				try{
					Tree.s_Tree.m_List.post( new Runnable(){
						public void run(){
							try{
								Tree.s_Tree.HandlingEvent();
							}catch( Exception e){
							}
						}	
					});
				}catch( Exception e){
					System.out.println("HandlingData - "+e.getMessage());
				}			
	}
	
	/**
	 * Selection kinds stored in m_TypSelect. HandlingData collects statistics, log, voice-list or
	 * error replies only while the matching kind is set; with tsNone it ignores them.
	 */
	public static final int tsNone=0;
	public static final int tsStatistic=1;	
	public static final int tsLog=2;	
	public static final int taGetVoiceSel=3;
	public static final int taGetErrSel=4;
	int m_TypSelect=tsNone;
	
	/**
	 * Records of the running selection, keyed by record number and cleared when each selection
	 * starts.
	 */
	SparseArray<CMesDisp> m_MesSelect = new SparseArray<CMesDisp>(); 
	
	/**
	 * m_ErrSelect is raised only by CancelSelect. m_EndSelect becomes true once the final record
	 * number, or the 0 end record for voice lists, has arrived. m_LenSelect is the expected record
	 * count and m_CodSelect the requested code.
	 */
	boolean m_ErrSelect;
	boolean m_EndSelect;
	int m_LenSelect;
	int m_CodSelect;
	
	/**
	 * Requests statistics for code CodSt starting from record 0. It then blocks until HandlingData
	 * reports the full set, or until no record arrives within 16 seconds. Every failure path
	 * resets m_TypSelect to tsNone before throwing, so late frames are ignored.
	 */
	void GetStaticticSelect( int CodSt, int LenSt )throws ErrorXML{	
		try{
			m_CodSelect=CodSt;
			m_LenSelect=LenSt;

			m_MesSelect.clear();
			m_TypSelect = tsStatistic;	
			m_ErrSelect=false;
			m_EndSelect=false;
			m_LockFulSelect.Reset();	
			m_LockPartSelect.Reset();

			//преобразовали сообщение
			CMesDisp Mes=new CMesDisp();
			Mes.Create_GetStatist( 0, m_CodSelect );
			SendMes( Mes );
			//если операция выполнилась удачно
			boolean OkMessage=true;
			//спим до окончания 

			while( true ){
				//ожидаем приема
				if( !m_LockPartSelect.Wait(16, TimeUnit.SECONDS) ){
					OkMessage=false;
					break;
				}
				else
					if( m_LockFulSelect.Wait(0, TimeUnit.SECONDS) ){	
					//все получена журнал
					break;
					}					
			}

			// The loop ends in one of two ways: after 16 seconds without a record (OkMessage
			// false), or when a zero-wait poll finds the full-selection event set.
			m_TypSelect = tsNone;	

			//если не получен журнал или ошибка
			if( !OkMessage || m_ErrSelect || !m_EndSelect)
				throw new ErrorXML("Statistics not received", 0);
		}
		catch( ErrorXML e ){	
			m_TypSelect = tsNone;	
			throw e;
		}
	}
	/**
	 * Fetches an event log of Len records. When Len is 0 or less, it only clears m_MesSelect and
	 * returns without sending. The part event is reset after each wake, so the next wait times a
	 * fresh gap. A close-log message is sent after the loop even on timeout, before the error is
	 * thrown.
	 */
	public void GetLogSelect( int CodPt, int Len )throws ErrorXML{
		m_MesSelect.clear();

		if( Len>0 ){
			m_CodSelect=CodPt;
			m_LenSelect=Len;

			m_TypSelect = tsLog;	
			m_ErrSelect=false;
			m_EndSelect=false;
			m_LockFulSelect.Reset();	
			m_LockPartSelect.Reset();

			//преобразовали сообщение
			CMesDisp Mes=new CMesDisp();
			Mes.Create_GetEventLog( 0 );
			SendMes( Mes );

			//если операция выполнилась удачно
			boolean OkMessage=true;
			//спим до окончания 

			while( true ){
				//ожидаем приема
				if( !m_LockPartSelect.Wait(16, TimeUnit.SECONDS) ){
					OkMessage=false;
					break;
				}
				else{
					m_LockPartSelect.Reset();
					if( m_LockFulSelect.Wait(0, TimeUnit.SECONDS) ){	
					//все получена журнал
					break;
					}
				}
			}

			m_TypSelect = tsNone;	
			
			//завершаем передачу
			Mes.Create_CloseLog();
			SendMes( Mes );
			
			//если не получен журнал или ошибка
			if( !OkMessage || m_ErrSelect || !m_EndSelect)
				throw new ErrorXML("Select of a journal is not received", 0);
	
		}
	}
	
	/**
	 * Follows the same flow as GetLogSelect for control-point error records: it requests from
	 * record 0 with code CodPt, waits, then sends the close-error message before reporting any
	 * failure.
	 */
	public void GetCheckPointSel( int CodPt, int Len )throws ErrorXML{
		m_MesSelect.clear();

		if( Len>0 ){
			m_CodSelect=CodPt;
			m_LenSelect=Len;

			m_TypSelect = taGetErrSel;	
			m_ErrSelect=false;
			m_EndSelect=false;
			m_LockFulSelect.Reset();	
			m_LockPartSelect.Reset();

			//преобразовали сообщение
			CMesDisp Mes=new CMesDisp();
			Mes.Create_GetErr(0, CodPt );
			SendMes( Mes );

			//если операция выполнилась удачно
			boolean OkMessage=true;
			//спим до окончания 

			while( true ){
				//ожидаем приема
				if( !m_LockPartSelect.Wait(16, TimeUnit.SECONDS) ){
					OkMessage=false;
					break;
				}
				else{
					m_LockPartSelect.Reset();
					if( m_LockFulSelect.Wait(0, TimeUnit.SECONDS) ){	
					//все получена журнал
					break;
					}
				}
			}

			m_TypSelect = tsNone;	
			
			//завершаем передачу
			Mes.Create_CloseErr();
			SendMes( Mes );
			
			//если не получен журнал или ошибка
			if( !OkMessage || m_ErrSelect || !m_EndSelect)
				throw new ErrorXML("The selection state of control points not received", 0);
	
		}
	}
	
	/**
	 * Asks for saved talks between DateBeg and DateEnd for point CodPp. m_LenSelect is 0 because
	 * the end is signalled by a record numbered 0, not by a count. No close message is sent
	 * afterwards.
	 */
	void GetVoiceSelect( java.util.Date DateBeg,  java.util.Date DateEnd, int CodPp )throws ErrorXML{
		m_MesSelect.clear();

			m_CodSelect=CodPp;
			m_LenSelect=0;

			m_TypSelect = taGetVoiceSel;	
			m_ErrSelect=false;
			m_EndSelect=false;
			m_LockFulSelect.Reset();	
			m_LockPartSelect.Reset();

			//преобразовали сообщение
			CMesDisp Mes=new CMesDisp();
			Mes.Create_SelSaveVoice( DateBeg,  DateEnd, CodPp, 0 );
			SendMes( Mes );

			//если операция выполнилась удачно
			boolean OkMessage=true;
			//спим до окончания 

			while( true ){
				//ожидаем приема
				if( !m_LockPartSelect.Wait(16, TimeUnit.SECONDS) ){
					OkMessage=false;
					break;
				}
				else{
					m_LockPartSelect.Reset();
					if( m_LockFulSelect.Wait(0, TimeUnit.SECONDS) ){	
					//все получена журнал
					break;
					}
				}
			}

			m_TypSelect = tsNone;	
			
			//если не получен журнал или ошибка
			if( !OkMessage || m_ErrSelect || !m_EndSelect)
				throw new ErrorXML("The list of talks is not received", 0);
			
	
	}

	/**
	 * Aborts a running selection. Clearing the kind stops collection, and setting both events
	 * wakes the waiting loop, which breaks on the full event and then throws because m_ErrSelect
	 * is true.
	 */
	public void  CancelSelect(){
		m_TypSelect=tsNone;	
		m_ErrSelect=true;
		m_LockPartSelect.Set();
		m_LockFulSelect.Set();
	}
	//выборка данных
	final EventWin32 m_LockFulSelect = new EventWin32();	
	/**
	 * m_LockFulSelect is set when the whole selection is present or cancelled. m_LockPartSelect is
	 * set after each collected record so waiters restart their timeout.
	 */
	final EventWin32 m_LockPartSelect = new EventWin32();	
	private static final long serialVersionUID = 4856862922706712564L;
}
