/*
 * Shows the connection choices as a list and hands the user's pick to ConnectActivity. onCreate
 * loads saved configurations through the.App().LoadListConnect, binds ListConnectAdapter, asks for
 * the microphone permission on Android 6.0 and later, and starts an asynchronous Firebase
 * instance-id request. The list has two fixed rows ahead of the saved configurations, and the
 * click handler and the adapter both rely on that offset of two. Clicking a row writes the
 * connection type into the.App(), starts ConnectActivity and closes this screen.
 */
package lkds.aspult;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class ListConnectActivity extends AppCompatActivity {
    private static final String TAG = "ListConnectActivity";
    boolean m_IsErrLoadCfg=true;//Результат загрузки списка конфигураций
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    ListView m_ListConn;//Визуальный список конфигураций
    ListConnectAdapter m_AdapterListConnect;//Адаптер для списка конфигурации

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_connect);
        // The callback runs only when the request completes, separately from the list setup below.
        // On success the token is stored in the.App() and saved; on failure a warning is logged
        // and nothing is stored.
        FirebaseInstanceId.getInstance().getInstanceId()
            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "getInstanceId failed", task.getException());
                        return;
                    }
                    // A NullPointerException anywhere while reading, logging or saving the token
                    // becomes a long toast instead of a crash.
                    try {
                        the.App().m_Token = task.getResult().getToken();
                        Log.d(TAG, the.App().m_Token);
                        the.App().SaveListConnect(ListConnectActivity.this);//Сохранение токена
                    } catch (NullPointerException ex) {
                        Toast.makeText(ListConnectActivity.this, "No get token", Toast.LENGTH_LONG).show();
                    }
                }
            });
        setTitle(R.string.title_activity_list_connect);
        s_ListConnectActivity = this;
        //Запрос доступа к микроффону пользователя для голосвых команд
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
            }
        }
        m_ListConn = (ListView) findViewById(R.id.ListConn);
        // Loading has to happen before the adapter is set, because getCount and getView read
        // the.App().m_ListConnect directly.
        m_IsErrLoadCfg = the.App().LoadListConnect(ListConnectActivity.this);
        m_AdapterListConnect = new ListConnectAdapter(this);
        m_ListConn.setAdapter(m_AdapterListConnect);//Список конфигурация для выбора соединения с БЛОКом
        m_ListConn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 gives type 1 and position 1 gives type 2, and both clear m_SystemKey.
                // Any later row gives type 3 and stores position minus two, so position 2 selects
                // saved entry 0; m_SystemKey is left as it is.
                if(position==0) {//Подключение к демонстрационно блоку
                    the.App().m_TypConnect=1;
                    the.App().m_SystemKey="";
                }
                else if(position==1) {//Конфигурирование подключения к базовому блоку подсистемы
                    the.App().m_TypConnect=2;
                    the.App().m_SystemKey="";
                }
                else //Подключение к базовому блоку подсистемы через конфигурационный файл
                {
                    the.App().m_TypConnect=3;
                    the.App().m_NumSelConnect=position-2;
                }
                // Finishing right after the start removes this list from the back stack.
                s_ListConnectActivity.startActivity(new Intent(ListConnectActivity.s_ListConnectActivity,ConnectActivity.class));
                s_ListConnectActivity.finish();
            }
        });

    }

    /**
     * Результат выбора пользователем, разрешить или нет использование микрофона
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_RECORD_AUDIO: {
                // Enabled only if a first result exists and it is granted. An empty array, as on a
                // cancelled request, counts as denied and shows the VoiceImposb toast.
                the.App().m_EnableGGS = (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED);
                if(!the.App().m_EnableGGS)Toast.makeText(this.getApplicationContext(),R.string.VoiceImposb,Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
    /**Адаптер для списка подключения к базовым блокам подсистемы*/
    public class ListConnectAdapter extends ArrayAdapter
    {
        private final Context context;//Активность к которой применется
        private ListConnectAdapter(Context aContext)
        {
            super(aContext, R.layout.activity_list_connect_item);
            context= aContext;
        }
        @Override
        @NonNull
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled through convertView. Each branch rewrites the text, but the
            // fallback branch does not set a background, so a recycled row keeps its old colour.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = (convertView==null)?inflater.inflate(R.layout.activity_list_connect_item, parent, false):convertView;
            TextView text_con = (TextView) rowView.findViewById(R.id.ListConnectItem);
            if(position==0) {
                text_con.setText(R.string.Demo);
                text_con.setBackgroundColor(Color.rgb(192, 192, 192));
            }
            else if(position==1) {
                text_con.setText(R.string.NewServ);
                text_con.setBackgroundColor(Color.rgb(192, 192, 192));
            }
            else if(position<(the.App().m_ListConnect.size()+2))
            {
                // With three saved entries the count is 5, and position 4 reads index 2. A nonzero
                // m_SubNet gets the light cyan background; otherwise the platform light background
                // is used.
                text_con.setText(the.App().m_ListConnect.get(position - 2).m_NameConnect);
                text_con.setBackgroundColor((the.App().m_ListConnect.get(position - 2).m_SubNet!=0)?Color.rgb(128,255,255):
                        getResources().getColor(android.R.color.background_light));
            }
            else text_con.setText("!!!");//Что то пошло не так
            return rowView;
        }

        @Override
        public int getCount() {
            // Two fixed rows plus the saved list, so an empty list still shows Demo and NewServ.
            return(the.App().m_ListConnect.size()+2);
        }
    }
    final static int MY_PERMISSIONS_REQUEST_RECORD_AUDIO=1;
    private static ListConnectActivity s_ListConnectActivity;
}
