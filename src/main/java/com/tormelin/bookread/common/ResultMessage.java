/*
 * Holds the outcome of an operation: a numeric code, several text fields, a list of string items
 * and a map of string extras, and moves them between components as a Parcelable. writeToParcel and
 * readFromParcel must list the fields in the same order and with the same types, since a parcel
 * carries no field names; a new field has to be added at the same position in both. The default
 * URL is not a field of its own but an entry in extras.
 */
package com.tormelin.bookread.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ResultMessage implements Parcelable {
    /**
     * Success codes are zero or positive; error codes are negative.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_PARTIAL = 1;

    public static final int ERROR_TIMEOUT = -9;
    public static final int ERROR_QUOTA_EXCEEDED = -11;
    public static final int ERROR_ACCESS_DENIED = -12;
    public static final int ERROR_FILE_MISSING = -13;
    public static final int ERROR_PARSE_FAILED = -14;
    public static final int ERROR_TOKEN_EXPIRED = -20;
    public static final int ERROR_SERVER_BUSY = -21;
    public static final int ERROR_NO_NETWORK = -90;

    public ResultMessage(int code) {
        this.code = code;
    }

    /**
     * Each package name passed is appended to items; with none, or a null array, the list stays
     * empty.
     */
    public ResultMessage(int code, String title, String message,
            String... packageNames) {
        this.code = code;
        this.title = title;
        this.message = message;
        if (packageNames != null && packageNames.length > 0) {
            this.items.addAll(Arrays.asList(packageNames));
        }
    }

    /**
     * With exactly three strings after the code, Java picks this fixed-arity constructor over the
     * varargs one. The default URL goes into extras under DEFAULT_URL_KEY, so it travels with the
     * extras map.
     */
    public ResultMessage(int code, String title, String defaultUrl,
            String detail) {
        this.code = code;
        this.title = title;
        this.detail = detail;
        this.putExtra(DEFAULT_URL_KEY, defaultUrl);
    }

    /**
     * Relies on the field initializers having created items and extras, since readFromParcel fills
     * those existing objects; Java runs the initializers before this body.
     */
    public ResultMessage(Parcel source) {
        readFromParcel(source);
    }

    /**
     * These public fields, like success, are never written to the parcel, so a copy rebuilt from
     * one holds their default values.
     */
    public int elapsedTime;
    public String lastError;
    public String hint;
    public int retryCount;
    public int maxRetries;
    public boolean cancelled = false;

    private int code;
    private String title;
    private String message;
    private String detail;

	private String subject;
	private int level;
	private String tag;

	/**
	 * Stays non-null because setItems ignores null; a list passed to setItems is kept by
	 * reference, not copied.
	 */
	private List<String> items = new ArrayList<String>();

    private String token;
    private boolean success;
    private String author;
    private String coverUrl;
    private String summary;
    private int progress;

	/**
	 * 额外的信息项。
	 */
	private HashMap<String, String> extras = new HashMap<String, String>();

	/**
	 * Reserved extras key: putExtra with the same name overwrites the default URL, and setExtras
	 * with a map that lacks it drops it.
	 */
	private static final String DEFAULT_URL_KEY = "__default_url";

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns null when no default URL was stored.
	 */
	public String getDefaultUrl() {
		return extras.get(DEFAULT_URL_KEY);
	}

	public void setDefaultUrl(String defaultUrl) {
		this.putExtra(DEFAULT_URL_KEY, defaultUrl);
	}
	
	public void putExtra(String name, String value){
		this.extras.put(name, value);
	}

	public HashMap<String, String> getExtras() {
		return extras;
	}

	public void setExtras(HashMap<String, String> extras) {
		this.extras = extras;
	}

    private int flag = 0;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public List<String> getItems() {
		return items;
	}

	public void setItems(List<String> items) {
		if (items != null)
			this.items = items;
	}

	public void addItem(String item) {
		this.items.add(item);
	}
	
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Fields are read in writeToParcel's order; readMap puts the parcelled entries into the
     * current extras map rather than creating a new one.
     */
    public void readFromParcel(Parcel source) {
        code = source.readInt();
        title = source.readString();
        message = source.readString();
        subject = source.readString();
        level = source.readInt();
        tag = source.readString();
        source.readMap(extras, getClass().getClassLoader());
        flag = source.readInt();
        detail = source.readString();
        source.readStringList(items);
        token = source.readString();
        author = source.readString();
        coverUrl = source.readString();
        summary = source.readString();
        progress = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(subject);
        dest.writeInt(level);
        dest.writeString(tag);
        dest.writeMap(extras);
        dest.writeInt(flag);
        dest.writeString(detail);
        // Written with writeStringList and read back with readStringList.
        dest.writeStringList(items);
        dest.writeString(token);
        dest.writeString(author);
        dest.writeString(coverUrl);
        dest.writeString(summary);
        dest.writeInt(progress);
    }

    /**
     * Rebuilds a message through the Parcel constructor; newArray serves the platform when it
     * unparcels arrays of messages.
     */
    public static final Parcelable.Creator<ResultMessage> CREATOR = new Parcelable.Creator<ResultMessage>() {
        @Override
        public ResultMessage createFromParcel(Parcel source) {
            return new ResultMessage(source);
        }

        @Override
        public ResultMessage[] newArray(int size) {

            return new ResultMessage[size];
        }
    };
}
