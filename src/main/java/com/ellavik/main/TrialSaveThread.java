/*
 * On its own thread, serializes the shared trial record, encrypts the bytes with CryptoEngine,
 * Base64-encodes them and writes the text as record 1 of the trial store. An IOException ends the
 * save without storing anything, and the finally block closes both streams either way.
 */
package com.ellavik.main;

import com.ellavik.conn.ConnUtility;
import com.ellavik.db.DBStore;
import com.ellavik.drm.CryptoEngine;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.bouncycastle.util.encoders.Base64;

/**
 * TrialSaveThread: a thread which saves the trial record in the persistent storage.
 *
 */
final class TrialSaveThread extends Thread {
	public final void run() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			// Reads the static LMTrialUtil.trialRecord, which must already be set before the
			// thread starts.
			LMTrialUtil.trialRecord.writeTo(dos);
			byte[] bytes = baos.toByteArray();
			CryptoEngine engineObj = new CryptoEngine();
			byte[] encBytes = engineObj.encrypt(bytes, false);
			String encRec = new String(Base64.encode(encBytes));

			final DBStore store = new DBStore(LMTrialUtil.FILE_NAME);
			// Overwrites record id 1 instead of adding a new record, so the store keeps a single
			// trial entry.
			store.updateRecord(1, encRec);
		} catch (IOException e) {
		} finally {
			ConnUtility connDataUtil = new ConnUtility();
			connDataUtil.closeOutputStream(baos);
			connDataUtil.closeOutputStream(dos);
		}
	}
}
