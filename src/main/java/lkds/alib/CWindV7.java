package lkds.alib;

import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

//-----------------------------------------------------------
// Окно источника настройки - драйвера
// Окно приемника - системы
//-----------------------------------------------------------
class CWindV7 extends Vector<CPackWindV7> implements Runnable
{
  // Длина окна
  static final int lenWind = 5;

  // Интервал таймера в [мс]
  static final int interval = 100;

  // Таймер повторной передачи
  Thread m_hTimerThread;

  // Сигнальное событие свободного места в окне
  final EventWin32 m_hFree = new EventWin32();

  // Блокировщик мнего потока
  final ReentrantLock m_hLock = new ReentrantLock();

  // Признак включенности таймера
  boolean  m_IsStart = false;

  // Счетчик посылок без ответов
  int m_CountNoReply = 0;

  // Счетчик ошибок
  int m_CountErr = 0;

  // Признак наличия ответа
  boolean m_ExistInput = false;

  // Ожидающий на отправку пакет
  CPackV7 m_PackSubscribe = new CPackV7();

  // Протокол передачи
  CSendV7 m_pSend;

  //-----------------------------------------------------------
  // Коструктор
  //-----------------------------------------------------------
  CWindV7(CSendV7 pSend)
  {
    m_pSend = pSend;
  }

  //-----------------------------------------------------------
  // Очистка окна
  //-----------------------------------------------------------
  void Clear()
  {
    m_hLock.lock();
    clear();
    m_hFree.Set();
    m_hLock.unlock();
  }

  //-----------------------------------------------------------
  // Старт таймера
  //-----------------------------------------------------------
  void Start() throws ErrorXML
  {
    if (!m_IsStart)
    {
      m_IsStart = true;

      m_CountNoReply = m_CountErr = 0;

      clear();
      m_hFree.Set();

      m_hTimerThread = new Thread(this);
      m_hTimerThread.start();
    }
  }

  //-----------------------------------------------------------
  // Стоп таймера
  //-----------------------------------------------------------
  void Stop()
  {
    if (m_IsStart)
    {
      m_IsStart = false;
      m_pSend.WaitEndThread(m_hTimerThread, "Not ending CWindV7::TimerProc");
    }
  }

  //-----------------------------------------------------------
  // Обработка пришедщего пакета
  //-----------------------------------------------------------
  void MngReply(byte idPack)
  {
    m_CountNoReply = 0;
    m_ExistInput = true;

    // Проверка не посылался ли запрос подписки
    if (m_PackSubscribe.m_bIsSubscrib)
    {
      m_pSend.Put(m_PackSubscribe);
      m_PackSubscribe.Clear();
    }

    if (idPack > 0)
    {
      m_hLock.lock();

      for (int i = 0; i < size(); i++)
        if (elementAt(i).m_Pack.m_Ident == idPack)
        {
          for (int j = 0; j < i; j++)
            elementAt(j).m_TimerNextSend = 0;

          // Удалить посылку
          removeElementAt(i);
          i--;
        }

      if (size() < lenWind)
        m_hFree.Set();

      m_hLock.unlock();
    }
  }

  //-----------------------------------------------------------
  // "Отправка" посылки (поработать окном)
  //-----------------------------------------------------------
  boolean Put(final CPackV7 pPack)
  {
    boolean res = true;

    // Ждем сигнала события
    m_hFree.Wait(1, TimeUnit.DAYS);

    m_hLock.lock();

    if (pPack.IsInIdent()) // Если пакет требует ответа
    {
      // Обработка специальной команды
      if (pPack.m_Orig.isEQ(m_pSend.GetReceiv().m_Ident))
      {
        // Установка номера последовательности для пакета
        pPack.SetIdent(m_pSend.NextIdent());

        // Отправка пакета
        res = m_pSend.SendSocket(pPack);

        if (res)
        {
          CPackWindV7 PackWind = new CPackWindV7(pPack, this);

          // Увеличить число попыток на передачу
          PackWind.m_CountRetry = 1;
          PackWind.m_TimerNextSend = m_pSend.m_IntervalNext;

          // Добавить пакет в очередь на подтверждение
          add(PackWind);
        }
        else
        {
          if (pPack.m_bIsSubscrib)
            m_PackSubscribe.Copy(pPack);
          m_CountNoReply++;
        }

      }
      else
      {
        // Отправка пакета
        res = m_pSend.SendSocket(pPack);
        if (!res)
          m_CountNoReply++;
      }
    }
    else
    {
      // удаление номера последовательности для пакета
      pPack.DelIdent();

      // Отправка пакета
      res = m_pSend.SendSocket(pPack);
      if (!res)
        m_CountNoReply++;
    }

    // Если очередь заполнена
    if (size() == lenWind)
      m_hFree.Reset();

    m_hLock.unlock();

    return res;
  }

  //-----------------------------------------------------------
  // Проверка отсутствия связи
  //-----------------------------------------------------------
  boolean IsNoLink()
  {
    if (m_CountNoReply > 1)
    {
      m_CountNoReply = 0;
      return true;
    }

    return false;
  }

  //-----------------------------------------------------------
  // Поток таймера
  //-----------------------------------------------------------
  public void run()
  {
    while (m_IsStart)
    {
      // Пауза для ожидания.
      try
      {
        Thread.sleep(interval); // Время интервала в [мс]
      }
      catch (InterruptedException e)
      {
        return;
      }
      if (!m_IsStart) // Проверка не было ли остановки
        break;

      m_hLock.lock();

      for (int i = 0; i < size(); i++)
      {
        // Проверка на MAXRETRCount
        if (elementAt(i).m_CountRetry < m_pSend.m_MaxRetry)
        {
          // Уменьшить интервал повторной передачи преобразователя на раннее заданное значение
          elementAt(i).m_TimerNextSend -= interval;

          // Проверка таймаута проверки
          if (elementAt(i).m_TimerNextSend <= 0)
          {
            // Повторная посылка пакета в канал связи
            boolean res = m_pSend.SendSocket(elementAt(i).m_Pack);

            // Увеличение количества посылок
            elementAt(i).m_CountRetry++;

            // Установка таймаута на повторную посылку в соответствии с количеством
            // посылок запрос - подтверждение
            elementAt(i).m_TimerNextSend = m_pSend.m_IntervalNext;

            // Преобразователь не просыпался
            if (!res)
              m_CountNoReply++;
          }
        }
        else
        {
          // Нет связи
          m_CountNoReply++;

          // Преобразователь не просыпался
          m_CountErr++;
          if (m_CountErr > 10)
          {
            m_CountErr = 0;
            m_ExistInput = false;
          }

          // Проверка не посылался ли запрос подписки
          if (elementAt(i).m_Pack.m_bIsSubscrib)
            m_PackSubscribe.Copy(elementAt(i).m_Pack);

          // Прекратить посылки
          removeElementAt(i);
          i--;
        }
      }

      if (size() < lenWind)
        m_hFree.Set();

      m_hLock.unlock();
    }
  }
}
