package cn.jalmetia.qianqu.ui.components;

/**
 * The recommend popup. Only its listener type is used: the hosts answer onRecommand with one of
 * Constants.RecommandType.
 */
public class RecommandPop {

	public interface OnRecommandClickListener {
		public void onRecommand(int reason);
	}
}
