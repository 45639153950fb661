/*
 * Shows the official values list and opens an edit form for the tapped entry. onCreateView
 * inflates the layout, locks the host activity to portrait, then creates a
 * MenuArrayAdapterOfOfficialValues. It publishes that adapter and the ListView in
 * SmartTool.common, which is shared state. A tap looks up the entry by position and picks a form
 * activity from its formType. Every launched form gets the entry's nvramAddress and title. Entries
 * of type withCheckBox or nonexistent start nothing.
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

public class OfficialValues2Activity extends Fragment {

    ListView listView;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

    }
    @Override
    public void onStop() {
        super.onStop();

    }
    @Override
    public void onDestroyView ()
    {
        super.onDestroyView();


    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_official_values_2, container, false);

        listView = (ListView) v.findViewById(R.id.ListMenu);

        Activity parent = getActivity();
        if (parent != null) {
            // getActivity can be null when the fragment is detached, so the orientation request is
            // skipped in that case.
            parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        SmartTool.common.officialValuesAdapter = new MenuArrayAdapterOfOfficialValues(v.getContext());
        SmartTool.common.officialValuesListView = listView;
        // The adapter is set through the shared field, so other code that refreshes
        // SmartTool.common.officialValuesAdapter updates this list.
        SmartTool.common.officialValuesListView.setAdapter(SmartTool.common.officialValuesAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The first row acts as a refresh. It uses SmartTool.common.adapter and listView,
                // which ParametersTableOfLiftUnitActivity.onCreateView assigns, so that view must
                // exist first. The first row still goes on to open a form if it has an entry.
                if (position==0)
                {
                    SmartTool.common.adapter.notifyDataSetChanged();
                    SmartTool.common.listView.refreshDrawableState ();
                    SmartTool.common.listView.invalidate();
                    SmartTool.common.officialValuesAdapter.notifyDataSetChanged();
                }

                // A null result means the row has no entry, so no form is opened.
                if (SmartTool.common.getOfficialValuesDataByPosition(position) != null)
                {

                    OfficialValuesData CurrItem = SmartTool.common.getOfficialValuesDataByPosition(position);


                    // These checks are separate ifs, but one entry has a single formType, so at
                    // most one activity starts per tap.
                    if (CurrItem.formType == OfficialValuesDataFormType.withSpinner) {

                        // For this type, formData must be a FormTypeWithSpinnerData, or the cast
                        // throws ClassCastException.
                        FormTypeWithSpinnerData CurrData = (FormTypeWithSpinnerData)CurrItem.formData;
                        Intent i = new Intent(getActivity(), FormDataWithSpinnerActivity.class);
                        i.putExtra("adapter", CurrData.spinnerAdapter);
                        i.putExtra("nvramAddress", CurrItem.address);
                        i.putExtra("title", CurrItem.title);

                        //Start the new activity
                        startActivity(i);
                    }

                    if (CurrItem.formType == OfficialValuesDataFormType.withSpinnerAndInverse) {

                        // The inverse form takes two spinner adapters and the current checked
                        // flag, which is read from a FormTypeForUser14.
                        FormTypeForUser14 CurrData = (FormTypeForUser14)CurrItem.formData;
                        Intent i = new Intent(getActivity(), FormDataWithSpinnerAndInverseActivity.class);
                        i.putExtra("inputAdapter", CurrData.inputSpinnerAdapter);
                        i.putExtra("outputAdapter", CurrData.outputSpinnerAdapter);
                        i.putExtra("inverse", CurrData.checked);
                        i.putExtra("nvramAddress", CurrItem.address);
                        i.putExtra("title", CurrItem.title);
                        //Start the new activity
                        startActivity(i);

                    }

                    if (CurrItem.formType == OfficialValuesDataFormType.withSpinnerAndCheckbox) {

                        FormTypeWithSpinnerAndCheckBoxData CurrData = (FormTypeWithSpinnerAndCheckBoxData)CurrItem.formData;
                        Intent i = new Intent(getActivity(), FormDataWithSpinnerAndCheckBoxActivity.class);
                        i.putExtra("adapter", CurrData.spinnerAdapter);
                        i.putExtra("nvramAddress", CurrItem.address);
                        i.putExtra("title", CurrItem.title);

                        //Start the new activity
                        startActivity(i);
                    }

                    if (CurrItem.formType == OfficialValuesDataFormType.with3CheckBoxes) {

                        FormTypeWith3CheckBoxData CurrData = (FormTypeWith3CheckBoxData)CurrItem.formData;
                        // Only the address and title are sent, so the form gets no checkbox state
                        // through the intent.
                        Intent i = new Intent(getActivity(), FormDataWith3CheckBoxesActivity.class);

                        i.putExtra("nvramAddress", CurrItem.address);
                        i.putExtra("title", CurrItem.title);

                        //Start the new activity
                        startActivity(i);
                    }
                }
            }
        });

    return v;
    }

}
