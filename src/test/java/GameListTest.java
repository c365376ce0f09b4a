/*
 * Starts the MIDlet on the test handset, checks the game list an unlicensed start shows, then
 * follows Download through the update prompt until the MIDlet ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Handset;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** Start (no licence, no config): the six games under the type-15 title, then Download and Exit. */
public class GameListTest {

    @Test
    public void unlicensedStartShowsTheSixGamesAndDownloadLeadsToTheUpdatePrompt() {
        Handset.start("D2C_Bundle_ODP");
        List games = (List) Handset.awaitScreen("Get free games");
        assertEquals(6, games.size());
        // The row text keeps its leading spaces and trailing newline, so it must match exactly.
        assertEquals("   Tuning Cars game\n", games.getString(4));
        for (int i = 0; i < 6; i++)
            assertNotNull(games.getImage(i));

        Handset.press("Download");
        Handset.awaitScreen("Your license must be updated. Update now?");
        // Declining the update shows the no-licence notice, and its OK ends the MIDlet.
        Handset.press("No");
        Handset.awaitScreen("cannot continue without a valid license");
        Handset.press("OK");
        Handset.awaitEnd();
    }
}
