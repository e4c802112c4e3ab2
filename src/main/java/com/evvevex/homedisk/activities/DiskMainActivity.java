/*
 * Lists the files of a remote folder tree in a grid and loads more of a long folder as the
 * selection nears its end. Opening a folder, going Back, reloading and paging each start a
 * GetFileListTask on app.LIMITED_TASK_EXECUTOR, or with plain execute before API 14, and most
 * first show the touch-blocking mask. removeMaskLayer hides the mask, records how many items are
 * loaded and picks the grid, empty or failure view. app.NOW_ABS_FILEPATH holds the current folder
 * ("" for the root), while intItemNum, allSize and loadSize hold the loaded, total and displayed
 * counts. Clicking a file opens a player or album screen chosen by its type.
 */
package com.evvevex.homedisk.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvevex.homedisk.R;
import com.evvevex.homedisk.SysApp;
import com.evvevex.homedisk.beans.CloudFileBean;
import com.evvevex.homedisk.interfaces.IShowActivity;
import com.evvevex.homedisk.onlineplayer.OnLinePlayerActivity;
import com.evvevex.homedisk.tasks.GetFileListTask;
import com.evvevex.homedisk.utils.LoginUtil;
import com.evvevex.homedisk.views.adapter.DiskGridViewAdapter;

public class DiskMainActivity extends IShowActivity {

	private DiskGridViewAdapter diskAdapter;

	private SysApp app;

	// 文件列表
	private GridView tvGridView;

	private GetFileListTask getFilesTask;

	// 获取文件成功与否的显示界面
	private ImageView imNoFileAlert;
	private LinearLayout llNoFile;

	/**
	 * False while a listing request is running. It blocks further paging requests in
	 * onItemSelected, and removeMaskLayer sets it back to true.
	 */
	private boolean isLoaded = true;

	private TextView tvNowPath;

	/**
	 * Count of items loaded for the current folder, sent as the offset of the next page request.
	 * Reset to 0 when a folder is opened.
	 */
	private int intItemNum = 0;

	// 当前路劲下总文件数量
	private  TextView cloudListCount;
	private  TextView tvTitle;
	
	/**
	 * Set when a new folder is listed so that updateItemNum moves the selection back to the first
	 * cell, once.
	 */
	private boolean resetCheck = false;

	@Override
	public void addMaskLayer() {
		// rootLayout's touch listener consumes every touch, so showing it blocks input while a
		// listing loads.
		rootLayout.setVisibility(View.VISIBLE);
	}

	private LinearLayout rootLayout;

	@Override
	public void onBackPressed() {
		// At the root (path "") Back falls through to the default behaviour; otherwise it lists
		// the parent folder.
		if (!app.NOW_ABS_FILEPATH.equals("")) {
			loadSize = 0;
			int index = app.NOW_ABS_FILEPATH.lastIndexOf('/');
			// Example: "/a/b" has its last '/' at 2, so end is 3, the request path is "a/" and the
			// stored path becomes "/a". For "/a" the index is 0, so the root branch runs.
			if (index != 0) {
				int end = app.NOW_ABS_FILEPATH.lastIndexOf('/') + 1;
				String path = app.NOW_ABS_FILEPATH.substring(1, end);
				getFilesTask = new GetFileListTask(diskAdapter,
						DiskMainActivity.this, false, tvGridView, false);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					getFilesTask.execute(path);
				} else {
					getFilesTask.executeOnExecutor(app.LIMITED_TASK_EXECUTOR, path);
				}
				resetCheck = true;
				addMaskLayer();
				// Drops the trailing slash of the request path and puts the leading one back, so
				// the stored form matches the paths of the clicked items.
				app.NOW_ABS_FILEPATH = "/" + path.substring(0, path.length() - 1);
				String strShowPath = app.NOW_ABS_FILEPATH;
				int intLastNum = strShowPath.lastIndexOf('/') + 1;

				if (intLastNum > 0) {
					strShowPath = strShowPath.substring(intLastNum);
				}
				tvNowPath.setText(getString(R.string.app_name_title) + app.NOW_ABS_FILEPATH);
				tvNowPath.setVisibility(View.VISIBLE);
			} else {

				app.NOW_ABS_FILEPATH = "";

				getFilesTask = new GetFileListTask(diskAdapter, DiskMainActivity.this,
						false, tvGridView, false);
				addMaskLayer();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					getFilesTask.execute("");
				} else {
					getFilesTask.executeOnExecutor(app.LIMITED_TASK_EXECUTOR, "");
				}
				tvNowPath.setVisibility(View.GONE);
				tvNowPath.setText("");
				tvTitle.setVisibility(View.VISIBLE);
			}
		} else {
			super.onBackPressed();
		}
	}

	private CloudFileBean cloudFile;
	private AlertDialog.Builder builders;
	private int loadSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disk_main_activity);
		app = (SysApp) this.getApplicationContext();
		llNoFile = (LinearLayout) findViewById(R.id.ll_no_file);
		imNoFileAlert = (ImageView) findViewById(R.id.im_no_file_alert);
		tvTitle = ((TextView) findViewById(R.id.tv_title));
		tvTitle.setText(R.string.app_name_title);
		tvNowPath = (TextView) findViewById(R.id.tv_now_path);
		app.NOW_ABS_FILEPATH = "";
		cloudListCount = (TextView) findViewById(R.id.cloud_list_count);
		setCloudListCount(0);
		// 监听网络的对话框
		builders = new AlertDialog.Builder(this).setTitle(R.string.dialog_network_title_msg)
				.setPositiveButton(R.string.dialog_btn_for_sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 1);
					}
				}).setNegativeButton(R.string.dialog_btn_for_cancel, null);
		/************ 云盘 ************/
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		rootLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 消费掉，即屏蔽软键盘操作
				return true;
			}

		});
		tvGridView = (GridView) findViewById(R.id.list_view);
		diskAdapter = new DiskGridViewAdapter(DiskMainActivity.this, tvGridView);
		tvGridView.setAdapter(diskAdapter);

		tvGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				cloudFile = (CloudFileBean) parent.getItemAtPosition(position);
				int fileType = cloudFile.getFileType();

				// While the adapter holds a position, a click only clears it and redraws; nothing
				// is opened.
				if (diskAdapter.mHoldPosition != -1) {
					diskAdapter.mHoldPosition = -1;
					diskAdapter.notifyDataSetChanged();
					return;
				}

				/**********************************
				 * 文件夹
				 *********************************/
				if (fileType == 0) {
					// Opening a folder starts its counts again from zero.
					allSize = 0;
					intItemNum = 0;
					loadSize = 0;
					String path = cloudFile.getAbsPath();
					app.NOW_ABS_FILEPATH = path;
					tvNowPath.setVisibility(View.VISIBLE);
					tvTitle.setVisibility(View.GONE);
					// The stored path keeps its leading slash, but the request is sent without it
					// and with a trailing slash: "/a/b" is requested as "a/b/".
					String strShowPath = path.substring(1);
					path = strShowPath + "/";

					resetCheck = true;
					getFilesTask = new GetFileListTask(diskAdapter, DiskMainActivity.this,
							false, tvGridView, true);
					addMaskLayer();
					Log.d("zzz", "path  === " + path);
					int intLastNum = strShowPath.lastIndexOf('/') + 1;

					if (intLastNum > 0) {
						strShowPath = strShowPath.substring(intLastNum);
					}
					tvNowPath.setText(getString(R.string.app_name_title) + app.NOW_ABS_FILEPATH);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						getFilesTask.execute(path);
					} else {
						getFilesTask.executeOnExecutor(app.LIMITED_TASK_EXECUTOR, path);
					}
					/**********************************
					 * 文件 音乐 视频 图片
					 *********************************/
				} else {
					/**********************************
					 * 播放音乐 视频
					 *********************************/
					if (fileType == 2 || fileType == 3) {

						// When LoginUtil.detector returns false, the dialog built in onCreate is
						// shown; its positive button opens the system settings.
						if (LoginUtil.detector(DiskMainActivity.this)) {
							Intent intent = null;
							if (cloudFile.getFileType() == 3) {
								intent = new Intent(DiskMainActivity.this, OnLinePlayerActivity.class);
							} else if (cloudFile.getFileType() == 2) {
								// Type 2 goes to MusicCloudActivity with the clicked position, the
								// total count and the adapter's current list; type 3 goes to
								// OnLinePlayerActivity. Both also get the clicked bean.
								intent = new Intent(DiskMainActivity.this, MusicCloudActivity.class);
								// 传入点击的listview的位置和数据
								intent.putExtra("cloudListPostion", position);
								intent.putExtra("allSize", allSize);
								intent.putExtra("cloudList", diskAdapter.getFilelistBean());

							}
							// 传入当前文件
							if (intent != null) {
								Bundle bundle = new Bundle();
								bundle.putSerializable("cloud", cloudFile);
								intent.putExtras(bundle);
								DiskMainActivity.this.startActivity(intent);
							}
						} else {
							DiskMainActivity.this.builders.show();
						}
						/**********************************
						 * 播放图片
						 *********************************/
					} else if (fileType == 4) {
						// Images need no network check here; the album screen gets the position,
						// list, path, loaded count and total.
						Intent intent = new Intent(DiskMainActivity.this,
								AlbumsShowDiskActivity.class);
						intent.putExtra("cloudListPostion", position);
						// 加载图片浏览数据
						intent.putExtra("cloudList", diskAdapter.getFilelistBean());
						intent.putExtra("path", cloudFile.getAbsPath());
						intent.putExtra("intItemNum", intItemNum );
						intent.putExtra("allSize", allSize);
						DiskMainActivity.this.startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.cloud_disk_could_not_open_file_msg, 1000).show();
					}
				}
			}
		});

		tvGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The displayed count only moves while fewer than allSize items are shown.
				if(loadSize < allSize){
					setCloudListCount(position);
				}
				if (intItemNum < allSize) {
					// A next page is requested when the selection is within 9 cells of the last
					// one, e.g. 30 items and position 20 (20 + 9 >= 29). Clearing isLoaded first
					// stops a second request until this one ends.
					if (isLoaded && (position + 9 >= tvGridView.getCount() - 1)) { // 最后一行数据停止
						isLoaded = false;
						getFilesTask = new GetFileListTask(diskAdapter,
								DiskMainActivity.this, true, tvGridView, true);
						
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							// Sends the current path and the loaded count as the page offset.
							getFilesTask.execute(app.NOW_ABS_FILEPATH, String.valueOf(intItemNum));
						} else {
							getFilesTask.executeOnExecutor(app.LIMITED_TASK_EXECUTOR, app.NOW_ABS_FILEPATH,
									String.valueOf(intItemNum));
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The first listing is of the root. isLoaded is cleared so that paging cannot start before
		// the first page arrives.
		addMaskLayer();
		isLoaded = false;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			new GetFileListTask(diskAdapter, DiskMainActivity.this, false, tvGridView, true).execute("");
		} else {
			new GetFileListTask(diskAdapter, DiskMainActivity.this, false, tvGridView, true)
					.executeOnExecutor(app.LIMITED_TASK_EXECUTOR, "");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the adapter's operation bar when the screen comes back.
		diskAdapter.hiddenOperaBar();
	}

	@Override
	public void removeMaskLayer(int itemNum, boolean isNull) {
		// With no items, isNull chooses the load-failure image over the empty-folder one.
		rootLayout.setVisibility(View.GONE);
		isLoaded = true;
		if (diskAdapter.getCount() == 0) {
			tvGridView.setVisibility(View.GONE);
			if (isNull) {
				imNoFileAlert.setBackgroundResource(R.drawable.cloud_load_file_fail);
			}else {
				imNoFileAlert.setBackgroundResource(R.drawable.disk_no_file);
			}
			llNoFile.setVisibility(View.VISIBLE);
		} else {
			
			// Items are present but the request reported a failure, so the path goes back one
			// level: "/a/b" becomes "/a", and "/a" becomes the root with its title restored.
			if (isNull && !app.NOW_ABS_FILEPATH.equals("")) {
				int index = app.NOW_ABS_FILEPATH.lastIndexOf('/');
				if (index != 0) {
					int end = app.NOW_ABS_FILEPATH.lastIndexOf('/');
					app.NOW_ABS_FILEPATH = app.NOW_ABS_FILEPATH.substring(0, end);
					String strShowPath = app.NOW_ABS_FILEPATH;
					int intLastNum = strShowPath.lastIndexOf('/') + 1;
					if (intLastNum > 0) {
						strShowPath = strShowPath.substring(intLastNum);
					}
					tvNowPath.setText(getString(R.string.app_name_title) + app.NOW_ABS_FILEPATH);
				} else {
					app.NOW_ABS_FILEPATH = "";
					tvNowPath.setVisibility(View.GONE);
					tvNowPath.setText("");
					tvTitle.setVisibility(View.VISIBLE);
				}
			}
			tvGridView.setVisibility(View.VISIBLE);
			llNoFile.setVisibility(View.GONE);
		}
		// Only the first page sets the displayed count: 20 items give position 11, which is 12
		// shown; 5 items give position 4, which rounds to 6 and is then capped at allSize.
		if(intItemNum <= 0 ) {
			setCloudListCount(itemNum > 12?11:itemNum-1);
		}
		intItemNum = itemNum;
		Log.d("dev_a", "updateing   =====  3.141592653579338   " + itemNum);
	}

	public  void setCloudListCount(int position) {
		// Only grows: selecting an earlier item never lowers the displayed count, and it is reset
		// to 0 when a folder is opened or Back lists the parent.
		if(position+1 > loadSize){
			loadSize = position+1;
			// Rounds up to whole rows of three, e.g. position 7 gives 8, then 9; position 8 gives
			// 9, which is kept.
			loadSize = loadSize%3 == 0? loadSize:(loadSize/3*3+3);
			// Keeps the display from going past the total.
			if(loadSize > allSize){
				loadSize = allSize;
			}
			cloudListCount.setText(getText(R.string.cloud_list_current_display) + ":" +loadSize +"  " + getText(R.string.cloud_list_all_size) + ":" + allSize);
		}
	}

	@Override
	public void updateData() {
		// Lists the current folder again from its start, using the stored path as it is and no
		// offset.
		getFilesTask = new GetFileListTask(diskAdapter, this, false, tvGridView, true);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getFilesTask.execute(app.NOW_ABS_FILEPATH);
		} else {
			getFilesTask.executeOnExecutor(app.LIMITED_TASK_EXECUTOR, app.NOW_ABS_FILEPATH);
		}
	}

	@Override
	public void resetPageNum() {
		intItemNum = 0;
	}

	@Override
	public void updateItemNum(int itemNum) {
		// Records the loaded count. After a folder change, the selection also goes back to the top
		// once.
		intItemNum = itemNum;
		if (resetCheck) {
			resetCheck = false;
			tvGridView.setSelection(0);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys taken at the grid edges are not passed on to the default handling.
		boolean isOver = checkDateLoadOver(keyCode);
		if(!isOver){
			isOver = super.onKeyDown(keyCode, event);
		}
		return isOver;
	}

	// 方向键移到网格边界时拦截按键，并提示加载中或已全部加载
	private boolean checkDateLoadOver(int keyCode) {
		if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			// On the last cell, if more items remain and a page is still loading, the mask is
			// shown until it ends; if all are loaded, a toast says so. The key is consumed in both
			// cases.
			if(tvGridView.getSelectedItemPosition() + 1 >= tvGridView.getCount()){
				if (intItemNum < allSize) {
					if (!isLoaded) {
						addMaskLayer();
					}
				}else {
					Toast.makeText(getApplicationContext(), R.string.all_file_load_over, 1000).show();
				}
				return true;
			}
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			// Down counts as an edge within the last three cells, one row of the grid.
			if(tvGridView.getSelectedItemPosition() + 3 >= tvGridView.getCount()){
				if (intItemNum < allSize) {
					if (!isLoaded) {
						addMaskLayer();
					}
				}
				else {
					Toast.makeText(getApplicationContext(), R.string.all_file_load_over, 1000).show();
				}
				return true;
			}
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			// Left from the first column and Up from the first row are consumed and show the same
			// toast.
			if(tvGridView.getSelectedItemPosition() % 3 == 0){
				Toast.makeText(getApplicationContext(), R.string.all_file_load_over, 1000).show();
				return true;
			}
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
			if(tvGridView.getSelectedItemPosition() < 3){
				Toast.makeText(getApplicationContext(), R.string.all_file_load_over, 1000).show();
				return true;
			}
		}
		return false;
	}

}
