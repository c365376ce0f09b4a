/*
 * Decodes a bit-packed header from one shared BitDecoder. It skips fixed-width fields, copies
 * single-bit flags into package fields, reads four 32-bit table sizes, and fills four FileEntry
 * tables in a fixed order, each entry reading itself. The flags and tables are valid only after
 * parse returns. parse throws IllegalArgumentException when a size is negative or the sizes exceed
 * the remaining bits.
 */
package com.ellavik.main;

import com.ellavik.util.BitDecoder;

/**
 * Parses a bit-packed header made of option flags, table sizes and four
 * entry tables.
 */

final class StreamHeaderParser {

	int tableCount;
	private int firstTableSize;
	private int secondTableSize;
	private int thirdTableSize;
	private FileEntry[] firstTable;
	
	FileEntry[] appConfigTable;
	private FileEntry[] thirdTable;
	FileEntry[] fileTable;
	
	private BitDecoder bitReader = null;

	int forceReplenish = 0;
	int appUpdReq = 0;
	int syncReq = 0;
	int drm = 0;
	int drmOnly = 0;
	int black = 0;
	int tampered = 0;
	int timeTamper = 0;
	int nativeApp = 0;
	int nativeId = 0;

	StreamHeaderParser() {
	}

	public final void parse(byte[] data) {

		bitReader = new BitDecoder();
		bitReader.setBitBlock(data);
		// skipped leading fields
		bitReader.getValue(32);
		bitReader.getValue(11);
		
		black = bitReader.getValue(1);
		tampered = bitReader.getValue(1);
		timeTamper = bitReader.getValue(1);
		nativeApp = bitReader.getValue(1);
		bitReader.getValue(1);
		bitReader.getValue(7);
		syncReq = bitReader.getValue(1);
		bitReader.getValue(1);
		drm = bitReader.getValue(1);
		bitReader.getValue(1);

		drmOnly = bitReader.getValue(1);
		appUpdReq = bitReader.getValue(1);

		bitReader.getValue(1);
		bitReader.getValue(1);
		forceReplenish = bitReader.getValue(1);
		bitReader.getValue(32);

		// tableCount sizes fileTable. It is read before the other three sizes, but its table is
		// read last.
		tableCount = bitReader.getValue(32);
		firstTableSize = bitReader.getValue(32);
		secondTableSize = bitReader.getValue(32);
		thirdTableSize = bitReader.getValue(32);
		bitReader.getValue(32);
		bitReader.getValue(32);

		// The sum is done in long so that four large ints cannot overflow. Example: tableCount 10
		// with the other sizes 0 and 8 bits left throws before any table is allocated.
		long totalEntries = (long) tableCount + firstTableSize + secondTableSize
				+ thirdTableSize;
		if (tableCount < 0 || firstTableSize < 0 || secondTableSize < 0
				|| thirdTableSize < 0
				|| totalEntries > bitReader.getAvailableBitCount()) {
			throw new IllegalArgumentException();
		}

		firstTable = new FileEntry[firstTableSize];
		appConfigTable = new FileEntry[secondTableSize];
		thirdTable = new FileEntry[thirdTableSize];
		fileTable = new FileEntry[tableCount];

		readTable(firstTable);
		readTable(appConfigTable);
		readTable(thirdTable);
		readTable(fileTable);
		// optional trailing 16-bit value
		if (bitReader.getAvailableBitCount() >= 16) {
			// When fewer than 16 bits remain, nativeId keeps its default of 0.
			nativeId = bitReader.getValue(16);
		}
	}

	/**
	 * Each slot gets a new FileEntry that reads its bits in index order, continuing from where the
	 * previous table stopped.
	 */
	private void readTable(FileEntry[] entries) {
		for (int i = 0; i < entries.length; i++) {
			entries[i] = new FileEntry();
			entries[i].read(bitReader);
		}
	}

}
