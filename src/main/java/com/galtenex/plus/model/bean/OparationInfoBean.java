/*
 * Extends Oparation with a cardType string and makes the result Parcelable so it can travel in
 * Android Parcels. writeToParcel writes the six inherited strings and cardType in one fixed order.
 * CREATOR rebuilds an instance with the no-argument constructor followed by readFromParcel, which
 * reads them back in that same order.
 */
package com.galtenex.plus.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtenex.vccard.bean.Oparation;

public class OparationInfoBean extends Oparation implements Parcelable {

	protected String cardType;

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public OparationInfoBean() {
		super();
	}

	/**
	 * The first six arguments go to the Oparation constructor; type becomes cardType.
	 */
	public OparationInfoBean(String mOcrasuite, String mOcraseed, String mOcrasn, String mTotpsn, String mUli, String string, String type) {
		super(mOcrasuite, mOcraseed, mOcrasn, mTotpsn, mUli, string);
		cardType = type;
	}

	public static final Parcelable.Creator<OparationInfoBean> CREATOR = new Parcelable.Creator<OparationInfoBean>() {

		@Override
		public OparationInfoBean createFromParcel(Parcel in) {
			OparationInfoBean values = new OparationInfoBean();

			values.readFromParcel(in);
			return values;
		}

		@Override
		public OparationInfoBean[] newArray(int size) {
			return new OparationInfoBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match readFromParcel field for field; a new field has to be appended in
		// both methods.
		dest.writeString(ocrasuite);
		dest.writeString(ocraseed);
		dest.writeString(ocrasn);
		dest.writeString(totpsn);
		dest.writeString(uli);
		dest.writeString(httpres);
		dest.writeString(cardType);
	}

	public void readFromParcel(Parcel source) {
		// A null parcel leaves every field as the constructor set it.
		if (source != null) {
			this.ocrasuite = source.readString();
			this.ocraseed = source.readString();
			this.ocrasn = source.readString();
			this.totpsn = source.readString();
			this.uli = source.readString();
			this.httpres = source.readString();
			this.cardType = source.readString();
		}
	}

}
