/*
 * A Parcelable result record holding a status code, message, urls, title, level, string params,
 * flags, ids, cookie and signing fields. Code 0 means success and 1 failure, negative codes name
 * specific errors, and 10000 is the base for custom codes. writeToParcel and readFromParcel must
 * list the same fields in the same order and types. CREATOR rebuilds instances through the Parcel
 * constructor.
 */
package com.tormelin.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ResultMessage implements Parcelable {
  public static final int CODE_SUCCESS = 0;
  public static final int CODE_FAILURE = 1;

  public static final int CODE_CUSTOM_BASE = 10000;

  public static final int CODE_RATE_LIMITED = -9;
  public static final int CODE_PERMISSION_DENIED = -11;
  public static final int CODE_CANCELLED = -12;
  public static final int CODE_NO_NETWORK = -13;
  public static final int CODE_SERVER_ERROR = -14;
  public static final int CODE_PARSE_ERROR = -20;
  public static final int CODE_NOT_LOGIN = -21;
  public static final int CODE_TIMEOUT = -90;

  private int code;

  /**
   * cacheHit and silent are not written to the parcel, so a parceled copy has them at false.
   */
  public boolean cacheHit = false;

  private String message;

  private String url;

  private String backupUrl;

  private String title;

  private int level;

  /**
   * Created eagerly, as ids is, so readFromParcel can fill both in place when the Parcel
   * constructor runs; the default url is stored here under DEFAULT_URL_KEY, not in the url field.
   */
  private HashMap<String, String> params = new HashMap<String, String>();

  private String extra;

  private int flags = 0;

  private String cookie;

  private boolean silent;

  private List<String> ids = new ArrayList<String>();

  private String signature;  //签名
  private String nonce;  //随机字符串
  private String timestamp;  //时间戳
  private int retryCount;   //重试次数

  public ResultMessage(int code) {
    this.code = code;
  }

  /**
   * A call with exactly four arguments picks this overload over the varargs one: url goes into
   * params as the default url, standBy becomes backupUrl, and the url field stays null.
   */
  public ResultMessage(int code, String message, String url, String standBy) {
    this.code = code;
    this.message = message;
    this.backupUrl = standBy;
    params.put(DEFAULT_URL_KEY, url);
  }

  /**
   * Reached with three arguments or with five or more; for example (0, "ok", u, "a", "b") sets url
   * to u and ids to [a, b].
   */
  public ResultMessage(int code, String message, String url, String... ids) {
    this.code = code;
    this.message = message;
    this.url = url;
    if (ids != null && ids.length > 0)
      this.ids.addAll(Arrays.asList(ids));
  }

  public ResultMessage(Parcel in) {
    readFromParcel(in);
  }

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  /**
   * Static final, so the constant is already set when any constructor uses it, despite its
   * position.
   */
  private static final String DEFAULT_URL_KEY = "__default_url";

  public String getDefaultUrl() {
    // Returns null until a default url is set by setDefaultUrl or the four-argument constructor,
    // or is restored from a parcel.
    return params.get(DEFAULT_URL_KEY);
  }

  public void setDefaultUrl(String url) {
    params.put(DEFAULT_URL_KEY, url);
  }

  public void putParam(String key, String value) {
    params.put(key, value);
  }

  /**
   * Returns the live map, so changes made through it affect this message and what gets parceled.
   */
  public HashMap<String, String> getParams() {
    return params;
  }

  public void setParams(HashMap<String, String> params) {
    this.params = params;
  }

  public int getFlags() {
    return flags;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }

  public String getBackupUrl() {
    return backupUrl;
  }

  public void setBackupUrl(String backupUrl) {
    this.backupUrl = backupUrl;
  }

  public List<String> getIds() {
    return ids;
  }

  public void setIds(List<String> ids) {
    // A null list is ignored and the current ids are kept.
    if (null != ids) {
      this.ids = ids;
    }
  }

  public void addId(String id) {
    ids.add(id);
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public String getExtra() {
    return extra;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }

  @Override
  public int describeContents() {
    // 0 because none of the written fields is a file descriptor.
    return 0;
  }

  public String getCookie() {
    return cookie;
  }

  public void setCookie(String cookie) {
    this.cookie = cookie;
  }

  public boolean isSilent() {
    return silent;
  }

  public void setSilent(boolean silent) {
    this.silent = silent;
  }

  public String getSignature() {
	    return signature;
  }

  public void setSignature(String signature) {
		this.signature = signature;
  }

  public String getNonce() {
	    return nonce;
  }

  public void setNonce(String nonce) {
		this.nonce = nonce;
  }

  public String getTimestamp() {
	    return timestamp;
  }

  public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
  }

  public int getRetryCount() {
    return retryCount;
  }

  public void setRetryCount(int count) {
    this.retryCount = count;
  }

  /**
   * Must read in exactly writeToParcel's order (code, message, url, title, level, extra, params,
   * flags, backupUrl, ids, cookie, signature, nonce, timestamp, retryCount); any mismatch shifts
   * every field after it.
   */
  public void readFromParcel(Parcel in) {
    code = in.readInt();
    message = in.readString();
    url = in.readString();

    title = in.readString();
    level = in.readInt();
    extra = in.readString();

    // readMap adds entries into the current params map, so params must not be null here.
    in.readMap(params, this.getClass().getClassLoader());

    flags = in.readInt();
    backupUrl = in.readString();
    in.readStringList(ids);
    cookie = in.readString();
    signature = in.readString();
    nonce = in.readString();
    timestamp = in.readString();
    retryCount = in.readInt();
  }

  /*
   * (non-Javadoc)
   * @see android.os.Parcelable#writeToParcel(android.os.Parcel,
   * int)
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(code);
    dest.writeString(message);
    dest.writeString(url);

    dest.writeString(title);
    dest.writeInt(level);
    dest.writeString(extra);

    dest.writeMap(params);

    // this.flags is needed because the parameter named flags shadows the field; the parcel flags
    // argument itself is not written.
    dest.writeInt(this.flags);
    dest.writeString(backupUrl);
    dest.writeStringList(ids);
    dest.writeString(cookie);
    dest.writeString(signature);
    dest.writeString(nonce);
    dest.writeString(timestamp);
    dest.writeInt(retryCount);
  }

  public static final Parcelable.Creator<ResultMessage> CREATOR = new Parcelable.Creator<ResultMessage>() {
    /*
     * (non-Javadoc)
     * @see android.os.Parcelable.Creator#createFromParcel
     * (android.os.Parcel)
     */
    @Override
    public ResultMessage createFromParcel(Parcel source) {
      return new ResultMessage(source);
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable.Creator#newArray(int)
     */
    @Override
    public ResultMessage[] newArray(int size) {
      // Returns an array of nulls of the requested size, as the Creator contract expects.
      return new ResultMessage[size];
    }
  };

  /**
   * Public paging and key/value fields with no accessors; they are not parceled, so a parceled
   * copy has them at 0 or null.
   */
  public int pageSize;
  public int pageIndex;
  public int totalCount;

  public String key;
  public String value;

  }
