/*
 * Loads the licensing configuration from a signed bundle, either from the bytes passed in or from
 * a classpath resource, and publishes the results on the controller's config reader. load reads
 * the whole input, checks the trailing signature and a header string, then reads a section index
 * and uses findSection to locate the compressed "lmcfg" XML, which ConfigParser turns into the
 * config. When the device has an SMSC and WMA, readSection parses the operator section for the app
 * config's country, falling back to its temporary country. Failures leave a null or partial result
 * on the config reader rather than throwing.
 */
package com.ellavik.main;

import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.conn.ConnUtility;
import com.ellavik.drm.LmDrmManager;
import com.ellavik.kxml.XmlParser;
import com.ellavik.util.DataDecompress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

final class ConfigLoader {

	private String resourcePath;
	/**
	 * When true, load goes on past a still-valid app config and stores the controller's config and
	 * operator info instead of only device info.
	 */
	private boolean forceReload = false;
	/**
	 * When null, load reads the classpath resource named by resourcePath instead.
	 */
	private byte[] configData = null;

	public ConfigLoader(byte[] configData, boolean forceReload) {
		// The resource name is the developer id followed by the app id and ".bin".
		this.resourcePath = "/" + LmController.getDeveloperId()
				+ LmController.getAppId() + ".bin";
		this.configData = configData;
		this.forceReload = forceReload;
	}

	public final void load() {
		final String s = "lmcfg";
		final ConnUtility connUtility = new ConnUtility();
		DataInputStream dataInputStream = null;
		DataInputStream dataInputStream2 = null;
		InputStream inputStream = null;
		try {
			if (this.configData == null) {
				try {
					// An exception from the lookup is ignored and leaves inputStream null, which
					// is handled below like a missing resource.
					inputStream = this.getClass().getResourceAsStream(
							this.resourcePath);
				} catch (Exception ex) { ; }
			} else {
				inputStream = new ByteArrayInputStream(this.configData);
			}
			// With no data at all, the config is cleared and a config update is flagged as
			// required.
			if (inputStream == null) {
				LmController.getConfigReader().config = null;
				LmController.setAppCfgUpdReq(true);
				return;
			}
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			final byte[] array = new byte[512];
			// Copies the stream in 512-byte chunks until end of stream, since its length is not
			// known in advance.
			int read = inputStream.read(array);
			while (read != -1) {
				byteArrayOutputStream.write(array, 0, read);
				read = inputStream.read(array);
			}
			final byte[] all = byteArrayOutputStream.toByteArray();
			connUtility.closeInputStream(inputStream);
			connUtility.closeOutputStream(byteArrayOutputStream);
			// the last 256 bytes are the signature over the rest of the file
			final byte[] array2 = new byte[all.length - 256];
			final byte[] array3 = new byte[256];
			System.arraycopy(all, all.length - 256, array3, 0, 256);
			System.arraycopy(all, 0, array2, 0, all.length - 256);
			// Only the payload is verified; on a mismatch nothing is parsed and the config is
			// cleared.
			if (!LmDrmManager.verify(array2, array3)) {
				LmController.getConfigReader().config = null;
				return;
			}
			// The payload must begin with a modified-UTF-8 string equal to this fixed header.
			if (!"tnlazip".equals((dataInputStream2 = new DataInputStream(
					new ByteArrayInputStream(array2))).readUTF())) {
				LmController.getConfigReader().config = null;
				return;
			}
			// section index: name, offset and length of every compressed section
			final byte[] array4 = new byte[Integer.parseInt(dataInputStream2.readUTF())];
			dataInputStream2.read(array4, 0, array4.length);
			dataInputStream = new DataInputStream(new ByteArrayInputStream(array4));
			int configLength = 0;
			LicenseAppConfig parsedConfig = null;
			ConfigParser configParser = null;
			if (s.equals("lmcfg")) {
				final int[] section = findSection(dataInputStream, s);
				// After this skip and read, the payload stream has consumed configLength bytes of
				// the lmcfg section. readSection subtracts that amount from the next offset.
				dataInputStream2.skip(section[0]);
				final byte[] array5 = new byte[section[1]];
				configLength = section[1];
				dataInputStream2.read(array5, 0, section[1]);
				final byte[] decompress = DataDecompress.decompress(array5);
				// A parse failure is swallowed, which leaves parsedConfig null and the reader's
				// config unchanged.
				try {
					final XmlParser xmlParser = new XmlParser(new InputStreamReader(
							new ByteArrayInputStream(decompress)));
					(configParser = new ConfigParser(xmlParser)).parse();
					parsedConfig = configParser.getConfig();
					LmController.getConfigReader().config = parsedConfig;
				} catch (Exception ex3) { ; }
			}

			final LicenseAppConfig appConfig;
			// If the controller already holds an app config whose expiry validates and no forced
			// reload was asked for, load stops here with an update flagged and reads no operator
			// data.
			if ((appConfig = (LicenseAppConfig) LmController.getAppConfig()) != null
					&& LmController.validateAppConfig(appConfig.getExpiryDate())
					&& !this.forceReload) {
				LmController.setAppCfgUpdReq(true);
				return;
			}
			final DeviceCapabilityIntf deviceCapabilityIntf = DeviceAdapterFactory
					.getDeviceCapabilityDetector();
			OperatorInfo operatorInfo = null;
			// Operator data is read only when the device reports an SMSC and WMA support and an
			// app config exists. A fresh index stream is needed because findSection already
			// consumed the first one.
			if (deviceCapabilityIntf.getSMSC() != null
					&& deviceCapabilityIntf.hasWMA() && appConfig != null) {
				dataInputStream = new DataInputStream(new ByteArrayInputStream(array4));
				if ((operatorInfo = readSection(dataInputStream2, configLength,
						findSection(dataInputStream, appConfig.getCountry().getCountryCode()))) == null
						&& appConfig.getTempCntry() != null) {
					// fall back to the temporary country: reopen the data and skip past the main config section
					dataInputStream = new DataInputStream(new ByteArrayInputStream(array4));
					(dataInputStream2 = new DataInputStream(new ByteArrayInputStream(array2))).readUTF();
					final byte[] array6 = new byte[Integer.parseInt(dataInputStream2.readUTF())];
					dataInputStream2.read(array6, 0, array6.length);
					// The index and the lmcfg section are read again, so the payload stream sits
					// where readSection's offset arithmetic expects before the temporary country
					// is looked up.
					final int[] section2 = findSection(dataInputStream, "lmcfg");
					dataInputStream2.skip(section2[0]);
					final byte[] array7 = new byte[section2[1]];
					final int n = section2[1];
					dataInputStream2.read(array7, 0, section2[1]);
					if ((operatorInfo = readSection(dataInputStream2, n,
							findSection(dataInputStream, appConfig.getTempCntry().getCountryCode()))) != null) {
						appConfig.useTempCountry();
						appConfig.useTempCurrency();
					} else {
						// When the temporary country has no operator data either, the currency
						// follows the parsed config's country. US or CA selects USD and RU or KZ
						// selects euro, in each case only if that code is a key in the parser's
						// country-currency table.
						final Hashtable countryCurrencies = configParser.getCountryCurrencies();
						final String code = parsedConfig.getCountry().getCountryCode();
						if (countryCurrencies.containsKey(code)
								&& (code.equals("US") || code.equals("CA"))) {
							appConfig.useUsdCurrency();
						} else if (countryCurrencies.containsKey(code)
								&& (code.equals("RU") || code.equals("KZ"))) {
							appConfig.useEuroCurrency();
						}
					}
					LmController.getConfigReader().operatorInfo = operatorInfo;
				} else {
					LmController.getConfigReader().operatorInfo = operatorInfo;
				}
			}
			// With a config and an SMSC, a normal load only stores device info. A forced reload
			// replaces the reader's config with the controller's app config and the operator info
			// found above, then stores it.
			if (LmController.getConfigReader().config != null
					&& deviceCapabilityIntf.getSMSC() != null) {
				if (!this.forceReload) {
					LmController.getConfigReader().storeDeviceInfo();
					return;
				}
				LmController.getConfigReader().config = appConfig;
				LmController.getConfigReader().operatorInfo = operatorInfo;
				LmController.getConfigReader().storeConfig();
				return;
			}
		} catch (Exception ex4) { ; } finally {
			// Both data streams are closed on every exit, including the early returns.
			connUtility.closeInputStream(dataInputStream);
			connUtility.closeInputStream(dataInputStream2);
		}
	}

	/**
	 * Reads strings from the index in turn until one equals key, then parses the next two strings
	 * as offset and length. Example: the entries "lmcfg", "0", "812" with key "lmcfg" give {0,
	 * 812}. Running out of entries returns null. If the first read or a number fails, the array
	 * comes back with zero or partly filled values.
	 */
	private static int[] findSection(final DataInputStream dataInputStream,
			final String key) {
		final int[] array = new int[2];

		try {
			String name = dataInputStream.readUTF();
			while (name != null && !key.equals(name)) {
				try {
					name = dataInputStream.readUTF();
				} catch (Exception ex) {
					break;
				}
			}
			if (!key.equals(name)) {
				return null;
			}
			array[0] = Integer.parseInt(dataInputStream.readUTF());
			array[1] = Integer.parseInt(dataInputStream.readUTF());
		} catch (Exception ex2) { ; }

		return array;
	}

	/**
	 * Skips array[0] minus n bytes, where n is how much of the lmcfg section the caller already
	 * read from this stream. It then decompresses array[1] bytes and parses them as operator XML.
	 * An IOException yields null.
	 */
	private static OperatorInfo readSection(
			final DataInputStream dataInputStream, final int n,
			final int[] array) {
		OperatorInfo operatorInfo = null;
		try {
			dataInputStream.skip(array[0] - n);

			final byte[] array2 = new byte[array[1]];
			dataInputStream.read(array2, 0, array[1]);
			final byte[] decompress = DataDecompress.decompress(array2);
			final InputStream inputStream = new ByteArrayInputStream(decompress);
			final OperatorInfoParser operatorInfoParser;
			(operatorInfoParser = new OperatorInfoParser(new XmlParser(
					new InputStreamReader(inputStream))))
					.parseOperator();
			operatorInfo = operatorInfoParser.operatorInfo;

		} catch (IOException ex) {
		}

		return operatorInfo;
	}
}
