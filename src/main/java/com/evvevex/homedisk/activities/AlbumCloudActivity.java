/*
 * Shows the files of a cloud album in a GridView and loads further pages with GetNetImageTask as
 * the D-pad selection nears the end of the grid. pageNum holds how many items are loaded so far
 * and allSize (inherited) the total, and pageNum < allSize is the test for more pages left;
 * isLoaded blocks a second fetch while one is pending. A load in flight shows the llRootLayout
 * mask, and removeMaskLayer hides it, unblocks loading and records the new item count. The header
 * counter from setCloudListCount only grows. Grid edge checks assume three columns.
 */
package com.evvevex.homedisk.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import com.evvevex.homedisk.tasks.GetNetImageTask;
import com.evvevex.homedisk.views.adapter.AlbumGridViewAdapter;

import java.util.ArrayList;

public class AlbumCloudActivity extends IShowActivity {

	static int count = 0;
	static int refreshCount = 0;
	private SysApp app;
	private TextView titleView;
	private ImageView beforeGridItem = null;

	private boolean isLoaded = true;
	private int pageNum = 0;
	/**
	 * Shows the displayed count (loadSize) against allSize.
	 */
	private TextView cloudListCount;
	/**
	 * Highest item count reached so far, rounded up to a whole row of three and capped at allSize.
	 */
	private int loadSize;

	/**
	 * 无文件提示和没数据时的layout 界面加载进度条
	 */
	private LinearLayout llNoFile, llRootLayout;
	/**
	 * 加载失败的图标
	 */
	private ImageView imNoFileAlert;
	private AlbumGridViewAdapter diskAdapter;
	private GridView pullView;

	/**
	 * Shows the loading mask and hides the no-file prompt; checkDateLoadOver ignores D-pad edge
	 * handling while this mask is visible.
	 */
	public void addMaskLayer() {
		llRootLayout.setVisibility(View.VISIBLE);
		llNoFile.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();

		diskAdapter.hideOperaBar();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.album_cloud_activity);
		app = ((SysApp) getApplicationContext());

		titleView = (TextView) findViewById(R.id.cloud_picture_title);
		String title = getIntent().getStringExtra("dirName");
		if (title != null) {
			title = getString(R.string.cloud_picture_main_title) + " / "
					+ title;
		} else {
			title = getString(R.string.cloud_picture_main_title);
		}
		titleView.setText(title);

		llNoFile = (LinearLayout) findViewById(R.id.ll_no_file);
		imNoFileAlert = (ImageView) findViewById(R.id.im_no_file_alert);
		llRootLayout = (LinearLayout) findViewById(R.id.root_layout);
		cloudListCount = (TextView) findViewById(R.id.cloud_list_count);
		setCloudListCount(0);
		llNoFile = (LinearLayout) findViewById(R.id.ll_no_file);
		pullView = (GridView) findViewById(R.id.list_view);
		diskAdapter = new AlbumGridViewAdapter(this, pullView);
		pullView.setAdapter(diskAdapter);
		// Opens the full-screen viewer with the current list and paging state; request code 1032
		// must match the check in onActivityResult.
		pullView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int index,
					long id) {
				Intent intent = new Intent(AlbumCloudActivity.this,
						AlbumsShowCloudActivity.class);
				intent.putExtra("cloudListPostion", index);
				intent.putExtra("pageNum", pageNum);
				intent.putExtra("allSize", allSize);
				intent.putExtra("cloudList", diskAdapter.getCloudFiles());
				startActivityForResult(intent, 1032);
			}

		});
		pullView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int index,
					long id) {

				// The counter only advances until the whole album is counted.
				if (loadSize < allSize) {
					setCloudListCount(index);
				}

				if (pageNum < allSize) {
					// Prefetches once the selection is within 15 items of the last one; clearing
					// isLoaded first stops later selection events from starting a second task
					// before removeMaskLayer runs.
					if (isLoaded && (index + 15) >= (pullView.getCount() - 1)) {
						isLoaded = false;
						GetNetImageTask getImageTask = new GetNetImageTask(
								diskAdapter, AlbumCloudActivity.this, pullView);

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							getImageTask.execute(app.NOW_ABS_FILEPATH,
									String.valueOf(pageNum));
						} else {
							getImageTask.executeOnExecutor(
									app.LIMITED_TASK_EXECUTOR,
									String.valueOf(pageNum));
						}

					}

					// Only when a fetch is still pending and the selection is within 5 of the end
					// is the user blocked by the mask.
					if (!isLoaded && ((index + 5) >= (pullView.getCount()))) {
						addMaskLayer();
					}

				} else {

					if (index == (pullView.getCount() - 1)) {
						Toast.makeText(getApplicationContext(),
								R.string.all_file_load_over, 1000).show();
					}

				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/**
	 * Ends a load: hides the mask, allows the next fetch, and shows the no-file prompt (with the
	 * failure icon when isNull) if the adapter is still empty.
	 */
	public void removeMaskLayer(int itemNum, boolean isNull) {
		llRootLayout.setVisibility(View.GONE);
		isLoaded = true;

		if (diskAdapter.getCount() == 0) {
			if (isNull) {
				imNoFileAlert
						.setBackgroundResource(R.drawable.cloud_load_file_fail);
			}
			llNoFile.setVisibility(View.VISIBLE);
		} else {
			llNoFile.setVisibility(View.GONE);
		}

		// On the first page the counter starts at most at index 11, e.g. itemNum 20 gives index
		// 11, so loadSize 12; itemNum 7 gives index 6, so 7, rounded up to 9 and capped at
		// allSize.
		if (pageNum <= 0) {// 初始化文件总数
			setCloudListCount(itemNum > 12 ? 11 : itemNum - 1);
		}

		pageNum = itemNum;

		Log.e("pageNum", "pageNum 2 = " + pageNum);
	}

	/**
	 * The task runs asynchronously, so notifyDataSetChanged runs at once on the data already in
	 * the adapter.
	 */
	public void updateData() {
		// 读取网盘
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			new GetNetImageTask(diskAdapter, this, pullView).execute();
		} else {
			new GetNetImageTask(diskAdapter, this, pullView).executeOnExecutor(
					app.LIMITED_TASK_EXECUTOR);
		}

		diskAdapter.notifyDataSetChanged();
	}

	/**
	 * A negative pageNum makes the next removeMaskLayer treat its result as the first page and
	 * reset the counter.
	 */
	public void resetPageNum() {
		pageNum = -1;
	}

	@Override
	public void updateItemNum(int itemNum) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		if (requestCode == 1032 && resultCode == 1032) {// 同步读取图片
			@SuppressWarnings("unchecked")
			ArrayList<CloudFileBean> cloudList = (ArrayList<CloudFileBean>) data
					.getSerializableExtra("cloudList");
			int forpageNum = data.getIntExtra("pageNum", -1);
			// Takes the viewer's list only if it has loaded further than this grid, so a shorter
			// list never replaces a longer one; the -1 default never passes.
			if (forpageNum > pageNum && cloudList != null && cloudList.size() > 0) {
				pageNum = forpageNum;

				diskAdapter.updateListView(cloudList);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns true for D-pad keys consumed at a grid edge, so the GridView does not move the
	 * selection.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isOver = checkDateLoadOver(keyCode);

		if (!isOver) {
			isOver = super.onKeyDown(keyCode, event);
		}

		return isOver;
	}

	/**
	 * Right at the last item and down within the last five positions block further moves and show
	 * the mask if a load is pending, or a message if all is loaded. Left in column 0 (position % 3
	 * == 0) and up in the first row are also consumed.
	 */
	private boolean checkDateLoadOver(int keyCode) {
		boolean isOver = false;

		if (diskAdapter.getCount() > 0
				&& llRootLayout.getVisibility() != View.VISIBLE) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				if ((pullView.getSelectedItemPosition() + 1) >= pullView
						.getCount()) {
					isOver = true;
					if (pageNum < allSize) {
						if (!isLoaded) {
							addMaskLayer();
						}
					} else {

						Toast.makeText(getApplicationContext(),
								R.string.all_file_load_over, 1000).show();

					}
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				if ((pullView.getSelectedItemPosition() + 5) >= (pullView
						.getCount())) {
					isOver = true;
					if (pageNum < allSize) {
						if (!isLoaded) {
							addMaskLayer();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.all_file_load_over, 1000).show();
					}
				}

			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				if (pullView.getSelectedItemPosition() % 3 == 0) {
					isOver = true;
					Toast.makeText(getApplicationContext(),
							R.string.all_file_load_over, 1000).show();
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				if (pullView.getSelectedItemPosition() < 3) {
					isOver = true;
					Toast.makeText(getApplicationContext(),
							R.string.all_file_load_over, 1000).show();
				}
			}

		}

		return isOver;
	}

	/**
	 * Example: index 4 gives 5, not a multiple of 3, so (5 / 3) * 3 + 3 = 6, then capped at
	 * allSize. Smaller indexes leave the text unchanged.
	 */
	public void setCloudListCount(int index) {

		if ((index + 1) > loadSize) {

			loadSize = (index + 1);
			loadSize = (loadSize % 3 == 0) ? loadSize : (((loadSize / 3) * 3) + 3);

			if (loadSize > allSize) {
				loadSize = allSize;
			}

			cloudListCount.setText(getText(R.string.cloud_list_current_display)
					+ ":" + loadSize + "  "
					+ getText(R.string.cloud_list_all_size) + ":" + allSize);
		}
	}
}
