package tw.edu.lorvetia.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Tells whether the device is online; when it is not, says so in a Toast.
 */
public class CheckNetworkState {
    private final Context mContext;

    public CheckNetworkState(Context context) {
        mContext = context;
    }

    /**
     * True when a network is connected, Wi-Fi or mobile. With checkWifi, a Wi-Fi radio that is off
     * is also told to the user. May be called from any thread: the Toast goes to the main looper.
     */
    public boolean check(boolean checkWifi, boolean checkMobile) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final String message;
        if (!connected) {
            message = "目前沒有網路連線，請檢查網路設定";
        } else if (checkWifi && wifi != null && !wifi.isWifiEnabled()) {
            message = "Wi-Fi 未開啟";
        } else {
            return true;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });
        return connected;
    }
}
