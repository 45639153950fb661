/*
 * Shows the lift unit parameter table and opens a detail screen for the tapped row. onCreateView
 * creates a MenuArrayAdapter and publishes it, with the ListView, in SmartTool.common.
 * OfficialValues2Activity reads these shared fields when it refreshes. A tap on a row that has
 * data starts LiftUnitStateOfParametersTableActivity with the position and that row's state data.
 */
package lkds.smarttool;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

public class ParametersTableOfLiftUnitActivity extends  Fragment{

     ListView listView;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // This runs before super.onCreate, while the fragment may not be attached yet, so the null
        // check guards the portrait request.
        Activity parent = getActivity();
        if (parent !=null) {
            parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_parameters_table_of_lift_unit, container, false);
        listView = (ListView) v.findViewById(R.id.ListMenu);
        SmartTool.common.adapter = new MenuArrayAdapter(v.getContext());
        SmartTool.common.listView=listView;

        //Устанавливаем в основном активити адаптер для первого листвью.
        SmartTool.common.listView.setAdapter(SmartTool.common.adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (SmartTool.common.getLiftUnitStateDataByPosition(position)!=null)
                {
                    Intent i = new Intent(getActivity(), LiftUnitStateOfParametersTableActivity.class);
                    i.putExtra ("position", position);
                    // Integer.valueOf only boxes position, so this is the same lookup the null
                    // check above made.
                    i.putExtra("liftUnitStateDataV7", SmartTool.common.getLiftUnitStateDataByPosition(Integer.valueOf(position)));

                    //Start the new activity
                    startActivity(i);

                }
            }
        });

        SmartTool.common.listView.invalidate();
        return v;

    }
    @Override
    public void onStart()
    {
        // Invalidates the shared ListView, which is the one last assigned in onCreateView, so it
        // redraws with current values whenever the fragment becomes visible.
        SmartTool.common.listView.invalidate();
        super.onStart();
    }

    @Override
    public void onResume()
    {
        SmartTool.common.listView.invalidate();
        super.onResume();
    }


}
