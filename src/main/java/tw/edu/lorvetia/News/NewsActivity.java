/*
 * Downloads an RSS news feed on a background AsyncTask and pull-parses each item's title, link and
 * description into one map per item in newsArrayList. On the UI thread it then turns each map into
 * a card; clicking a card opens NewsContentActivity with the title and link packed into the card
 * id. showProgress brackets the work: onPreExecute shows the spinner, and onPostExecute hides it
 * just before drawCardList reads the list that the background thread filled. Touches are dropped
 * while the window is reported as obscured by another window.
 */
package tw.edu.lorvetia.News;

import android.animation.Animator;
import tw.edu.lorvetia.NKNUApplication;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.CardListView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import tw.edu.lorvetia.R;
import tw.edu.lorvetia.Utils.CheckNetworkState;

public class NewsActivity extends AppCompatActivity {
    ProgressBar newsLoadProgress;
    String newsURL;
    /**
     * One map per feed item, with keys "title", "link" and "description"; each doInBackground run
     * starts a fresh list, and drawCardList reads it only after onPostExecute.
     */
    ArrayList<HashMap<String,Object>> newsArrayList;
    /**
     * The item currently being turned into a card inside drawCardList's loop.
     */
    HashMap<String,Object> newsContent;
    ArrayList<Card> cards = new ArrayList<>();
    CheckNetworkState checknetworkstate;
    private NewsGetXMLTask mNewsTask = null;
    /**
     * The activity itself, used by CheckNetworkState and by the card click listener to build the
     * intent.
     */
    Context mContext = this;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false consumes the whole event, so no view under the overlay receives it. The
        // dialog opens only on ACTION_DOWN, so one gesture raises one dialog rather than one per
        // move event.
        if ((ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }
        // A partially obscured window is handled the same way as a fully obscured one.
        if ((ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) showOverlayWarningDialog();
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showOverlayWarningDialog() {
        // The dialog must be shown before getButton is called, because its buttons exist only
        // after show().
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("螢幕覆蓋偵測")
                .setMessage("檢測到您的APP畫面疑似被其他程式覆蓋(如懸浮球、時間懸浮視窗或防藍光功能等)，這可能會造成安全風險，請先關閉覆蓋螢幕畫面之程式，再使用此程式。")
                .setPositiveButton("確定", null)
                .show();
        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);//修改OK按钮的颜色
        btnPositive.setTextColor(Color.BLUE);
        Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);//修改Cancel按钮
        btnNegative.setTextColor(Color.BLACK);
        // Together these make the dialog dismissible only through its button.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
    }

    /**
     * Informational dialog stating that no overlay was detected.
     */
    private void showSafeMessage() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("安全")
                .setMessage("未偵測到任何覆蓋，您可以安心使用。")
                .setPositiveButton("好的", null)
                .show();
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        // This requires API level S or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Asks the system to hide non-system overlay windows above this activity; the touch
            // filter in dispatchTouchEvent still applies on every release.
            this.getWindow().setHideOverlayWindows(true);
        }


        newsLoadProgress = findViewById(R.id.news_load_progress);
        checknetworkstate = new CheckNetworkState(mContext);
        // The task is started from onCreate, so the spinner appears through onPreExecute before
        // any network work begins.
        mNewsTask = new NewsGetXMLTask();
        mNewsTask.execute((Void) null);
    }


    /**
     * Visibility is set at once and again in onAnimationEnd, so the final state matches show after
     * the alpha fade of config_shortAnimTime.
     */
    public void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        newsLoadProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        newsLoadProgress.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                newsLoadProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }


    /**
     * Returns the response body stream, or null if building or executing the request throws; the
     * exception is only printed. The caller owns and must close the stream.
     */
    InputStream getUrlData(String url) {
        InputStream inputStream = null;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet();
            request.setURI(new URI(url));
            HttpResponse response = client.execute(request);

            inputStream = response.getEntity().getContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputStream;
    }



    /**
     * Runs the fetch and parse off the UI thread; onPostExecute then draws the cards on the UI
     * thread.
     */
    public class NewsGetXMLTask extends AsyncTask<Void, Void, Boolean> {
        private InputStreamReader inputReader;

        @Override
        protected void onPreExecute() {
            showProgress(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            newsArrayList = new ArrayList<HashMap<String,Object>>();

            // Collects the fields of the item being parsed; it is replaced after each closing item
            // tag.
            HashMap<String,Object> newsItem = new HashMap<String,Object>();
            XmlPullParserFactory parserFactory;
            try {
                parserFactory = XmlPullParserFactory.newInstance();

                XmlPullParser parser = parserFactory.newPullParser();

                // If the request failed, getUrlData returns null and convertStreamToString throws
                // a NullPointerException, which the last catch below handles.
                String rss = convertStreamToString(getUrlData(new NKNUApplication().getNewsHost() + "nknu_News/RSS.ashx"));

                // Drop the channel's own title and link so only the items' ones are collected
                rss=rss.replace("<title><![CDATA[國立高雄師範大學 最新消息公告]]></title>","");
                rss=rss.replace("<link><![CDATA[https://news.lorvetia.edu.tw/nknu_News/lastNewsList.aspx]]></link>","");

                // The text is re-encoded as UTF-8 and wrapped in BOMInputStream with
                // include=false, so a leading UTF-8 byte order mark is stripped before the parser
                // sees the XML declaration.
                inputReader = new InputStreamReader(
                        new BOMInputStream(
                                new ByteArrayInputStream(rss.getBytes("UTF-8") ),
                                false, ByteOrderMark.UTF_8));

                parser.setInput(inputReader);
                int eventType = parser.getEventType();
                String currentTag = null;
                // Text is captured only between an item's start and end tags.
                boolean inItem = false;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            // currentTag keeps the last start tag's name, so a text event after
                            // </title> but inside the item still reports "title".
                            currentTag = parser.getName();
                            if (inItem == false && currentTag.equals("item")) {
                                inItem = true;
                            }
                            break;
                        // CDATA sections come through next() as TEXT events, so the feed's CDATA
                        // titles and links land here; text before the first item is the channel's.
                        case XmlPullParser.TEXT:
                            if (!inItem) {
                                break;
                            }
                            if (currentTag.equals("title")) {
                                // Only the first text event for each key is kept. Later text under
                                // the same currentTag, such as whitespace between tags, cannot
                                // overwrite it.
                                if(!newsItem.containsKey("title")){
                                    newsItem.put("title", parser.getText());
                                }
                            } else if (currentTag.equals("link")) {
                                if(!newsItem.containsKey("link")){
                                    newsItem.put("link", parser.getText());
                                }
                            } else if (currentTag.equals("description")) {
                                if(!newsItem.containsKey("description")){
                                    newsItem.put("description", parser.getText());
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // At </item> the finished map is stored and a new one begun; an item
                            // missing a tag simply lacks that key.
                            if (parser.getName().equals("item")) {
                                currentTag = parser.getName();
                                inItem = false;
                                newsArrayList.add(newsItem);
                                newsItem = new HashMap<String,Object>();
                            }
                            break;
                    }
                    eventType = parser.next();

                }

            } catch (XmlPullParserException e) {

                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // A null stream from a failed request ends up here, so this branch is the one that
                // runs the network state check.
                e.printStackTrace();
                checknetworkstate.check(true, true);
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // This runs on the UI thread after doInBackground returns, so newsArrayList is
            // complete when drawCardList reads it.
            showProgress(false);
            drawCardList();
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Builds one card per item: a plain-text description excerpt as the body, a shortened title in
     * the header, and a click handler that opens the article.
     */
    void drawCardList() {
        for (int i = 0; i < newsArrayList.size(); i++) {
            newsContent = newsArrayList.get(i);
            Card card = new Card(this, R.layout.card_view);
            // Html.fromHtml strips the description's markup. Carriage returns and newlines are
            // then removed, so the excerpt stays on one line.
            String subTitle = "" + Html.fromHtml("" + newsContent.get("description"));
            subTitle = subTitle.replace("\r", "");
            subTitle = subTitle.replace("\n", "");
            // Example: a 100-character description shows its first 70 characters plus
            // "......(More)"; a 50-character one shows all 50 plus the same suffix.
            if(subTitle.length() >= 70){
                card.setTitle(subTitle.substring(0,70) + "......(More)");
            }else{
                card.setTitle(subTitle + "......(More)");
            }
            CardHeader header = new CardHeader(this);
            String title = (String) newsContent.get("title");
            // The header shows at most 20 characters; a 35-character title is cut to its first 20.
            if(title.length()>= 20){
                header.setTitle(title.substring(0,20));
            }else{
                header.setTitle(title);
            }
            card.addCardHeader(header);
            // Joins title and link with "<split>"; NewsContentActivity splits on it, taking part 0
            // as the title and part 1 as the article URL.
            card.setId(title + "<split>" + newsContent.get("link"));
            card.setOnClickListener(new Card.OnCardClickListener() {
                @Override
                public void onClick(Card card, View view) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, NewsContentActivity.class);
                    intent.putExtra("link", card.getId());
                    startActivity(intent);
                }
            });
            cards.add(card);
        }

        // The adapter is attached only if the layout contains the list view.
        CardArrayAdapter mCardArrayAdapter = new CardArrayAdapter(this, cards);
        CardListView listView = this.findViewById(R.id.myList);
        if (listView != null) {
            listView.setAdapter(mCardArrayAdapter);
        }
    }

    /**
     * Reads the stream line by line and joins the lines without separators, so "a\nb" becomes
     * "ab". It uses the platform default charset and closes the stream in finally. An IOException
     * returns whatever was read so far.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
