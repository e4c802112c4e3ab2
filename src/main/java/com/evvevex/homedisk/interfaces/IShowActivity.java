package com.evvevex.homedisk.interfaces;

import com.evvevex.homedisk.BaseActivity;

/**
 * A screen that shows a cloud file list: the adapters and list tasks report their progress to it
 * through these methods.
 */
public abstract class IShowActivity extends BaseActivity {

	/** 显示加载遮罩 */
	public abstract void addMaskLayer();

	/** 数据加载完成，去掉遮罩；itemNum为当前条数，isNull表示加载失败 */
	public abstract void removeMaskLayer(int itemNum, boolean isNull);

	/** 更新当前已加载的条数 */
	public abstract void updateItemNum(int itemNum);

	/** 重新从第一页开始 */
	public abstract void resetPageNum();

	/** 刷新界面数据 */
	public abstract void updateData();
}
