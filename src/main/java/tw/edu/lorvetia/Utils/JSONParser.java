package tw.edu.lorvetia.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import java.util.List;

import tw.edu.lorvetia.NKNUApplication;

/**
 * Sends a GET or POST with form parameters and parses the reply as one JSON object.
 * Blocking: call it off the UI thread.
 */
public class JSONParser {

    public JSONParser() {
    }

    /**
     * Returns the parsed reply, or null when the request or the parsing fails.
     */
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response;
            if (method.equals("POST")) {
                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                response = httpClient.execute(httpPost);
            } else {
                if (!params.isEmpty()) {
                    url += "?" + URLEncodedUtils.format(params, "UTF-8");
                }
                response = httpClient.execute(new HttpGet(url));
            }
            return new JSONObject(NKNUApplication.convertStreamToString(response.getEntity().getContent()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
