package tw.edu.lorvetia.Utils;

import java.net.HttpURLConnection;
import java.net.URL;

import tw.edu.lorvetia.NKNUApplication;

/**
 * Asks the campus server which address this device's requests come from.
 */
public class SourceIPResponse {

    public SourceIPResponse() {
    }

    /**
     * The server's reply ("...Current IP Address: a.b.c.d</body></html>"), or null when it can't
     * be had. Blocking: call it off the UI thread.
     */
    public String getSourceIP() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(new NKNUApplication().getSosGetIP()).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            return NKNUApplication.convertStreamToString(connection.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
