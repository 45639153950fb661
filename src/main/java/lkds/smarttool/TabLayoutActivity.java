/*
 * Holds no content of its own; onCreate runs only AppCompatActivity's base setup.
 */
package lkds.smarttool;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class TabLayoutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
