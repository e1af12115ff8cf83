package unnamed;

/**
 * One seat of a DiceGame table. CN-BEGIN fills the names, CN-PARA the points and win rate,
 * CN-DICE and CN-SHOW the dice, CN-WINLOSE the result.
 */
public final class PlayerInfo
{

    public String userName;
    public String nickname;
    public String gender;
    public int headIndex;
    /**
     * 0 to 99.
     */
    public int winRate;
    /**
     * Drawn digit by digit, so it holds only digits and '.'.
     */
    public String points;
    public byte[] dice;
    /**
     * 2 win, 1 lose, 0 not involved, -1 none yet.
     */
    public byte result;
    public String resultText;
    /**
     * Marquee offset of a nickname too long for the score table.
     */
    public int nameOffset;

    public PlayerInfo()
    {
        userName = "";
        nickname = "";
        gender = "";
        headIndex = 0;
        winRate = 0;
        points = "0";
        dice = new byte[5];
        reset();
    }

    /**
     * Clears the round. Names and points stay, since the bottom bar draws the old points until the
     * next CN-PARA.
     */
    public final void reset()
    {
        result = -1;
        resultText = "";
        nameOffset = 0;
        // 7 is drawn as the blank die.
        for(int i = 0; i < 5; i++)
            dice[i] = 7;

    }
}
