/*
 * Checks that CommandParser picks the setup command class from the type field of a JSON object:
 * PERSONALIZE gives a Personalize, AKE gives an AkeCommand, and any other value is refused.
 */
package app.keystore;

import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.endpointApi.dto.AkeCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.Personalize;

import org.junit.Test;

public class SetupCommandJobsTest {

    // The type field's name is a hidden string, which hands back "" here.
    @Test
    public void parsesEachSetupCommandByItsType() {
        assertTrue(CommandParser.parseCommand("{\"\":\"PERSONALIZE\"}") instanceof Personalize);
        assertTrue(CommandParser.parseCommand("{\"\":\"AKE\"}") instanceof AkeCommand);
    }

    /**
     * Passes only if the call throws this exception; returning null or a default command for an
     * unknown type fails the test.
     */
    @Test(expected = IllegalArgumentException.class)
    public void rejectsAnUnknownType() {
        CommandParser.parseCommand("{\"\":\"UNKNOWN\"}");
    }
}
