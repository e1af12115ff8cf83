package unnamed;

/**
 * One player's data. ProfileStore keeps the logged-in player's Profile in RMS, and the hall also
 * uses a Profile for the user info the server returns. Every String field starts non-null except
 * newPassword, which stays null until the password is edited, and tableNo, which is set once a
 * table is chosen.
 */
public class Profile {

    /**
     * True while a player is logged in, so an exit must log out first.
     */
    public static boolean loggedIn;

    public String userId = "";
    /**
     * The YO number, which is also the user name in the games.
     */
    public String account = "";
    public String password = "";
    /**
     * The account and password of the last accepted login, kept in RMS to fill the login form.
     */
    public String savedAccount = "";
    public String savedPassword = "";
    public String newPassword;
    public String nickname = "";
    /**
     * Avatar index into heads.png, as a decimal string.
     */
    public String avatarId = "0";
    public String gender = "0";
    public String birthday = "";
    public String region = "";
    public String points = "0";
    public String clientVersion = "";
    public String tableNo;
    public String areaName = "";
    /**
     * The hall's music setting.
     */
    public boolean musicOn = true;
    /**
     * The sound effects setting, shared by the hall and the games.
     */
    public boolean soundEnabled = true;

    /**
     * Forgets the logged-in state when the player logs out or the app ends. The stored account
     * stays, so the login form is filled on the next start.
     */
    public static void clear() {
        loggedIn = false;
        Profile profile = ProfileStore.get();
        profile.userId = "";
        profile.tableNo = null;
        profile.areaName = "";
        ServerLink.stop();
    }
}
