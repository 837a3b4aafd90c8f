/*
 * Doctor record that can be passed between Android components as a Parcelable. writeToParcel
 * flattens the six string fields, and CREATOR rebuilds an equal User from them. Fields are set
 * only by the constructor and read through getters.
 */
package com.obsaren.medical.biz.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 医生信息
 */
public class User implements Parcelable {
	private String userId;// 用户ID
	private String nickName;// 昵称
	private String imageUrl;// 头像
	private String phone;// 电话
	private String hospital;// 医院
	private String departments;// 科室

	public User(String userId, String nickName, String imageUrl, String phone, String hospital, String departments) {
		super();
		this.userId = userId;
		this.nickName = nickName;
		this.imageUrl = imageUrl;
		this.phone = phone;
		this.hospital = hospital;
		this.departments = departments;
	}

	public String getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getPhone() {
		return phone;
	}

	public String getHospital() {
		return hospital;
	}

	public String getDepartments() {
		return departments;
	}

	@Override
	public String toString() {
		return "User [userId=" + userId + ", nickName=" + nickName + ", imageUrl=" + imageUrl + ", phone=" + phone
				+ ", hospital=" + hospital + ", departments=" + departments + "]";
	}

	@Override
	public int describeContents() {
		// Zero because the parcel holds only strings and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in createFromParcel; swapping two lines
		// would silently swap those fields on the receiving side.
		dest.writeString(userId);
		dest.writeString(nickName);
		dest.writeString(imageUrl);
		dest.writeString(phone);
		dest.writeString(hospital);
		dest.writeString(departments);
	}

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {

		@Override
		public User createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the six reads fill userId through
			// departments in the order they were written.
			return new User(source.readString(), source.readString(), source.readString(), source.readString(),
					source.readString(), source.readString());
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
