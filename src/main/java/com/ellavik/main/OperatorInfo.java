/*
 * Holds one operator's settings, namely the country and network codes, the message-centre number,
 * its price categories and the OXI SMS flag, number and keyword. getPriceCatgrObj looks a category
 * up by id, and toByteArray writes all fields to an in-memory stream through writeFields and
 * returns the bytes. The field order in writeFields is the stored layout, so whatever reads these
 * bytes must follow it exactly.
 */
package com.ellavik.main;

import com.ellavik.conf.LmOprInfoIntf;
import com.ellavik.conf.PriceCategory;
import com.ellavik.conn.ConnUtility;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * OperatorInfo: this class is used for handling the information of operator/cirlce.
 *
 */
final class OperatorInfo implements LmOprInfoIntf {
	private boolean oxiEnabled;
	private String oxiNumber;
	private String oxiKeyword;
	private int mcc;
	private int mnc;
	private String smsc;
	private PriceCategory[] priceCategories;

	OperatorInfo(int mcc, String smsc, int mnc, PriceCategory[] priceCategories,boolean oxiEnabled,String oxiNumber,String oxiKeyword) {
		// These defaults are overwritten by the arguments a few lines below, so the arguments
		// always decide the final values.
		this.oxiEnabled = false;
		this.oxiNumber = "null";
		this.oxiKeyword = "null";
		this.mcc = mcc;
		this.smsc = smsc;
		this.mnc = mnc;
		this.priceCategories = priceCategories;
		this.oxiEnabled = oxiEnabled;
		this.oxiNumber = oxiNumber;
		this.oxiKeyword = oxiKeyword;
		
	}

	public final boolean isOxiEnable() {
		return this.oxiEnabled;
	}

	public final String getOxiKeyWord() {
		return this.oxiKeyword;
	}

	public final String getOxiNum() {
		return this.oxiNumber;
	}

	public final int getMCC() {
		return mcc;
	}

	public final int getMNC() {
		return mnc;
	}

	public final String getSMSC() {
		return smsc;
	}

	/**
	 * Linear scan returning the first category whose id matches, or null when none does;
	 * priceCategories must not be null.
	 */
	public final PriceCategory getPriceCatgrObj(int priceCatgId) {
		PriceCategory match = null;
		for (int i = 0; i < priceCategories.length; i++) {
			if (priceCatgId != priceCategories[i].getPriceCatgId())
				continue;
			match = priceCategories[i];
			break;
		}
		return match;
	}

	public final byte[] toByteArray() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dataOS = new DataOutputStream(baos);

		writeFields(dataOS);
		// The bytes are copied out before the streams are closed, so closing cannot affect the
		// returned array.
		byte[] data = baos.toByteArray();

		ConnUtility connDataUtil = new ConnUtility();
		connDataUtil.closeOutputStream(dataOS);
		connDataUtil.closeOutputStream(baos);

		return data;
	}

	private void writeFields(DataOutputStream dataOS) throws IOException {
		dataOS.writeInt(mcc);
		dataOS.writeUTF(smsc);
		dataOS.writeInt(mnc);

		// Writing the count before the categories lets a reader know how many category entries
		// follow.
		dataOS.writeInt(priceCategories.length);
		for (int i = 0; i < priceCategories.length; i++) {
			priceCategories[i].toDataStream(dataOS);
		}
		
		// Written after the categories, so a reader must consume every category entry before
		// reaching the OXI values.
		dataOS.writeBoolean(oxiEnabled);
		dataOS.writeUTF(oxiNumber);
		dataOS.writeUTF(oxiKeyword);

	}
}
