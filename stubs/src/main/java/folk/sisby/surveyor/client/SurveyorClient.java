// Stand-in for Surveyor's client, not the real mod: the players sharing this map, of whom a game
// without a server has none.
package folk.sisby.surveyor.client;

import java.util.Map;
import java.util.UUID;

public class SurveyorClient {
    public static Map<UUID, Object> getFriends() {
        return Map.of();
    }
}
