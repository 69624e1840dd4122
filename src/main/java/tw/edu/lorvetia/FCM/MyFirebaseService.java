/*
 * Handles Firebase Cloud Messaging callbacks: it registers new device tokens and turns incoming
 * messages into system notifications. onNewToken saves the token in the user preferences and posts
 * it, with the saved stuid, to a web service on the SSO host. The upload runs synchronously inside
 * that callback. onMessageReceived takes the title and body from the notification payload or the
 * data map and picks a target activity by keywords in the title. It then posts a notification
 * whose tap opens that activity.
 */
package tw.edu.lorvetia.FCM;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import tw.edu.lorvetia.MainActivity;
import tw.edu.lorvetia.NKNUApplication;
import tw.edu.lorvetia.R;
import tw.edu.lorvetia.SOS.SOSChatActivity;
import tw.edu.lorvetia.UberBook.UberBookActivity;

public class MyFirebaseService extends FirebaseMessagingService {


    NKNUApplication app;

    /**
     * Set only in onNewToken. Both upload methods read stuid from it, so they must run after that
     * assignment.
     */
    private SharedPreferences userPreferences;


    @Override
    public void onNewToken(@NonNull String token) {

        super.onNewToken(token);
        userPreferences = getSharedPreferences("user", MODE_PRIVATE);
        userPreferences.edit()
                .putString("token",token)
                .apply();
        app=(NKNUApplication) getApplication();

        try {
        // Failures while building or sending the request are ignored, so an upload that fails
        // leaves the token saved only in the preferences.
        sendRegistrationToServer2(new NKNUApplication().getSsoHost() + "WebServices/ajaxFCMToken.aspx",token);} catch (Exception ex){ }

    }

    /**
     * Writes token and stuid as a query string into the POST body, then reads the whole response
     * and drops it. Any failure is thrown to the caller. stuid falls back to guest when none is
     * saved.
     */
    private void sendRegistrationToServer(String path_url,String token) throws Exception {
        URL url = null;
        HttpURLConnection urlcon = null;
        BufferedReader in;
        String qParams = "token=" + token + "&stuid="+userPreferences.getString("stuid", "guest");

        url = new URL(path_url);
        urlcon = (HttpURLConnection) url.openConnection();
        urlcon.setRequestMethod("POST");		//be sure to use POST

        urlcon.setDoOutput(true);
        DataOutputStream output = new DataOutputStream(urlcon.getOutputStream());
        output.writeBytes(qParams);
        output.flush();
        output.close();
        in = new BufferedReader(new InputStreamReader(urlcon.getInputStream()));
        String inputLine;
        StringBuffer response = new StringBuffer();
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();

    }

    /**
     * Sends the same two fields as a form-encoded POST through the Apache client. The response is
     * not read, and any exception inside the try is swallowed, so callers see no failure from the
     * request itself.
     */
    private void sendRegistrationToServer2(String path_url,String token) throws Exception{
        HttpClient httpClient = new DefaultHttpClient();
        // Instantiate a POST HTTP method
        HttpPost m_post = new HttpPost(path_url);
        try
        {
            //Add name-value pairs
            List<NameValuePair> params = new ArrayList<NameValuePair>(2);
            params.add(new BasicNameValuePair("token", token));//要傳送的參數
            params.add(new BasicNameValuePair("stuid", userPreferences.getString("stuid", "guest")));//要傳送的參數

            m_post.setEntity(new UrlEncodedFormEntity(params));
            httpClient.execute(m_post);
        }catch(Exception e){}




    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage)  {
        //接受Server訊息
        super.onMessageReceived(remoteMessage);
        // Either payload is enough: a notification payload supplies title and body, and otherwise
        // they come from the data map.
        if ( remoteMessage.getNotification()!=null || remoteMessage.getData()!=null) {
            String CHANNEL_ID = "";
            // A value from 0 to 9, used both as the channel id suffix and as the notification id.
            // For example, Math.random() of 0.73 gives 7, so the channel is "7" and the id is 7.
            // Posting with an id already on screen replaces that notification, so at most ten from
            // this service show at once.
            int intRandom = (int) (Math.random() * 10);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);


            Intent intent;
            //判斷是否是從FCM的notification 呼叫，或由data呼叫
            boolean bFCMNotification = remoteMessage.getNotification() != null;
            Map<String, String> data = remoteMessage.getData();
            String title = bFCMNotification ? remoteMessage.getNotification().getTitle() : remoteMessage.getData().get("title");
            String body = bFCMNotification ? remoteMessage.getNotification().getBody() : remoteMessage.getData().get("body");
            // cURL always comes from the data map's sub_title entry, even when title and body come
            // from the notification payload. It may be null.
            String cURL = remoteMessage.getData().get("sub_title");
            // A message without a title opens MainActivity like any other title.
            if (title == null) title = "";

            // Keywords are tested in this order and the first match wins. A title holding both the
            // login and the report keyword therefore opens MainActivity with the login extras.
            if (title.contains("登入通知")) {

                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 以新任務啟動 Activity
                // With CLEAR_TOP, any activities above an existing MainActivity in the task are
                // finished before it is shown.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Bundle bundle = new Bundle();
                bundle.putString("Service", "SSOLogin");
                bundle.putString("title", title);
                bundle.putString("body", body);
                bundle.putString("cURL", cURL);
                bundle.putString("confirmDialog", "1");

                intent.putExtras(bundle); // 使用 Bundle 將字串資料傳遞至下一個 Activity
            } else if(title.contains("已發出通報")){
                // The body needs a colon. The gid is the text between the first and second colon,
                // so "x:123" gives "123".
                String gid = body.split(":")[1];
                intent = new Intent(this, SOSChatActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 以新任務啟動 Activity
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putString("gid", gid);
                intent.putExtras(bundle); // 使用 Bundle 將字串資料傳遞至下一個 Activity
            } else if(title.contains("OderGo")){
                // UberBookActivity gets only the title; the body appears only in the notification.
                intent = new Intent(this, UberBookActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 以新任務啟動 Activity
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                intent.putExtras(bundle);
            } else {

                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 以新任務啟動 Activity
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }


            try {
                // The cast keeps the low 32 bits of the time in milliseconds, so the code can be
                // negative. It only needs to differ between notifications.
                int requestCode = (int) System.currentTimeMillis();
                PendingIntent recentIntent ;
                // From Android 12 a PendingIntent must state whether it is mutable, and creating
                // one with neither FLAG_MUTABLE nor FLAG_IMMUTABLE throws.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Each notification gets its own request code, so a newer one doesn't
                    // overwrite the extras behind an older one.
                    recentIntent = PendingIntent.getActivity(this, requestCode, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                }else{
                    recentIntent = PendingIntent.getActivity(this, requestCode, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }

                // From Android 8 a notification must name an existing channel. A channel is
                // created here for the chosen id when the system has none yet.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (notificationManager.getNotificationChannel(CHANNEL_ID + intRandom) == null) {
                        // Importance and vibration are fixed once a channel exists. Later changes
                        // to these lines do not reach channels already created on a device.
                        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID + intRandom, "Notify", NotificationManager.IMPORTANCE_HIGH);
                        notificationChannel.enableVibration(true);
                        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    // The builder names the same id as the channel just checked, so the
                    // notification lands on that channel.
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID + intRandom);
                    notificationBuilder.setContentTitle(title)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentText(body)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true)
                            .setContentIntent(recentIntent)
                            .setTicker("請點選")
                            .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});


                    notificationManager.notify(intRandom, notificationBuilder.build());
                }else{
                    // Before Android 8 there are no channels. This path uses the framework
                    // builder, sets an explicit timestamp and only the default vibration, and has
                    // no ticker.
                    Notification.Builder nb = new Notification.Builder(getApplicationContext())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(title)
                            .setWhen(System.currentTimeMillis())
                            .setContentText(body)
                            .setContentIntent(recentIntent)
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_VIBRATE);
                    notificationManager.notify(intRandom,nb.build());
                }
            }catch(Exception ex) {
                // Errors while building or posting the notification are only logged, and no
                // notification is shown for that message.
                Log.d("exERR", ex.getMessage());
            }
        }
    }

        /**
         * Called when the server dropped messages before delivery. This override only calls super
         * and fetches nothing again.
         */
        @Override
        public void onDeletedMessages () {
            super.onDeletedMessages();
        }
    }
