/*
 * Android application object that holds the app's shared configuration and helpers. It builds the
 * server endpoint URLs from host prefixes when the object is created. It opens an encrypted
 * preference store once per process and caches it in a static field. It encrypts and decrypts
 * strings with AES using an IV and key read from that store. It also offers stream-to-string
 * helpers and lookup tables that turn server-sent strings into resource IDs, activity classes and
 * side-menu item IDs. Encrypt and Dencrypt go through EncryptAES and DecryptAES, and both of those
 * fetch the store through getAesPreferences, which onCreate calls first.
 */
package tw.edu.lorvetia;

import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import androidx.multidex.MultiDexApplication;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import tw.edu.lorvetia.Calendar.CalendarActivity;
import tw.edu.lorvetia.CarCheck.CarCheckActivity;
import tw.edu.lorvetia.CarTime.BusActivity;
import tw.edu.lorvetia.Certificate.CertificateActivity;
import tw.edu.lorvetia.Ebook.EbookActivity;
import tw.edu.lorvetia.Live.LiveActivity;
import tw.edu.lorvetia.Lunch.LunchServiceListActivity;
import tw.edu.lorvetia.NFC.AccessActivity;
import tw.edu.lorvetia.NetworkCheck.NetworkCheckActivity;
import tw.edu.lorvetia.News.NewsActivity;
import tw.edu.lorvetia.PhoneBook.PhoneBookActivity;
import tw.edu.lorvetia.QRScan.RepairActivity;
import tw.edu.lorvetia.SOS.SOSActivity;
import tw.edu.lorvetia.ShowHistory.ShowHistoryActivity;
import tw.edu.lorvetia.SignIn.SignInMainActivity;
import tw.edu.lorvetia.UberBook.UberBookActivity;
import tw.edu.lorvetia.iVoting.iVotingActivity;

/**
 * All URL and SOS fields are plain mutable instance state with no locking, so a setter changes
 * what every later getter call on this object returns.
 */
public class NKNUApplication extends MultiDexApplication {

    //HTTP Configs
    private String httpHost = System.getProperty("lorvetia.httpHost", "https://apps.lorvetia.edu.tw/");
    /**
     * The hosts come from JVM system properties and fall back to the given defaults. Every derived
     * URL appends a path straight to a host with no separator, so a host set here must end with
     * "/".
     */
    private String ssoHost = System.getProperty("lorvetia.ssoHost", "https://sso.lorvetia.edu.tw/");
    private String newsHost = System.getProperty("lorvetia.newsHost", "https://news.lorvetia.edu.tw/");
    private String login = httpHost + "login.php";
    private String rwdLink = httpHost + "rwd/json";
    private String headerImg = httpHost+"header.php";
    private String dispatcher = httpHost + "dispatcherV2.php";

    // News
    private String newsCheckLike = httpHost + "NEWS/check_likedV2.php";
    /**
     * The like-count endpoints sit under the same NEWS path as the check above and are likewise
     * frozen at construction.
     */
    private String newsLikeCount = httpHost + "NEWS/get_like_count.php";
    private String newsAddLikeCount = httpHost + "NEWS/add_like_countV2.php";

    // E-Book
    private String eBookHttpHost = httpHost+"online_books/index.php";

    //Voting
    private String voteCheckTime = httpHost + "iVoting/check_time.php";
    /**
     * The voting URLs are fixed PHP paths under httpHost, one field per endpoint, each with its
     * own setter.
     */
    private String voteCheckVoted = httpHost + "iVoting/check_voted.php";
    private String voteQuestionList = httpHost + "iVoting/question_list.php";
    private String voteQuestionCreate = httpHost + "iVoting/q_create.php";
    private String voteQuestionReply = httpHost + "iVoting/question_reply.php";
    private String voteAnswerList = httpHost + "iVoting/answer_list.php";

    //Bus Time
    private String busHPToYC = httpHost + "bus_nosql/toYCXML";
    /**
     * The bus URLs point at paths without file extensions, apart from busStopTimePlainText below.
     */
    private String busYCToHP = httpHost + "bus_nosql/toHPXML";
    private String busLineTime = httpHost + "bus_nosql/lineTimeXML";
    private String busStopTime = httpHost + "bus_nosql/stopsXML";
    /**
     * busStops starts with the same URL as busStopTime but is a separate field, so setBusStops and
     * setBusStopTime each change only their own value.
     */
    private String busStops = httpHost + "bus_nosql/stopsXML";
    private String busStopTimePlainText = httpHost + "bus/stop_time_plain_text.php";
    private String busSetting = httpHost + "bus_nosql/setting";


    //SOS
    private String currentSOS = "";
    /**
     * The SOS endpoints are built from httpHost. The currentSOS field above is not a URL: it
     * starts empty and holds whatever SOS value callers store through setCurrentSOS.
     */
    private String sosGenereateGroup = httpHost + "sos/g_group.php";
    private String sosChatLink = httpHost + "sos/msgV2";
    private String sosGetIP = httpHost + "sos/get_client_ip.php";
    private String sosHistoryList = httpHost + "sos/historyMsgv2";

    //Network Check
    private String networkCheckPingIPList = httpHost + "pingIPList.php";

    //Traceroute
    private String tracerouteReport = httpHost + "webreport.php";

    //Wifi
    private String wifireport = httpHost+"wifi/report.php";

    //Weather Map
    private String weathermapH = ssoHost + "StudentProfile/Day/weathermapH.aspx";
    /**
     * Unlike most endpoints, the weather-map pages are built on ssoHost, not httpHost.
     */
    private String weathermapY = ssoHost + "StudentProfile/Day/weathermapY.aspx";

    //Rank
    private String rank = httpHost + "rank";
    //Order Count
    private String orderCheckStaff = ssoHost + "Staff/OrderCheck.aspx";
    /**
     * The order-check pages are also built on ssoHost.
     */
    private String orderCheckStuDay = ssoHost + "StudentProfile/Day/OrderCheck.aspx";
    /**
     * Both payment-check URLs end in "?ID=", so callers must append the ID value. The staff and
     * student fields start with identical text but can hold different values.
     */
    private String paymentCheckStaff = ssoHost + "iCampus/iHealth/iEat/Management/PaymentCheck.aspx?ID=";
    private String paymentCheckStuDay = ssoHost + "iCampus/iHealth/iEat/Management/PaymentCheck.aspx?ID=";

    /**
     * Each getter returns the field's current value, which is either the value from construction
     * or the last value given to its setter.
     */
    public String getHttpHost() {
        return this.httpHost;
    }
    public String getSsoHost() {
        return this.ssoHost;
    }
    public String getNewsHost() {
        return this.newsHost;
    }
    /**
     * Replaces only the host. URLs already built from the old host, such as login and dispatcher,
     * keep their old value.
     */
    public void setHttpHost(String httpHost){
        this.httpHost = httpHost;
    }
    public String getLogin() {
        return this.login;
    }
    public void setLogin(String login){
        this.login = login;
    }
    public String getHeaderImg() {
        return this.headerImg;
    }
    public void setHeaderImg(String inputString){
        this.headerImg = inputString;
    }
    public String getRwdLink() {
        return this.rwdLink;
    }
    public void setRwdLink(String input){
        this.rwdLink = input;
    }
    public String getDispatcher() {
        return this.dispatcher;
    }
    public void setDispatcher(String inString){
        this.dispatcher = inString;
    }
    public String getNewsCheckLike() {
        return this.newsCheckLike;
    }
    public void setNewsCheckLike(String inString){
        this.newsCheckLike = inString;
    }
    public String getNewsLikeCount() {
        return this.newsLikeCount;
    }
    public void setNewsLikeCount(String inString){
        this.newsLikeCount = inString;
    }
    public String getNewsAddLikeCount() {
        return this.newsAddLikeCount;
    }
    public void setNewsAddLikeCount(String inString){
        this.newsAddLikeCount = inString;
    }
    public String geteBookHttpHost() {
        return this.eBookHttpHost;
    }
    public void seteBookHttpHost(String inString){
        this.eBookHttpHost = inString;
    }
    public String getVoteCheckTime() {
        return this.voteCheckTime;
    }
    public void setVoteCheckTime(String inString){
        this.voteCheckTime = inString;
    }
    public String getVoteCheckVoted() {
        return this.voteCheckVoted;
    }
    public void setVoteCheckVoted(String inString){
        this.voteCheckVoted = inString;
    }
    public String getVoteQuestionList() {
        return this.voteQuestionList;
    }
    public void setVoteQuestionList(String inString){
        this.voteQuestionList = inString;
    }
    public String getVoteQuestionCreate() {
        return this.voteQuestionCreate;
    }
    public void setVoteQuestionCreate(String inString){
        this.voteQuestionCreate = inString;
    }
    public String getVoteQuestionReply() {
        return this.voteQuestionReply;
    }
    public void setVoteQuestionReply(String inString){
        this.voteQuestionReply = inString;
    }
    public String getVoteAnswerList() {
        return this.voteAnswerList;
    }
    public void setVoteAnswerList(String inString){
        this.voteAnswerList = inString;
    }
    public String getBusHPToYC() {
        return this.busHPToYC;
    }
    public void setBusHPToYC(String inString){
        this.busHPToYC = inString;
    }
    public String getBusYCToHP() {
        return this.busYCToHP;
    }
    public void setBusYCToHP(String inString){
        this.busYCToHP = inString;
    }
    public String getBusLineTime() {
        return this.busLineTime;
    }
    public void setBusLineTime(String inString){
        this.busLineTime = inString;
    }
    public String getBusStopTime() {
        return this.busStopTime;
    }
    public void setBusStopTime(String inString){
        this.busStopTime = inString;
    }
    public String getBusStops() {
        return this.busStops;
    }
    /**
     * busSetting has both a getter and a setter, even though they sit apart from each other here.
     */
    public String getBusSetting() { return this.busSetting; }
    public void setBusSetting(String inString){
        this.busSetting = inString;
    }
    public void setBusStops(String inString){
        this.busStops = inString;
    }
    public String getBusStopTimePlainText() {
        return this.busStopTimePlainText;
    }
    public void setBusStopTimePlainText(String inString){
        this.busStopTimePlainText = inString;
    }
    /**
     * Returns "" until setCurrentSOS has been called, because the field's initializer sets it to
     * the empty string.
     */
    public String getCurrentSOS() {
        return this.currentSOS;
    }
    public void setCurrentSOS(String inString){
        this.currentSOS = inString;
    }
    public String getSosGenereateGroup() {
        return this.sosGenereateGroup;
    }
    public void setSosGenereateGroup(String inString){
        this.sosGenereateGroup = inString;
    }
    public String getSosChatLink() {
        return this.sosChatLink;
    }
    public void setSosChatLink(String inString){
        this.sosChatLink = inString;
    }
    public String getSosGetIP() {
        return this.sosGetIP;
    }
    public void setSosGetIP(String inString){
        this.sosGetIP = inString;
    }
    public String getSosHistoryList() {
        return this.sosHistoryList;
    }
    public void setSosHistoryList(String inString){
        this.sosHistoryList = inString;
    }
    /**
     * From here on, the fields have getters but no setters, so they keep their construction-time
     * values for the life of the object.
     */
    public String getNetworkCheckPingIPList() {
        return this.networkCheckPingIPList;
    }
    public String getTracerouteReport(){
        return this.tracerouteReport;
    }
    public String getWifiReport(){
        return this.wifireport;
    }
    public String getWeatherMapH(){
        return this.weathermapH;
    }
    public String getWeatherMapY(){
        return this.weathermapY;
    }
    public String getRank(){
        return this.rank;
    }
    public String getOrderCheckStaff(){
        return this.orderCheckStaff;
    }
    public String getOrderCheckStuDay(){
        return this.orderCheckStuDay;
    }

    public String getPaymentCheckStaff(){
        return paymentCheckStaff;
    }
    public String getPaymentCheckStuDay(){
        return paymentCheckStuDay;
    }

    /**
     * This field is static, so the preference store is shared by every instance in the process.
     * Once it is assigned, whether to the encrypted store or to the fallback, it is never rebuilt.
     */
    private static SharedPreferences cachedAesPreferences;

    /**
     * The store is opened at application start so that later Encrypt and Dencrypt calls find it
     * already cached.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        getAesPreferences();
    }

    /**
     * Returns the cached store, or creates it on first use. A non-null cache short-circuits every
     * later call, so a failure to build the encrypted store is not retried in the same process.
     */
    public SharedPreferences getAesPreferences() {
        if (cachedAesPreferences != null) return cachedAesPreferences;

        try {
            // Builds or loads the master key with the AES256_GCM scheme, which the library keeps
            // in the Android Keystore.
            MasterKey masterKey = new MasterKey.Builder(this)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();

            // Opens "secret_shared_prefs" with keys encrypted by AES256_SIV and values by
            // AES256_GCM. Reads and writes through the returned object are encrypted and decrypted
            // transparently.
            cachedAesPreferences = EncryptedSharedPreferences.create(
                    this,
                    "secret_shared_prefs",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException | IOException e) {
            // Logs the failure with its stack trace before switching to the fallback store.
            Log.e("NKNU_APP", "EncryptedSharedPreferences 初始化失敗", e);
            // Falls back to the ordinary private preferences file "fallback_prefs", which does not
            // hold the values written to the encrypted file. IV and KEY lookups there then return
            // "" unless something wrote them into this file.
            cachedAesPreferences = getSharedPreferences("fallback_prefs", MODE_PRIVATE);
        }
        return cachedAesPreferences;
    }

    //AES
    public String Encrypt(String message) {
        // Null or empty input returns "" without touching the cipher. Callers therefore get ""
        // both for empty input and for any failure, and cannot tell the two apart from the result.
        if (message == null || message.isEmpty()) return "";
        try {
            // Encrypts the message's UTF-8 bytes. EncryptAES returns null when IV or KEY is
            // missing or the cipher fails.
            byte[] encrypted = EncryptAES(message.getBytes("UTF-8"));
            // Base64.DEFAULT inserts a line break every 76 characters and adds one at the end. For
            // example, a 5-byte message pads to one 16-byte block, which encodes to 24 characters
            // plus a newline.
            return (encrypted == null) ? "" : Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reverses Encrypt: Base64-decodes the input, decrypts it with the same stored IV and key,
     * then reads the result as UTF-8. Null, empty or undecodable input, and any cipher failure,
     * all give "".
     */
    public String Dencrypt(String encryptedMessage) {
        if (encryptedMessage == null || encryptedMessage.isEmpty()) return "";
        try {
            // Base64.decode with DEFAULT accepts the line breaks that Encrypt's encoding inserts.
            // Malformed Base64 throws IllegalArgumentException, which the catch below turns into
            // "".
            byte[] decodedFromBase64 = Base64.decode(encryptedMessage, Base64.DEFAULT);
            byte[] decrypted = DecryptAES(decodedFromBase64);
            return (decrypted == null) ? "" : new String(decrypted, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads IV and KEY from the preference store on every call, so a value changed in the store
     * takes effect on the next encryption.
     */
    private byte[] EncryptAES(byte[] message) {
        try {
            SharedPreferences prefs = getAesPreferences();
            // A missing entry reads as "", which the guard below treats as "not configured".
            String iv = prefs.getString("IV", "");
            String key = prefs.getString("KEY", "");

            // Returns null instead of throwing, and Encrypt maps that null to "".
            if (iv.isEmpty() || key.isEmpty()) return null;

            // The IV's raw UTF-8 bytes are used directly, so CBC needs the string to encode to
            // exactly 16 bytes, or init throws.
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
            // The key's UTF-8 bytes must come to 16, 24 or 32 bytes for AES, or init throws
            // InvalidKeyException, which the catch turns into null.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            // With CBC and PKCS5 padding, the output is always a whole number of 16-byte blocks: a
            // 15-byte input becomes 16 bytes, and a 16-byte input becomes 32 bytes.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            // The same fixed IV is used for every message, so equal plaintexts give equal
            // ciphertexts.
            return cipher.doFinal(message);
        } catch (Exception e) {
            Log.e("NKNU_APP", "EncryptAES Error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Mirrors EncryptAES in decrypt mode with the same stored IV and key. The input must come from
     * the same key and IV pair, or doFinal fails.
     */
    private byte[] DecryptAES(byte[] messageAfterBase64Decoded) {
        try {
            SharedPreferences prefs = getAesPreferences();
            String iv = prefs.getString("IV", "");
            String key = prefs.getString("KEY", "");

            // An unset IV or KEY yields null, which Dencrypt turns into "".
            if (iv.isEmpty() || key.isEmpty()) return null;

            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            // doFinal throws BadPaddingException on a wrong key or corrupted data, and
            // IllegalBlockSizeException when the length is not a multiple of 16. Both end up as
            // null.
            return cipher.doFinal(messageAfterBase64Decoded);
        } catch (Exception e) {
            Log.e("NKNU_APP", "DecryptAES Error: " + e.getMessage());
            return null;
        }
    }
    /**
     * Reads the whole stream with the reader's default charset and returns the joined text. For
     * example, "a\nb" becomes "ab".
     */
    public static String convertStreamToString(InputStream is) {
        // Reads line by line; line breaks are dropped
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        // If readLine throws partway through, the lines read so far are still returned, because
        // the catch only prints the error.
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
                // The caller's stream is always closed in the finally block, so callers must not
                // read from it afterwards.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An empty stream gives "".
        return sb.toString();
    }

    /**
     * Same reading and closing as convertStreamToString, but it returns the builder itself so the
     * caller can keep appending or editing without another copy.
     */
    public static StringBuilder convertStreamToStringBuilder(InputStream is) {
        // Reads line by line; line breaks are dropped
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
        // A fresh StringBuilder is returned, empty when the stream had no data.
        return sb;
    }

    /**
     * Maps a server icon name to the string resource that holds its icon-font glyph. Unknown names
     * give 0, so callers should check for 0 before using the ID as a resource.
     */
    public int GetFontawesomeID(String findFontawesomeID)
    {
        int retID = 0;
        // A switch on a String compares with equals, so matching is case-sensitive:
        // "fontawesome:Star" matches but "fontawesome:star" does not. A null argument throws
        // NullPointerException.
        switch (findFontawesomeID)
        {
            case "fontawesome:Star":
                retID = R.string.fa_star;
                break;
            case "fontawesome:bullhorn":
                retID = R.string.fa_bullhorn_solid;
                break;
            case "fontawesome:help":
                retID = R.string.fa_hands_helping_solid;
                break;
            case "fontawesome:phone":
                retID = R.string.fa_phone_solid;
                break;
            case "fontawesome:task":
                retID = R.string.fa_tasks_solid;
                break;
            case "fontawesome:users":
                retID = R.string.fa_users_solid;
                break;
            case "fontawesome:eye":
                retID = R.string.fa_eye;
                break;
            case "fontawesome:user-check":
                retID = R.string.fa_user_check_solid;
                break;
            case "fontawesome:eye_slash":
                retID = R.string.fa_eye_slash;
                break;
            case "fontawesome:heart":
                retID = R.string.fa_heart_solid;
                break;
            case "fontawesome:school":
                retID = R.string.fa_school_solid;
                break;
            case "fontawesome:cannabis":
                retID = R.string.fa_cannabis_solid;
                break;
            case "fontawesome:bicycle":
                retID = R.string.fa_bicycle_solid;
                break;
            case "fontawesome:people-carry":
                retID = R.string.fa_people_carry_solid;
                break;
            case "fontawesome:ellipsis-h":
                retID = R.string.fa_ellipsis_h_solid;
                break;
            case "fontawesome:comment-alt":
                retID = R.string.fa_comment_alt;
                break;
            case "fontawesome:passport":
                retID = R.string.fa_passport_solid;
                break;
            case "fontawesome:door-open":
                retID = R.string.fa_door_open_solid;
                break;
            case "fontawesome:shoe-prints":
                retID = R.string.fa_shoe_prints_solid;
                break;
            case "fontawesome:book-reader":
                retID = R.string.fa_book_reader_solid;
                break;
            case "fontawesome:radiation":
                retID = R.string.fa_radiation_solid;
                break;
        }
        // retID keeps its initial value of 0 when no case matched, because there is no default
        // branch.
        return retID;
    }

    /**
     * Maps a server icon name to a drawable resource. Unlike GetFontawesomeID, unknown names fall
     * to the school drawable, so the result is never 0.
     */
    public int GetResourceID(String findResourceID)
    {
        int retID = 0;
        switch (findResourceID)
        {
            case "ic_today_48pt":
                retID = R.drawable.ic_today_black_48dp;
                break;
            // The table chooses the drawable, not the key's name. For example,
            // "ic_location_on_48pt" yields ic_build_black_48dp, and "ic_report_problem_48pt"
            // further down yields the warning drawable.
            case "ic_location_on_48pt":
                retID = R.drawable.ic_build_black_48dp;
                break;
            case "ic_local_library_48pt":
                retID = R.drawable.ic_local_library_black_48dp;
                break;
            case "ic_monetization_on_48pt":
                retID = R.drawable.ic_monetization_on_black_48dp;
                break;
            case "ic_network_check_48pt":
                retID = R.drawable.ic_network_check_black_48dp;
                break;
            case "ic_import_contacts_48pt":
                retID = R.drawable.ic_import_contacts_black_48dp;
                break;
            case "ic_notifications_48pt":
                retID = R.drawable.ic_notifications_black_48dp;
                break;
            case "ic_ticket_48pt":
                retID = R.drawable.ic_ticket_48pt;
                break;
            case "ic_report_problem_48pt":
                retID = R.drawable.ic_warning_black_48dp;
                break;
            case "ic_video_library_48pt":
                retID = R.drawable.ic_video_library_black_48dp;
                break;
            case "ic_check_box":
                retID = R.drawable.ic_check_box_black_48dp;
                break;
            // The default branch covers every unlisted name, including "".
            default:
                retID = R.drawable.ic_school_black_48dp;
                break;
        }
        return retID;
    }

    /**
     * Turns a server-sent activity name into its Activity class so a screen can be launched from a
     * string. A name must match a case exactly to be found.
     */
    public Class GetNativeClass(String inString)
    {
        switch (inString)
        {
            case "CalendarActivity":
                return CalendarActivity.class;
            case "NetworkCheckActivity":
                return NetworkCheckActivity.class;
            case "AccessActivity":
                return  AccessActivity.class;
            case "RepairActivity":
                return RepairActivity.class;
            case "BusActivity":
                return BusActivity.class;
            case "UberBookActivity":
                return UberBookActivity.class;
            case "PhoneBookActivity":
                return PhoneBookActivity.class;
            case  "SOSActivity":
                return SOSActivity.class;
            case "NewsActivity":
                return NewsActivity.class;
            case "CarCheckActivity":
                return CarCheckActivity.class;
            case "ShowHistoryActivity":
                return ShowHistoryActivity.class;
            case "LiveActivity":
                return LiveActivity.class;
            case "EbookActivity":
                return EbookActivity.class;
            case "iVotingActivity":
                return iVotingActivity.class;
            case "CertificateActivity":
                return CertificateActivity.class;
            case "SignInMainActivity":
                return SignInMainActivity.class;
            case "LunchServiceListActivity":
                return LunchServiceListActivity.class;
        }
        // Unmatched names return null, so a caller that builds an Intent from the result must
        // check for null first. A null argument throws NullPointerException in the switch.
        return null;
    }

    /**
     * Maps a numeric menu code sent as a string to a navigation-drawer item ID. Matching is by
     * exact text, so "01" or " 1" does not match "1".
     */
    public int GetSideMenuID(String inString)
    {
        switch (inString)
        {
            // The cases are not in numeric order, and "99" is a code of its own, not a number
            // range.
            case "1":
                return R.id.nav_home;
            case "2":
                return R.id.nav_news;
            case "3":
                return R.id.nav_activity;
            case "9":
                return R.id.nav_fqa;
            case "6":
                return R.id.nav_favourite;
            case "8":
                return R.id.nav_lis;
            case "4":
                return R.id.nav_alert;
            case "7":
                return R.id.nav_attendance;
            case "99":
                return R.id.nav_phone;
            case "5":
                return R.id.nav_others;
        }
        // 0 means "no menu item" for any code missing from the table.
        return 0;
    }

    /**
     * The first part of the key comes from a string resource, so it can differ per build or
     * resource configuration.
     */
    private String getKO(){
        return getResources().getString(R.string.KO);
    }
    /**
     * The first part of the IV comes from a separate string resource, R.string.IO.
     */
    private String getIO(){
        return getResources().getString(R.string.IO);
    }
    /**
     * The literal "WEB" is joined to one character made by getChar.
     */
    private String getKT(){
        return "WEB" + getChar(83);//S
    }
    private String getIT(){
        return "WEB" + getChar(83);//S
    }
    /**
     * The four characters are appended in the order shown, and the order decides the resulting
     * string.
     */
    private String getKR(){
        StringBuffer res = new StringBuffer();
        res.append(getChar(69))
                .append(getChar(82))
                .append(getChar(86))
                .append(getChar(73));
        return res.toString();
    }
    /**
     * Builds the same characters in the same order as getKR, but as its own method for the IV
     * side.
     */
    private String getIR(){
        StringBuffer res = new StringBuffer();
        res.append(getChar(69))
                .append(getChar(82))
                .append(getChar(86))
                .append(getChar(73));
        return res.toString();
    }
    /**
     * The literal "CE" is followed by two characters from getChar.
     */
    private String getKF(){
        return "CE" + getChar(33) + getChar(33);//!!
    }
    private String getIF(){
        return "CE" + getChar(33) + getChar(33);//!!
    }
    // Assembles the key from its parts
    protected String getK(){
        // The parts are concatenated in the order O, T, R, F. Changing the order or any part
        // changes the resulting key string.
        StringBuffer res = new StringBuffer();
        res.append(getKO())
                .append(getKT())
                .append(getKR())
                .append(getKF());
        return res.toString();
    }
    // Assembles the IV from its parts
    protected String getI(){
        // The IV is built in the same O, T, R, F order from the I-prefixed parts, and only its
        // first part comes from a different resource than the key's.
        StringBuffer res = new StringBuffer();
        res.append(getIO())
                .append(getIT())
                .append(getIR())
                .append(getIF());
        return res.toString();
    }
    /**
     * Casts the int to a char by its UTF-16 code unit, so values outside 0 to 65535 wrap around.
     */
    private char getChar(int i){
        return (char)i;
    }
}
