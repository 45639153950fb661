/*
 * Shows the selected lift's stored attributes as a read-only two-line list of label and value.
 * onCreate copies fields of LUActivity.s_Lift into ParamItem rows in a fixed order, choosing which
 * addressing rows to include from the app's cloud and domain settings. The filled vector is then
 * bound through ListParamAdapter, which reads it directly instead of holding items of its own.
 */
package lkds.aspult;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Vector;

public class LuParam extends AppCompatActivity
{
    /** Вектор параметров.*/
    Vector<ParamItem> m_ArrParam = new Vector<>();
    /** Виджет - список для разметки параметров ЛУ.*/
    ListView m_ListParam;
    /** Адаптер виджета - списка для параметров ЛУ.*/
    ListParamAdapter m_AdapterListParam;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lu_param);

        // Any exception, for example s_Lift being null, ends the screen before the list is built.
        try
        {
            setTitle(LUActivity.s_Lift.RName());
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.LowResources), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        m_ArrParam.add(new ParamItem(getString(R.string.NoteLift), LUActivity.s_Lift.m_Comment));
        m_ArrParam.add(new ParamItem(getString(R.string.ShortNameLift), LUActivity.s_Lift.m_ID));
        m_ArrParam.add(new ParamItem(getString(R.string.UnderGroundFloor), String.valueOf(LUActivity.s_Lift.m_TotLvlUnder)));
        // Cloud mode, or domain mode with a positive identifier, shows only the identifier;
        // otherwise a positive IDPro shows the index; else four rows give subnet, node, slot and
        // bus address. Example: no cloud, domain with m_Ident 0 and m_IDPro 0 falls to the
        // four-row case.
        if (the.App().m_IsUseCloud || (the.App().m_IsUseDomain && (LUActivity.s_Lift.m_Ident > 0)))
        {
            m_ArrParam.add(new ParamItem(getString(R.string.Identifier), String.valueOf(LUActivity.s_Lift.m_Ident)));
        }
        else
        if (LUActivity.s_Lift.m_IDPro > 0)
        {
            m_ArrParam.add(new ParamItem(getString(R.string.IndexPro), String.valueOf(LUActivity.s_Lift.m_IDPro)));
        }
        else
        {
            m_ArrParam.add(new ParamItem(getString(R.string.Subnet), String.valueOf(LUActivity.s_Lift.m_SubNet)));
            m_ArrParam.add(new ParamItem(getString(R.string.Node), String.valueOf(LUActivity.s_Lift.m_NumUM)));
            m_ArrParam.add(new ParamItem(getString(R.string.Slot), String.valueOf(LUActivity.s_Lift.m_NumSLOT)));
            m_ArrParam.add(new ParamItem(getString(R.string.AddressLB), String.valueOf(LUActivity.s_Lift.m_pDev.m_AdrBus)));
        }
        // These rows follow in every mode, after the addressing rows.
        m_ArrParam.add(new ParamItem(getString(R.string.LiftOwner), LUActivity.s_Lift.m_OwnerLift));
        m_ArrParam.add(new ParamItem(getString(R.string.Headman), LUActivity.s_Lift.m_ServBrig));
        m_ArrParam.add(new ParamItem(getString(R.string.Serviceman), LUActivity.s_Lift.m_Mehan));
        m_ArrParam.add(new ParamItem(getString(R.string.RegistrationNumber), LUActivity.s_Lift.m_RegNum));
        m_ArrParam.add(new ParamItem(getString(R.string.LiftType), LUActivity.s_Lift.m_ModelLift));
        m_ArrParam.add(new ParamItem(getString(R.string.ElevatingCapacity), LUActivity.s_Lift.m_WightLift));
        m_ArrParam.add(new ParamItem(getString(R.string.Speed), LUActivity.s_Lift.m_SpeedLift));
        m_ArrParam.add(new ParamItem(getString(R.string.NumberStops), LUActivity.s_Lift.m_TotlStop));
        m_ArrParam.add(new ParamItem(getString(R.string.StartUpYear), LUActivity.s_Lift.m_JobYear));
        m_ArrParam.add(new ParamItem(getString(R.string.NextEngineering), LUActivity.s_Lift.m_DatTO));
        m_ArrParam.add(new ParamItem(getString(R.string.LiftManufacturer), LUActivity.s_Lift.m_ManufLift));
        m_ArrParam.add(new ParamItem(getString(R.string.LiftReducer), LUActivity.s_Lift.m_Reduct));
        m_ArrParam.add(new ParamItem(getString(R.string.LiftDrive), LUActivity.s_Lift.m_ElDriver));
        m_ArrParam.add(new ParamItem(getString(R.string.TractionSheave), LUActivity.s_Lift.m_Kanat));
        m_ArrParam.add(new ParamItem(getString(R.string.ControlСabinet), LUActivity.s_Lift.m_SkafManag));
        m_ArrParam.add(new ParamItem(getString(R.string.CommunicationsOfficer), LUActivity.s_Lift.m_SignalMan));
        m_ArrParam.add(new ParamItem(getString(R.string.FactoryLU), LUActivity.s_Lift.m_FactoryNumLU));

        // The adapter gets no items of its own; it reads m_ArrParam, which is complete by this
        // point.
        m_ListParam = findViewById(R.id.ListLuParam);
        m_AdapterListParam = new ListParamAdapter(this);
        m_ListParam.setAdapter(m_AdapterListParam);
    }

    /** Класс адаптера для вывода списка параметров ЛУ.*/
    public class ListParamAdapter extends ArrayAdapter
    {
        private final Context context;

        private ListParamAdapter(Context _context)
        {
            // No backing items are passed to ArrayAdapter, so getCount and getView are overridden
            // to use m_ArrParam.
            super(_context, android.R.layout.simple_list_item_2);
            context = _context;
        }

        @NonNull
        public View getView(int i, View convertView, ViewGroup parent)
        {
            // Reuses a recycled row when the list passes one and inflates the two-line layout only
            // otherwise.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
                convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);

            TextView text1 = convertView.findViewById(android.R.id.text1);
            TextView text2 = convertView.findViewById(android.R.id.text2);
            // Positions past the end of the vector get a placeholder label; since getCount returns
            // the vector size, the list does not ask for them.
            if (i < m_ArrParam.size())
            {
                text1.setText(m_ArrParam.get(i).m_Name);
                text2.setText(m_ArrParam.get(i).m_Value);
                // The label background is set on every bind, so recycled rows look the same.
                text1.setBackgroundColor(Color.rgb(128,255,255));
            }
            else
                text1.setText("!!!");
            return convertView;
        }

        public int getCount()
        {
            return m_ArrParam.size();
        }
    }
    
    /** Класс параметра ЛУ.*/
    class ParamItem
    {
        /**
         * Label from string resources and the value copied from the lift when the list is built.
         */
        String m_Name;
        String m_Value;

        ParamItem(String _Name, String _Value)
        {
            m_Name = _Name;
            m_Value = _Value;
        }
    }
}
