/*
 * Shows a list of six downloadable games and, when one is chosen, either opens its download
 * address with a device id attached or starts the license manager, depending on the license type
 * that LmWrapper reports. The constructor builds the LmWrapper, passing this MIDlet as its
 * LicenseManagerIntf, and builds the list; startApp only puts the list on screen. Device ids come
 * from resolveDeviceId. It prefers an id saved in the record store named by appId, then the device
 * IMEI, then a random id that it generates and saves.
 */
import com.ellavik.LicenseInfo;
import com.ellavik.LicenseManagerIntf;
import com.ellavik.LmWrapper;
import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.bouncycastle.security.SecureRandom;
import org.bouncycastle.util.encoders.HexEncoder;

public class D2C_Bundle_ODP extends MIDlet implements
		LicenseManagerIntf, CommandListener {
private List gameList;
private static String appId = "CONTENT_ID";
private static String developerId = "001";
String [] downloadUrls = new String[6];
private LmWrapper licenseWrapper;
private String heavyForcesLabel="   Heavy forces 3D\n";
private String heavyForcesIconPath="heavyforces3d_50.png";
private String moronDetectorLabel="   Moron Detector\n";
private String moronDetectorIconPath="Moron-Detector_50.png";
private String crazyXrayLabel="   Crazy X Ray\n";
private String crazyXrayIconPath="crazyxray_50.png";
private String riseOfDarknessLabel="   Rise of darkness\n";
private String riseOfDarknessIconPath="Rise-of-Darkness_50.png";
private String tuningCarsLabel="   Tuning Cars game\n";
private String tuningCarsIconPath="tuningcars_50.png";
private String underwaterBeautyLabel="   Underwater beauty\n";
private String underwaterBeautyIconPath="Under-Water-Beauty_50.png";
private Display display;



	public D2C_Bundle_ODP() {
		licenseWrapper = new LmWrapper(developerId, appId, "Test App", this);
		display = Display.getDisplay(this);
		downloadUrls[0]="203.0.113.10/portals/tpay/dwn.do?ft=m&id=2734145";
		downloadUrls[1]="203.0.113.10/portals/tpay/dwn.do?ft=m&id=4376556";
		downloadUrls[2]="203.0.113.10/portals/tpay/dwn.do?ft=m&id=4969477";
		downloadUrls[3]="203.0.113.10/portals/tpay/dwn.do?ft=m&id=7649325";
		downloadUrls[4]="203.0.113.10/portals/tpay/dwn.do?ft=m&id=7919884";
		downloadUrls[5]="203.0.113.10/portals/tpay/dwn.do?ft=m&id=6191279";
		// The license type read here only picks the list title; commandAction reads it again on
		// every Download to choose between downloading and starting the license manager.
		LicenseInfo lic = licenseWrapper.getLicenseInfo();
		if (lic.getLicenseType() != 15)
			gameList = new List("Enjoy!!! Download your free games",Choice.IMPLICIT);
		else
			gameList = new List("Get free games",Choice.IMPLICIT);

		Font newFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM);
		// Append order fixes the index mapping: the entry at position n must match
		// downloadUrls[n], and the six setFont calls below address these same indices 0 to 5.
		gameList.append(heavyForcesLabel,
				loadImage(heavyForcesIconPath));
		gameList.append(moronDetectorLabel,
				loadImage(moronDetectorIconPath));
		gameList.append(crazyXrayLabel,
				loadImage(crazyXrayIconPath));
		gameList.append(riseOfDarknessLabel,
				loadImage(riseOfDarknessIconPath));
		gameList.append(tuningCarsLabel,
				loadImage(tuningCarsIconPath));
		gameList.append(underwaterBeautyLabel,
				loadImage(underwaterBeautyIconPath));
		gameList.setFont(0, newFont);
		gameList.setFont(1, newFont);
		gameList.setFont(2, newFont);
		gameList.setFont(3, newFont);
		gameList.setFont(4, newFont);
		gameList.setFont(5, newFont);
		Command download = new Command("Download", Command.ITEM, 1);
		Command exit = new Command("Exit", Command.EXIT, 1);
		// With Download as the select command, choosing an item directly fires commandAction with
		// Download, the same as picking it from the menu.
		gameList.setSelectCommand(download);
		gameList.addCommand(download);
		gameList.addCommand(exit);
		gameList.setCommandListener(this);
	}

	/*Method to load image for list*/
	private Image loadImage(String path) {

		// Stays null when reading the resource throws IOException; List.append accepts a null
		// image, so the entry then shows text only.
		Image img = null;
		try {
			InputStream is = this.getClass().getResourceAsStream(path);
			img = Image.createImage(is);
			is.close();

		} catch (IOException e) {
			e.printStackTrace();

		}
		return img;
	}

	public void startApp() {

		display.setCurrent(gameList);


	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();

	}

	/**
	 * Dispatches on the command label, so renaming a Command in the constructor breaks the match
	 * here.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command.getLabel().equals("Exit"))
			destroyApp(false);
		else if (command.getLabel().equals("Download")) {
			// The index is the implicit list's current selection; the address request and the
			// device id lookup run on UrlOpenThread, off the event thread that calls
			// commandAction.
			int index=gameList.getSelectedIndex();
			LicenseInfo lic = licenseWrapper.getLicenseInfo();
			if (lic.getLicenseType() != 15) {
				UrlOpenThread uot= new UrlOpenThread(this,index);
				uot.start();
			}
			else
				licenseWrapper.startLicenseManager();
		}
	}

	public void _startApp() {
		this.startApp();
	}

	public void _destroyApp() {
		this.destroyApp(false);
	}

	/**
	 * Status 3 shows an alert with no timeout that returns to the game list when dismissed, 5
	 * exits, and any other code shows the list again through startApp.
	 */
	public void _notifyStatus(int statusCode) {
		switch (statusCode) {
		case 3:
			Alert al = new Alert("");
			al.setString("Invalid Content Id");
			al.setTimeout(Alert.FOREVER);
			display.setCurrent(al, gameList);
			break;
		case 5:
			destroyApp(false);
			break;
		default:
			startApp();
			break;
		}

	}

	/**
	 * Opening with createIfNecessary false throws when the store is absent, and the catch turns
	 * that into false; a store that did open is closed again before returning.
	 */
	public boolean dbExists(String name) {
		boolean status = false;
		RecordStore store = null;
		try {
			if ((store = RecordStore.openRecordStore(name, false)) != null)
				status = true;
		} catch (Exception e) {
			status = false;
		} finally {
			try {
				if (store != null)
					store.closeRecordStore();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
		return status;
	}

	/**
	 * Reads records by id from 1 to getNumRecords, expecting ids to run from 1 without gaps as
	 * addRecord writes them; any failure, including a missing store, yields null rather than an
	 * empty array.
	 */
	public String[] getRecords() {
		RecordStore store = null;
		String[] records = null;
		try {
			store = RecordStore.openRecordStore(appId, false);
			records = new String[store.getNumRecords()];
			for (int i = 1; i <= records.length; i++)
				records[i - 1] = new String(store.getRecord(i));
		} catch (Exception e) {
			records = null;
		} finally {
			try {
				if (store != null)
					store.closeRecordStore();

			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
		return records;
	}

	/**
	 * Overwrites existing record ids in order and appends the surplus: with one stored record and
	 * two strings, id 1 is replaced and the second string is added. Stored records beyond the
	 * array length are kept.
	 */
	public boolean addRecord(String[] records) {
		RecordStore store = null;
		boolean success = false;
		try {
			store = RecordStore.openRecordStore(appId, true);
			int numRecords = store.getNumRecords();
			for (int i = 0; i < records.length; i++) {
				byte[] rec = records[i].getBytes();
				if (i < numRecords)
					store.setRecord(i + 1, rec, 0, rec.length);
				else
					store.addRecord(rec, 0, rec.length);
			}
			success = true;
		} catch (Exception e) {
			success = false;
		} finally {
			try {
				if (store != null)
					store.closeRecordStore();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Asks the device adapter first, then tries four system property keys in order; returns null
	 * if none is set.
	 */
	public String getIMEI()	{
		String imei = null;
		DeviceCapabilityIntf dCap = DeviceAdapterFactory.getDeviceCapabilityDetector();
		imei = dCap.getIMEI();
		if (imei == null) {
			imei = System.getProperty("profiles.imei");
			if (imei == null)
				imei = System.getProperty("device.imei");
			if (imei == null)
				imei = System.getProperty("phone.imei");
			if (imei == null)
				imei = System.getProperty("imei");
		}

		return imei;
	}
	 /**
	  * Seeds SHA1PRNG with the current time, the app id and the given string, draws 8 bytes and
	  * hex-encodes them to 16 characters. It keeps the first 14 and prefixes R, giving a
	  * 15-character id; BaseDeviceAdapter.parseImei leaves R-prefixed ids as they are. On
	  * IOException the result is null.
	  */
	 private static String generateId(String appId,String magicStr)
	    {
	         String retstr = null;
	         SecureRandom srand = SecureRandom.getInstance("SHA1PRNG");
	         try
	         {
	          ByteArrayOutputStream baos = new ByteArrayOutputStream();
	          baos.write(String.valueOf((new Date()).getTime()).getBytes());
	          baos.write(appId.getBytes());
	          baos.write(magicStr.getBytes());
	          srand.setSeed(baos.toByteArray());
	          byte[] rnd = new byte[8];
	          srand.nextBytes(rnd);
	          baos.reset();
	          HexEncoder encoder = new HexEncoder();
	          encoder.encode(rnd,0,rnd.length,baos);
	          byte[] hex = baos.toByteArray();
	          retstr = new String(hex, 0, Math.min(14, hex.length));
	          retstr = new StringBuffer().append("R").append(retstr).toString();
	         }
	         catch (IOException ex)
	         {
	         }
	         return retstr;
	    }
	 /**
	  * Only the generated id is saved, so later calls find it in the store; an IMEI is not stored
	  * and is read from the device again on each call.
	  */
	 static String resolveDeviceId(D2C_Bundle_ODP app) {
			String deviceId = null;

			if (app.dbExists(appId)) {
				String[] records = app.getRecords();
				deviceId = records[0];
			} else {
				deviceId = app.getIMEI();
				if (deviceId == null) {
					// No IMEI available: generate a random id and store it
					deviceId=generateId(appId,"xyz");
					app.addRecord(new String[] { deviceId
						});
				}
			}
			return deviceId;
		}

}
