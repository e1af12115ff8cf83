package unnamed;

/**
 * Static texts that DuelGameCanvas draws.
 */
final class GameStrings {

	/**
	 * Labels of the opponent info screen, in the order of the CQ-BEGIN fields: user name, nickname,
	 * gender, the extra field (a level such as "Lv3"), win rate and score. The length also centres
	 * the block.
	 */
	static final String[] infoLabels = {"用户名", "昵称", "性别", "等级", "胜率", "积分"};

	/**
	 * The amount typed so far and a "_" cursor follow it.
	 */
	static final String betPrompt = "请输入压分：";

	static final String waitingBetText = "等待对方压分...";

	/**
	 * The opponent's offer is drawn between the prefix and the suffix.
	 */
	static final String betOfferPrefix = "对方压";

	static final String betOfferSuffix = "分，同意吗?";

	static final String waitingConfirmText = "等待对方同意...";

	static final String tieText = "平局";

	/**
	 * DuelGameCanvas.getHelpText() with '~' line breaks between the title and the sections.
	 */
	static final String helpText = "猜拳游戏指南~~操作：~【←】【→】用来选择“石头、剪刀、布”之中的一个，【确定】键确定要选择的对象。~压分规则：~由第一个坐下的玩家开始压分，当他压的分值你同意的话游戏开始玩家选择要出什么；如果对方压的分值你不同意可以选择你来压分，当对方同意后游戏开始。~备注：~猜拳直接使用游戏总积分压分没有积分则不能进入该游戏。~玩家使用右软键可以进行聊天，数字键0可以打开或关闭聊天记录查看聊天信息。";
}
