package unnamed;

/**
 * A player as the hall lists one: a search hit, a player seated in a room, or a player at the
 * chosen table.
 */
public class PlayerInfo2 {

    /**
     * Table number, counted from 0, of a player seated in a room.
     */
    public String index;
    public String avatarId;
    public String nickname;
    /**
     * "0" male, "1" female.
     */
    public String gender;
    public String birthday;
    public String region;
    public String points;
    public String gameName;
    /**
     * Account of the owner of the player's table.
     */
    public String owner;
    /**
     * For a search hit: logged in. For a seated player: the table's game is running.
     */
    public boolean online;
}
