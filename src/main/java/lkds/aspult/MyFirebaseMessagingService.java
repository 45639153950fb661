/*
 * Turns Firebase data messages into call notifications for lifts. A message is acted on only when
 * its server and user fields match the current dispatcher and user, and when the application's
 * m_IsEnableGCM flag is set. For a known lift with on equal to "1" it sends a configuration
 * request through Tree.s_Send, reserves the first free slot in the parallel arrays m_IdentNotify
 * and m_CodLiftNotify on the application object, and posts an insistent, alarm-sounding
 * notification whose tap opens that slot's activity with the message fields as extras. Any other
 * on value cancels the notifications recorded for that lift and frees their slots. An unknown lift
 * still triggers the request and a plain alarm-category notification. onNewToken keeps the
 * messaging token on the application object, and the request reads it from there.
 */
package lkds.aspult;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import lkds.alib.CMesDisp;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{

    private static final String TAG = "MyFirebaseMsgService";
    // Запрос из Firebase
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData().toString());
            // Each field is read from the data map and may be null. Only address, server, lift,
            // user and on are used here; all six are passed on to the call activity.
            String address = remoteMessage.getData().get("address");
            String server = remoteMessage.getData().get("server");
            String lift = remoteMessage.getData().get("lift");
            String point = remoteMessage.getData().get("point");
            String user = remoteMessage.getData().get("user");
            String on = remoteMessage.getData().get("on");
            // Any exception drops the whole message, with a log line. This covers a null "server",
            // "user" or "on" field, and a "lift" value that is not a number.
            try
            {
                // Messages meant for another dispatcher or user are ignored. They are not logged
                // beyond the payload line above.
                if (server.equals(Tree.s_Disp.m_GUID) && user.equals(Tree.s_UserName))
                {
                    // With the flag off, matching messages are dropped without any request or
                    // notification.
                    if (the.App().m_IsEnableGCM)
                    {
                        // A missing "lift" becomes 0; a non-numeric one throws and ends up in the
                        // catch below.
                        Integer codLift = (lift != null) ? Integer.valueOf(lift) : 0;
                        // The lift must be known to Tree.s_Disp to get a call notification;
                        // otherwise the else branch at the end shows a general notification.
                        if (Tree.s_Disp.FindLift(codLift) != null)
                        {
                            // Only the exact string "1" raises a call. Any other value, for
                            // example "0", takes the cancel branch for this lift.
                            if (on.equals("1"))
                            {
                                CMesDisp sPars = new CMesDisp();
                                // The same request is sent in the unknown-lift branch, both times
                                // with the token that onNewToken stored.
                                sPars.Create_GetParCfgEx(the.App().m_Token, 4);
                                Tree.s_Send.SendMes(sPars);
                                // The counter is incremented once here and then used as the
                                // notification id below. The same value is stored in the slot, so
                                // a later cancel for this lift removes exactly this notification.
                                the.App().m_NumberNotification++;
                                Intent intent = null;
                                // Первый свободный слот уведомления определяет активность звонка
                                for (int i = 0; i < the.App().m_IdentNotify.length; i++)
                                {
                                    // A zero identifier marks a free slot. The freed slots in the
                                    // cancel branch are reset to 0 for this reason.
                                    if (the.App().m_IdentNotify[i] == 0)
                                    {
                                        the.App().m_IdentNotify[i] = the.App().m_NumberNotification;
                                        the.App().m_CodLiftNotify[i] = codLift;
                                        // Slots 0 to 9 each map to their own activity class.
                                        // Because the classes differ, the PendingIntents built
                                        // from them stay separate even though they all use request
                                        // code 0.
                                        switch (i)
                                        {
                                            case 0:
                                                intent = new Intent(this, DirectVoiceActivity0.class);
                                                break;
                                            case 1:
                                                intent = new Intent(this, DirectVoiceActivity1.class);
                                                break;
                                            case 2:
                                                intent = new Intent(this, DirectVoiceActivity2.class);
                                                break;
                                            case 3:
                                                intent = new Intent(this, DirectVoiceActivity3.class);
                                                break;
                                            case 4:
                                                intent = new Intent(this, DirectVoiceActivity4.class);
                                                break;
                                            case 5:
                                                intent = new Intent(this, DirectVoiceActivity5.class);
                                                break;
                                            case 6:
                                                intent = new Intent(this, DirectVoiceActivity6.class);
                                                break;
                                            case 7:
                                                intent = new Intent(this, DirectVoiceActivity7.class);
                                                break;
                                            case 8:
                                                intent = new Intent(this, DirectVoiceActivity8.class);
                                                break;
                                            case 9:
                                                intent = new Intent(this, DirectVoiceActivity9.class);
                                                break;
                                        }
                                        // Only the first free slot is taken. With no free slot the
                                        // loop ends with intent still null.
                                        break;
                                    }
                                }
                                if (intent != null)
                                {
                                    Bundle extras = new Bundle();
                                    extras.putString("address", address);
                                    extras.putString("server", server);
                                    extras.putString("lift", lift);
                                    extras.putString("point", point);
                                    extras.putString("user", user);
                                    extras.putString("on", on);
                                    // The six fields travel as one Bundle under the key "data",
                                    // not as separate extras.
                                    intent.putExtra("data", extras);
                                    NotificationManager noti = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                    {
                                        // Creating a channel whose id already exists does not
                                        // replace it, so calling this on every message is
                                        // harmless. On Android O and later the channel's high
                                        // importance, not setPriority, decides how intrusive the
                                        // notification is.
                                        noti.createNotificationChannel(new NotificationChannel("ASPult", "ASPult", NotificationManager.IMPORTANCE_HIGH));
                                    }
                                    // FLAG_UPDATE_CURRENT makes a later call for the same slot's
                                    // activity replace the extras of an earlier pending intent for
                                    // it.
                                    PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    Uri notification_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                                    // The alarm sound, the one-second delay then one-second
                                    // vibration pattern and the call category make this behave
                                    // like an incoming call. setAutoCancel removes it when tapped.
                                    Notification mNotification = new NotificationCompat.Builder(this, "ASPult")
                                            .setSmallIcon(android.R.drawable.sym_call_incoming)
                                            .setCategory("call")
                                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                                            .setContentTitle("ASPult")
                                            .setContentText(address)
                                            .setAutoCancel(true)
                                            .setSound(notification_sound)
                                            .setContentIntent(pIntent)
                                            .setVibrate(new long[]{1000, 1000})
                                            .build();
                                    // FLAG_INSISTENT repeats the sound until the notification is
                                    // cancelled or opened.
                                    mNotification.flags |= Notification.FLAG_INSISTENT;
                                    noti.notify(the.App().m_NumberNotification, mNotification);
                                }
                                else
                                {
                                    // With no free slot the user is still alerted. However,
                                    // nothing is recorded in the slot arrays, so an off message
                                    // for this lift cannot cancel this notification, and its tap
                                    // opens only an empty Intent.
                                    NotificationManager noti = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                    {
                                        noti.createNotificationChannel(new NotificationChannel("ASPult", "ASPult", NotificationManager.IMPORTANCE_HIGH));
                                    }
                                    PendingIntent pIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                    Uri notification_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "ASPult")
                                            .setSmallIcon(android.R.drawable.sym_call_incoming)
                                            .setCategory("call")
                                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                                            .setContentTitle("ASPult")
                                            .setContentText(address + getString(R.string.OnLSCFromDrvLU))
                                            .setAutoCancel(true)
                                            .setSound(notification_sound)
                                            .setContentIntent(pIntent);
                                    noti.notify(the.App().m_NumberNotification, mBuilder.build());
                                }
                            } else {
                                // Every slot holding this lift's code is cancelled and freed, so
                                // several outstanding calls for one lift are all cleared.
                                for (int i = 0; i < the.App().m_CodLiftNotify.length; i++) {
                                    if (the.App().m_CodLiftNotify[i] == codLift) {
                                        NotificationManager noti = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                        noti.cancel(the.App().m_IdentNotify[i]);
                                        the.App().m_IdentNotify[i] = 0;
                                        the.App().m_CodLiftNotify[i] = 0;
                                    }
                                }
                            }
                        } else {
                            // Unknown lift: the configuration request is still sent. The
                            // notification uses the launcher icon, the alarm category and the
                            // ordinary notification sound. It shows the full address as big text
                            // and is not auto-cancelled.
                            CMesDisp sPars = new CMesDisp();
                            sPars.Create_GetParCfgEx(the.App().m_Token, 4);
                            Tree.s_Send.SendMes(sPars);
                            NotificationManager noti = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                noti.createNotificationChannel(new NotificationChannel("ASPult", "ASPult", NotificationManager.IMPORTANCE_HIGH));
                            }
                            PendingIntent pIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            Uri notification_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "ASPult")
                                    .setSmallIcon(R.drawable.ic_launcher)
                                    .setCategory("alarm")
                                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                                    .setContentTitle("ASPult")
                                    .setContentText(address)
                                    .setSound(notification_sound)
                                    .setContentIntent(pIntent)
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(address));
                            // Pre-increment gives this notification a fresh id. It is not stored
                            // in any slot, so later cancel messages never remove it.
                            noti.notify(++the.App().m_NumberNotification, mBuilder.build());
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Log.w(TAG, "Message dropped", e);
            }
        }
    }
    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token: " + s);
        // The token is kept on the application object and saved with SaveListConnect. It is then
        // sent as the first argument of Create_GetParCfgEx.
        the.App().m_Token = s;
        Log.d(TAG, the.App().m_Token);
        the.App().SaveListConnect(this);
    }
}
