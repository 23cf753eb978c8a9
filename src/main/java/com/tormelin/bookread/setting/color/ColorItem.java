/*
 * Holds one list entry's display and source data: fourteen string fields, six int fields and two
 * public int constants, all set and read through plain accessors. FontManager uses it for its
 * cached item list, matching items on category and author and writing weight and flags into them.
 * Identity is the five fields title, author, category, type and group; equals and hashCode both
 * use exactly these. The item can be written to an Android Parcel and read back through the Parcel
 * constructor or the static CREATOR, which depend on both sides keeping the same field order.
 */
package com.tormelin.bookread.setting.color;

import android.os.Parcel;
import android.os.Parcelable;

public class ColorItem {

	public static final int GRAVITY_CENTER = 0x00000011;
	public static final int NO_VALUE = 0x80000000;

	private String title; // 标题
	private String group; // 分组
	/**
	 * Part of the identity used by equals and hashCode; FontManager.updateColorItems also matches
	 * items on this field together with author.
	 */
	private String category;
	private String author; // 作者
	private String previewPath; // 预览图大图地址
	private String iconPath; // Icon小图地址
	private String thumbPath; // 缩略图地址
	private String imagePath; // 本地小图地址
	private String url; // 下载地址
	private String pattern;
	private String extra;
	private String fontName;
	private String textureName;
	private String backgroundPath;

	/**
	 * Set by FontManager.setColorItemValue; this is the item's own field, separate from the flags
	 * argument of writeToParcel.
	 */
	private int flags;
	private int sortOrder; // 排序号
	private int priority; // 优先级
	private int type;
	/**
	 * FontManager.updateColorItems copies this from an updated item onto every cached item with
	 * the same category and author.
	 */
	private int weight;
	private int alpha;

	public ColorItem() {
	}

	/**
	 * Fills every field with readFromParcel, in the order writeToParcel wrote them; CREATOR builds
	 * items through this constructor.
	 */
	public ColorItem(Parcel source) {
		readFromParcel(source);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public int getType() {
		return type;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getWeight() {
		return weight;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getPriority() {
		return priority;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public int getFlags() {
		return flags;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getExtra() {
		return extra;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * Each step computes result = 31 * result + field hash, with a null string counting as 0. For
	 * example, an item whose five fields are all null or zero hashes to 31^5 = 28629151. Paths,
	 * url, weight, flags and the other ints leave the hash unchanged, so items that are equal
	 * always hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((author == null) ? 0 : author.hashCode());
		result = prime * result + ((category == null) ? 0 : category.hashCode());
		result = prime * result + type;
		result = prime * result + ((group == null) ? 0 : group.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ColorItem other = (ColorItem) obj;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		if (author == null) {
			if (other.author != null)
				return false;
		} else if (!author.equals(other.author))
			return false;
		if (category == null) {
			if (other.category != null)
				return false;
		} else if (!category.equals(other.category))
			return false;
		if (type != other.type)
			return false;
		if (group == null) {
			if (other.group != null)
				return false;
		} else if (!group.equals(other.group))
			return false;
		return true;
	}

	/**
	 * The read order must mirror writeToParcel exactly: nine strings, six ints, then five strings.
	 * Changing one side alone shifts every later field onto the wrong value.
	 */
	public void readFromParcel(Parcel source) {
		title = source.readString();
		group = source.readString();
		author = source.readString();
		category = source.readString();
		iconPath = source.readString();
		thumbPath = source.readString();
		url = source.readString();
		imagePath = source.readString();
		pattern = source.readString();
		type = source.readInt();
		weight = source.readInt();
		sortOrder = source.readInt();
		alpha = source.readInt();
		priority = source.readInt();
		flags = source.readInt();
		previewPath = source.readString();
		backgroundPath = source.readString();
		textureName = source.readString();
		fontName = source.readString();
		extra = source.readString();
	}

	/**
	 * The flags argument is not written.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(group);
		dest.writeString(author);
		dest.writeString(category);
		dest.writeString(iconPath);
		dest.writeString(thumbPath);
		dest.writeString(url);
		dest.writeString(imagePath);
		dest.writeString(pattern);
		dest.writeInt(type);
		dest.writeInt(weight);
		dest.writeInt(sortOrder);
		dest.writeInt(alpha);
		dest.writeInt(priority);
		// The this qualifier is needed because the flags parameter shadows the field of the same
		// name.
		dest.writeInt(this.flags);
		dest.writeString(previewPath);
		dest.writeString(backgroundPath);
		dest.writeString(textureName);
		dest.writeString(fontName);
		dest.writeString(extra);
	}

	public int getVersion() {
		return 0;
	}

	/**
	 * Rebuilds items through the Parcel constructor and allocates arrays of the requested size for
	 * bulk unparceling.
	 */
	public static final Parcelable.Creator<ColorItem> CREATOR = new Parcelable.Creator<ColorItem>() {

		@Override
		public ColorItem createFromParcel(Parcel source) {
			return new ColorItem(source);
		}

		@Override
		public ColorItem[] newArray(int size) {
			return new ColorItem[size];
		}

	};
}
