/*
 * Loads and draws counters for the tree node that is placed in the static s_Node before this
 * screen starts. onCreate shows the node name and starts run() on a new thread. run() asks
 * Tree.s_Send.StatLUNode for seven counts, stores them in the static fields, clears s_IsLoad and
 * posts a redraw of the GrafStatMove view. If the request throws ErrorXML, Close is posted
 * instead, which reports the failure and ends the screen.
 */
package lkds.aspult;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.widget.TextView;
import android.widget.Toast;

import lkds.alib.CNodeTreeB;
import lkds.alib.ErrorXML;

public class StatNodeLUActivity extends AppCompatActivity implements Runnable{

    TextView m_NodeAddr;

    public GrafStatMove m_Graf;

    Thread m_LoadThread;

    public static CNodeTreeB s_Node;
    /**
     * Reset to true on each onCreate and cleared only after a new set of counts is stored.
     */
    static boolean s_IsLoad = true;

    static int s_All = 0;
    static int s_Cntr = 0;
    static int s_Unknown = 0;
    static int s_NoLink = 0;
    static int s_NoMCS = 0;
    static int s_Fault = 0;
    static int s_Call = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stat_node_lu);

        m_NodeAddr = (TextView) findViewById(R.id.NodeAddr);
        m_Graf = (GrafStatMove) findViewById(R.id.GrafStat);
        try {
            // A missing s_Node ends the screen here, before the load thread is started.
            m_NodeAddr.setText(s_Node.RName());
        }catch(Exception e){

            System.out.println("StatNodeLUActivity.onCreate - "+e.getMessage());
            finish();

            return;
        }


        s_IsLoad = true;
        m_LoadThread = new Thread(this);
        m_LoadThread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public void run(){
        // One-element arrays serve as out parameters for StatLUNode.
        int[] all = {0};
        int[] cntr = {0};
        int[] unknown = {0};
        int[] noLink = {0};
        int[] noMCS = {0};
        int[] fault = {0};
        int[] call = {0};

        try {
            Tree.s_Send.StatLUNode(s_Node.m_IdentDB, s_Node.TypNode(), all, cntr, unknown, noLink, noMCS, fault, call);
            s_All = all[0];
            s_Cntr = cntr[0];
            s_Unknown = unknown[0];
            s_NoLink = noLink[0];
            s_NoMCS = noMCS[0];
            s_Fault = fault[0];
            s_Call = call[0];

            // Cleared only after all seven counts are stored.
            s_IsLoad = false;

            try {
                m_Graf.post(new Runnable() {
                    public void run() {
                        m_Graf.invalidate();
                    }
                });
            }catch (Exception e) {
                System.out.println("m_Graf.post");
            }
        } catch (ErrorXML e) {
            try {
                m_Graf.post(new Runnable() {
                    public void run() {
                        Close();
                    }
                });
            }catch (Exception ex) {
                System.out.println("m_Graf.post");
            }
        }
    }

    /**
     * Reached through m_Graf.post, so the toast and finish run on the UI thread.
     */
    void Close() {
        Toast.makeText(getApplicationContext(), R.string.DataNoReceiv, Toast.LENGTH_LONG).show();
        finish();
    }
}
