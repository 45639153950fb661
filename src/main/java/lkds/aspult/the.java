/*
 * Application object reached through the.App(): it holds the state shared by the screens, builds
 * two pre-encoded G.723 signals once when the class loads, and loads and saves the connection
 * list. The list lives in an app-private file, and the push token is kept as an attribute of its
 * root element, read by LoadListConnect and written by SaveListConnect. Both return true on error,
 * and a file that cannot be read is replaced in memory by an empty list.
 */
package lkds.aspult;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import lkds.alib.ALib;
import lkds.alib.CCodec;
import lkds.alib.CQueueVoice;
import lkds.alib.ErrorXML;
import lkds.alib.ListConnect;
import lkds.alib.Transceiver;

/**
 * The application: settings and state shared by the screens and the push service, and the saved
 * list of connections (with the push token) in an app-private XML file.
 */
public class the extends Application
{
    private static final String s_FileListConnect = "ListConnect.xml";
    private static final String s_Token = "Token";
    private static the s_App;

    // Кодированная тишина G.723 (96 байт кода и завершающий байт)
    public static final byte[] NulOutG723 = new byte[97];
    // Сигнал "занято": целые кадры G.723 по 96 байт
    public static final byte[] Busy = new byte[96 * 18];
    static
    {
        // Encoding 960 zero samples gives one frame of coded silence.
        CCodec.CoderG723(new short[960], NulOutG723);
        // Завершающий байт как у кадров речи (VoiceActivity, DirectVoiceActivity)
        NulOutG723[96] = 95;
        // 425 Гц: 3 кадра (360 мс) звучит, 3 кадра пауза
        short[] pcm = new short[960];
        byte[] code = new byte[96];
        // 18 frames of 960 samples; at the 8000 Hz rate used in the sine a frame lasts 120 ms.
        for (int f = 0; f < Busy.length / 96; f++)
        {
            for (int i = 0; i < pcm.length; i++)
                pcm[i] = (f / 3) % 2 == 0 ? (short) (8000 * Math.sin(2 * Math.PI * 425 * (f * 960 + i) / 8000)) : 0;
            CCodec.CoderG723(pcm, code);
            // pcm and code are reused for every frame, so each coded frame is copied out at offset
            // f * 96 before the next is encoded.
            System.arraycopy(code, 0, Busy, f * 96, 96);
        }
    }

    public CQueueVoice m_InpVoice = new CQueueVoice();
    public int m_AddrPointGGS = 0;
    public boolean m_IsOnGGS = false;
    public boolean m_FlagOnGGS = false;
    public boolean m_EnableGGS = true;
    public boolean m_IsLoudVoice = false;

    public int[] m_IdentNotify = new int[10];
    public int[] m_CodLiftNotify = new int[10];
    public int m_NumberNotification = 0;
    public String m_Token = "";
    public boolean m_IsEnableGCM = true;

    public String m_SystemKey = "";
    public ListConnect m_ListConnect = new ListConnect();
    public int m_TypConnect = 0;
    public int m_NumSelConnect = 0;

    public boolean m_IsUseCloud = false;
    public boolean m_IsUseDomain = false;
    public int[][] m_Icon;
    public Transceiver transceiver;

    public the()
    {
        // Set in the constructor as well as in onCreate, so App() is not null as soon as the
        // object exists.
        s_App = this;
    }

    public static the App()
    {
        return s_App;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        s_App = this;
        ALib.Init(getApplicationContext());
        // Below Android 6.0 permissions are granted at install, so the voice link is enabled
        // without a check.
        m_EnableGGS = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        // Иконки событий журнала: [иконка][нет/авария/предупреждение]
        m_Icon = new int[Tree.s_Icon.length][];
        for (int i = 0; i < m_Icon.length; i++)
            m_Icon[i] = new int[] { Tree.s_Icon[i], Tree.s_Icon[i], Tree.s_Icon[i] };
    }

    /** Загрузка списка подключений; true - ошибка */
    public boolean LoadListConnect(Context context)
    {
        try
        {
            FileInputStream file = context.openFileInput(s_FileListConnect);
            try
            {
                m_ListConnect.XMLLoad(file);
            }
            finally
            {
                file.close();
            }
            // getAttribute gives an empty string when the file holds no token.
            m_Token = m_ListConnect.m_XMLElem.getAttribute(s_Token);
            return false;
        }
        catch (FileNotFoundException e)
        {
            // A missing file is not an error: an empty list is started and only a failure to build
            // it is reported.
            return NewListConnect();
        }
        catch (Exception e)
        {
            // An unreadable file is replaced in memory by an empty list, yet the call still
            // reports the error.
            NewListConnect();
            return true;
        }
    }

    private boolean NewListConnect()
    {
        try
        {
            m_ListConnect.XMLLoad(null);
            return false;
        }
        catch (ErrorXML e)
        {
            return true;
        }
    }

    /** Сохранение списка подключений и токена; true - ошибка */
    public boolean SaveListConnect(Context context)
    {
        // If no list was ever loaded, an empty document is built first so the token has a root
        // element to go on.
        if (m_ListConnect.m_XMLElem == null && NewListConnect())
            return true;
        try
        {
            m_ListConnect.m_XMLElem.setAttribute(s_Token, m_Token);
            FileOutputStream file = context.openFileOutput(s_FileListConnect, Context.MODE_PRIVATE);
            try
            {
                m_ListConnect.XMLSave(file);
            }
            finally
            {
                file.close();
            }
            return false;
        }
        catch (Exception e)
        {
            return true;
        }
    }
}
