/*
 * Carries the same eighteen-String record as ComputedResult and passes it through an Android
 * Parcel. The only difference in data is that the first field is row_time instead of time. It also
 * does not override toString, so it prints with Object's default form. Setters and getters only
 * store and return values. writeToParcel and CREATOR.createFromParcel must keep one shared field
 * order for a parcelled instance to rebuild correctly.
 */
package com.obsaren.medical.biz.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 计算结果
 * 
 */
public class SBComputedResult implements Parcelable {
	/**
	 * Occupies the first position in the parcel. Its different name has no effect on the layout,
	 * since a Parcel matches values by order alone.
	 */
	private String row_time;
	private String name;
	private String phone;
	/**
	 * Every value is held as unparsed text. Whoever reads a getter must convert it and must handle
	 * null, which this class passes through unchanged.
	 */
	private String birth_time_long;
	private String ga;
	private String feeding_patterns;
	private String accept_phototherapy;
	private String bring_forward_discharged;
	private String scalp_hematoma;
	private String weight_excessive_decline;
	private String sex;
	private String percutaneous_bilirubin;
	private String tcb;
	private String doctor_id;
	
	private String remark;
	private String doctor_phone;
	private String doctor_nickname;
	private String doctor_headerimg;
	
	/**
	 * Used by createFromParcel to build a blank object before it assigns each field directly.
	 */
	public SBComputedResult() {
		
	}

	/**
	 * Parameters are positional Strings in field order, so the compiler cannot catch two arguments
	 * passed in the wrong slots. Unlike ComputedResult's constructor, there is no blank line
	 * grouping the last four, but the order is the same.
	 */
	public SBComputedResult(String row_time, String name, String phone,
			String birth_time_long, String ga, String feeding_patterns,
			String accept_phototherapy, String bring_forward_discharged,
			String scalp_hematoma, String weight_excessive_decline, String sex,
			String percutaneous_bilirubin, String tcb, String doctor_id, 
			String remark, String doctor_phone, String doctor_nickname, String doctor_headerimg) {
		super();
		this.row_time = row_time;
		this.name = name;
		this.phone = phone;
		this.birth_time_long = birth_time_long;
		this.ga = ga;
		this.feeding_patterns = feeding_patterns;
		this.accept_phototherapy = accept_phototherapy;
		this.bring_forward_discharged = bring_forward_discharged;
		this.scalp_hematoma = scalp_hematoma;
		this.weight_excessive_decline = weight_excessive_decline;
		this.sex = sex;
		this.percutaneous_bilirubin = percutaneous_bilirubin;
		this.tcb = tcb;
		this.doctor_id = doctor_id;
		this.remark = remark;
		this.doctor_phone = doctor_phone;
		this.doctor_nickname = doctor_nickname;
		this.doctor_headerimg = doctor_headerimg;
	}

	public String getRow_time() {
		return row_time;
	}

	public void setRow_time(String row_time) {
		this.row_time = row_time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBirth_time_long() {
		return birth_time_long;
	}

	public void setBirth_time_long(String birth_time_long) {
		this.birth_time_long = birth_time_long;
	}

	public String getGa() {
		return ga;
	}

	public void setGa(String ga) {
		this.ga = ga;
	}

	public String getFeeding_patterns() {
		return feeding_patterns;
	}

	public void setFeeding_patterns(String feeding_patterns) {
		this.feeding_patterns = feeding_patterns;
	}

	public String getAccept_phototherapy() {
		return accept_phototherapy;
	}

	public void setAccept_phototherapy(String accept_phototherapy) {
		this.accept_phototherapy = accept_phototherapy;
	}

	public String getBring_forward_discharged() {
		return bring_forward_discharged;
	}

	public void setBring_forward_discharged(String bring_forward_discharged) {
		this.bring_forward_discharged = bring_forward_discharged;
	}

	public String getScalp_hematoma() {
		return scalp_hematoma;
	}

	public void setScalp_hematoma(String scalp_hematoma) {
		this.scalp_hematoma = scalp_hematoma;
	}

	public String getWeight_excessive_decline() {
		return weight_excessive_decline;
	}

	public void setWeight_excessive_decline(String weight_excessive_decline) {
		this.weight_excessive_decline = weight_excessive_decline;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPercutaneous_bilirubin() {
		return percutaneous_bilirubin;
	}

	public void setPercutaneous_bilirubin(String percutaneous_bilirubin) {
		this.percutaneous_bilirubin = percutaneous_bilirubin;
	}

	public String getTcb() {
		return tcb;
	}

	public void setTcb(String tcb) {
		this.tcb = tcb;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDoctor_phone() {
		return doctor_phone;
	}

	public void setDoctor_phone(String doctor_phone) {
		this.doctor_phone = doctor_phone;
	}

	public String getDoctor_nickname() {
		return doctor_nickname;
	}

	public void setDoctor_nickname(String doctor_nickname) {
		this.doctor_nickname = doctor_nickname;
	}

	public String getDoctor_headerimg() {
		return doctor_headerimg;
	}

	public void setDoctor_headerimg(String doctor_headerimg) {
		this.doctor_headerimg = doctor_headerimg;
	}

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors. That is true here because only Strings
		// are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Eighteen writeString calls in a fixed order, which createFromParcel must mirror one for
		// one. Dropping a line here without dropping its match there would shift every later value
		// into the preceding field. Null values are written and read back as null.
		dest.writeString(row_time);
		dest.writeString(name);
		dest.writeString(phone);
		dest.writeString(birth_time_long);
		dest.writeString(ga);
		dest.writeString(feeding_patterns);
		dest.writeString(accept_phototherapy);
		dest.writeString(bring_forward_discharged);
		dest.writeString(scalp_hematoma);
		dest.writeString(weight_excessive_decline);
		dest.writeString(sex);
		dest.writeString(percutaneous_bilirubin);
		dest.writeString(tcb);
		dest.writeString(doctor_id);
		dest.writeString(remark);
		dest.writeString(doctor_phone);
		dest.writeString(doctor_nickname);
		dest.writeString(doctor_headerimg);
	}
	
	/**
	 * Must remain a public static final field named CREATOR, because the Android framework finds
	 * it by that name when turning a Parcel back into this type.
	 */
	public static final Parcelable.Creator<SBComputedResult> CREATOR = new Parcelable.Creator<SBComputedResult>() {

		@Override
		public SBComputedResult createFromParcel(Parcel source) {
			SBComputedResult result = new SBComputedResult();
			// Each readString takes the next value in sequence. This line must therefore read
			// row_time, the first value that writeToParcel wrote.
			result.row_time = source.readString();
			result.name = source.readString();
			result.phone = source.readString();
			result.birth_time_long = source.readString();
			result.ga = source.readString();
			result.feeding_patterns = source.readString();
			result.accept_phototherapy = source.readString();
			result.bring_forward_discharged = source.readString();
			result.scalp_hematoma = source.readString();
			result.weight_excessive_decline = source.readString();
			result.sex = source.readString();
			result.percutaneous_bilirubin = source.readString();
			result.tcb = source.readString();
			result.doctor_id = source.readString();
			
			result.remark = source.readString();
			result.doctor_phone = source.readString();
			result.doctor_nickname = source.readString();
			result.doctor_headerimg = source.readString();
			
			return result;
		}

		@Override
		public SBComputedResult[] newArray(int size) {
			// Supplies an empty, null-filled array of the given length for Parcel when it reads
			// arrays of this type.
			return new SBComputedResult[size];
		}

	};
	
}
