package com.ellavik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Scanner;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

import com.ellavik.conf.LmAppConfigIntf;

/**
 * Config update from bytes (LmController.updateAppConfig, as UpdateProtocol applies a server's
 * config): a malformed file leaves the held config; a well-formed file without the vendor's
 * signature is refused and drops the held config (ConfigLoader's design), which the program's
 * reload (uploadAppConfig) then takes back from the stored copy.
 */
public class ConfigUpdateTest {

    /** The test config as a config file with RID 999: "tnlazip", index, lmcfg section, 256 bytes. */
    private static byte[] unsignedFile() throws Exception {
        InputStream in = ConfigUpdateTest.class.getResourceAsStream("/config.xml");
        String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replace("<rid>001</rid>", "<rid>999</rid>");
        ByteArrayOutputStream section = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(section);
        deflater.write(xml.getBytes("UTF-8"));
        deflater.close();
        ByteArrayOutputStream index = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(index);
        out.writeUTF("lmcfg");
        out.writeUTF("0");
        out.writeUTF(String.valueOf(section.size()));
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        out = new DataOutputStream(file);
        out.writeUTF("tnlazip");
        out.writeUTF(String.valueOf(index.size()));
        index.writeTo(out);
        section.writeTo(out);
        out.write(new byte[256]);
        return file.toByteArray();
    }

    @Test
    public void unsignedOrMalformedConfigIsRejected() throws Exception {
        Servers.handset();
        LicenseStore store = LmController.getConfigReader();
        store.storeConfig(); // as a signed config is stored, read back at a later start
        store.reload();
        LmAppConfigIntf held = LmController.getAppConfig();

        LmController.updateAppConfig(new byte[100], true); // shorter than a signature
        assertSame(held, LmController.getAppConfig());

        LmController.updateAppConfig(unsignedFile(), true);
        assertNull(LmController.getAppConfig());
        LmController.uploadAppConfig();
        assertEquals("001", LmController.getAppConfig().getRID());
    }
}
