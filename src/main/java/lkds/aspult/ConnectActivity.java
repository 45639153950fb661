/*
 * Connection screen: fills the form from the demo resources, a default port or a saved Connect
 * according to the.m_TypConnect, and on Connect saves the form into the list (not for the demo),
 * copies it into Tree's static settings and starts a background thread. That thread resolves the
 * address, starts Tree.s_Receive and Tree.s_Send, logs in, loads the configuration XML into
 * Tree.s_Disp and then opens Tree on the UI thread. A 200 ms poll on the progress view shows
 * fragment counts while the thread lives; a failure stops the link and shows a no-answer text.
 */
package lkds.aspult;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.InetAddress;

import lkds.alib.Connect;

/**
 * Connection form: demo (the.m_TypConnect 1, values from the Demo settings), new server (2, added
 * to the saved list) or a saved connection (3, the.m_NumSelConnect). Connect opens the UDP link
 * with the key of user, code word and password, loads the configuration into Tree.s_Disp and
 * opens Tree. The password is typed each time and never stored.
 */
public class ConnectActivity extends AppCompatActivity {
    static ConnectActivity s_ConnectActivity;
    /**
     * Volatile because the progress poll on the UI thread reads them while they may be set from
     * another thread; both are reset to 0 before each attempt.
     */
    volatile int m_MaxFrag, m_NumFrag; // части конфигурации: всего и получено

    EditText m_Name, m_Address, m_Port, m_Team, m_User, m_PassWD;
    TextView m_Progress;
    Thread m_Connect; // поток подключения
    /**
     * Stays null for the demo, so its settings are never written to the list.
     */
    Connect m_Conn; // сохранённое подключение или null для демо

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        s_ConnectActivity = this;
        m_Name = (EditText) findViewById(R.id.NameConnect);
        m_Address = (EditText) findViewById(R.id.IPAddress);
        m_Port = (EditText) findViewById(R.id.UDPPort);
        m_Team = (EditText) findViewById(R.id.Team);
        m_User = (EditText) findViewById(R.id.NameUser);
        m_PassWD = (EditText) findViewById(R.id.PassWD);
        m_Progress = (TextView) findViewById(R.id.Progress);
        the app = the.App();
        if (app.m_TypConnect == 1) {
            m_Name.setText(R.string.DemoName);
            m_Address.setText(R.string.DemoAddress);
            m_Port.setText(R.string.DemoPort);
            m_Team.setText(R.string.DemoTeam);
            m_User.setText(R.string.DemoUser);
            m_PassWD.setText(R.string.DemoPassword);
        } else if (app.m_TypConnect == 2) {
            m_Port.setText(String.valueOf(Tree.s_UDPPort));
        } else {
            m_Conn = app.m_ListConnect.get(app.m_NumSelConnect);
            m_Name.setText(m_Conn.m_NameConnect);
            m_Address.setText(m_Conn.m_IPAddress);
            m_Port.setText(String.valueOf(m_Conn.m_UDPPort));
            m_Team.setText(m_Conn.m_Team);
            m_User.setText(m_Conn.m_NameUser);
            // The saved key becomes the app-wide key, which onConnect later writes back into this
            // Connect.
            app.m_SystemKey = m_Conn.m_SystemKey;
        }
    }

    public void onSystemKey(View v) {
        startActivity(new Intent(this, SystemKey.class));
    }

    public void onConnect(View v) {
        // Only one connection thread runs at a time; a tap while it still works does nothing.
        if (m_Connect != null && m_Connect.isAlive())
            return;
        final the app = the.App();
        int port;
        try {
            port = Integer.parseInt(m_Port.getText().toString().trim());
        } catch (NumberFormatException e) {
            m_Port.setError(getString(R.string.UDPPortErr));
            return;
        }
        final String address = m_Address.getText().toString().trim();
        if (app.m_TypConnect == 2) { // новое подключение добавляется в список
            m_Conn = new Connect(app.m_ListConnect);
            m_Conn.XMLAdd();
            app.m_ListConnect.add(m_Conn);
            // Switching to type 3 at the new last index makes a later tap update this same entry
            // instead of adding another one.
            app.m_TypConnect = 3;
            app.m_NumSelConnect = app.m_ListConnect.size() - 1;
        }
        if (m_Conn != null) {
            m_Conn.m_NameConnect = m_Name.getText().toString();
            m_Conn.m_IPAddress = address;
            m_Conn.m_UDPPort = port;
            m_Conn.m_Team = m_Team.getText().toString();
            m_Conn.m_NameUser = m_User.getText().toString();
            m_Conn.m_SystemKey = app.m_SystemKey;
            app.SaveListConnect(this); // до Connect: сохранение меняет ключ CIdea
        }
        Tree.s_NameConnect = m_Name.getText().toString();
        Tree.s_UDPPort = port;
        Tree.s_Team = m_Team.getText().toString();
        Tree.s_UserName = m_User.getText().toString();
        Tree.s_PassWD = m_PassWD.getText().toString();
        m_MaxFrag = m_NumFrag = 0;
        m_Progress.setText(R.string.LoadInfo);
        m_Connect = new Thread(new Runnable() {
            public void run() {
                // Lookup and login run off the UI thread, since Android forbids network access on
                // the main thread.
                Connect(address);
            }
        });
        m_Connect.start();
        m_Progress.postDelayed(new Runnable() {
            public void run() {
                if (m_Connect == null || !m_Connect.isAlive())
                    return;
                // Until a fragment total is known the LoadInfo text stays; then it shows counts
                // such as 3 of 10, re-posting itself every 200 ms until the thread ends.
                if (m_MaxFrag > 0)
                    m_Progress.setText(getString(R.string.LoadConfig, m_NumFrag, m_MaxFrag));
                m_Progress.postDelayed(this, 200);
            }
        }, 200);
    }

    /** Подключение и загрузка конфигурации (не в потоке UI) */
    void Connect(String address) {
        // Set only once Tree.s_Receive has started, so a failed address lookup leaves nothing to
        // stop.
        boolean started = false;
        try {
            Tree.s_IPAddress = InetAddress.getByName(address);
            Tree.s_Receive.Start();
            started = true;
            Tree.s_Send.Set(Tree.s_IPAddress, Tree.s_UDPPort);
            Tree.s_Send.Connect(Tree.s_UserName, Tree.s_Team, Tree.s_PassWD);
            Tree.s_Send.Start();
            // One-element array used as an output parameter for the configuration XML.
            String[] xml = { "" };
            Tree.s_Send.GetConfig(xml);
            // The previous configuration is cleared first so the new one is loaded into an empty
            // Tree.s_Disp.
            Tree.s_Disp.Clear();
            Tree.s_Disp.XMLLoadStr(xml[0]);
            runOnUiThread(new Runnable() {
                public void run() {
                    startActivity(new Intent(ConnectActivity.this, Tree.class));
                    // Finishing removes the form, so Back from Tree does not return to it.
                    finish();
                }
            });
        } catch (Exception e) {
            // Any failure, from the lookup to parsing the configuration, ends the same way.
            if (started) {
                Tree.s_Send.Stop();
                Tree.s_Receive.Stop();
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    m_Progress.setText(R.string.NoAnswer);
                }
            });
        }
    }
}
