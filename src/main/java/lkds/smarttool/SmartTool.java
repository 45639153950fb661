/*
 * Runs a screen that reads a device's 64-byte NVRAM, lets the user edit the bytes on two tabs and
 * writes changed ones back over a transceiver. onCreate subscribes to the device's packets outside
 * the V7 branch, asks for its ident and starts a one-second timer that re-requests missing words;
 * update handles the replies, deriving the hardware type from ident replies and filling nvram and
 * nvramModified from NVRAM replies. The load view gives way to the tab view once an ident has been
 * accepted and every entry is read, whichever comes last. nvram keeps the values as read and
 * nvramModified the edits; static helpers edit the latter through the static smartTool, so they
 * need a live screen. Leaving the screen unsubscribes and, with write right and edits present,
 * offers to save them.
 */
package lkds.smarttool;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import lkds.alib.CIdentV7;
import lkds.alib.CMes;
import lkds.alib.CMesDisp;
import lkds.alib.CPackMes;
import lkds.alib.CPackV7;
import lkds.alib.SubscriptionPackagesObserver;
import lkds.alib.Version;

/**
 * Packets reach this screen through update, the callback of SubscriptionPackagesObserver; the
 * static fields let the static helpers below reach the live instance and its NVRAM copies.
 */
public class SmartTool extends SubscriptionPackagesObserver {

    /**
     * Rebuilt in onCreate as "SmartTool - " plus the "name" extra; the tab view applies it again
     * when it is set up.
     */
    public static String title = "SmartTool";
            static Resources resources;
    /**
     * Taken from the "identDB" extra (0 if absent) and passed to every subscribe, unsubscribe and
     * forwarding message built here.
     */
    public static int identDB;
    /**
     * Either right starts the NVRAM read in onCreate; only rightToWrite lets onSaveNVRam and the
     * back-press dialog send bytes to the device.
     */
    public static boolean rightToRead;
    public static boolean rightToWrite;
            static CIdentV7 sendIdent, receiveIdent;
            static Semaphore safeBackPressed = new Semaphore(1, true);

    /**
     * The live screen; set last in onCreate and cleared in onDestroy only by that same instance.
     * The static getters and setters below dereference it without a null check, so they may only
     * run while a screen is up.
     */
    public static SmartTool smartTool;
            /**
             * Recreated in every onCreate, so its pager adapter and hardware type start empty for
             * each new screen.
             */
            static Common common = null;

    public Map<Integer, LiftUnitStateData> liftUnitStateData;

    private Handler handler;

    static boolean isItStop;
    /**
     * One byte value (0..255) per entry as read from the device, or the resetNvram sentinel while
     * that entry is unread. Two entries form one 16-bit NVRAM word, so 64 entries hold 32 words.
     */
    public long[] nvram = new long[64];
    /**
     * The user's edits; each arriving NVRAM byte is copied here too, so an entry differs from
     * nvram only after an edit, and the differing entries are what get written back.
     */
    public long[] nvramModified = new long[64];
    public Button connect = null;
    private ProgressBar progressBar = null;
    public TextView message = null;
    private Button save = null;
    /**
     * Set when an ident reply is accepted; the switch to the tab view needs it together with a
     * full nvram, and it is cleared once that switch is taken.
     */
    private boolean whoIsReceived = false;
    public lkds.alib.Transceiver transceiver = null;

    /**
     * Null until onCreate's first changeView, which lets the same-view guard pass that first time.
     */
    ActiveView activeView = null;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    final static int Duration = 65;
    /**
     * Timer ticks in a row that found no NVRAM reply for 2 s; any ident or NVRAM reply in update
     * sets it back to 0.
     */
    int attempt;
    final static int MAX_ATTEMPT = 4;
            /**
             * Time in ms of the last good NVRAM reply. Starting at 0 makes the first tick see a
             * long silence and re-request at once.
             */
            long lastIncomePackage = 0;

    /**
     * Bound to the main looper, so the timer thread can show the read-failure toast with
     * sendEmptyMessage.
     */
    Handler handlerToast = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(getApplicationContext(), "Не удалось вычитать NVRam", Toast.LENGTH_LONG).show();
        }
    };

    // Handler для закрытия окна smartTool
    Handler handlerBackpressed = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            finish();
        }
    };

    /**
     * Shared run flag for the reading: ReadNvramTick cancels its timer when it finds this null,
     * and update and onDestroy stop the reading by nulling it.
     */
    static Timer readerNvram;


    FragmentTransaction transaction;
	
    @Override
    protected void onDestroy()
    {
        Log.d("SmartTool", String.format("onDestroy %d, is finishing %d", hashCode(), isFinishing()?1:0));

        // Unsubscribes with flag 0, the counterpart of the flag-1 subscription sent in onCreate.
        if (!isV7Protocol()) {
            CMesDisp cmesDisp = new CMesDisp();
            cmesDisp.Create_SubscMsg(identDB, 0);

            transceiver.send(cmesDisp);
        }

        // Stops the NVRAM reading and the packets fed to this screen
        if (smartTool == this) {
            if (readerNvram != null) readerNvram.cancel();
            readerNvram = null;
            smartTool = null;
        }

        super.onDestroy();
    }

    /** Переход к основному виду (вкладки) после чтения NVRAM; повторный вызов ничего не меняет */
    public void connect(View view)
    {
        // Posted to the UI thread because update calls this with a null view from the thread that
        // delivers packets, and setContentView must run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                changeView(ActiveView.processed);
            }
        });
    }

    /**
     * Synchronized together with the same-view guard, so two racing calls swap the layout only
     * once. The load view binds the progress bar, message and two buttons; the processed view
     * inflates the tabs and wires them to the pager.
     */
    private synchronized void changeView(final ActiveView activeView)
    {
        if (this.activeView != null)
        if (this.activeView == activeView) {
            return;
        }
        this.activeView = activeView;

                // Проверяем, какое View требуется активировать - основное или загрузочное
                if (this.activeView == ActiveView.load) {
                    // The widgets bound here are used later by onCreate, startTimer and update, so
                    // this view must be set before any of them run.
                    setContentView(R.layout.activity_smart_tool);
                    connect = (Button) findViewById(R.id.button);
                    progressBar = (ProgressBar) findViewById(R.id.progressBar3);
                    message = (TextView) findViewById(R.id.textView5);
                    save = (Button) findViewById(R.id.button2);
                }
                else
                {
                    setContentView(R.layout.activity_tab_layout);
                    // Работаем с основным View - устанавливаем адаптер для разделения окна на 2 Tab
                    viewPager = (ViewPager) findViewById(R.id.viewpager);
                    tabLayout = (TabLayout) findViewById(R.id.tablayout);
                    tabLayout.setupWithViewPager(viewPager);
                    setTitle(title);
                    // Переключение вкладок
                    tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            viewPager.setCurrentItem(tab.getPosition());
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                            // Leaving a tab asks common.adapter to redraw its rows from the
                            // current values.
                            common.adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });

                    setupViewPager(viewPager);
                }
    }

    /**
     * Builds the pager adapter once per Common instance; since onCreate makes a new Common, each
     * new screen gets a fresh adapter, while repeated calls on the same screen keep the first one.
     */
    private void setupViewPager(ViewPager viewPager) {
        // Если общая переменная adapter, через которую происходит обмен информацией между фрагментами, уже создана, ничего не делаем
        if (common.viewPagerAdapter != null) return;

        FragmentManager fragmentManager = getSupportFragmentManager();
        ViewPagerAdapter adapter = new ViewPagerAdapter(fragmentManager);

        // The order of addFragment sets the tab positions, official values at 0 and the parameters
        // table at 1, which onTabSelected maps straight to pager items.
        adapter.addFragment(new OfficialValues2Activity(), getString(R.string.official_values_name));
        adapter.addFragment(new ParametersTableOfLiftUnitActivity(), getString(R.string.parameters_table_of_lift_unit_name));
        viewPager.setAdapter(adapter);
        common.viewPagerAdapter = adapter;
        adapter.notifyDataSetChanged();
    }

	@Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d("SmartTool", String.format("onCreate %d, is finishing %d", hashCode(), isFinishing()?1:0));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Kept static so the static helpers below can build their error messages.
        resources = getResources();

        common = new Common();

        // Marks all 64 entries unread before the timer or any reply tests them.
        resetNvram();

        // The load layout must exist before message, connect and save are touched further down.
        changeView(ActiveView.load);

        rightToRead = getIntent().getBooleanExtra("rightToRead", false);
        rightToWrite = getIntent().getBooleanExtra("rightToWrite", false);
        identDB = getIntent().getIntExtra("identDB", 0);

        String name = getIntent().getStringExtra("name");
        // This extra, not the isItLUV7 method, picks the branch below.
        boolean isItLUV7 = getIntent().getBooleanExtra("isV7Protocol", false);

        title = "SmartTool" + " - " + name;

        if (isItLUV7)
        {
            // The "isV7Protocol" extra chooses this branch: a V7 unit is asked at once, with no
            // subscription.
            transceiver.send(new CMes.askFromMain(CMes.askFromMain.amNone), null, 0);
        }
        else
        {
            // Address fields for the ident request below, each 0 if the extra is absent.
            int m_NumUm = getIntent().getIntExtra("m_NumUM", 0);
            int m_NumSLOT = getIntent().getIntExtra("m_NumSLOT", 0);
            int m_AdrBus = getIntent().getIntExtra("m_AdrBus", 0);
            int m_SubNet = getIntent().getIntExtra("m_SubNet", 0);

            CMesDisp cmesDisp = new CMesDisp();
            // Subscribes to the packets for identDB; onDestroy and onBackPressed send the same
            // message with 0 to unsubscribe.
            cmesDisp.Create_SubscMsg(identDB, 1);

            transceiver.send(cmesDisp);

            // Создаем пакет CMesDisp для отсылки
            CMesDisp sendCMesDisp = new CMesDisp();

            // A tmGetSostD request for the device named by the extras; m_SubNet has no constructor
            // argument, so it is set afterwards.
            CMes SendMsg = new CMes(m_NumUm, m_NumSLOT, 255, 15, m_AdrBus, new CMes.typMes(CMes.typMes.tmGetSostD), new CMes.askFromMain(CMes.askFromMain.amNone), null, 0, 0);
            SendMsg.m_SubNet = m_SubNet;

            // The ident request is packed into a CPackMes and forwarded via Create_SendMsg for
            // identDB. A direct askFromMain(amNone) follows.
            CPackMes cpackmes = new CPackMes();
            cpackmes.AddMes(SendMsg);

            sendCMesDisp.Create_SendMsg(identDB, 8, cpackmes.Len(), cpackmes.Body());

            transceiver.send(sendCMesDisp);

            transceiver.send(new CMes.askFromMain(CMes.askFromMain.amNone), null, 0);
        }

        // Both right branches do the same: show the loading text, hide the two buttons and start
        // the timer. With neither right the reading never starts and only a toast is shown.
        if (rightToRead && !rightToWrite)
        {
            message.setText(getString(R.string.loadNvram));
            connect.setVisibility(View.GONE);
            save.setVisibility(View.GONE);
            startTimer();
        }
        else if (rightToWrite)
        {
            message.setText(getString(R.string.loadNvram));
            connect.setVisibility(View.GONE);
            save.setVisibility(View.GONE);
            startTimer();
        }
        else
        {
            Toast.makeText(this, "Считывание не началось", Toast.LENGTH_SHORT).show();
        }

        setTitle(title);

        isItStop = false;

        // Assigned last, so the static helpers reach this instance only from here on.
        smartTool = this;
    }

    /**
     * Runs once a second on the timer's thread: it re-sends the ident request, stops when
     * readerNvram is null or nvram is full, and otherwise re-requests missing words after 2 s
     * without an NVRAM reply, giving up after MAX_ATTEMPT tries.
     */
    class ReadNvramTick extends TimerTask
    {
        // The timer that runs this task; cancelling it ends its thread too.
        final Timer timer = readerNvram;

        ReadNvramTick()
        {
            // Built in startTimer, so each new reading starts with a clean retry count.
            attempt = 0;
        }

        public void run()
        {

            // An ident request is sent every second regardless of state; its replies do not
            // refresh lastIncomePackage, only NVRAM replies do.
            transceiver.send(new CMes.askFromMain(CMes.askFromMain.amNone), null, 0);

            if (readerNvram == null) {
                timer.cancel();
                Log.d("SmartTool", "Timer cancel 1");
                return;
            }

            if (isNVRamCompleteReaded()) {
                timer.cancel();
                readerNvram = null;
                Log.d("SmartTool", "Timer cancel 2");
                return;
            }

            // Если ответов NVRAM нет дольше 2 секунд, повторяем запрос, после MAX_ATTEMPT попыток закрываем окно
            if (System.currentTimeMillis() - lastIncomePackage > 2000) {
                // Example with no reply at all: since lastIncomePackage is 0, the ticks at 0, 1, 2
                // and 3 s raise attempt to 1..4 and re-request each time; the tick at 4 s makes it
                // 5, above MAX_ATTEMPT, shows the toast and closes the screen. Any ident reply in
                // between resets attempt to 0.
                attempt++;

                if (attempt > MAX_ATTEMPT) {
                    // Both go through main-looper handlers because the toast and finish must run
                    // on the UI thread while this runs on the timer's thread.
                    handlerToast.sendEmptyMessage(1);
                    handlerBackpressed.sendEmptyMessage(1);
                    timer.cancel();
                    readerNvram = null;
                    Log.d("SmartTool", "Timer cancel 3");
                    return;
                }

                getNVRam();
            }

        }
    }
	
	/**
	 * Sends the first round of word requests directly, then schedules ReadNvramTick at once and
	 * every 1000 ms after.
	 */
	private void startTimer()
    {
        getNVRam();

        progressBar.setProgress(1);

        // Assigned before the task is built, so the task's timer field captures this very timer.
        readerNvram = new Timer();
        readerNvram.schedule(new ReadNvramTick(), 0, 1000);
    }
	
	/**
	 * 0xffffffff is the int -1, widened to -1L, so the sentinel is -1; bytes stored from replies
	 * are masked to 0..255 and so never equal it. Only nvram is reset, not nvramModified.
	 */
	public void resetNvram()
    {
        for (int i = 0; i < 64; i++) {
            nvram[i] = 0xffffffff;
        }
    }
	
    /**
     * Walks all 64 entries, sends each edited byte with saveNVRAM and then copies it into nvram,
     * so after the loop isNVRamModified reports false.
     */
    public void onSaveNVRam(View v)
    {
        if (!rightToWrite) return;

        // Сохраняем
        for (int i = 0; i < 64; i++) {
            progressBar.setProgress((int) (i * 100.0 / 31));

            if (nvramModified[i] != nvram[i]) {
                saveNVRAM(i, (byte) nvramModified[i]);
                nvram[i] = nvramModified[i];
            }
        }
    }

	/**
	 * True only when no entry holds the -1 sentinel; it logs the first unread index and stops
	 * there.
	 */
	public boolean isNVRamCompleteReaded()
    {
        for (int i = 0; i < 64; i++) {
            if (nvram[i] == 0xffffffff) {
                Log.d("not found byte", String.format("%d", i));
                return false;
            }
        }

        Log.d("nvram complete", ":)");

        return true;
    }

    /**
     * Counts read entries, 0..64; update turns it into progress as (count / 2) * 3, so 10 read
     * bytes give 15 and all 64 give 96.
     */
    public int nVRamCompleteReaded()
    {
        int size = 0;

        for (int i = 0; i < 64; i++) {
            if (nvram[i] != 0xffffffff) {
                size++;
            }
        }

        return size;
    }

    /**
     * Packs an entry index (0..63) and one byte into a 4-byte request and sends it as an
     * amGetNVRAM message. Indices out of range are dropped without any message.
     */
    void saveNVRAM(int address, byte data)
    {
        if ((address < 0) || (address >= 64)) return;

        byte[] request = new byte[]{0x00, 0x00, 0x00, 0x00};

        // Example, address 5 and data 0xAB: request[0] = 5; request[1] = 0x02, as the 0x780 and
        // 0x40 bits of an index below 64 are 0; request[2] = 0x08 | (0xAB & 3) << 4 = 0x38;
        // request[3] = (0xAB & 0xFC) >> 2 = 0x2A. The & works on the int-promoted byte, which
        // keeps bits 2..7 for negative bytes too.
        request[0] = (byte) (address & 0x3f);
        request[1] = (byte) (0x02 | (((address & 0x780) >> 5) | ((address & 0x40) >> 6)));
        request[2] = (byte) (0x08 | (((data & 0x03) << 4) | ((address & 0x18000) >> 11)));
        request[3] = (byte) ((data & 0xfc) >> 2);

        transceiver.send(new CMes.askFromMain(CMes.askFromMain.amGetNVRAM), request, request.length);
    }
	
	/**
	 * Static and read through smartTool: true as soon as one entry of nvramModified differs from
	 * nvram.
	 */
	public static boolean isNVRamModified()
    {
        for (int i = 0; i < 64; i++) {
            if (smartTool.nvramModified[i] != smartTool.nvram[i]) return true;
        }

        return false;
    }
	
	public void Close()
    {
        smartTool = null;
        finish();
    }

    /**
     * Read-only or still loading: unsubscribe and close at once. With write right in the tab view:
     * if edits exist, a dialog lets the user write or drop them, and both choices then unsubscribe
     * and finish; without edits it closes as in the read-only case.
     */
    @Override
    public void onBackPressed() {
        Log.d("SmartTool", String.format("onBackPressed %d, is finishing %d", hashCode(), isFinishing()?1:0));

        if (rightToRead && !rightToWrite) {
            // Только чтение - сохранять нечего
            // 0. Отписываемся от пакетов
            if (!isV7Protocol()) {
                CMesDisp cmesDisp = new CMesDisp();
                cmesDisp.Create_SubscMsg(identDB, 0);

                transceiver.send(cmesDisp);
            }
            // 1. Закрываем окно
            super.onBackPressed();

            // 2. Завершаем Activity
            finish();
            return;
        }

        if (activeView == ActiveView.load) {
            // Данные ещё загружаются - сохранять нечего
            // 0. Отписываемся от пакетов
            if (!isV7Protocol()) {
                CMesDisp cmesDisp = new CMesDisp();
                cmesDisp.Create_SubscMsg(identDB, 0);

                transceiver.send(cmesDisp);
            }
            // 1. Закрываем окно
            super.onBackPressed();

            // 2. Завершаем Activity
            finish();

            return;
        }

        if (rightToWrite) {
            if (isNVRamModified()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.saveChanges));
                builder.setMessage(getString(R.string.doYouWantToSaveTheChangesToNvram));

                // Кнопка ДА
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        // Sends each differing byte; nvram is left as it was, since the screen
                        // finishes right after.
                        for (int i = 0; i < 64; i++) {
                            if (smartTool.nvramModified[i] != smartTool.nvram[i]) {
                                smartTool.saveNVRAM(i, (byte) smartTool.nvramModified[i]);
                            }
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.changeIsSaved), Toast.LENGTH_SHORT).show();

                        // 0. Отписываемся от пакетов
                        if (!isV7Protocol()) {
                            CMesDisp cmesDisp = new CMesDisp();
                            cmesDisp.Create_SubscMsg(identDB, 0);

                            transceiver.send(cmesDisp);
                        }

                        // 1. Завершаем Activity
                        finish();
                    }
                });

                // Кнопка НЕТ
                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // 0. Отписываемся от пакетов
                        if (!isV7Protocol()) {
                            CMesDisp cmesDisp = new CMesDisp();
                            cmesDisp.Create_SubscMsg(identDB, 0);

                            transceiver.send(cmesDisp);
                        }

                        // 1. Завершаем Activity
                        finish();
                    }
                });

                builder.create().show();

                return;
            } else {
                // 0. Отписываемся от пакетов
                if (!isV7Protocol()) {
                    CMesDisp cmesDisp = new CMesDisp();
                    cmesDisp.Create_SubscMsg(identDB, 0);

                    transceiver.send(cmesDisp);
                }
                // 1. Закрываем окно
                super.onBackPressed();

                // 2. Завершаем Activity
                finish();

                return;
            }
        }
    }

    /**
     * Requests each of the 32 words whose low entry nvram[i*2] is still unread; the 4-byte request
     * carries only the word index in byte 0. Example: if only word 3 is missing, one request
     * {3,0,0,0} is sent.
     */
    public void getNVRam()
    {
        byte[] data;

        for (int i = 0; i < 32; i++) {
            if (nvram[i * 2] == 0xffffffff) {
                data = new byte[]{(byte) i, 0x00, 0x00, 0x00};
                transceiver.send(new CMes.askFromMain(CMes.askFromMain.amGetNVRAM), data, data.length);
            }
        }
    }

    /**
     * Turns the incoming object into a CMes, drops it unless IsGood, then handles two replies:
     * amNone (ident) settles the hardware type, amGetNVRAM stores one word. Whichever reply
     * completes both conditions, an accepted ident and a full NVRAM, stops the reading and
     * switches to the tab view.
     */
    @Override
    public void update(Observable observable, Object object) {
        CMes _LastPack = null;

        if (isV7Protocol())
        {
            // V7 path: only packets of class 4 and type 1 whose GetMes succeeds yield a CMes; all
            // others end as null and are dropped below.
            CPackV7 pack = (CPackV7) object;
            if ((pack.m_ClassPack == 4) && (pack.m_TypPack == 1)) {
                _LastPack = new CMes();

                if (!pack.GetMes(_LastPack)) {
                    _LastPack = null;
                }
            } else {
                _LastPack = null;
            }
        }
        else
        {
            _LastPack = (CMes) object;
        }

        if ((_LastPack != null) && _LastPack.IsGood()) {
            // Only NVRAM replies: the ident replies come every second and would keep a lost word
            // from ever being asked again.
            if (_LastPack.m_iAsk.m_Value == CMes.askFromMain.amGetNVRAM) lastIncomePackage = System.currentTimeMillis();
        }
        else {
            return;
        }

        switch (_LastPack.m_iAsk.m_Value) {
            case CMes.askFromMain.amNone: {
                // Any ident reply, accepted or not, resets the retry counter of ReadNvramTick.
                attempt = 0;

                // The type is worked out only while it is unknown or unsupport; once known, an
                // ident reply just sets whoIsReceived further down.
                if ((common.luHardwarePerformance == Common.LuHardwarePerformance.unsupport) ||
                        (common.luHardwarePerformance == Common.LuHardwarePerformance.unknown)) {
                    Common.LuHardwarePerformance result = Common.LuHardwarePerformance.unknown;

                    // Bodies longer than 24 bytes carry a type code built from bits of bytes 31
                    // and 30. Example: Body[31] = 3, Body[30] = 0x00 gives 12, so v6; Body[31] =
                    // 4, Body[30] = 0x10 gives (4 << 2) | 1 = 17, which matches none of 16, 10 or
                    // 12..14, so result stays unknown.
                    if (_LastPack.LenData() > 24) {
                        int H = (_LastPack.Body()[31] << 2);
                        int L = ((_LastPack.Body()[30] & 0x30) >> 4);

                        int m_TypeDev = H | L;

                        if (m_TypeDev == 16) result = Common.LuHardwarePerformance.v7;

                        if (m_TypeDev == 10) result = Common.LuHardwarePerformance.v55;
                        if ((m_TypeDev == 12) || (m_TypeDev == 13) || (m_TypeDev == 14))
                            result = Common.LuHardwarePerformance.v6;
                    } else if (_LastPack.LenData() == 24) {
                        // 24-byte bodies: the code in Body[15] maps 2..6 to v6, 7 to v7 and 9 to
                        // v55; any other value leaves unknown.
                        if (_LastPack.Body()[15] == 2) result = Common.LuHardwarePerformance.v6;
                        if (_LastPack.Body()[15] == 5) result = Common.LuHardwarePerformance.v6;
                        if (_LastPack.Body()[15] == 3) result = Common.LuHardwarePerformance.v6;
                        if (_LastPack.Body()[15] == 4) result = Common.LuHardwarePerformance.v6;
                        if (_LastPack.Body()[15] == 6) result = Common.LuHardwarePerformance.v6;
                        if (_LastPack.Body()[15] == 7) result = Common.LuHardwarePerformance.v7;
                        if (_LastPack.Body()[15] == 9) result = Common.LuHardwarePerformance.v55;
                    } else {
                        // Shorter bodies: Body[8] maps 11 and 12 to v6 and 4, 7, 8, 9, 10 to v55;
                        // any other value gives unknown.
                        byte nThisApp = _LastPack.Body()[8];

                        if ((nThisApp == 11) || (nThisApp == 12))
                            result = Common.LuHardwarePerformance.v6;
                        else if ((nThisApp == 4) || (nThisApp == 7) || (nThisApp == 8) || (nThisApp == 9) || (nThisApp == 10))
                            result = Common.LuHardwarePerformance.v55;
                        else result = Common.LuHardwarePerformance.unknown;
                    }

                    boolean isItEwoDevice = false;

                    // Bit 0x08 of Body[10] must be set for the type to be accepted; with it clear,
                    // or with result unknown, control falls through to the stop code after the if.
                    if ((_LastPack.Body()[10] & 0x08) == 0x08) {
                        isItEwoDevice = true;
                    }
                    else {
                        isItEwoDevice = false;
                    }

                    if ((isItEwoDevice == true) && (result != Common.LuHardwarePerformance.unknown)) {
                        if (result == Common.LuHardwarePerformance.unknown) {
                            throw new AssertionError("Неопозданный тип блока");
                        }

                        whoIsReceived = true;
                        common.setLuHardwarePerformance(result);

                        // Both the ident reply (whoIsReceived) and a full NVRAM are needed before
                        // leaving the load view. Whichever one arrives last triggers
                        // connect(null), so this check is repeated in case amGetNVRAM.
                        if ((isNVRamCompleteReaded()) && (whoIsReceived)) {
                            // Runs the switch only while the reading has not yet been stopped, so
                            // one reading switches at most once from this branch.
                            if (readerNvram != null) {
                                if (common.luHardwarePerformance == Common.LuHardwarePerformance.unknown) {
                                    try {
                                        Version ver = new Version(new byte[]{(byte) (nvram[0] & 0x19), (byte) (nvram[0] & 5), (byte) (nvram[1] & 0xff)});

                                        if ((new Version((byte) 9, (byte) 0, (byte) 0).isItNewer(ver)) && (new Version((byte) 10, (byte) 0, (byte) 0).isItOlder(ver))) {
                                            common.setLuHardwarePerformance(Common.LuHardwarePerformance.v55);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    if (common.luHardwarePerformance == Common.LuHardwarePerformance.unknown) {
                                        common.luHardwarePerformance = Common.LuHardwarePerformance.unsupport;
                                    }
                                }

                                whoIsReceived = false;

                                // Clearing readerNvram is how the reading is stopped: the timer
                                // task sees null on its next tick and cancels its timer.
                                readerNvram = null;


                                if (common.luHardwarePerformance == Common.LuHardwarePerformance.unknown) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            message.setText(R.string.nvramUnsupported);
                                        }
                                    });

                                } else {
                                    if (rightToWrite) {
                                        connect(null);
                                    }
                                    else if (rightToRead) {
                                        connect(null);
                                    }
                                }
                            }
                        }

                        break;
                    }

                    // Rejected ident: the timer is cancelled right away instead of through the
                    // null flag, the loading text is replaced with the unsupported message and the
                    // progress bar hidden, and the reply is not handled further.
                    Timer runNvram = readerNvram;
                    if (runNvram != null) {
                        runNvram.cancel();
                        readerNvram = null;
                    }

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            message.setText(R.string.nvramUnsupported);
                            progressBar.setVisibility(ProgressBar.INVISIBLE);
                        }
                    });

                    return;
                }

                // Type already known from an earlier reply: only the ident half of the condition
                // is recorded, and the switch then waits for the NVRAM branch.
                whoIsReceived = true;
            } break;
            case CMes.askFromMain.amGetNVRAM: {
                attempt = 0;

                if (_LastPack.IsGood()) {
                    int[] nByte = new int[1];
                    int[] nValue = new int[1];
                    boolean[] bIsWriten = new boolean[1];

                    // GetLbNVRAM returns its results through one-element arrays: nByte is the word
                    // index, nValue the 16-bit value and bIsWriten a flag. nByte < 32 keeps both
                    // target bytes inside the 64-entry array. For word 5 with value 0x1234,
                    // nvram[10]=0x34 and nvram[11]=0x12.
                    if ((_LastPack.GetLbNVRAM(nByte, nValue, bIsWriten)) && (nByte[0] < 32) && (bIsWriten[0])) {
                        // Word index turned into the index of its low entry; word 31 gives entries
                        // 62 and 63, the last pair.
                        nByte[0] *= 2;

                        // Once nvram is full, further replies overwrite neither array, so late
                        // duplicates cannot undo the user's edits in nvramModified.
                        if (!isNVRamCompleteReaded()) {
                            nvram[nByte[0]] = (nValue[0] & 0xff);

                            nvram[nByte[0] + 1] = ((nValue[0] >> 8) & 0xff);

                            // Сохраняем в модифицированный
                            nvramModified[nByte[0]] = nvram[nByte[0]];
                            nvramModified[nByte[0] + 1] = nvram[nByte[0] + 1];
                        }

                        try {
                            // Example: 10 read entries give (10 / 2) * 3 = 15. A
                            // NullPointerException from the progress bar is swallowed.
                            progressBar.setProgress((nVRamCompleteReaded() / 2) * 3);
                        } catch (NullPointerException ex) {
                        }

                        if ((isNVRamCompleteReaded() == true) && (whoIsReceived)) {
                            // No type from the ident reply: fall back to a Version built from
                            // nvram[0] and nvram[1]; if both comparisons against 9.0.0 and 10.0.0
                            // hold the type becomes v55, otherwise unsupport. A failing Version is
                            // only logged.
                            if (common.luHardwarePerformance == Common.LuHardwarePerformance.unknown) {
                                try {
                                    Version ver = new Version(new byte[]{(byte) (nvram[0] & 0x19), (byte) (nvram[0] & 5), (byte) (nvram[1] & 0xff)});

                                    if ((new Version((byte) 9, (byte) 0, (byte) 0).isItNewer(ver)) && (new Version((byte) 10, (byte) 0, (byte) 0).isItOlder(ver))) {
                                        common.setLuHardwarePerformance(Common.LuHardwarePerformance.v55);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                if (common.luHardwarePerformance == Common.LuHardwarePerformance.unknown) {
                                    common.luHardwarePerformance = Common.LuHardwarePerformance.unsupport;
                                }
                            }

                            whoIsReceived = false;

                            readerNvram = null;

                            if (common.luHardwarePerformance == Common.LuHardwarePerformance.unknown) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        message.setText(R.string.nvramUnsupported);
                                    }
                                });
                            } else {
                                // Either right switches to the tab view, as the ident branch does.
                                if (rightToWrite) {
                                    connect(null);
                                }
                                else if (rightToRead) {
                                    connect(null);
                                }
                            }
                        }
                    }
                }
            } break;
        }
    }

    /**
     * Takes a V7 NVRAM part reply (class 4, type 3, ask 1, byte 4 equal to 0) and stores its
     * payload from startAdr on; returns false for any other packet or a part that does not fit.
     */
    public boolean setNVRamPart(CPackV7 pack)
    {
        byte[] data = pack.Data();

        if ((pack.m_ClassPack != 4) || (pack.m_TypPack != 3) || (pack.m_TypAsk != 1) || (data == null) || (data.length < 5) || (data[4] != 0)) {
            return false;
        }

        // Байты 1 и 2 - начальный адрес
        int startAdr = ((data[2] & 0xff) << 8) | (data[1] & 0xff);

        // Байт 3 - количество байтов в посылке
        int len = data[3] & 0xff;

        // Example: data {x, 0x10, 0x00, 0x04, 0, a, b, c, d} gives startAdr 16 and len 4; 4
        // payload bytes are present and 16 + 4 <= 64, so entries 16..19 are written. A len of 5
        // with the same 9 bytes is refused.
        if ((len > data.length - 5) || (startAdr + len > nvram.length) || (startAdr + len > nvramModified.length)) {
            return false;
        }

        byte[] part = new byte[len];

        System.arraycopy(data, 5, part, 0, len);

        setNVram(part, startAdr, len);

        return true;
    }

    protected void setNVram(byte[] data, int startAdr, int len) {
        // The arrays hold the pairs swapped; they are swapped back first, so that the swap below
        // leaves the earlier parts as they were.
        nvram = exchangeHighAndLowByte(this.nvram);
        nvramModified = exchangeHighAndLowByte(this.nvramModified);
        // Example: startAdr 16 and data {a, b}: after the unswap entries 16 and 17 get a and b,
        // and the final swap leaves them as b and a, so each pair is held in the reverse of the
        // packet order.
        for (int i = 0; i < len; i++) {
            nvram[startAdr + i] = (data[i] & 0xff);
            nvramModified[startAdr + i] = (data[i] & 0xff);
        }
        // The pair swap runs over all 64 entries. Both arrays are replaced with new instances, so
        // any held reference to the old arrays stops tracking them.
        nvram = exchangeHighAndLowByte(this.nvram);
        nvramModified = exchangeHighAndLowByte(this.nvramModified);
    }

    public void printNVRam()
    {
        for (int i = 0; i < 64; i++) {
            System.out.println(String.format("%d=%d", i, nvram[i]));
        }
    }

    /**
     * Swaps neighbours pairwise: {a,b,c,d} becomes {b,a,d,c}. The length must be even, or bytes[i
     * + 1] runs past the end.
     */
    public long[] exchangeHighAndLowByte(long[] bytes)
    {
        // Returns a new array and leaves the input unchanged. Example: {1, 2, 3, 4} gives {2, 1,
        // 4, 3}, and applying it twice gives the input back.
        long[] swapped = new long[bytes.length];

        for (int i = 0; i < bytes.length; i+=2) {
            swapped[i] = bytes[i + 1];
            swapped[i + 1] = bytes[i];
        }

        return swapped;
    }

    /**
     * Reads a nibble of an edited byte: part 0 is bits 0..3, part 1 bits 4..7, any other part
     * throws. Example: entry 0xA7 gives 7 for part 0 and 10 for part 1. numberOfByte must be
     * 0..63, or the array access throws.
     */
    public static long getHalfByte(int numberOfByte, int partOfByte) throws Exception {
        long result = 0;

        if (partOfByte == 0) {
            result = smartTool.nvramModified[numberOfByte] & 0x0F;
        } else if (partOfByte == 1) {
            result = (smartTool.nvramModified[numberOfByte] & 0xF0) >> 4;
        } else {
            throw new Exception(resources.getString(R.string.partOfByteIsIncorrectlyRequested));
        }

        return result;
    }

    /**
     * Replaces one nibble of an edited byte with a value 0..15 and keeps the other nibble.
     * Example: entry 0xA7, part 1, value 3 gives 0x37; part 0, value 3 gives 0xA3. A bad part or
     * value throws with a localized message.
     */
    public static void setHalfByte(int numberOfByte, int partOfByte, int value) throws Exception {
        if ((numberOfByte > 64) || (numberOfByte < 0))  throw new Exception(resources.getString(R.string.invalidByteNumber));
        if ((partOfByte != 0) && (partOfByte != 1)) throw new Exception(resources.getString(R.string.invalidBytePart));
        if ((value > 15) || (value < 0)) throw new Exception(resources.getString(R.string.invalidByteValue));

        if (partOfByte == 0) smartTool.nvramModified[numberOfByte] = (smartTool.nvramModified[numberOfByte] & 0xf0) | value;
        else if (partOfByte == 1) smartTool.nvramModified[numberOfByte] = (smartTool.nvramModified[numberOfByte] & 0x0f) | (value << 4);
    }

    /**
     * Tests bit bitOfByte (1 = lowest, 8 = highest) of an edited byte; the mask is 0x80 shifted
     * right by 8 - bitOfByte. Example: bit 3 gives 0x80 >> 5 = 0x04, so entry 0x05 returns true
     * and 0x03 false. Bits outside 1..8 and indices outside 0..63 throw.
     */
    public static boolean getByteNumberBit(int numberOfByte, int bitOfByte) throws Exception {
        // 0 бит - 1 байт, 3 бит - 4 байт и т.д.
        // 1 - 1, 2 - 2, 3 - 4, 5 - 16 8 - 128
        if ((bitOfByte > 8) || (bitOfByte < 1)) throw new Exception(resources.getString(R.string.invalidBitNumber));
        if ((numberOfByte >= 64) || (numberOfByte < 0)) throw new Exception(resources.getString(R.string.invalidByteNumber));

        int mask;

        if (bitOfByte == 1)mask = 0b10000000 >> 7;
        else if (bitOfByte == 2) mask = 0b10000000 >> 6;
        else if (bitOfByte == 3) mask = 0b10000000 >> 5;
        else if (bitOfByte == 4) mask = 0b10000000 >> 4;
        else if (bitOfByte == 5) mask = 0b10000000 >> 3;
        else if (bitOfByte == 6) mask = 0b10000000 >> 2;
        else if (bitOfByte == 7) mask = 0b10000000 >> 1;
        else if (bitOfByte == 8) mask = 0b10000000;
        else mask = 0b10000000;

        if ((smartTool.nvramModified[numberOfByte] & mask) != mask) return false;

        return true;
    }

    /**
     * Sets or clears bit bitOfByte (1 = lowest) of var and returns the result; bits outside 1..8
     * throw. Example: var 0x05, bit 2, true gives 0x07; var 0x07, bit 1, false gives 0x06.
     */
    private char setBit(char var, int bitOfByte, boolean bitValue) throws Exception {
        // 0 бит - 1 байт, 3 бит - 4 байт и т.д.
        // 1 - 1, 2 - 2, 3 - 4, 5 - 16 8 - 128
        if ((bitOfByte > 8) || (bitOfByte < 1)) throw new Exception(getString(R.string.invalidBitNumber));

        if (bitValue) {
            if (bitOfByte == 1) {
                var = (char) (var | 0b00000001);
            } else if (bitOfByte == 2) {
                var = (char) (var | 0b00000010);
            } else if (bitOfByte == 3) {
                var = (char) (var | 0b00000100);
            } else if (bitOfByte == 4) {
                var = (char) (var | 0b00001000);
            } else if (bitOfByte == 5) {
                var = (char) (var | 0b00010000);
            } else if (bitOfByte == 6) {
                var = (char) (var | 0b00100000);
            } else if (bitOfByte == 7) {
                var = (char) (var | 0b01000000);
            } else if (bitOfByte == 8) {
                var = (char) (var | 0b10000000);
            }
        } else {
            if (bitOfByte == 1) {
                var = (char) (var & 0b11111110);
            } else if (bitOfByte == 2) {
                var = (char) (var & 0b11111101);
            } else if (bitOfByte == 3) {
                var = (char) (var & 0b11111011);
            } else if (bitOfByte == 4) {
                var = (char) (var & 0b11110111);
            } else if (bitOfByte == 5) {
                var = (char) (var & 0b11101111);
            } else if (bitOfByte == 6) {
                var = (char) (var & 0b11011111);
            } else if (bitOfByte == 7) {
                var = (char) (var & 0b10111111);
            } else if (bitOfByte == 8) {
                var = (char) (var & 0b01111111);
            }
        }

        return var;
    }

    /**
     * Writes the bit into nvramModified and reports whether the byte changed. Example: entry 0x05,
     * bit 2, true stores 0x07 and returns true; a second identical call returns false. The index
     * must be 0..63, or the array access throws.
     */
    public static boolean setByteNumberBit(int numberOfByte, int bitOfByte, boolean bitValue) throws Exception {
       long oldValue = smartTool.nvramModified[numberOfByte];
       long newValue = smartTool.setBit((char) oldValue, bitOfByte, bitValue);

       if (newValue == smartTool.nvramModified[numberOfByte]) return false;

       smartTool.nvramModified[numberOfByte] = newValue;

       return true;
    }

    /**
     * Takes the bits of value where mask is 1 and those of var elsewhere. Example: var 0xF0, value
     * 0x0F, mask 0x3C: 0xF0 & ~0x3C = 0xC0, 0x0F & 0x3C = 0x0C, result 0xCC.
     */
    public static long setByteViaMask(long var, long value, int mask) {
        return ((var & (~mask)) | (value & mask));
    }

    /**
     * Looks up the row's permission byte and bit in common and writes the check state into
     * nvramModified; a thrown exception is shown in a dialog, and the list is redrawn either way.
     */
    public void onCheckBoxOfItemOfParametersTableClick(View view) {
        CheckBoxOfItemOfParametersTable checkBox = (CheckBoxOfItemOfParametersTable) view;

        try {
            SmartTool.setByteNumberBit(
                    common.getLiftUnitStateDataByPosition(checkBox.index).byteOfAlgorithmPermission,
                    common.getLiftUnitStateDataByPosition(checkBox.index).bitOfAlgorithmPermission,
                    checkBox.isChecked());
        } catch (Exception ex) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(ex.getMessage());
            builder.setTitle("Ошибка");
            builder.setPositiveButton("OK", null);
            builder.setCancelable(true);
            builder.create().show();
        }

        common.listView.invalidateViews();
    }

    /**
     * Writes an official-value row into nvramModified by its address: "18" sets the whole byte to
     * 0x55 when checked and to 0 when not, "86" stores the inverted check state in its bit, and
     * any other address stores the check state itself.
     */
    public void onCheckBoxOfItemOfOfficialValuesClick(View view) {
        CheckBoxOfItemOfParametersTable checkBox = (CheckBoxOfItemOfParametersTable) view;

        try {
            OfficialValuesData data = common.getOfficialValuesDataByPosition(checkBox.index);

            if (data.address.equals("18")) {
                SmartTool.preSetNVRamByte(data.byteNumber, (byte) (checkBox.isChecked() ? 0b01010101 : 0b00000000));
            } else if (data.address.equals("86")){
                if ((data.bitNumber < 1) || (data.bitNumber > 8)) throw new AssertionError("При записи служебных заданий не правильно задан бит");
                SmartTool.setByteNumberBit(data.byteNumber, data.bitNumber, !checkBox.isChecked());
            } else {
                if ((data.bitNumber < 1) || (data.bitNumber > 8)) throw new AssertionError("При записи служебных заданий не правильно задан бит");
                SmartTool.setByteNumberBit(data.byteNumber, data.bitNumber, checkBox.isChecked());
            }
        } catch (Exception ex) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(ex.getMessage());
            builder.setTitle("Ошибка");
            builder.setPositiveButton("OK", null);
            builder.setCancelable(true);
            builder.create().show();
        }
    }

    /**
     * load shows the progress screen, processed the tabs; changeView switches between them.
     */
    enum ActiveView {load, processed};

    /**
     * Always false here; onCreate picks its branch from the "isV7Protocol" extra instead.
     */
    public boolean isItLUV7() {
        return false;
    }

    /**
     * Returns false in this class, so here onDestroy and onBackPressed always unsubscribe and
     * update casts each object to CMes.
     */
    @Override
    public boolean isV7Protocol() {
        return false;
    }

    /**
     * Stores a byte into nvramModified without range checks; at index 9, values 1..30 are stored
     * one higher, so 5 becomes 6, while 0 and 31 pass unchanged. The byte is sign-extended into
     * the long, so 0x55 stays 85.
     */
    public static void preSetNVRamByte(int numberOfByte, byte value) {
        if ((numberOfByte == 9) && ((value >= 0x01) && (value <= 0x1e))) value++;

        smartTool.nvramModified[numberOfByte] = value;
    }

}
