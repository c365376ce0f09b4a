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
	
	FileEntry[] secondTable;
	private FileEntry[] thirdTable;
	FileEntry[] fourthTable;
	
	private BitDecoder bitReader = null;

	int optionD = 0;
	int optionE = 0;
	int optionF = 0;
	int optionG = 0;
	int optionH = 0;
	int optionI = 0;
	int optionJ = 0;
	int optionK = 0;
	int optionL = 0;
	int extraValue = 0;

	StreamHeaderParser() {
	}

	/**
	 * Widths must be read in exactly this order. Skipped fields are read and dropped only to
	 * advance the bit position.
	 */
	public final void parse(byte[] data) {

		bitReader = new BitDecoder();
		bitReader.setBitBlock(data);
		// skipped leading fields
		bitReader.getValue(32);
		bitReader.getValue(11);
		
		optionI = bitReader.getValue(1);
		optionJ = bitReader.getValue(1);
		optionK = bitReader.getValue(1);
		optionL = bitReader.getValue(1);
		bitReader.getValue(1);
		bitReader.getValue(7);
		optionF = bitReader.getValue(1);
		bitReader.getValue(1);
		optionG = bitReader.getValue(1);
		bitReader.getValue(1);

		optionH = bitReader.getValue(1);
		optionE = bitReader.getValue(1);

		bitReader.getValue(1);
		bitReader.getValue(1);
		optionD = bitReader.getValue(1);
		bitReader.getValue(32);

		tableCount = bitReader.getValue(32);
		firstTableSize = bitReader.getValue(32);
		secondTableSize = bitReader.getValue(32);
		thirdTableSize = bitReader.getValue(32);
		bitReader.getValue(32);
		bitReader.getValue(32);

		// Summed as long so four 32-bit sizes cannot overflow. Negative sizes, or a total above
		// the remaining bit count, are rejected before any array is allocated.
		long totalEntries = (long) tableCount + firstTableSize + secondTableSize
				+ thirdTableSize;
		if (tableCount < 0 || firstTableSize < 0 || secondTableSize < 0
				|| thirdTableSize < 0
				|| totalEntries > bitReader.getAvailableBitCount()) {
			throw new IllegalArgumentException();
		}

		firstTable = new FileEntry[firstTableSize];
		secondTable = new FileEntry[secondTableSize];
		thirdTable = new FileEntry[thirdTableSize];
		// The fourth table is sized by tableCount but read last, after the three sized tables.
		fourthTable = new FileEntry[tableCount];

		readTable(firstTable);
		readTable(secondTable);
		readTable(thirdTable);
		readTable(fourthTable);
		// optional trailing 16-bit value
		if (bitReader.getAvailableBitCount() >= 16) {
			extraValue = bitReader.getValue(16);
		}
	}

	private void readTable(FileEntry[] entries) {
		for (int i = 0; i < entries.length; i++) {
			entries[i] = new FileEntry();
			entries[i].read(bitReader);
		}
	}

}
