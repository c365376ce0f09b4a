import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Handset;

import org.junit.Test;

/** The download id on a handset without an IMEI: generated once, stored, and preferred after. */
public class DeviceIdTest {

    @Test
    public void withoutImeiAnRIdIsGeneratedStoredAndReused() {
        D2C_Bundle_ODP app = (D2C_Bundle_ODP) Handset.start("D2C_Bundle_ODP");
        String id = D2C_Bundle_ODP.resolveDeviceId(app);
        assertTrue(id, id.matches("R[0-9a-f]{14}"));
        assertEquals(id, app.getRecords()[0]);

        System.setProperty("phone.imei", "356938035643809");
        assertEquals("356938035643809", app.getIMEI());
        assertEquals("the stored id wins", id, D2C_Bundle_ODP.resolveDeviceId(app));
    }
}
