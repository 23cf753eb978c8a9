/*
 * Carries a set of reader settings (a screen light level, a mode number, a Wi-Fi flag and two
 * location flags) as a Parcelable. writeToParcel packs them into one Bundle under string keys. The
 * Parcel constructor, reached through CREATOR, reads the same keys back, so the key names must
 * stay identical in both places.
 */
package com.tormelin.bookread.setting;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ModeSet implements Parcelable
{
	int screenLight = 0;
	int mode;
	/**
	 * These defaults apply only to the no-argument constructor; the Parcel constructor overwrites
	 * every field.
	 */
	boolean wifiEnabled = true;
	boolean locateByGps = false;
	boolean locateByNet = false;

	public ModeSet()
	{

	}

	public static final Creator<ModeSet> CREATOR = new Creator<ModeSet>() {

		@Override
		public ModeSet[] newArray(int size)
		{
			return new ModeSet[size];
		}

		@Override
		public ModeSet createFromParcel(Parcel source)
		{
			return new ModeSet(source);
		}

	};

	public ModeSet(Parcel source)
	{
		// A key missing from the bundle reads back as 0 or false, so wifiEnabled would lose its
		// true default.
		Bundle bundle = source.readBundle();
		this.screenLight = bundle.getInt("screenLight");
		this.mode = bundle.getInt("mode");
		this.wifiEnabled = bundle.getBoolean("isWIFI");
		this.locateByGps = bundle.getBoolean("isLocByGPS");
		this.locateByNet = bundle.getBoolean("isLocByNet");
	}

	@Override
	public int describeContents()
	{
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// screenLight, mode and the three flags are all put in the bundle.
		Bundle bundle = new Bundle();
		bundle.putInt("screenLight", this.screenLight);
		bundle.putInt("mode", this.mode);
		bundle.putBoolean("isWIFI", this.wifiEnabled);
		bundle.putBoolean("isLocByGPS", this.locateByGps);
		bundle.putBoolean("isLocByNet", this.locateByNet);
		dest.writeBundle(bundle);
	}

	public int getScreenLight()
	{
		return screenLight;
	}

	public void setScreenLight(int screenLight)
	{
		this.screenLight = screenLight;
	}

	public int getMode()
	{
		return mode;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public boolean isWifiEnabled()
	{
		return wifiEnabled;
	}

	public void setWifiEnabled(boolean wifiEnabled)
	{
		this.wifiEnabled = wifiEnabled;
	}

	public boolean isLocateByGps()
	{
		return locateByGps;
	}

	public void setLocateByGps(boolean locateByGps)
	{
		this.locateByGps = locateByGps;
	}

	public boolean isLocateByNet()
	{
		return locateByNet;
	}

	public void setLocateByNet(boolean locateByNet)
	{
		this.locateByNet = locateByNet;
	}

}
