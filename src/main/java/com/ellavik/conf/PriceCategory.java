/*
 * Holds a price category's id and its short codes, and the constructor totals their prices and
 * message counts once. It also converts the category to and from bytes. fromByteArray wraps the
 * array in a data stream and hands it to fromDataStream, and toByteArray does the reverse through
 * toDataStream. The stream format is the id as an int, then the short-code count as an int, then
 * each short code in ShortCode's own format, so reader and writer must keep that order.
 */
package com.ellavik.conf;

import com.ellavik.conn.ConnUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This represents one price category. The short codes and price of a price
 * category is denoted in this class.
 * 
 */

public class PriceCategory {

	private int priceCatgId;

	private ShortCode[] shortCodes;

	private int price;

	private int smsCount;

	/**
	 * Sums each short code's total price and parsed count, so shortCodes must be non-null and each
	 * count a decimal string; otherwise NumberFormatException is thrown. Example: totals 5 and 10
	 * with counts "1" and "2" give price 15 and smsCount 3.
	 */
	public PriceCategory(int priceCatgId, ShortCode[] shortCodes) {
		this.priceCatgId = priceCatgId;
		this.shortCodes = shortCodes;
		ShortCode shortCode;
		for (int i = 0; i < shortCodes.length; i++) {
			shortCode = shortCodes[i];
			price = price + shortCode.getTotalPrice();
			smsCount = smsCount + Integer.parseInt(shortCode.getCount());
		}
	}

	public int getPriceCatgId() {
		return priceCatgId;
	}

	public ShortCode[] getShortCode() {
		return shortCodes;
	}

	public int getPrice() {
		return (price);
	}

	public int getSMSCount() {
		return (smsCount);
	}

	/**
	 * Create PriceCategory from byte array.
	 * 
	 * @param priceCategoryArray
	 * @throws IOException
	 */
	public static PriceCategory fromByteArray(byte[] priceCategoryArray)
			throws IOException {
		// A null array yields null without reading anything.
		PriceCategory priceCategory = null;
		if (priceCategoryArray != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(priceCategoryArray);
			DataInputStream dis = new DataInputStream(bais);
			priceCategory = fromDataStream(dis);
			ConnUtility connUtility = new ConnUtility();
			connUtility.closeInputStream(dis);
			connUtility.closeInputStream(bais);
		}
		return priceCategory;
	}

	/**
	 * Create byte array out of this object.
	 * 
	 * @throws IOException
	 */
	public byte[] toByteArray() throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		toDataStream(dos);
		byte[] priceCategoryArray = baos.toByteArray();
		ConnUtility connUtility = new ConnUtility();
		connUtility.closeOutputStream(dos);
		connUtility.closeOutputStream(baos);
		return priceCategoryArray;
	}

	public static PriceCategory fromDataStream(DataInputStream dis)
			throws IOException {
		int priceCatgId = dis.readInt();
		// The array length is read from the stream, so a negative count throws
		// NegativeArraySizeException before any short code is read.
		ShortCode shortCodes[] = new ShortCode[dis.readInt()];
		for (int i = 0; i < shortCodes.length; i++)
			shortCodes[i] = ShortCode.fromDataStream(dis);

		return new PriceCategory(priceCatgId, shortCodes);
	}

	public void toDataStream(DataOutputStream dos) throws IOException {
		dos.writeInt(priceCatgId);
		dos.writeInt(shortCodes.length);
		for (int i = 0; i < shortCodes.length; i++)
			shortCodes[i].toDataStream(dos);

	}

}
