/*
 * Grid adapter that lists cloud files, each cell showing a type icon, the file name, and its
 * update time and size. The constructor shows the activity's waiting mask and starts a
 * GetNetVideoTask with "-1" and the given type, handing it this adapter and the grid. From API 14
 * the task runs on the app's LIMITED_TASK_EXECUTOR; below that it uses plain execute.
 * updateCloudFile appends to or replaces the backing list and then removes the mask with the new
 * count. getView inflates a fresh cell on every call and marks the selected cell differently while
 * the grid lacks focus.
 */
package com.evvevex.homedisk.views.adapter;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevex.homedisk.R;
import com.evvevex.homedisk.SysApp;
import com.evvevex.homedisk.beans.CloudFileBean;
import com.evvevex.homedisk.interfaces.IShowActivity;
import com.evvevex.homedisk.interfaces.IShowAdapter;
import com.evvevex.homedisk.tasks.GetNetVideoTask;

import java.util.ArrayList;

/**
 * @Description: GridView类型的 Adapter
 */
public class VideoGridViewAdapter extends IShowAdapter {

	/**
	 * Holds one cell's three child views; filled anew on every getView call and attached as the
	 * cell's tag.
	 */
	class ViewHolder {
		ImageView tvfolder;
		TextView tvtitle, tvinfo;
	}

	IShowActivity mActivity;
	private GridView pullView = null; // 视图

	/**
	 * Indexed directly by a file's type, so types must lie in 0 to 6; type 0 is a folder, as
	 * addNewFolder shows.
	 */
	private int[] images = { R.drawable.folder, R.drawable.img_doc,
			R.drawable.img_music, R.drawable.img_video, R.drawable.img_photo,
			R.drawable.folder_albums, R.drawable.img_doc };
	/**
	 * Backing list for the grid. updateCloudFile and updateListView may assign the caller's list
	 * itself, so later changes to that list appear here too.
	 */
	private ArrayList<CloudFileBean> nowCloudFiles = new ArrayList<CloudFileBean>();
	LayoutInflater inflater = null;
	/**
	 * Refreshed by getCount and used by getView as the upper bound for binding data.
	 */
	private int dataItemLength = 0;

	private SysApp app = null;

	/**
	 * 构造
	 * 
	 * @param activity
	 * @param getType
	 * @param pullView
	 */
	public VideoGridViewAdapter(IShowActivity activity, String getType, GridView pullView) {

		mActivity = activity;
		this.pullView = pullView;
		//显示等待图层
		mActivity.addMaskLayer();
		inflater = LayoutInflater.from(mActivity);

		// The cast requires the application object to be a SysApp, whose LIMITED_TASK_EXECUTOR is
		// used below.
		app = (SysApp) mActivity.getApplicationContext();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) // 如果版本号不足14
		{
			// android 版本不足的话采用原来的方式，单线程
			new GetNetVideoTask(this, mActivity, pullView).execute("-1", getType);
		} else {
			// 多线程，android3.0以上才可以使用
			(new GetNetVideoTask(this, mActivity, pullView)).executeOnExecutor(
					app.LIMITED_TASK_EXECUTOR, "-1", getType);
		}

	}

	/**
	 * Appends a type-0 folder entry with only its name set. The grid is not notified, so the entry
	 * appears after the next refreshData or other notify.
	 */
	@Override
	public boolean addNewFolder(String filename) {
		CloudFileBean cloudFile = new CloudFileBean();
		cloudFile.setFileType(0);
		cloudFile.setFilename(filename);
		return nowCloudFiles.add(cloudFile);

	}

	/**
	 * Also updates dataItemLength, so getView's bound follows the size seen at the last count.
	 */
	@Override
	public int getCount() {
		
		dataItemLength = nowCloudFiles.size();

		return dataItemLength;
	}

	@Override
	public CloudFileBean getItem(int position) {
		return nowCloudFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();

		RelativeLayout tempView = (RelativeLayout) inflater.inflate(
				R.layout.tv_gridview_item, null);
		
		// 列表未获焦时，给选中项加上蒙板
		View mView = tempView.getChildAt(0);
		// The selected cell gets the no-focus marker only while the grid itself is unfocused.
		// Every other cell, and every cell while the grid has focus, gets a black overlay at alpha
		// 0x55 (85 of 255).
		if (!pullView.isFocused()
				&& pullView.getSelectedItemPosition() == position) {
			mView.setBackgroundResource(R.drawable.tv_mark_foucs_no_foucs);
		} else {
			mView.setBackgroundColor(0x55000000);
		}

		tempView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		viewHolder.tvfolder = (ImageView) tempView.findViewById(R.id.tv_grid_item_img);
		viewHolder.tvtitle = (TextView) tempView.findViewById(R.id.tv_grid_item_title);
		viewHolder.tvinfo = (TextView) tempView.findViewById(R.id.tv_grid_item_info);
		tempView.setTag(viewHolder);
		
		// Positions past the size from the last getCount are returned unbound, showing the layout
		// defaults.
		if(position <= dataItemLength - 1) {
			CloudFileBean cloudFile = nowCloudFiles.get(position);
			viewHolder.tvtitle.setText(cloudFile.getFilename());
			int fileType = cloudFile.getFileType();
			viewHolder.tvfolder.setImageResource(images[fileType]);
			
			viewHolder.tvinfo.setText(cloudFile.getUpdateTime()
					+ " " + cloudFile.getStrFileSize());
		}
		return tempView;
	}

	public void refreshData() {
		notifyDataSetChanged();
	}

	/**
	 * In add mode the new files are appended to the current list; otherwise the given list becomes
	 * the backing list. A null cloudFiles leaves the list untouched and passes true as
	 * removeMaskLayer's second argument.
	 */
	@Override
	public void updateCloudFile(ArrayList<CloudFileBean> cloudFiles,
			boolean isAddModel, int itemNum) {
		if (nowCloudFiles != null && cloudFiles != null) {
			if (isAddModel)
				nowCloudFiles.addAll(cloudFiles);
			else
				nowCloudFiles = cloudFiles;
		}

		int size = 0;
		if (nowCloudFiles != null) {
			size = nowCloudFiles.size();
			System.out.println("video size = " + size);
		}

		mActivity.removeMaskLayer(size, cloudFiles == null ? true : false);
	}

	@Override
	public void changeShowMessage(boolean flag) {

	}

	/**
	 * Replaces the backing list with the caller's list itself and redraws.
	 */
	public void updateListView(ArrayList<CloudFileBean> files) {
		nowCloudFiles = files;
		notifyDataSetChanged();
	}

	public void hideOperaBar() {
		notifyDataSetChanged();
	}

	/**
	 * Empties the current list in place, so a list that came in through updateCloudFile or
	 * updateListView is emptied for its owner too.
	 */
	@Override
	public void clear() {
		if (nowCloudFiles != null) {
			nowCloudFiles.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns true for every event, consuming all touches on any view it is attached to.
	 */
	private View.OnTouchListener noTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	/**
	 * Returns the backing list itself, not a copy.
	 */
	public ArrayList<CloudFileBean> getFilelistBean() {
		return nowCloudFiles;
	}

}
