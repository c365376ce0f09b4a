/*
 * Encrypts byte records with AES in CBC mode and puts the 16-byte IV in front of each result.
 * encryptRecord pads the data to whole blocks and passes it to encryptWithHeader.
 * encryptWithHeader builds the IV from the validity time and the two identifier strings, so equal
 * inputs give an equal IV. encryptRandomIv takes its IV from SecureRandom and pads only its final
 * block. Both return null if any step throws.
 */
package com.ellavik.drm;

import com.ellavik.util.BitEncoder;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESLightEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.security.SecureRandom;

final class AesRecordCipher {
	
	/**
	 * The pad length runs from 1 to 16 and is stored in the final byte. For example, 20 data bytes
	 * give orgL 21, remBytes 11 and a 32-byte buffer ending in 11, while 15 data bytes give
	 * remBytes 16.
	 */
	public static byte[] encryptRecord(byte[] data, byte[] key, long validtm, String did, String aid) {
		int orgL = data.length + 1;
		byte remBytes = (byte) (16 - (orgL % 16));
		byte[] toEnc = new byte[orgL + remBytes];
		
		System.arraycopy(data, 0, toEnc, 0, data.length);
		if (remBytes>0) {
			byte[] zerobyte = new byte[remBytes];
			zeroFill(zerobyte, 0, remBytes);
			System.arraycopy(zerobyte, 0, toEnc, data.length, remBytes);
		}
		toEnc[toEnc.length-1] = remBytes;
		return encryptWithHeader(toEnc, key, validtm, did, aid);
	}
	
	private static byte[] encryptWithHeader(byte[] toEnc, byte[] key, long validtm, String did, String aid) {
		byte[] encRec = null;
		try {
			AESLightEngine aesEngine = new AESLightEngine();
			BlockCipher aesEncCipher = new CBCBlockCipher(aesEngine);
			KeyParameter kParam = new KeyParameter(key);
			
			BitEncoder bEnc = new BitEncoder();
			// The four fields total 24+40+32+32 = 128 bits, exactly one AES block, and that block
			// becomes the IV.
			bEnc.addValue(hashString(String.valueOf(validtm)), 24);
			bEnc.addLongValue(validtm, 40);
			bEnc.addValue(hashString(did), 32);
			bEnc.addValue(hashString(aid), 32);

			byte[] ivBytes = bEnc.toByteArray();
			
			/* Scramble the bits */ 
			for(int i=1; i<(ivBytes.length<<1); i++){
				// XOR is chained through the IV in cyclic order for almost two passes, and each
				// byte takes in its predecessor after that predecessor has been updated.
				ivBytes[(i % ivBytes.length)] ^= ivBytes[((i-1) % ivBytes.length)];
			}
			
			aesEncCipher.init(true, new ParametersWithIV(kParam, ivBytes));
			
			int blockSize = aesEncCipher.getBlockSize();
			int loop = (toEnc.length / blockSize);
			// The output is one IV block followed by the padded input; the padding makes the input
			// a whole number of blocks, so loop covers all of toEnc.
			encRec = new byte[(blockSize) + toEnc.length];
			System.arraycopy(ivBytes, 0, encRec, 0, blockSize);
			CryptoEngine.processBlocks(aesEncCipher, loop, toEnc, encRec, 0, 16);

			
		}catch(Exception e) {
		}
		
		return encRec;
	}
	
	private static void zeroFill(byte[] inBuffer, int numBytesToCopy, int offSet) {
		for(int i=0; i<offSet; i++) {
			inBuffer[numBytesToCopy++] = (byte)0;
		}	
	}
	
	/**
	 * Uses the same formula as String.hashCode, 31*h + c with int wraparound, so "ab" gives
	 * 97*31+98 = 3105.
	 */
	private static int hashString(String in) {
		int retVal = 0;
		char[] chars = in.toCharArray();
		for(int i=0; i<chars.length; i++){
			retVal=31 * retVal + chars[i];
		}
		
		return retVal;
	}
	
	public static byte[] encryptRandomIv(byte[] toEnc, byte[] key) {
		byte[] encRec = null;
		try {
			AESLightEngine aesEngine = new AESLightEngine();
			BlockCipher aesEncCipher = new CBCBlockCipher(aesEngine);
			KeyParameter kParam = new KeyParameter(key);
			
			byte[] iv = new byte[16];
			SecureRandom sRandom = new SecureRandom();
			sRandom.nextBytes(iv);

			
			aesEncCipher.init(true, new ParametersWithIV(kParam, iv));

			int loop = (toEnc.length / aesEncCipher.getBlockSize());
			int remBits = (toEnc.length % aesEncCipher.getBlockSize());
			int ivSize = aesEncCipher.getBlockSize();
			
			encRec = new byte[ivSize + (loop + 1 ) * aesEncCipher.getBlockSize()];

			System.arraycopy(iv, 0, encRec, 0, ivSize);
			CryptoEngine.processBlocks(aesEncCipher, loop, toEnc, encRec, 0, 16);
			// encrypt the padding here separately:
			// zero bytes, with the pad length in the last byte.
			byte[] lastblock = new byte[ivSize];
			if (remBits > 0){
				System.arraycopy(toEnc, (toEnc.length - remBits), lastblock, 0, remBits);
			}
			// The extra block holds the tail, then zeros, then the zero count in its last byte.
			// For 37 input bytes, loop is 2, remBits is 5, the last byte is 11, encRec is 16+48 =
			// 64 bytes and the block is written at 16+32 = 48. With no tail, the block is all
			// zero.
			zeroFill(lastblock, remBits, ivSize - (remBits==0?ivSize:remBits));
			lastblock[lastblock.length-1] = (byte) (ivSize - (remBits==0?ivSize:remBits));
			
			aesEncCipher.processBlock(lastblock, 0, encRec, 16 + (loop << 4) );// 16i
		}catch(Exception e) {
		}
		return encRec;
	}
	
}
