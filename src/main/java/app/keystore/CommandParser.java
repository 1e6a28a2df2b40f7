package app.keystore;

import com.assaabloy.mobilekeys.endpointApi.dto.AkeCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.Personalize;
import com.assaabloy.mobilekeys.endpointApi.dto.PollForMoreData;
import com.assaabloy.mobilekeys.endpointApi.dto.RunCdmSession;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommandType;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used for parsing personalization commands from JSON data. The following command types are supported:
 * <ul>
 * <li>Personalize</li>
 * <li>RunCdmSession</li>
 * <li>PollForMoreData</li>
 * <li>AkeCommand</li>
 * </ul>
 * 
 * @see SetupCommand
 */
public class CommandParser {

    private static final String commandPrefix = TextCodec.decodeRaw("", ')', '\u0005');

    private static final Map<SetupCommandType, Class<? extends SetupCommand>> commandClassMap = new HashMap<>();

    /**
     * Parses a setup command from a JSON data string.
     * 
     * @param commandString A JSON string representing one of the supported setup commands.
     * 
     * @return A setup command object
     * 
     * @throws IllegalArgumentException If the setup command type is not recognized
     */
    public static SetupCommand parseCommand(String commandString) {
        SetupCommandType type = parseCommandType(commandString);

        Class<? extends SetupCommand> dtoType = commandClassMap.get(type);

        if (dtoType != null) {
            return new Gson().fromJson(commandString, dtoType);
        } else {
            throw new IllegalArgumentException(new StringBuilder(TextCodec.decodeRaw("", '\u001f', '\u0002'))
                    .append(type).toString());
        }

    }

    private static SetupCommandType parseCommandType(String commandString) {

        String typeString = new JsonParser().parse(commandString).getAsJsonObject()
                .get(TextCodec.decodeRaw("", '\u0093', '\0')).getAsString();

        return SetupCommandType.valueOf(typeString);
    }

    static {

        commandClassMap.put(SetupCommandType.PERSONALIZE, Personalize.class);
        commandClassMap.put(SetupCommandType.CDM, RunCdmSession.class);
        commandClassMap.put(SetupCommandType.POLL, PollForMoreData.class);
        commandClassMap.put(SetupCommandType.AKE, AkeCommand.class);
    }

}
