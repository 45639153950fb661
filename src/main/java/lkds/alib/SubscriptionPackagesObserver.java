package lkds.alib;

import android.support.v7.app.AppCompatActivity;

import java.util.Observer;

/**
 * A screen that observes the packages of a lift unit handed on by a Transceiver: CPackV7 when
 * isV7Protocol(), else CMes.
 */
public abstract class SubscriptionPackagesObserver extends AppCompatActivity implements Observer
{
  public boolean isV7Protocol()
  {
    return false;
  }
}
