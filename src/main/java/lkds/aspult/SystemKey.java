/*
 * Lets the user view and replace the system key kept in the.App().m_SystemKey. When a key exists,
 * the field shows a fixed mask instead of the key. On back press the screen closes at once if the
 * text is unchanged; otherwise ConfirmDialogFragment asks whether to save the typed text as the
 * new key before closing.
 */
package lkds.aspult;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

public class SystemKey extends AppCompatActivity {

    EditText m_SystemKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_key);

        m_SystemKey = (EditText)findViewById(R.id.KeySystem);

        // The stored key itself is never placed in the field.
        if(!the.App().m_SystemKey.isEmpty())
            m_SystemKey.setText("********");
    }

    @Override
    public void onBackPressed() {

       // Leaving the mask, or retyping the stored key, closes without asking. Any other text,
       // including an empty field, goes to the confirmation.
       if(m_SystemKey.getText().toString().equals("********") ||
               the.App().m_SystemKey.equals(m_SystemKey.getText().toString()))
           finish();
       else{
           ConfirmDialogFragment f = new ConfirmDialogFragment(this);
           f.show(getFragmentManager(), "");
       }
    }

    @SuppressLint("ValidFragment")
    public static class ConfirmDialogFragment extends DialogFragment {

        SystemKey m_Activity;

        // The system recreates the dialog through this one, after a rotation for example.
        public ConfirmDialogFragment(){
        }

        /**
         * Used by onBackPressed. onCreateDialog still takes the activity from getActivity, so a
         * dialog rebuilt through the no-argument constructor works as well.
         */
        ConfirmDialogFragment(SystemKey activity){
            super();
            m_Activity = activity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            m_Activity = (SystemKey) getActivity();
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.ConfirmSaveKey)
                    .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                        // Yes stores the field text as the key and closes the screen.
                        public void onClick(DialogInterface dialog, int id) {
                            the.App().m_SystemKey = m_Activity.m_SystemKey.getText().toString();
                            m_Activity.finish();
                        }
                    })
                    .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                        // No closes the screen without saving.
                        public void onClick(DialogInterface dialog, int id) {
                            m_Activity.finish();
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
