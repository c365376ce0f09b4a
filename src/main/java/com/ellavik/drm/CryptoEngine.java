package com.ellavik.drm;

import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.main.LmController;
import com.ellavik.main.LmDataAccessIntf;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESLightEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * This class implements the cryptographic algorihms.
 * 
 * 
 */
public class CryptoEngine {

	private String deviceModel;

	private String operatorInfo;

	private String aid;

	private byte[] derivedKey = null;

	// This is XORed for all the bytes of key.
	private static byte[] xorMask = { (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00 };

	public CryptoEngine() {
		LmDataAccessIntf dataAccessIntf = LmController.getLicenseManager();
		DeviceCapabilityIntf deviceCapabilityDetector = DeviceAdapterFactory
				.getDeviceCapabilityDetector();
		this.aid = dataAccessIntf.getAid();

		String deviceModel = deviceCapabilityDetector.getDeviceInfo();
		String operatorInfo = deviceCapabilityDetector.getOprInfo();

		if (deviceModel.startsWith("BTM"))
			deviceModel = deviceModel.substring(3);
		else if (deviceModel.startsWith("R"))
			deviceModel = deviceModel.substring(1);

		if (operatorInfo.startsWith("S"))
			operatorInfo = operatorInfo.substring(1);

		this.deviceModel = deviceModel;
		this.operatorInfo = operatorInfo;

		derivedKey = deriveKey();
	}

	/**
	 * Encrypt the contents of an entire LM record.
	 * 
	 * @param record
	 *            the record to be encrypted.
	 * @param timeStamp
	 *            the timestamp of the record.
	 * @return the encrypted record.
	 */
	public byte[] encrypt(byte[] record, long timeStamp) {
		AesRecordCipher rc = new AesRecordCipher();
		return (AesRecordCipher.encryptRecord(record, derivedKey, timeStamp,
				deviceModel, aid));
	}

	/**
	 * CBC decrypt a given data using the derived key; the first block of the
	 * contents is the IV.
	 */
	public byte[] decrypt(byte[] contents) {
		DrmPlaceholder placeHolder = new DrmPlaceholder();
		byte[] key = derivedKey;
		byte[] data = contents;

		BlockCipher eng = new AESLightEngine();

		BlockCipher cbc = new CBCBlockCipher(eng);

		KeyParameter keyParam = new KeyParameter(key);

		int blockSize = cbc.getBlockSize();
		byte[] iv = new byte[blockSize];

		System.arraycopy(data, 0, iv, 0, iv.length);

		cbc.init(false, new ParametersWithIV(keyParam, iv));

		byte[] out = new byte[data.length - blockSize];

		int nBlocks = data.length / blockSize - 1;

		processBlocks(cbc, nBlocks, data, out, 16, 0);
		byte byPadCount = (byte) out[out.length - 1];

		byte[] bytes = new byte[out.length - byPadCount];

		System.arraycopy(out, 0, bytes, 0, bytes.length);

		return bytes;
	}

	/**
	 * Derive the 32 byte AES key from the device model, operator info and AID.
	 * Device model and operator info are each put in a zero-filled 15 byte
	 * array. Layout: device model bytes 7-13 at 0-6, AID bytes 0-2 at 7-9,
	 * operator bytes 6-11 at 10-15, AID bytes 3-6 at 16-19, operator bytes 0-5
	 * at 20-25, device model bytes 0-5 at 26-31. Both halves are then XORed
	 * with the mask.
	 */
	private byte[] deriveKey() {
		byte[] derivedKey = new byte[32];
		try {
			byte[] imeiBytes = new byte[15];
			zeroFill(imeiBytes, 0, imeiBytes.length);
			byte[] bytesImei = deviceModel.getBytes("UTF-8");
			System.arraycopy(bytesImei, 0, imeiBytes, 0, Math.min(
					bytesImei.length, 15));

			byte[] imsiBytes = new byte[15];

			if (operatorInfo.equals("")) {
				operatorInfo = "000000000000000";
			} else {
				zeroFill(imsiBytes, 0, imsiBytes.length);
			}
			byte[] bytesImsi = operatorInfo.getBytes("UTF-8");
			System.arraycopy(bytesImsi, 0, imsiBytes, 0, Math.min(bytesImsi.length, 15));
			System.arraycopy(imeiBytes, imeiBytes.length - 8, derivedKey, 0, 7);
			byte[] bytesBmaAid = aid.getBytes("UTF-8");
			System.arraycopy(bytesBmaAid, 0, derivedKey, 7, 3);

			System.arraycopy(imsiBytes, imsiBytes.length - 9, derivedKey, 10, 6);

			System.arraycopy(bytesBmaAid, 3, derivedKey, 16, 4);

			System.arraycopy(imsiBytes, 0, derivedKey, 20, 6);
			System.arraycopy(imeiBytes, 0, derivedKey, 26, 6);
		} catch (Exception e) {
		}

		byte[] outKey = derivedKey;
		// now Xor the outKey and return
		byte[] xoredKey = new byte[derivedKey.length];

		for (int i = 0, len = xorMask.length; i < len; i++) {
			xoredKey[i] = (byte) (xorMask[i] ^ outKey[i]);
		}
		for (int i = 0, len = xorMask.length; i < len; i++) {
			xoredKey[i + len] = (byte) (xorMask[i] ^ outKey[i + len]);
		}

		return xoredKey;

	}

	/**
	 * Runs the cipher over the given number of consecutive blocks.
	 */
	static void processBlocks(BlockCipher cipher, int blocks, byte[] in,
			byte[] out, int inPos, int outPos) {
		int blockLength = cipher.getBlockSize();
		for (int i = 0; i < blocks; i++) {
			cipher.processBlock(in, inPos, out, outPos);
			inPos += blockLength;
			outPos += blockLength;
		}
	}

	private static void zeroFill(byte[] data, int pos, int len) {
		for (int i = 0; i < len; i++) {
			data[pos] = (byte) 0;
			pos++;
		}
	}

	/**
	 * Encrypt the given content key, either with RSA or with the derived AES
	 * key.
	 * 
	 * @param contentKey
	 *            the data to be encrypted.
	 * @param isRSA
	 *            whether RSA is used.
	 * @return the encrypted data.
	 */
	public byte[] encrypt(byte[] contentKey, boolean isRSA) {

		if (isRSA) {
			RsaSignatureUtil rsaSignatureUtil = new RsaSignatureUtil();
			return (RsaSignatureUtil.rsaEncrypt(contentKey));
		} else {
			AesRecordCipher rc = new AesRecordCipher();
			return (AesRecordCipher.encryptRandomIv(contentKey, derivedKey));
		}
	}

}
