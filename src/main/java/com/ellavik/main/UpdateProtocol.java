/*
 * Runs one update exchange with the license server. A constructor fixes the operation, mode, URL,
 * rid, country and optional license code; startUpdate then posts device and app details over a
 * SecureConnection and, on failure, shows an error alert and handles a few operations specially. A
 * successful response is parsed into a StreamHeaderParser whose flags decide whether the tamper
 * store is removed, a new app configuration is stored and a signed rights object is handed to the
 * DRM verifier. Operations 4296 and 65664 then show their own alerts, and a parsed rights object's
 * expiry decides between license options and restarting the app.
 */
package com.ellavik.main;

import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conn.SecureConnection;
import com.ellavik.db.DBStore;
import com.ellavik.drm.LmDrmVerifierIntf;
import com.ellavik.drm.LmROIntf;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.main.ui.LicenseOptionsUi;
import com.ellavik.ui.LmAlert;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.LmGauge;
import com.ellavik.ui.MicroUi;
import com.ellavik.util.DataDecompress;

import java.util.Date;

/**
 * <code>UpdateProtocol</code> is the class that interacts with the License Manager server: it sends the client
 * details and applies the application configuration and rights objects returned by the server.
 */
public class UpdateProtocol
{
   /**
    * Replaced by a new connection on each startUpdate call; its status after doConnect picks the
    * error path.
    */
   private SecureConnection connection;
   /**
    * Sent as UPDATE_VERSION in every request; being static, it is shared by all instances.
    */
   private static String updateVersion = "19";
   /**
    * Sent as OPERATION and also chooses post-processing in startUpdate: 132, 136, 144 and 209
    * change error or expiry handling, while 4296 and 65664 add their own alerts.
    */
   private int operation;
   /**
    * Only the value 1 matters: with it, a response carrying a new app configuration without
    * drmOnly or syncReq ends by showing the license type options.
    */
   private int mode;
   /**
    * Set only by the second constructor; when non-null it is sent as LICENSE_CODE, switches the
    * progress text to message "356" and skips the expiry handling at the end of startUpdate.
    */
   private String licenseCode;
   private String rid;
   private String country;
   private String url;
   /**
    * Fallback URL used when no explicit url is given and no app configuration is loaded.
    */
   private String defaultUrl = "https://updates.example/LMUpdateServlet";

   /**
    * Constructor for <code>UpdateProtocol</code>
    * 
    * @param operation operation
    * @param url url
    * @param rid RID sent to the server
    * @param mode mode of invocation
    * @param country country code
    */
   public UpdateProtocol(int operation, String url, String rid, int mode, String country)
   {
      this.operation = operation;
      // URL precedence: the trimmed argument, then the trimmed update URL from the loaded
      // configuration, then defaultUrl, which is already initialised when the constructor body
      // runs.
      if (url != null)
      {
         this.url = url.trim();
      }
      else if (LmController.getAppConfig() != null)
      {
         this.url = LmController.getAppConfig().getUpdateUrl().trim();
      }
      else
      {
         this.url = defaultUrl;
      }
      this.rid = rid;
      this.mode = mode;
      this.country = country;
   }

   /**
    * Constructor for <code>UpdateProtocol</code>
    * 
    * @param operation operation
    * @param mode mode of invocation
    * @param licCode license code
    */
   public UpdateProtocol(int operation, int mode, String licCode)
   {
      // Unlike the first constructor, rid and country come from the loaded configuration here;
      // without one they stay null and only the URL falls back to defaultUrl.
      LmAppConfigIntf lmConfig = LmController.getAppConfig();
      this.operation = operation;
      this.mode = mode;
      this.licenseCode = licCode;

      if (lmConfig != null)
      {
         country = lmConfig.getCountry().getCountryCode();
         url = lmConfig.getUpdateUrl().trim();
         rid = lmConfig.getRID();
      }
      else
      {
         url = defaultUrl;
      }
   }

   /**
    * Sends the update request to the server and processes the response.
    */
   public void startUpdate()
   {
      // Set to 1 only by operation 4296 when the first file entry has checksum 7; any non-zero
      // value suppresses the final "129" alert.
      int appExit = 0;
      // Cleared once the 65664 branch has shown its own license message, so the generic completion
      // alert is not shown after it.
      boolean showDoneAlert = true;

      connection = new SecureConnection(url);

      // The display is saved before the connecting form is built and restored right after, and
      // only then is the form shown with its gauge running.
      MicroUi.saveCurrDispl();
      LmForm lmform =
         AlertUtility.connectingGUi(connection,
            null,
            -1,
            I18nSupport.getMessage("127"),
            I18nSupport.getMessage("217"));

      MicroUi.setPreviousDisplay();
      // The gauge is taken as item 1 of the form built by connectingGUi; the cast fails if that
      // layout changes.
      final LmGauge gauge = (LmGauge) lmform.get(1);
      gauge.startGauge();
      MicroUi.show(lmform);

      DeviceCapabilityIntf devCap = DeviceAdapterFactory.getDeviceCapabilityDetector();

      connection.setParameter("OPERATION", String.valueOf(operation));
      connection.setParameter("CLIENT_DATE", String.valueOf(System.currentTimeMillis()));
      connection.setParameter("PID", devCap.getPlatformId());

      String value;

      // IMSI is sent only when known, whereas SMSC is set even when null and a missing device info
      // is sent as the text "null" under IMEI.
      value = devCap.getIMSI();
      if (value != null)
      {
         connection.setParameter("IMSI", value);
      }

      value = devCap.getSMSC();
      connection.setParameter("SMSC", value);

      value = devCap.getDeviceInfo();
      if (value == null)
      {
         value = "null";
      }

      connection.setParameter("IMEI", value);
      connection.setParameter("AID", LmController.getAppId());
      connection.setParameter("DEVELOPER_ID", LmController.getDeveloperId());
      connection.setParameter("RID", rid);

      // APP_LIST joins developer id, app id and rid with commas, e.g. developer D1, app A7 and rid
      // R3 give "D1,A7,R3".
      StringBuffer appList = new StringBuffer();
      appList.append(LmController.getDeveloperId());
      appList.append(",");
      appList.append(LmController.getAppId());
      appList.append(",");
      appList.append(rid);
      connection.setParameter("APP_LIST", appList.toString());
      connection.setParameter("OP_CONF_VERSION", "1");
      connection.setParameter("APP_CONF_VERSION", "2");
      connection.setParameter("COUNTRY", country);
      connection.setParameter("LID", devCap.getLangId());
      connection.setParameter("VMAJOR", LmController.VMAJOR);
      connection.setParameter("VMINOR", LmController.VMINOR);
      connection.setParameter("BUILD", String.valueOf(LmController.BUILD));
      connection.setParameter("BUILD_NUMBER", "1114");
      connection.setParameter("FORCE_UPDATE", LmController.FORCE_UPD);
      if (licenseCode != null)
      {
         connection.setParameter("LICENSE_CODE", licenseCode);
      }
      connection.setParameter("UPDATE_VERSION", updateVersion);
      // The progress text for the updating form is chosen before connecting so that form can show
      // it once data arrives.
      String message = I18nSupport.getMessage("128");
      if (licenseCode != null)
      {
         message = I18nSupport.getMessage("356");
      }

      // A null result means no usable response; the gauge is stopped in both cases.
      byte[] rawConfig = this.connection.doConnect();
      gauge.stopGauge();
      if (rawConfig == null)
      {
         // Status 5 returns at once, leaving the connecting form on screen without an alert or any
         // display restore.
         if (connection.getStatus() == 5)
         {
            return;
         }

         MicroUi.setPreviousDisplay();
         String errMsg = null;

         // [START] Default error messages
         if ((connection.getStatus() != 1)
            && (connection.getStatus() != 2))
         {
            errMsg = I18nSupport.getMessage("217");
         }
         else
         {
            errMsg = I18nSupport.getMessage("217");
         }

         // [END] Default error messages

         LmAlert errorAlert = AlertUtility.displayAlertWithOk(I18nSupport.getMessage("127"), errMsg);

         gauge.setValue(10);
         gauge.stopGauge();
         MicroUi.showAndWaitCommand(errorAlert, MicroUi.OK);
         MicroUi.setPreviousDisplay();
         // After the error alert, operation 132 adds message "138" when the status is 1 and then
         // destroys the app on a separate thread, while operations 136 and 144 clear the app
         // configuration with updateAppConfig(null, false).
         if (operation == 132)
         {
            if (connection.getStatus() == 1)
            {
               MicroUi.showAndWaitCommand(AlertUtility.displayAlertWithOk(I18nSupport.getMessage("127"),
                  I18nSupport.getMessage("138")), MicroUi.OK);
               MicroUi.setPreviousDisplay();
            }
            new DestroyAppThread().start();
         }
         else if ((operation != 209 || connection.getStatus() != 1) && (operation == 136 || operation == 144))
         {
            LmController.updateAppConfig(null, false);
         }
         return;
      }

      // A second form with its own gauge stays on screen while the response is parsed and applied.
      LmGauge updGauge = new LmGauge(null, false, 10, 2);
      LmForm updatingForm = new LmForm("Updating");
      updatingForm.append(message);
      updatingForm.append(updGauge);
      updGauge.startGauge();
      MicroUi.show(updatingForm);

      // The header must be parsed from the raw bytes before any of its flags is read below;
      // verified starts false and is set only when a rights object is parsed.
      LicenseChecker licenseChecker = new LicenseChecker(rawConfig);
      licenseChecker.header = new StreamHeaderParser();
      licenseChecker.header.parse(licenseChecker.rawConfig);

      StreamHeaderParser header = licenseChecker.header;
      // forceReplenish clears the RO update flag and deletes the tamper record store before any
      // new rights object is applied.
      if (header.forceReplenish == 1)
      {
         LmController.setRoUpdReq(false);
         DBStore dbs = new DBStore("MIDPLMTampRec");
         dbs.removeDBStore();
      }

      if (header.appUpdReq == 1)
      {
         // getAppUpdReq is read before setAppCfgUpdReq(false) runs; only the first config table
         // entry is stored, and a LicenseOkStatusThread starts only when that earlier value was
         // true, the response carries none of the four RO flags and the trial access check passes.
         boolean roDBupdReq = LmController.getAppUpdReq();
         LmController.setAppCfgUpdReq(false);
         FileEntry[] configTable = header.appConfigTable;
         if (configTable != null && configTable.length > 0)
         {
            byte[] newLmConfig = configTable[0].getData();
            LmController.updateAppConfig(newLmConfig, true);
            if (roDBupdReq && header.syncReq != 1 && header.drm != 1 && header.drmOnly != 1
               && header.forceReplenish != 1 && LMTrialUtil.checkTrialAccess(false))
            {
               new LicenseOkStatusThread().start();
            }
         }
      }

      // Any of these four flags makes the first file table entry the compressed rights object;
      // other entries are not read.
      if (header.syncReq == 1 || header.drm == 1 || header.drmOnly == 1 || header.forceReplenish == 1)
      {
         LmController.setRoUpdReq(false);
         FileEntry[] fileTable = header.fileTable;
         if (fileTable != null && fileTable.length > 0)
         {
            byte[] newRoData = fileTable[0].getData();
            // The last 256 bytes of the decompressed data are the signature
            LmDrmVerifierIntf drmVerifier = LmController.getDrmVerifier();
            newRoData = DataDecompress.decompress(newRoData);
            // Null or shorter-than-256 data is ignored and verified stays false. For 1000
            // decompressed bytes, bytes 0 to 743 go to parseRO as the rights object and bytes 744
            // to 999 as its signature.
            if (newRoData != null && newRoData.length >= 256)
            {
               byte[] signature = new byte[256];
               byte[] roData = new byte[newRoData.length - 256];
               System.arraycopy(newRoData, newRoData.length - 256, signature, 0, 256);
               System.arraycopy(newRoData, 0, roData, 0, newRoData.length - 256);
               drmVerifier.parseRO(roData, signature);
               licenseChecker.verified = true;
            }
         }
      }

      header = licenseChecker.header;
      updGauge.stopGauge();

      // Operation 4296 takes tableCount above zero to mean fileTable[0] exists: checksum 7 shows
      // message "144" and sets appExit, any other outcome shows "142" and returns before flag,
      // option or restart handling.
      if (operation == 4296)
      {
         MicroUi.setPreviousDisplay();
         if (header.tableCount > 0 && header.fileTable[0].getChecksum() == 7)
         {
            appExit = 1;

            MicroUi.showAndWaitCommand(AlertUtility.displayAlertWithOk(I18nSupport.getMessage("127"),
               I18nSupport.getMessage("144",
                  new String[] { LmController.getAppName() }, null)), MicroUi.OK);
            MicroUi.setPreviousDisplay();
         }
         else
         {
            MicroUi.showAndWaitCommand(AlertUtility.displayAlertWithOk(I18nSupport.getMessage("127"),
               I18nSupport.getMessage("142",
                  new String[] { LmController.getAppName() }, null)), MicroUi.OK);
            MicroUi.setPreviousDisplay();
            return;
         }
      }

      // For operation 65664, updateStatusFlags is run only when the response carried none of the
      // four RO flags.
      boolean updateReq = false;

      if (operation == 65664)
      {
         MicroUi.setPreviousDisplay();
         if (header.syncReq == 0 && header.drm == 0 && header.drmOnly == 0 && header.forceReplenish == 0)
         {
            updateReq = true;
         }

         // black, tampered, timeTamper and nativeApp are checked in that order; the first one set
         // shows a blocking alert, runs updateStatusFlags if updateReq and returns, so no later
         // check, completion alert or restart happens.
         if (header.black == 1)
         {
            MicroUi.blockAndReadCommand(AlertUtility.displayAlertWithOk(I18nSupport.getMessage("156"),
               I18nSupport.getMessage("353")));
            MicroUi.setPreviousDisplay();
            if (updateReq)
            {
               updateStatusFlags();
            }
            return;
         }
         else if (header.tampered == 1)
         {
            MicroUi.blockAndReadCommand(AlertUtility.displayAlertWithOk(I18nSupport.getMessage("156"),
               I18nSupport.getMessage("352")));
            MicroUi.setPreviousDisplay();
            if (updateReq)
            {
               updateStatusFlags();
            }
            return;
         }
         else if (header.timeTamper == 1)
         {
            String timeMsg =
               I18nSupport.getMessage("360") + "\n" + I18nSupport.getMessage("361");
            MicroUi.blockAndReadCommand(AlertUtility.displayAlertWithOk(I18nSupport.getMessage("156"), timeMsg));
            MicroUi.setPreviousDisplay();
            if (updateReq)
            {
               updateStatusFlags();
            }
            return;
         }
         else if (header.nativeApp == 1)
         {
            MicroUi.blockAndReadCommand(AlertUtility.displayAlertWithOk(I18nSupport.getMessage("156"),
               I18nSupport.getMessage("359",
                  new String[] { String.valueOf(header.nativeId) }, null)));
            MicroUi.setPreviousDisplay();
            if (updateReq)
            {
               updateStatusFlags();
            }
            return;
         }
         else
         {
            // Checksum 8 or 0 on the first entry: an expired license shows "150" and restarts the
            // app on a new thread, otherwise a message matching the license type is shown.
            if (header.tableCount > 0
               && ((header.fileTable[0].getChecksum() == 8) || (header.fileTable[0].getChecksum() == 0)))
            {
               if (!checkLicValidity())
               {
                  MicroUi.blockAndReadCommand(AlertUtility.displayAlertWithOk(I18nSupport.getMessage("156"),
                     I18nSupport.getMessage("150")));
                  new StartAppThread().start();
                  if (updateReq)
                  {
                     updateStatusFlags();
                  }
                  return;
               }
               else
               {
                  // License type 2 shows the app name with "154", type 0 the app name with "155"
                  // filled by getPeriodicLicStr(licDays, false), and any other type or missing
                  // info keeps "357".
                  String msg = I18nSupport.getMessage("357");
                  LmROIntf newliroh = LmController.getDrmVerifier().getLicenseInfo();
                  if (newliroh != null)
                  {
                     String appName = LmController.getAppName();
                     if (newliroh.getLicenseType() == 2)
                     {
                        msg = appName + " - " + I18nSupport.getMessage("154");
                     }
                     else if (newliroh.getLicenseType() == 0)
                     {
                        String lms = LicenseType.getPeriodicLicStr(newliroh.getLicDays(), false);
                        msg = appName + " - " + I18nSupport.getMessage("155",
                           new String[] { lms }, null);
                     }
                  }
                  MicroUi.blockAndReadCommand(AlertUtility.displayAlertWithOk(I18nSupport.getMessage("156"), msg));
                  MicroUi.setPreviousDisplay();
                  showDoneAlert = false;
               }
            }
         }
      }
      if (updateReq)
      {
         updateStatusFlags();
      }

      if (appExit == 0 && showDoneAlert)
      {
         updGauge.setValue(10);
         updGauge.stopGauge();
         MicroUi.showAndWaitCommand(AlertUtility.displayAlertWithOk(I18nSupport.getMessage("127"),
            I18nSupport.getMessage("129")), MicroUi.OK);
         MicroUi.setPreviousDisplay();
      }
      if (mode == 1 && header.appUpdReq == 1 && header.drmOnly == 0 && header.syncReq == 0)
      {
         new LicenseOptionsUi().displayLicTypes();
      }
      // Reached only when a rights object was parsed. No license info or type 2 restarts the app,
      // unless the ROCntSubscrp flag is set, in which case the flag is cleared and nothing starts.
      if (licenseChecker.verified)
      {
         LmROIntf licInf = LmController.getDrmVerifier().getLicenseInfo();

         if (licInf == null || licInf.getLicenseType() == 2)
         {
            if (LmController.getROCntSubscrp())
            {
               LmController.setROCntSubscrp(false);
               return;
            }
            new StartAppThread().start();
            return;
         }

         // Expired means now at or past the expiry date, and it is acted on only when the
         // operation is not 4296 and no license code was sent.
         long now = new Date().getTime();
         if (now >= licInf.getExpiryDate() && operation != 4296 && licenseCode == null)
         {

            // Operation 209 goes to license options; otherwise, without drm or drmOnly, options
            // follow alert "150" only when syncReq or forceReplenish is set, and with drm or
            // drmOnly the alert is followed by a restart; these paths upload the config if none is
            // loaded and clear ROCntSubscrp.
            if (operation == 209)
            {
               PaymentManager.displayLicOptions();
               if (LmController.getAppConfig() == null)
               {
                  LmController.uploadAppConfig();
               }
               LmController.setROCntSubscrp(false);

            }
            else if (header.drm != 1 && header.drmOnly != 1)
            {
               if (header.syncReq == 1 || header.forceReplenish == 1)
               {
                  MicroUi.showAndWaitCommand(AlertUtility.displayAlertWithOk(I18nSupport.getMessage("127"),
                     I18nSupport.getMessage("150")), MicroUi.OK);
                  MicroUi.setPreviousDisplay();
                  PaymentManager.displayLicOptions();
                  if (LmController.getAppConfig() == null)
                  {
                     LmController.uploadAppConfig();
                  }
                  LmController.setROCntSubscrp(false);
               }
            }
            else
            {
               MicroUi.showAndWaitCommand(AlertUtility.displayAlertWithOk(I18nSupport.getMessage("127"),
                  I18nSupport.getMessage("150")), MicroUi.OK);
               MicroUi.setPreviousDisplay();
               new StartAppThread().start();
               if (LmController.getAppConfig() == null)
               {
                  LmController.uploadAppConfig();
               }
               LmController.setROCntSubscrp(false);

            }
            return;
         }
         // A license still in force follows the same ROCntSubscrp rule: a set flag is cleared
         // instead of restarting the app.
         if (LmController.getROCntSubscrp())
         {
            LmController.setROCntSubscrp(false);
            return;
         }
         new StartAppThread().start();
         return;
      }
   }

   /**
    * <code>updateStatusFlags</code> is a function to handle status flags and Cnt subscription
    */
   public void updateStatusFlags()
   {
      // Does nothing unless the RO update flag is set; then clears it together with ROCntSubscrp
      // and the app config update flag, and uploads the app config if none is loaded.
      if (LmController.getRoUpdReq())
      {
         LmController.setRoUpdReq(false);
         LmController.setROCntSubscrp(false);
         LmController.setAppCfgUpdReq(false);
         if (LmController.getAppConfig() == null)
         {
            LmController.uploadAppConfig();
         }
      }
   }

   /**
    * <code>checkLicValidity</code> checks for validity of the license returns <code>true</code> if license is valid
    * else returns <code>false</code>
    * 
    * @return boolean
    */
   public boolean checkLicValidity()
   {
      boolean persTimeVerified = false;
      LmROIntf li = LmController.getDrmVerifier().getLicenseInfo();

      // No license info or type 2 counts as valid; otherwise the license is valid until the
      // current time passes the expiry, so an expiry equal to now still counts as valid.
      if (li == null || li.getLicenseType() == 2)
      {
         persTimeVerified = true;
      }
      else if (new Date().getTime() > li.getExpiryDate())
      {
         persTimeVerified = false;
      }
      else
      {
         persTimeVerified = true;
      }
      return persTimeVerified;
   }

}
