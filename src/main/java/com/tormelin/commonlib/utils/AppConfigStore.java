/*
 * Keeps app-wide settings and small counters in the private "config" SharedPreferences, behind one
 * lazily created instance bound to AppConfig.appContext. The login session is kept in those
 * preferences, in a file under the app's files directory and in a second preferences file: reads
 * try the file first, then the preferences, and copy whatever they find back into the file. Daily
 * sign-in and ad-pop counters are stored as "yyyy-MM-dd,count" strings that count as zero once the
 * date no longer matches today. History and hidden tips are comma-joined strings, while push data,
 * deep links and the from-message flag are cleared when read. Static helpers resolve a device
 * identifier from a cached preference, a device id lookup or a GUID file under
 * StoragePaths.basePath.
 */
package com.tormelin.commonlib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.common.CommonConstants;
import com.tormelin.commonlib.storage.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AppConfigStore {
    private static AppConfigStore instance;
    private static final String PREFS_NAME = "config";
    /**
     * Key names inside the config preferences file, each read and written only by its own getter
     * and setter; renaming any of them, creditDayKey's spelling included, would leave values saved
     * under the old name unreachable.
     */
    private String sessionKey = "user_session";
    private String historyKey = "history";
    private String firstInstallKey = "first_install";
    private String genderKey = "gender";
    private String showShelfKey = "show_shelf";
    private String showStoreKey = "show_store";
    private String showFinderKey = "show_finder";
    private String showMineKey = "show_mine";
    private String showStoreIndexKey = "show_store_index";
    private String signTimeKey = "sign_time";
    private String adPopTimeKey = "ad_pop_time";
    private String adPopIdTimeKey = "ad_pop_id_time";
    private String pushDataKey = "push_data";
    private String dpLinkDataKey = "dp_link_data";
    private String accountKey = "account";
    private String couponMaxKey = "coupon_max";
    private String couponDateKey = "coupon_date";
    private String hideSmsQuickTipKey = "HideSmsQuickTip";
    private String creditDayKey = "creit_day";
    private String fromMessageKey = "from_message";
    private SharedPreferences prefs;

    /**
     * Private so that instances come only from getInstance, which makes every caller share one
     * preferences handle.
     */
    private AppConfigStore(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Creates the instance on first call, so AppConfig.appContext must already be set by then or
     * the constructor fails with a NullPointerException.
     */
    public static AppConfigStore getInstance() {
        if (instance == null) {
            instance = new AppConfigStore(AppConfig.appContext);
        }
        return instance;
    }

    /**
     * Returns the first non-empty session found, in order: session file, config preferences, then
     * AutoLoginSession in the changdu_setting preferences; "" when none has one.
     */
    public String getUserSession() {
        String session = readSessionFile();
        if (TextUtils.isEmpty(session)) {
            session = this.prefs.getString(this.sessionKey, "");
            if (!TextUtils.isEmpty(session)) {
                // Copies the preference value into the file so the next call is answered by
                // readSessionFile without reaching the preferences.
                writeSessionFile(session);
            } else {
                // Last fallback: a session found only here is written to the file but not to the
                // config preferences.
                String value = AppConfig.appContext.getSharedPreferences("changdu_setting", Context.MODE_PRIVATE).getString("AutoLoginSession", null);
                if (!TextUtils.isEmpty(value)) {
                    writeSessionFile(value);
                    session = value;
                }
            }
        }
        return session;
    }

    /**
     * Clears all three stores, because leaving any one set would let getUserSession restore the
     * session from it on the next call.
     */
    public void clearUserSession() {
        this.prefs.edit().putString(this.sessionKey, "").apply();
        AppConfig.appContext.getSharedPreferences("changdu_setting", Context.MODE_PRIVATE).edit().remove("AutoLoginSession").apply();
        writeSessionFile("");
    }

    private String readSessionFile() {
        String sid = "";
        // The session file lives in the app's own storage, where other apps can't read it.
        String cache_dir = AppConfig.appContext.getFilesDir() + File.separator;
        // Must build the same path as writeSessionFile, otherwise reads and writes would use
        // different files.
        File file = new File(cache_dir + ".tIdConf/" + ".init_" + CommonConstants.productId + "_sid.cfg");
        // 1 确保文件所在目录存在
        file.getParentFile().mkdirs();
        // An unwritable or absent file yields "", which makes getUserSession fall back to the
        // preferences.
        if (!file.canWrite()) {
            return sid;
        }
        // 3 读取文件内容
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            // Only the first line is used; writeSessionFile writes the session with no line break,
            // so the whole value is this line.
            String lineStr = br.readLine();
            if (lineStr != null) {
                sid = lineStr;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return sid;
    }

    /**
     * 写入至应用自己的存储
     */
    private void writeSessionFile(String data) {
        // Replaces the whole content of the session file with data; every I/O error is printed and
        // swallowed, so callers get no signal of failure.
        RandomAccessFile raf = null;
        try {
            String cache_dir = AppConfig.appContext.getFilesDir() + File.separator;
            File file = new File(cache_dir + ".tIdConf/" + ".init_" + CommonConstants.productId + "_sid.cfg");
            // 1 确保文件所在目录存在
            file.getParentFile().mkdirs();
            // Returns silently when the file can't be written, leaving the preferences as the only
            // copy of the session.
            if (!file.canWrite()) {
                return;
            }

            // 2 写入文件
            file.createNewFile();
            raf = new RandomAccessFile(file, "rw");
            // Truncates first so a shorter session doesn't keep trailing bytes of a longer
            // previous one; writing "" leaves an empty file that reads back as "".
            raf.setLength(0);
            // Encoded with the platform default charset, the same one FileReader uses when reading
            // it back.
            raf.write(data.getBytes());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes both the preferences and the file, so a later getUserSession finds the value on its
     * first, file-based step.
     */
    public void saveUserSession(String session) {
        this.prefs.edit().putString(this.sessionKey, session).apply();
        writeSessionFile(session);
    }

    /**
     * Moves or appends the entry to the end of the list, so the newest search is always last.
     * Example: stored "a,b,c", adding "b" gives "a,c,b"; with nothing stored, "".split gives [""],
     * which the empty check skips, so the result is just "b".
     */
    public void addHistory(String newHistory) {
        // Turns line breaks into spaces and trims, e.g. " foo\nbar " becomes "foo bar", so one
        // entry can't span lines; an entry that itself contains a comma is split into two entries
        // by the next read.
        newHistory = newHistory.replace("\n", " ").trim().replace("\r", " ").trim();
        String oldHistory = getHistory();
        List<String> list = new ArrayList<String>(Arrays.asList(oldHistory.split(",")));
        if (list.contains(newHistory)) {
            list.remove(newHistory);
        }
        StringBuffer sb = new StringBuffer();
        for (String his : list) {
            if (!TextUtils.isEmpty(his)) {
                sb.append(his);
                sb.append(",");
            }
        }
        sb.append(newHistory);
        this.prefs.edit().putString(this.historyKey, sb.toString()).apply();
    }

    /**
     * Defaults to true, so a fresh install reports first-install until markInstalled runs.
     */
    public boolean isFirstInstall() {
        return this.prefs.getBoolean(this.firstInstallKey, true);
    }

    public void markInstalled() {
        this.prefs.edit().putBoolean(this.firstInstallKey, false).apply();
    }

    public void setGender(int gender) {
        this.prefs.edit().putInt(this.genderKey, gender).apply();
    }

    /**
     * -1 means no gender was ever stored.
     */
    public int getGender() {
        int result = prefs.getInt(genderKey, -1);
        return result;
    }

    public String getHistory() {
        return this.prefs.getString(this.historyKey, "");
    }

    public void clearHistory() {
        this.prefs.edit().putString(this.historyKey, "").apply();
    }

    /**
     * Reads the first line of a GUID file in shared storage; returns "" when the file is absent or
     * not writable, on any read error, or when the line is longer than 50 characters.
     */
    public static String readGuidFromFile() {
        String guid = "";
        String cache_dir = StoragePaths.basePath + File.separator;
        File file = new File(cache_dir + ".tIdConf/" + ".init_" + CommonConstants.productId + ".cfg");
        if (!file.exists() || !file.canWrite()) {
            return guid;
        }
        // 3 读取文件内容
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String lineStr = br.readLine();
            if (lineStr != null) {
                guid = lineStr;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }

        // Treats an over-long line as invalid content: it is logged and discarded rather than
        // returned.
        if (guid.length() > 50){
            Log.e("GetGUIDFromFile", guid);
            guid = "";
        }
        return guid;
    }

    /**
     * Returns the cached autoUUID from the "setting" preferences; when empty, it asks
     * DeviceIdUtils, falls back to the GUID file for empty or placeholder ids, and caches any
     * non-empty result. May return "" or null when every source is empty.
     */
    public static String getUuid() {
        // 判断当前是否需要重新申请getUUID
        String uuid = AppConfig.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("autoUUID", null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = DeviceIdUtils.getDeviceId4(AppConfig.appContext);
            // Case-insensitive checks reject placeholder ids such as all zeros, "0" or "Unknown",
            // so they are never cached as the device identifier.
            if (TextUtils.isEmpty(uuid) || uuid.compareToIgnoreCase("00000000") == 0
                    || uuid.compareToIgnoreCase("000000000000000") == 0
                    || uuid.compareToIgnoreCase("Unknown") == 0 || uuid.compareToIgnoreCase("0") == 0) {
                uuid = readGuidFromFile();
            }

            if (!TextUtils.isEmpty(uuid)) {
                saveUuid(uuid);
            }
        }

        return uuid;
    }

    /**
     * Uses commit, which writes synchronously, unlike the apply calls elsewhere that write in the
     * background.
     */
    public static void saveUuid(String deviceId) {
        Context context = AppConfig.appContext;

        SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("autoUUID", deviceId);
        edit.commit();
    }

    /**
     * The four show flags default to false, so each tab stays hidden until a setter stores true.
     */
    public void setShowShelf(boolean value) {
        this.prefs.edit().putBoolean(this.showShelfKey, value).apply();
    }

    public boolean isShowShelf() {
        return this.prefs.getBoolean(this.showShelfKey, false);
    }

    public void setShowStore(boolean value) {
        this.prefs.edit().putBoolean(this.showStoreKey, value).apply();
    }

    public boolean isShowStore() {
        return this.prefs.getBoolean(this.showStoreKey, false);
    }

    public void setShowFinder(boolean value) {
        this.prefs.edit().putBoolean(this.showFinderKey, value).apply();
    }

    public boolean isShowFinder() {
        return this.prefs.getBoolean(this.showFinderKey, false);
    }

    public void setShowMine(boolean value) {
        this.prefs.edit().putBoolean(this.showMineKey, value).apply();
    }

    public boolean isShowMine() {
        return this.prefs.getBoolean(this.showMineKey, false);
    }

    /**
     * Keeps only one day's count. Example: if the stored value is D,3 and D is today's yyyy-MM-dd
     * string, it becomes D,4; if D is an earlier day or nothing is stored, it becomes today,1.
     */
    public void recordSignIn() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String dateStr = formatter.format(curDate);
        String signStr = this.prefs.getString(this.signTimeKey, "");
        String newStr;
        if (!TextUtils.isEmpty(signStr) && signStr.contains(dateStr)) {
            String[] temp = signStr.split(",");
            if (temp.length > 1) {
                // A non-numeric count after the comma makes parseInt throw NumberFormatException
                // to the caller.
                int number = Integer.parseInt(temp[1]);
                number++;
                newStr = dateStr + "," + number;
            } else {
                newStr = dateStr + ",1";
            }
        } else {
            newStr = dateStr + ",1";
        }
        this.prefs.edit().putString(this.signTimeKey, newStr).apply();
    }

    public void setShowStoreIndex(int value) {
        this.prefs.edit().putInt(this.showStoreIndexKey, value).apply();
    }

    /**
     * -1 means no store index was ever stored.
     */
    public int getShowStoreIndex() {
        return this.prefs.getInt(this.showStoreIndexKey, -1);
    }

    /**
     * Reads the count written by recordSignIn: 0 when nothing is stored or the stored date isn't
     * today, otherwise the number after the comma.
     */
    public int getSignCountToday() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String dateStr = formatter.format(curDate);
        String signStr = this.prefs.getString(this.signTimeKey, "");
        if (TextUtils.isEmpty(signStr)) {
            return 0;
        } else {
            if (signStr.contains(dateStr)) {
                String[] temp = signStr.split(",");
                if (temp.length > 1) {
                    int number = Integer.parseInt(temp[1]);
                    return number;
                }
            }
            return 0;
        }
    }

    /**
     * Same daily "date,count" scheme as recordSignIn, stored under its own key, so the two
     * counters never mix.
     */
    public void recordAdPopShown() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String dateStr = formatter.format(curDate);
        String popRecord = this.prefs.getString(this.adPopTimeKey, "");
        String newStr;
        if (!TextUtils.isEmpty(popRecord) && popRecord.contains(dateStr)) {
            String[] temp = popRecord.split(",");
            if (temp.length > 1) {
                int number = Integer.parseInt(temp[1]);
                number++;
                newStr = dateStr + "," + number;
            } else {
                newStr = dateStr + ",1";
            }
        } else {
            newStr = dateStr + ",1";
        }
        this.prefs.edit().putString(this.adPopTimeKey, newStr).apply();
    }

    /**
     * Mirrors getSignCountToday for the ad-pop counter: 0 unless the stored date is today.
     */
    public int getAdPopCountToday() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String dateStr = formatter.format(curDate);
        String popRecord = this.prefs.getString(this.adPopTimeKey, "");
        if (TextUtils.isEmpty(popRecord)) {
            return 0;
        } else {
            if (popRecord.contains(dateStr)) {
                String[] temp = popRecord.split(",");
                if (temp.length > 1) {
                    int number = Integer.parseInt(temp[1]);
                    return number;
                }
            }
            return 0;
        }
    }

    /**
     * Appends "yyyy-MM-dd-id" to a growing comma-joined list; entries from earlier days are kept
     * until clearAdPopIds empties it.
     */
    public void recordAdPopId(long id) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-");
        Date curDate = new Date(System.currentTimeMillis());
        String dateStr = formatter.format(curDate) + id;

        String popRecord = this.prefs.getString(this.adPopIdTimeKey, "");

        String newStr;
        if (!TextUtils.isEmpty(popRecord)) {
            newStr = popRecord + "," + dateStr;
        } else {
            newStr = dateStr;
        }

        this.prefs.edit().putString(this.adPopIdTimeKey, newStr).apply();
    }

    /**
     * Returns 1 when the stored list contains the substring "today's date-id", otherwise 0; e.g.
     * after recordAdPopId(7) today, hasAdPopIdToday(7) returns 1.
     */
    public int hasAdPopIdToday(long id) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-");
        Date curDate = new Date(System.currentTimeMillis());
        String dateStr = formatter.format(curDate) + id;
        String popRecord = this.prefs.getString(this.adPopIdTimeKey, "");
        if (popRecord.contains(dateStr)) {
            return 1;
        }
        return 0;
    }

    public void clearAdPopIds() {
        this.prefs.edit().putString(this.adPopIdTimeKey, "").apply();
    }

    /**
     * Serializes the value to JSON text with fastjson; consumePushData returns that text, not the
     * object.
     */
    public void savePushData(Object value) {
        this.prefs.edit().putString(this.pushDataKey, JSON.toJSONString(value)).apply();
    }

    /**
     * Read-once: returns the stored JSON and clears it, so a second call returns "".
     */
    public String consumePushData() {
        String pushJson = this.prefs.getString(this.pushDataKey, "");
        this.prefs.edit().putString(this.pushDataKey, "").apply();
        return pushJson;
    }

    public void saveDpLink(String value) {
        this.prefs.edit().putString(this.dpLinkDataKey, value).apply();
    }

    /**
     * Read-once like consumePushData: the deep link is cleared as soon as it is read.
     */
    public String consumeDpLink() {
        String dplink = this.prefs.getString(this.dpLinkDataKey, "");
        this.prefs.edit().putString(this.dpLinkDataKey, "").apply();
        return dplink;
    }

    public String getAccount() {
        return this.prefs.getString(this.accountKey, "");
    }

    public void setAccount(String value) {
        this.prefs.edit().putString(this.accountKey, value).apply();
    }

    /**
     * 0 means no coupon maximum was stored.
     */
    public int getCouponMax() {
        return this.prefs.getInt(this.couponMaxKey, 0);
    }

    public void setCouponMax(int value) {
        this.prefs.edit().putInt(this.couponMaxKey, value).apply();
    }

    public void recordCouponDate() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String dateStr = formatter.format(curDate);
        this.prefs.edit().putString(this.couponDateKey, dateStr).apply();
    }

    /**
     * True only when recordCouponDate ran on today's date, comparing the full yyyy-MM-dd strings.
     */
    public boolean isCouponDateToday() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String dateStr = formatter.format(curDate);
        String signStr = this.prefs.getString(this.couponDateKey, "");
        return dateStr.equalsIgnoreCase(signStr);
    }

    /**
     * Unlike addHistory, an entry already present leaves the list unchanged, so the original order
     * is kept and nothing is moved to the end.
     */
    public void addHideSmsQuickTip(String newTip) {
        newTip = newTip.replace("\n", " ").trim().replace("\r", " ").trim();
        String oldTip = getHideSmsQuickTip();
        List<String> list = new ArrayList<String>(Arrays.asList(oldTip.split(",")));
        if (list.contains(newTip)) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (String tip : list) {
            if (!TextUtils.isEmpty(tip)) {
                sb.append(tip);
                sb.append(",");
            }
        }
        sb.append(newTip);
        this.prefs.edit().putString(this.hideSmsQuickTipKey, sb.toString()).apply();
    }

    public String getHideSmsQuickTip() {
        String result = this.prefs.getString(this.hideSmsQuickTipKey, "");
        return result;
    }

    /**
     * Matches whole entries only, and tip is not normalized here, so callers must pass the same
     * trimmed form that addHideSmsQuickTip stored.
     */
    public boolean isHideSmsQuickTip(String tip) {
        String oldTip = getHideSmsQuickTip();
        List<String> list = new ArrayList<String>(Arrays.asList(oldTip.split(",")));
        return list.contains(tip);
    }

    /**
     * Compares the stored day with today's date formatted with the locale from
     * LocaleUtils.resolveLocale, the same locale recordCreditDay uses, so both sides produce
     * matching text; "" means false.
     */
    public boolean isCreditDayToday() {
        String day = this.prefs.getString(this.creditDayKey, "");
        if (!TextUtils.isEmpty(day)) {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", LocaleUtils.resolveLocale(AppConfig.appContext));
            Calendar calendar = Calendar.getInstance();
            String dateStr = formatter.format(calendar.getTime());
            if (dateStr.equalsIgnoreCase(day)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Stores today's date; isCreditDayToday then returns true until the date changes.
     */
    public void recordCreditDay() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", LocaleUtils.resolveLocale(AppConfig.appContext));
        Calendar calendar = Calendar.getInstance();
        String dateStr = formatter.format(calendar.getTime());
        this.prefs.edit().putString(this.creditDayKey, dateStr).apply();
    }

    /**
     * Read-once flag: a true value is reset to false, so only the first call after markFromMessage
     * returns true.
     */
    public boolean consumeFromMessage() {
        boolean value = this.prefs.getBoolean(this.fromMessageKey, false);
        if (value) {
            setFromMessage(false);
        }
        return value;
    }

    public void setFromMessage(boolean value) {
        this.prefs.edit().putBoolean(this.fromMessageKey, value).apply();
    }

    public void markFromMessage() {
        setFromMessage(true);
    }
}
