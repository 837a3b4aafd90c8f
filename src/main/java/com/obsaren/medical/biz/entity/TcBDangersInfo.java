/*
 * Holds one row of string values and passes it between Android components through Parcel. The row
 * is a label plus four bands named after percentile ranges, each band field paired with a
 * same-named field ending in g. writeToParcel writes the nine strings in a fixed order. CREATOR
 * reads them back in that same order into an instance made by the empty constructor, so the two
 * lists must change together. Getters, setters and toString give plain access to every field.
 */
package com.obsaren.medical.biz.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TcBDangersInfo implements Parcelable {
	private String danger;//危险因素
	private String C40th;//40th
	/**
	 * Partner of C40th; every band has such a g field, stored, constructed and parcelled right
	 * after it.
	 */
	private String C40thg;
	private String C40th75th;//40-75th
	private String C40th75thg;
	private String C76th95th;//76-95th
	private String C76th95thg;
	private String C95th;//>95th
	private String C95thg;
	
	public TcBDangersInfo(){
		
	}

	/**
	 * Arguments follow the parcel layout: the label first, then each band followed by its g
	 * partner.
	 */
	public TcBDangersInfo(String danger, String c40th, String c40thg,
			String c40th75th, String c40th75thg, String c76th95th,
			String c76th95thg, String c95th, String c95thg) {
		super();
		this.danger = danger;
		C40th = c40th;
		C40thg = c40thg;
		C40th75th = c40th75th;
		C40th75thg = c40th75thg;
		C76th95th = c76th95th;
		C76th95thg = c76th95thg;
		C95th = c95th;
		C95thg = c95thg;
	}

	public String getDanger() {
		return danger;
	}

	public void setDanger(String danger) {
		this.danger = danger;
	}

	public String getC40th() {
		return C40th;
	}

	public void setC40th(String c40th) {
		C40th = c40th;
	}

	public String getC40thg() {
		return C40thg;
	}

	public void setC40thg(String c40thg) {
		C40thg = c40thg;
	}

	public String getC40th75th() {
		return C40th75th;
	}

	public void setC40th75th(String c40th75th) {
		C40th75th = c40th75th;
	}

	public String getC40th75thg() {
		return C40th75thg;
	}

	public void setC40th75thg(String c40th75thg) {
		C40th75thg = c40th75thg;
	}

	public String getC76th95th() {
		return C76th95th;
	}

	public void setC76th95th(String c76th95th) {
		C76th95th = c76th95th;
	}

	public String getC76th95thg() {
		return C76th95thg;
	}

	public void setC76th95thg(String c76th95thg) {
		C76th95thg = c76th95thg;
	}

	public String getC95th() {
		return C95th;
	}

	public void setC95th(String c95th) {
		C95th = c95th;
	}

	public String getC95thg() {
		return C95thg;
	}

	public void setC95thg(String c95thg) {
		C95thg = c95thg;
	}

	@Override
	public String toString() {
		return "TcBDangersInfo [danger=" + danger + ", C40th=" + C40th
				+ ", C40thg=" + C40thg + ", C40th75th=" + C40th75th
				+ ", C40th75thg=" + C40th75thg + ", C76th95th=" + C76th95th
				+ ", C76th95thg=" + C76th95thg + ", C95th=" + C95th
				+ ", C95thg=" + C95thg + "]";
	}

	@Override
	public int describeContents() {
		// Nothing in this object is a file descriptor, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(danger);
		dest.writeString(C40th);
		dest.writeString(C40thg);
		dest.writeString(C40th75th);
		dest.writeString(C40th75thg);
		dest.writeString(C76th95th);
		dest.writeString(C76th95thg);
		dest.writeString(C95th);
		dest.writeString(C95thg);
	}
	
	/**
	 * Parcelable requires a public static field with this exact name, and the framework looks it
	 * up to rebuild instances.
	 */
	public static final Parcelable.Creator<TcBDangersInfo> CREATOR = new Parcelable.Creator<TcBDangersInfo>() {

		@Override
		public TcBDangersInfo createFromParcel(Parcel source) {
			// Fields are assigned one by one in the writeToParcel order rather than through the
			// nine-argument constructor, so each read lines up visibly with its write.
			TcBDangersInfo result = new TcBDangersInfo();
			result.danger = source.readString();
			result.C40th = source.readString();
			result.C40thg = source.readString();
			result.C40th75th = source.readString();
			result.C40th75thg = source.readString();
			result.C76th95th = source.readString();
			result.C76th95thg = source.readString();
			result.C95th = source.readString();
			result.C95thg = source.readString();
			
			return result;
		}

		@Override
		public TcBDangersInfo[] newArray(int size) {
			// The array starts out holding nulls, one slot per requested element.
			return new TcBDangersInfo[size];
		}

	};
	
}
