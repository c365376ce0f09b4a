/*
 * Runs on its own thread: it decompresses the encoded data, splits it into an XML body and a
 * trailing 256-byte signature, and hands both to the DRM verifier's parseRO; it returns quietly if
 * the data is null or shorter than 256 bytes after decompression.
 */
package com.ellavik.main;

import com.ellavik.drm.LmDrmVerifierIntf;
import com.ellavik.util.DataDecompress;

final class LicenseParseThread extends Thread{

	private final byte encodedData[];

	LicenseParseThread(final byte data[]){	  		
		encodedData = data;
	}

	public final void run(){
		LmDrmVerifierIntf verifier = LmController.getDrmVerifier();
		byte decompressed[] = DataDecompress.decompress(encodedData);
		if(decompressed == null || decompressed.length < 256){
			return;
		}
		// The signature is always the last 256 bytes, so 1000 decompressed bytes give a 744-byte
		// XML source.
		byte signature[] = new byte[256];
		byte xmlSource[] = new byte[decompressed.length-256];
		System.arraycopy(decompressed,  decompressed.length-256, signature, 0, 256);
		System.arraycopy(decompressed, 0, xmlSource, 0, decompressed.length-256);
		verifier.parseRO(xmlSource,signature);	
	}

}
