/*
 * Keeps license configuration and device identity in a DBStore named from the app and developer
 * ids, mirroring the stored values in fields. Loading reads a ten-field record in a fixed order,
 * and storeDeviceInfo and storeConfig write fields back in that same order. The first always
 * queries the device for ids, while the second keeps ids already held. clear removes the store and
 * resets every field; renewId replaces the device id with a new random one.
 */
package com.ellavik.main;

import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.db.DBStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

import org.bouncycastle.security.SecureRandom;
import org.bouncycastle.util.encoders.HexEncoder;

/**
 * Manages persistent storage for license-related records using DBStore.
 */
final class LicenseStore extends ConfigDecoder {
  boolean hasStoredRecords = false;
  String updateUrl;
  String expiryDate;
  String smsc;
  String imsi;
  String rid;
  String imei;
  String countryCode;
  /**
   * True only when loading through reload, the only path that decodes the config and operator
   * info.
   */
  private boolean restored = false;
  /**
   * Number of strings returned by getRecords; reset to zero by clear.
   */
  int recordCount;

  /**
   * Has to be set before storeDeviceInfo or storeConfig, which read expiry date, URL, rid and
   * country from it.
   */
  LmAppConfigIntf config;
  OperatorInfo operatorInfo;
  String bma;

  public LicenseStore() {
    restored = false;
    loadRecords();
  }

  public final void reload() {
    restored = true;
    loadRecords();
  }

  private void loadRecords() {
    DBStore store = new DBStore(buildStoreName());
    if (store.dbExists()) {
      String[] records = store.getRecords();
      // Indexes 0 to 9 are read, so a stored record has to hold all ten fields; an empty store
      // leaves every field as it was.
      if (records != null && records.length > 0) {
        recordCount = records.length;
        hasStoredRecords = true;
        expiryDate = records[0];
        smsc = records[1];
        // Config and operator info are parsed only on reload(); after the constructor, config and
        // operatorInfo stay null.
        if (restored) {
          // The stored strings are turned back into bytes for the ConfigDecoder parsers, mirroring
          // the new String(toByteArray()) used when writing.
          config = parseAppConfig(records[2].getBytes());
          operatorInfo = parseOperatorInfo(records[3].getBytes());
        }
        updateUrl = records[4];
        rid = records[5];
        imsi = records[6];
        countryCode = records[7];
        bma = records[8];
        imei = records[9];
      }
    }
  }

  final boolean storeDeviceInfo() {
    DBStore store = new DBStore(buildStoreName());
    try {
      DeviceCapabilityIntf detector = DeviceAdapterFactory.getDeviceCapabilityDetector();
      String deviceId = detector.getIMEI();
      // Only one id of each pair is kept: with an IMEI the BMA is written as the text "null", and
      // the BMA is read only when the IMEI is missing; IMSI and SMSC follow the same rule.
      String mac = "null";
      if (deviceId == null) {
        deviceId = "null";
        mac = detector.getBMA();
        if (mac == null) {
          mac = "null";
        }
      }
      String subscriberId = detector.getIMSI();
      String network = "null";
      if (subscriberId == null) {
        subscriberId = "null";
        network = detector.getSMSC();
        if (network == null) {
          network = "null";
        }
      }
      // Missing operator info is stored as the text "null" so the record keeps all ten positions.
      String operatorInfoStr = "null";
      if (operatorInfo != null) {
        operatorInfoStr = new String(operatorInfo.toByteArray());
      }
      String[] record = new String[] {
          config.getExpiryDate(),
          network,
          new String(config.toByteArray()),
          operatorInfoStr,
          config.getUpdateUrl(),
          config.getRID(),
          subscriberId,
          config.getCountry().getCountryCode(),
          mac,
          deviceId
      };
      store.addRecord(record, true);
      // Fields change only after addRecord returns, so an IOException leaves them as they were and
      // the method returns false.
      this.expiryDate = config.getExpiryDate();
      this.smsc = network;
      this.updateUrl = config.getUpdateUrl();
      this.rid = config.getRID();
      this.imsi = subscriberId;
      this.countryCode = config.getCountry().getCountryCode();
      this.bma = mac;
      this.imei = deviceId;
      return true;
    } catch (IOException ioe) {
      return false;
    }
  }

  /**
   * Unlike storeDeviceInfo, the config fields are updated before writing, and the device is asked
   * for IMSI/SMSC or IMEI/BMA only when both values of that pair are still null, so ids loaded
   * earlier are kept.
   */
  final boolean storeConfig() {
    DBStore store = new DBStore(buildStoreName());
    try {
      DeviceCapabilityIntf detector = DeviceAdapterFactory.getDeviceCapabilityDetector();
      String operatorInfoStr = "null";
      if (operatorInfo != null) {
        operatorInfoStr = new String(operatorInfo.toByteArray());
      }
      this.expiryDate = config.getExpiryDate();
      this.updateUrl = config.getUpdateUrl();
      this.rid = config.getRID();
      this.countryCode = config.getCountry().getCountryCode();
      if (imsi == null && smsc == null) {
        String subscriberId = detector.getIMSI();
        String network = "null";
        if (subscriberId == null) {
          subscriberId = "null";
          network = detector.getSMSC();
          if (network == null) {
            network = "null";
          }
        }
        this.imsi = subscriberId;
        this.smsc = network;
      }
      if (imei == null && bma == null) {
        String deviceId = detector.getIMEI();
        String mac = "null";
        if (deviceId == null) {
          deviceId = "null";
          mac = detector.getBMA();
          if (mac == null) {
            mac = "null";
          }
        }
        this.bma = mac;
        this.imei = deviceId;
      }
      String[] record = new String[] {
          config.getExpiryDate(),
          this.smsc,
          new String(config.toByteArray()),
          operatorInfoStr,
          config.getUpdateUrl(),
          config.getRID(),
          this.imsi,
          config.getCountry().getCountryCode(),
          this.bma,
          this.imei
      };
      store.addRecord(record, true);
      return true;
    } catch (IOException ioe) {
      return false;
    }
  }

  final void clear() {
    DBStore store = new DBStore(buildStoreName());
    store.removeDBStore();
    this.hasStoredRecords = false;
    this.expiryDate = null;
    this.smsc = null;
    this.updateUrl = null;
    this.rid = null;
    this.imsi = null;
    this.countryCode = null;
    this.bma = null;
    this.imei = null;
    this.recordCount = 0;
    this.config = null;
    this.operatorInfo = null;
    this.restored = false;
  }

  /**
   * The store name includes both the app id and the developer id, so each pair gets its own store.
   */
  private static String buildStoreName() {
    // Example: app id "A1" and developer id "D2" give the store name "lmcfgA1D2".
    StringBuffer sb = new StringBuffer("lmcfg");
    sb.append(LmController.getAppId());
    sb.append(LmController.getDeveloperId());
    return sb.toString();
  }

  /**
   * Replaces the device id in memory and in the store and returns it; generateId gives null when
   * writing its seed bytes fails.
   */
  final String renewId() {
    this.imei = generateId();
    DBStore store = new DBStore(buildStoreName());
    store.updateRecord(10, imei);
    return imei;
  }

  /**
   * Seeds SHA1PRNG with the current time, app id and configured country code, then draws 8 bytes.
   * Hex-encoding gives 16 characters, of which the first 14 are kept behind "R", so the id is 15
   * characters long.
   */
  private static String generateId() {
    SecureRandom secureRandom = null;
    String result = null;
    secureRandom = SecureRandom.getInstance("SHA1PRNG");
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      baos.write(String.valueOf(new Date().getTime()).getBytes());
      baos.write(LmController.getAppId().getBytes());
      baos.write(LmController.getAppConfig().getCountry().getCountryCode().getBytes());
      secureRandom.setSeed(baos.toByteArray());
      byte[] bytes = new byte[8];
      secureRandom.nextBytes(bytes);
      baos.reset();
      new HexEncoder().encode(bytes, 0, bytes.length, baos);
      byte[] idBytes = baos.toByteArray();
      result = new String(idBytes, 0, Math.min(14, idBytes.length));
      result = "R" + result;
    } catch (IOException ioe) {
      result = null;
    }
    return result;
  }
}
