package com.ellavik.db;

import com.ellavik.conn.ConnUtility;

import javax.microedition.rms.RecordStore;

/**
 * 
 * This class accesses the RecordStore in the Persistent Memory of the device.
 * 
 */
public class DBStore {

	private String recordStoreName;

	public DBStore(String recordStoreName) {
		this.recordStoreName = recordStoreName;
	}

	/**
	 * set or add the given set of records to persistent memory; existing
	 * records are overwritten in order, the rest are appended. The flag tells
	 * whether the record store may be created.
	 * 
	 * @param records
	 * @param createIfNecessary
	 */
	public boolean addRecord(String[] records, boolean createIfNecessary) {
		boolean result = false;

		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(recordStoreName, createIfNecessary);
			int length = rs.getNumRecords();
			for (int i = 0; i < records.length; i++) {
				byte[] b = records[i].getBytes();
				if (i < length) {
					rs.setRecord(i + 1, b, 0, b.length);
				} else {
					rs.addRecord(b, 0, b.length);
				}
			}
			result = true;
		} catch (Exception rse) {
			result = false;
		} finally {
			new ConnUtility().closeRecordStore(rs);
		}
		return result;
	}

	/**
	 * remove all the contents of the record store for this application.
	 */
	public boolean removeDBStore() {
		boolean result = false;
		try {
			RecordStore.deleteRecordStore(recordStoreName);
			result = true;
		} catch (Exception e) {
			result = false;
		}

		return result;

	}

	/**
	 * returns all the records in the record store for this application.
	 * 
	 * @return an array of strings each representing a record in the database
	 */

	public String[] getRecords() {
		RecordStore rs = null;
		String[] result = null;
		try {
			rs = RecordStore.openRecordStore(recordStoreName, false);
			int length = rs.getNumRecords();
			result = new String[length];
			for (int i = 1; i <= length; i++) {
				result[i - 1] = new String(rs.getRecord(i));
			}
		} catch (Exception rse) {
			result = null;
		} finally {
			new ConnUtility().closeRecordStore(rs);
		}
		return result;
	}

	/**
	 * update the i'th record of this application with string s
	 * 
	 * @param recordId
	 *            the record number (numbering starts with 1, check with Record
	 *            store javadoc).
	 * @param value
	 *            the string to be replaced in the record.
	 */
	public void updateRecord(int recordId, String value) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(recordStoreName, false);
			int length = rs.getNumRecords();
			if (recordId <= length) {
				byte b[] = value.getBytes();
				rs.setRecord(recordId, b, 0, b.length);
			}
		} catch (Exception ignored) {

		} finally {
			new ConnUtility().closeRecordStore(rs);
		}
	}

	/**
	 * checks whether the record store exists in persistent memory.
	 */

	public boolean dbExists() {
		RecordStore rs = null;
		boolean result = false;

		try {
			rs = RecordStore.openRecordStore(recordStoreName, false);
			if (rs != null) {
				result = true;
			}
		} catch (Exception e) {
			result = false;
		} finally {
			new ConnUtility().closeRecordStore(rs);
		}

		return result;
	}

}
