/*
 * Turns byte arrays into an application config or operator info object by reading typed fields in
 * a fixed order from a DataInputStream. Each public entry point wraps the bytes in streams, passes
 * them to a private reader, and then closes both streams through ConnUtility. The readers catch
 * IOException and return null, so a short or malformed array gives null rather than an exception.
 * Both array lengths read in this class go through readCount, which checks them against the bytes
 * still unread before anything is allocated.
 */
package com.ellavik.main;

import com.ellavik.conf.Country;
import com.ellavik.conf.Currency;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.LicenseTypeBasicInfo;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conf.PriceCategory;
import com.ellavik.conn.ConnUtility;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * This class provides methods to convert the byte stream to license data object.
 * 
 */

class ConfigDecoder {

	protected ConfigDecoder() {
	}

	/**
	 * This method parses the stream and returns the application config
	 * 
	 * @param bytes
	 */
	protected static LmAppConfigIntf parseAppConfig(byte[] bytes) {
		LmAppConfigIntf config = null;
		// Unlike parseOperatorInfo, there is no null check here, so callers must pass a non-null
		// array.
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		DataInputStream dis = new DataInputStream(bis);
		// The reader handles its own IOException, so both streams are always closed after it
		// returns, whether or not it succeeded.
		config = readAppConfig(dis);
		ConnUtility cUtil = new ConnUtility();
		cUtil.closeInputStream(dis);
		cUtil.closeInputStream(bis);
		return config;
	}

	private static LmAppConfigIntf readAppConfig(DataInputStream dis) {
		LicenseAppConfig c = null;
		// The reads follow the byte layout exactly: one boolean, twelve UTF strings, the basic
		// info block, a country flag, a country, a counted license type list and two currencies.
		// Reordering or inserting any read shifts every later field.
		try {
			c = new LicenseAppConfig();
			c.setIsLicSorted(dis.readBoolean());
			c.setSMSC(dis.readUTF());
			c.setFileVer(dis.readUTF());
			c.setContentVer(dis.readUTF());
			c.setExpiryDate(dis.readUTF());
			c.setRID(dis.readUTF());
			c.setUpdateUrl(dis.readUTF());
			c.setAgreementUrl(dis.readUTF());
			c.setCcmSupported(dis.readUTF());
			c.setCcmVisible(dis.readUTF());
			c.setCcmSelected(dis.readUTF());
			c.setServerUrl(dis.readUTF());
			c.setPgwUrl(dis.readUTF());
			c.setLicenseTypeBasicInfo(LicenseTypeBasicInfo.fromDataStream(dis));
			// The flag only decides which setter receives the Country record. Exactly one Country
			// record follows in either case.
			boolean defCountry = dis.readBoolean();

			if (defCountry) {
				c.setDefaultCountry(Country.fromDataStream(dis));
			} else {
				c.setCountry(Country.fromDataStream(dis));
			}

			// Example: a count of 1000 with 40 bytes left makes readCount throw, so no array of
			// 1000 slots is created.
			int size = readCount(dis);
			LicenseType[] licenseTypes = new LicenseType[size];
			for (int i = 0; i < size; i++) {
				licenseTypes[i] = LicenseType.fromDataStream(dis);
			}
			c.setLicenseTypes(licenseTypes);
			// Two Currency records are read back to back. The first becomes the currency and the
			// second the euro currency.
			c.setCurrency(Currency.fromDataStream(dis));
			c.setEuroCurrency(Currency.fromDataStream(dis));
		} catch (IOException e) {
			// Any partly filled config is dropped, so callers get either a complete object or
			// null.
			c = null;
		}
		return c;
	}

	/*************************************
	 * READ OPERATOR INFO STREAM
	 ************************************/
	/**
	 * This method parses the stream and returns OperatorInfo
	 * 
	 * @param bytes
	 */

	protected static OperatorInfo parseOperatorInfo(byte[] bytes) {
		OperatorInfo operatorInfo = null;
		// A null array returns null without creating any stream.
		if (bytes != null) {
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			DataInputStream dis = new DataInputStream(bis);
			operatorInfo = readOperatorInfo(dis);
			ConnUtility cUtil = new ConnUtility();
			cUtil.closeInputStream(dis);
			cUtil.closeInputStream(bis);
		}
		return operatorInfo;
	}

	/**
	 * Reads a 4-byte int and accepts it only in the range 0 to available(). This caps the array
	 * size at the number of unread bytes. Values outside the range throw IOException, which the
	 * calling reader turns into a null result.
	 */
	private static int readCount(DataInputStream dis) throws IOException {
		int count = dis.readInt();
		if (count < 0 || count > dis.available()) {
			throw new IOException();
		}
		return count;
	}

	/**
	 * The result is built only after every field is read, so any read failure returns null. mnc
	 * is a plain value and is not bounded.
	 */
	private static OperatorInfo readOperatorInfo(DataInputStream dis) {
		OperatorInfo operatorInfo = null;
		try {
			// mcc and mnc are both 4-byte ints, with the smsc string between them. The reads must
			// stay in this order.
			int mcc = dis.readInt();
			String smsc = dis.readUTF();
			int mnc = dis.readInt();
			// The count is checked before the array is allocated. Each price category then reads
			// itself from the same stream position.
			PriceCategory[] priceCategories = new PriceCategory[readCount(dis)];
			for (int i = 0; i < priceCategories.length; i++) {
				priceCategories[i] = PriceCategory.fromDataStream(dis);
			}
			boolean oxiEnabled = dis.readBoolean();
			String oxiNumber = dis.readUTF();
			String oxiKeyword = dis.readUTF();

			operatorInfo = new OperatorInfo(mcc, smsc, mnc, priceCategories, oxiEnabled, oxiNumber,
					oxiKeyword);
		} catch (IOException e) {
		}
		return operatorInfo;
	}
}
