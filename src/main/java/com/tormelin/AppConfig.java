/*
 * Holds application-wide static settings. Compile-time constants cover flags, type and status
 * codes, paths, file names and keys, while mutable static fields are read and assigned at runtime
 * by other code. The only computed values are two URLs, concatenated when the class initializes,
 * so the class carries shared global state rather than behavior.
 */
package com.tormelin;

import android.app.Activity;

/**
 * 公用配置
 *
 */
public class AppConfig {

  /**
   * String flags and type codes overlap in value; for example, FLAG_VALUE_FOUR, DEFAULT_TYPE_CODE
   * and TYPE_CODE_FOUR are all "4". As compile-time constants they are interned, but codes that
   * arrive at runtime must be compared with equals, not ==.
   */
  public static final String FLAG_VALUE_FIVE = "5";

  public static final String EMPTY_CONFIG_F = "";

  public static final String FLAG_VALUE_FOUR = "4";

  public static final String DEFAULT_TYPE_CODE = "4";

  public static final int STATUS_CODE_0 = 0;

  public static final String EMPTY_CONFIG_I = "";

  public static final String FLAG_VALUE_ONE = "1";

  public static final String EMPTY_CONFIG_J = "";

  /**
   * 10 * 1000 is folded at compile time to 10000. Like every static final primitive or String
   * constant here, it is inlined into the classes that use it, so changing it means recompiling
   * those classes too.
   */
  public static final int TIMEOUT_MS = 10 * 1000;

  public static final String TYPE_CODE_THREE = "3";

  public static final int MAX_RETRY_COUNT = 10;

  public static final String TYPE_CODE_FOUR = "4";

  public static final String TYPE_CODE_FIVE = "5";

  public static final String TYPE_CODE_SIX = "6";

  public static final String KEY_PARAM_PREFIX = "key=";

   /**
    * Ends in '?', so any text appended to it starts the query string directly.
    */
   public static final String HOST_REDIRECT_PATH = "HostUrlRedirect.aspx?";

  public static final String TYPE_CODE_SEVEN = "7";

  public static final String TYPE_CODE_EIGHT = "8";

  public static final String TYPE_CODE_NINE = "9";

  public static final String FLAG_VALUE_ONE_ALT = "1";

  public static final String SMILEY_IMAGE_ZIP_PATH = "/resource/smiley_image.zip";

  public static final String DEVICE_KINDLE_FIRE = "Kindle Fire";

  public static final String DEVICE_MEIZU_M9 = "meizu_m9";

  public static final String DEVICE_M040 = "M040";

  public static final String VIA_FLY_APK_PATH = "/resource/ViaFly.apk";

  public static final String SYSTEM_SETTING_KEY = "SYSTEM_SETTING";

  public static final String PDF_PARSER_LIB_URL = "http://dcdn.apphost.example/resource/libpdfparser_v1.zip";

  public static final int STATUS_CODE_1 = 1;

  public static final String DEVICE_M351 = "M351";

  public static final String DEVICE_M032 = "M032";

  public static final String DEVICE_M355 = "M355";

  public static final String DEVICE_HTC_ONE_X = "HTC One X";

  public static final String DEVICE_HTC_INCREDIBLE_S = "HTC Incredible S";

  public static final String DEVICE_HTC_802 = "HTC 802";

  public static final String DEVICE_MI_1SC = "MI 1SC";

  public static final String DEVICE_GT_I9200 = "GT-I9200";

  public static final String DEVICE_SM_N9109W = "SM-N9109W";

  /**
   * Unlike the final constants, IMAGE_HOST and the other non-final statics are read at runtime and
   * can be reassigned by other code.
   */
  public static String IMAGE_HOST = "http://img.bookhost.example";

  public static String API_BASE_URL = "https://api.bookhost.example/api.aspx";

  public static final int STATUS_CODE_2 = 2;

  public static final int STATUS_CODE_3 = 3;

  public static final int STATUS_CODE_4 = 4;

  public static final int STATUS_CODE_5 = 5;

  public static final int STATUS_CODE_6 = 6;

  public static int APP_VERSION_ID = 100112;

  public static String UPGRADE_HOST = "http://upgrade.apphost.example";

  /**
   * Fields without an initializer start as null, false or 0 until other code assigns them.
   */
  public static String SERVER_ADDRESS;

  public static boolean DEBUG_FLAG;

  public static int STARTUP_FLAG;

  public static String DEFAULT_CHANNEL_ID = "999";

  /**
   * Built once, when AppConfig initializes, from the value IMAGE_HOST holds at that moment; static
   * initializers run in textual order, so IMAGE_HOST must stay declared above this line.
   * Reassigning IMAGE_HOST later leaves this URL on the old host, and VIA_FLY_APK_URL behaves the
   * same way.
   */
  public static String SMILEY_IMAGE_ZIP_URL = IMAGE_HOST + SMILEY_IMAGE_ZIP_PATH;
  public static final int PROTOCOL_VERSION = 167;

  public static String DEVICE_ID;

  public static boolean ENABLE_FLAG = true;

  public static Activity TOP_ACTIVITY;

  public static final String SINA_AD_IMAGE_PATH = "/temp/sina_advertisement.jpg";

  public static String USER_AGENT;

  public static String VIA_FLY_APK_URL = IMAGE_HOST + VIA_FLY_APK_PATH;

  /**
   * Starts at 1 rather than 0.
   */
  public static int LAUNCH_COUNT = 1;

  /**
   * Nine hex-digit strings; final fixes only the array reference, so entries can still be replaced
   * by index.
   */
  public static final String[] KNOWN_SIGNATURE_HASHES = {"0F224B212E3A404098EBDB61CAA79804",
          "1B49D2C733BA49D195F21BF69B0F354F",
          "1C2D85268E8A4EAD8D45C7014EF62F75",
          "2FACACD15F224A36B140C263E62C1A31",
          "3C19D53124714CD3BEA580580909CC0B",
          "8B2EF1ACA7244D8E8FD93606808E1898",
          "9AEB4E5D3B36400EB0CD1A52EA5D1812",
          "23F9ED791394425BA316D6B35072ECA7",
          "34ED6DF271934286BB689DE8F94DEDB6",
  };

  /**
   * Java's array initializer syntax allows the trailing comma, and the array has one element.
   */
  public static final String[] AD_SDK_NAMES = {"admob",};

  public static final String SMS_URI_PREFIX = "sms:";

  public static final String SMS_BODY_PARAM = "body=";

  public static final String WOSTORE_PAY_HOST = "http://hpay.wostore.cn";

  public static final String BACK_STEP_KEY = "backstep";

  public static final String WEB_PAY_PATH = "usercenter/WebPay";

  public static final int MODE_CODE_4 = 4;

  public static final String AD_PUBLISHER_ID = "YOUR_AD_PUBLISHER_ID";

  public static final String LOADING_LOGO_NAME = "loading_logo";

  public static final String CATALOG_CACHE_NAME = "CatalogCache1";

  /**
   * Already carries a query string, so any further parameters must be joined with '&', not '?'.
   */
  public static final String CHECK_BOOK_UPDATE_PATH = "/UpdaterService/ResUpdater/request.ashx?domain=checkbookupdate";

  public static String SESSION_ID;

  public static String USER_ID;

  public static String CHANNEL_NAME;

  public static String REGION_CODE;

  public static final String BAIDU_SEARCH_URL = "http://baidu.mobi/s?from=1429b&word=";

  public static final String REGION_TW = "TW";

  public static final String GAME_INFO_KEY = "hgameinfo";

  public static final String GAME_CENTER_KEY = "gamecenter";

  public static final String FIRST_SMS_PAY_KEY = "FIRST_SMS_PAY_KEY";

  public static final int DEFAULT_COUNT = 6;

  /**
   * -1 lies outside STATUS_CODE_0 through STATUS_CODE_6 (0 to 6), so it cannot collide with them.
   */
  public static final int INVALID_VALUE = -1;

  public static final String FLAG_ENABLED = "1";

  public static final String DOWNLOAD_SMS = "downloadsms";

  public static final String DOWNLOAD_CASH = "downloadcash";

  public static final String DOWNLOAD_BIND_CASH = "downloadbindcash";

  public static final String ASSET_HOME_URL = "file:///android_asset/home.htm";

  public static final String ASSET_NET_ERROR_URL = "file:///android_asset/NetConnectError.htm";

  /**
   * TEMP_* paths start with '/' but name no storage root, so the directory they resolve under is
   * not fixed here.
   */
  public static final String TEMP_HOME_PATH = "/temp/home.htm";

  public static final String TEMP_IMAGES_DIR = "/temp/images/";

  public static final String DEFAULT_HOME_FILE = "default_home.htm";

  public static final String NOVEL_HOME_FILE = "novel_home.htm";

  public static final String BOOKS_HOME_FILE = "books_home.htm";

  public static final String MAGAZINE_HOME_FILE = "magazine_home.htm";

  public static final String CARTOON_HOME_FILE = "cartoon_home.htm";

  public static final String TEMP_DEFAULT_HOME_PATH = "/temp/default_home.htm";

  public static final String TEMP_NOVEL_HOME_PATH = "/temp/novel_home.htm";

  public static final String TEMP_BOOKS_HOME_PATH = "/temp/books_home.htm";

  public static final String TEMP_MAGAZINE_HOME_PATH = "/temp/magazine_home.htm";

  public static final String TEMP_CARTOON_HOME_PATH = "/temp/cartoon_home.htm";

  public static final String ENCODED_DATA = "AGUAPQA4bqJbMQAyADAANwAxADgAMQA3ADAAJgBzAGkAZwBuAD0ANgBkADgAZAA4AGMAMQBjADEAZQAzADAANABkADUAMgA5AGIAMwA0ADQAMgBkADYAOQA4AGMAMQBmAGIAZgBiACYAcABsAGEAdABmAG8AcgBtAD0AMQAmAGwAbwBnAGkAbgA9ADIAaQBtAGUAaQA9ACYAaQBtAHMAaQA9ACYAdABpAG0AZQA9ADIAMAAxADAAMAAyADAAOQAwADgANQAxADEAMgAmAG4AYQBtAGUAPQAxADIAMAA3ADEAOAAxADcAMAAmAGEAYwBjAG8AdQBuAHQAPQByAGUAZgBsAG8AdwBlAHIAJgBuAGkAYwBrAG4AYQBt";

  public static final String TYPE_CODE_ELEVEN = "11";

  /**
   * FLAG_ON and FLAG_OFF are the ints 1 and 0, while FLAG_ENABLED is the String "1", so an int
   * flag and a String flag never compare equal directly.
   */
  public static final int FLAG_ON = 1;

  public static final int FLAG_OFF = 0;

  /**
   * Every member is static, so an instance holds no state.
   */
  public AppConfig() {

  }

}
