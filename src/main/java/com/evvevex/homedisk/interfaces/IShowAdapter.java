package com.evvevex.homedisk.interfaces;

import android.widget.BaseAdapter;

import com.evvevex.homedisk.beans.CloudFileBean;

import java.util.ArrayList;

/**
 * Adapter of a cloud file list; the list tasks hand their results to it.
 */
public abstract class IShowAdapter extends BaseAdapter {

	/** 添加一个新文件夹 */
	public abstract boolean addNewFolder(String filename);

	/** 更新文件列表：isAddModel为true时追加，否则替换 */
	public abstract void updateCloudFile(ArrayList<CloudFileBean> list, boolean isAddModel, int itemNum);

	/** 是否显示“没有数据”的提示 */
	public abstract void changeShowMessage(boolean isNoData);

	/** 清空列表 */
	public abstract void clear();
}
