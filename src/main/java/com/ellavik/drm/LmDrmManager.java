package com.ellavik.drm;

/**
 * LmDrmManager for a developer. The developer accesses the LmDrmVerifierIntf
 * from here.
 * 
 */
public class LmDrmManager {

	private LmDrmVerifierIntf verifier;

	public LmDrmManager() {
		verifier = new DrmVerifier();
		verifier.loadRO(false);
	}

	public int checkLicense() {
		return verifier.checkLicense();
	}

	public boolean generateTempRO(long startDate, long endDate,
			long newCreationDate, String aid, int hours, int forIdevicetypes) {
		return false;
	}

	public int getPlugInId() {
		return 0;
	}

	public String getPlugInName() {
		return "";
	}

	public LmDrmVerifierIntf getVerifier() {
		return verifier;
	}

	/**
	 * validates the signature of a given byte array.
	 * 
	 * @param contentKey
	 * @param sign
	 */
	public static boolean verify(byte[] contentKey, byte[] sign) {
		return RsaSignatureUtil.verifySignature(contentKey, sign);
	}
	
	public void removeTempRO(){
		verifier.removeTempRO();
	}

}
