/*
 * Holds a time label with three string values named for the 40th, 75th and 95th percentiles, and
 * passes them between Android components through Parcel. writeToParcel and CREATOR handle the four
 * strings in one shared order, and any null survives the round trip as null.
 */
package com.obsaren.medical.biz.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TcBInfo implements Parcelable {
	private String time;// 时间
	private String C40th;// 40th
	private String C75th;// 75th
	private String C95th;// 95th

	public TcBInfo() {

	}

	public TcBInfo(String time, String c40th, String c75th, String c95th) {
		super();
		this.time = time;
		C40th = c40th;
		C75th = c75th;
		C95th = c95th;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getC40th() {
		return C40th;
	}

	public void setC40th(String c40th) {
		C40th = c40th;
	}

	public String getC75th() {
		return C75th;
	}

	public void setC75th(String c75th) {
		C75th = c75th;
	}

	public String getC95th() {
		return C95th;
	}

	public void setC95th(String c95th) {
		C95th = c95th;
	}

	@Override
	public String toString() {
		return "TcBInfo [time=" + time + ", C40th=" + C40th + ", C75th="
				+ C75th + ", C95th=" + C95th + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel reads by position in this time, 40th, 75th, 95th order, so any added or
		// moved field must change in both places.
		dest.writeString(time);
		dest.writeString(C40th);
		dest.writeString(C75th);
		dest.writeString(C95th);
	}

	public static final Parcelable.Creator<TcBInfo> CREATOR = new Parcelable.Creator<TcBInfo>() {

		@Override
		public TcBInfo createFromParcel(Parcel source) {
			// Built empty, then filled field by field in the exact order writeToParcel used.
			TcBInfo result = new TcBInfo();
			result.time = source.readString();
			result.C40th = source.readString();
			result.C75th = source.readString();
			result.C95th = source.readString();

			return result;
		}

		@Override
		public TcBInfo[] newArray(int size) {
			return new TcBInfo[size];
		}

	};

}
