/*
 * Shows the photos of one cloud-disk directory as a full-screen pager with a thumbnail strip
 * beneath it, keeping both in step on the same list. The caller passes the listing, the selected
 * index, the directory path, the fetched-entry count and the directory total. The thumbnail
 * adapter's constructor reduces that list to photos. When selection nears the end, a background
 * task fetches more entries and hands them back through updateCloudFile, removeMaskLayer and
 * updateItemNum. Thumbnails and full images come from signed URLs built on the app's terminal URL
 * and token, and the filtered list is returned on back.
 */
package com.evvevex.homedisk.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvevex.homedisk.R;
import com.evvevex.homedisk.SysApp;
import com.evvevex.homedisk.beans.CloudFileBean;
import com.evvevex.homedisk.interfaces.IShowActivity;
import com.evvevex.homedisk.interfaces.IShowAdapter;
import com.evvevex.homedisk.tasks.GetDirImageFileListTask;
import com.evvevex.homedisk.utils.StringUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.calratec.box.view.DensityUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * @Description:相册
 */
public class AlbumsShowDiskActivity extends IShowActivity {
    private SysApp app;
    private ViewPager bigImageGallary;// 大图gallery
    private Gallery gallery;// 小图gallery
    private ArrayList<CloudFileBean> cloudList = null;//数据源
    private ImageAdapter galleryAdapter = null;//小图适配器
    private MyNormalImageAdapter myNormalImageAdapter = null;//大图适配器
    private TranslateAnimation mShowAction, mHiddenAction;//gallery 动画
    private int pageNum = 0;//当前目录总数量（文件+文件夹）
    /**
     * Offset of the next fetch; it is sent to GetDirImageFileListTask and advanced through
     * updateItemNum.
     */
    private int intItemNum = 0;//第一个对象或者上一次的学标记
    private String path = null;//当前展示的目录
    /**
     * True when no fetch is running; cleared as a fetch starts and set again in
     * ImageAdapter.notifyDataSetChanged, so only one fetch runs at a time.
     */
    private boolean isLoaded = true;//防止多次刷起滚动数据
    /**
     * Starts as an index into the caller's full list, and ImageAdapter's constructor turns it into
     * an index into the photo-only list.
     */
    private int cloudListPostion = -1;//cloudlist索引
    private int allSize = 0;//目录文件夹总数
    /**
     * Thumbnail cell that currently carries the focus background.
     */
    private View gallaryItem = null;

    /**
     * 默认图片
     */
    private static int images[] = {R.drawable.folder, R.drawable.img_doc,
            R.drawable.img_music, R.drawable.img_video, R.drawable.img_photo,
            R.drawable.folder_albums,R.drawable.img_doc};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_album_show_cloud_activity);
        app = (SysApp) getApplicationContext();
        intItemNum = getIntent().getIntExtra("intItemNum", 0);
        allSize = getIntent().getIntExtra("allSize", 0);
        path = getIntent().getStringExtra("path");
        cloudListPostion = getIntent().getIntExtra("cloudListPostion", -1);
        cloudList = (ArrayList<CloudFileBean>) getIntent().getSerializableExtra("cloudList");
        gallery = (Gallery) findViewById(R.id.tv_album_show_cloud_gallery);
        bigImageGallary = (ViewPager) findViewById(R.id.tv_album_show_cloud_bigImage);
        // ImageAdapter's constructor replaces cloudList with its photo-only copy, so it must run
        // before anything reads cloudList or cloudListPostion.
        galleryAdapter = new ImageAdapter(AlbumsShowDiskActivity.this);
        gallery.setAdapter(galleryAdapter);
        // A remapped index of -1 means no photo was at or before the chosen entry, and the strip
        // keeps its default selection.
        if (cloudListPostion >= 0) {
            gallery.setSelection(cloudListPostion);
        }
        // The pager and strip drive each other: a page swipe selects the thumbnail, and a
        // thumbnail selection sets the page.
        bigImageGallary.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                gallery.setSelection(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                bigImageGallary.setCurrentItem(position);
                // Clears the old highlight only when the focus moves to a different cell, so
                // reselecting the same cell keeps its mark.
                if (gallaryItem != null) {
                    if (gallaryItem != view) {
                        gallaryItem.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                gallaryItem = view;
                gallaryItem.setBackgroundResource(R.drawable.main_foucs_mark);
                // intItemNum (entries fetched, photos or not) < allSize means the directory still
                // has entries that have not been fetched.
                if (intItemNum < allSize) {
                    // Prefetches once the selection is within five of the last index, e.g. with 20
                    // photos, selecting position 14 gives 19 >= 19.
                    if ((isLoaded && (position + 5) >= (cloudList.size() - 1))) {
                        isLoaded = false;
                        GetDirImageFileListTask getImageTask = new GetDirImageFileListTask(galleryAdapter, AlbumsShowDiskActivity.this, true, gallery, true, intItemNum);
                        // Before Ice Cream Sandwich the plain execute is used; later the app's own
                        // executor is given instead of the default serial execution.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            getImageTask.execute(app.NOW_ABS_FILEPATH, String.valueOf(intItemNum));
                        } else {
                            getImageTask.executeOnExecutor(app.LIMITED_TASK_EXECUTOR, app.NOW_ABS_FILEPATH, String.valueOf(intItemNum));
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        // The animations must exist before the centre key toggles the strip.
        initDisplayAndGoneAnimation();
        myNormalImageAdapter = new MyNormalImageAdapter(AlbumsShowDiskActivity.this);
        bigImageGallary.setAdapter(myNormalImageAdapter);
    }

    /**
     * 创建缩略图路径
     */
    private String getImagePath(String path) {
        // The thumbnail path gets a slash after the prefix, and the whole path is encoded before
        // it is signed and put in the URL.
        String old_absPath = "/api.php/1/thumbnails/panbox/" + path;
        String absPath = StringUtil.getEncodeUrl(old_absPath);
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("size", "normal"));
        params.add(new BasicNameValuePair("format", "png"));
        params.add(new BasicNameValuePair("access_token", app.app_token));
        // The signature is the MD5 of the encoded path followed by a fixed query string with the
        // token, while the query actually sent carries size, format, token and this sign,
        // form-encoded as UTF-8.
        String strSign = absPath + "?access_token=" + app.app_token + "&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";
        String clientSign = StringUtil.md5(strSign);
        params.add(new BasicNameValuePair("sign", clientSign));
        String param = URLEncodedUtils.format(params, "UTF-8");
        String baseUrl = app.TerminalURL + absPath;
        // Only the base URL is logged, so the token and sign in the query stay out of the log.
        Log.i("AlbumShowClound", "getImagePath()   缩略图url=" + baseUrl);
        return baseUrl + "?" + param;
    }

    /**
     * 生成相册原图路径
     */
    private String getImageScalePath(String url) {
        // No slash is added between the prefix and url here, unlike the thumbnail path.
        String oldabsPath = "/api.php/1/files/panbox" + url;
        String absPath = StringUtil.getEncodeUrl(oldabsPath);
        String httpUrl = app.TerminalURL + absPath;
        String strSign = absPath + "?access_token=" + app.app_token + "&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";
        String clientSign = StringUtil.md5(strSign);
        // The full-image URL carries only the token and sign, with the sign computed the same way
        // as for thumbnails.
        String httpRequest = httpUrl + "?access_token=" + app.app_token + "&sign=" + clientSign;
        Log.i("AlbumShowClound", "getImageScalePath() 相册原图url=" + httpUrl);
        return httpRequest;
    }

    @Override
    public void addMaskLayer() {

    }

    @Override
    public void removeMaskLayer(int itemNum, boolean isNull) {
        // pageNum holds the number of photos loaded so far.
        pageNum = itemNum;
        Log.e("pageNum", "pageNum 2 = " + pageNum);
    }

    @Override
    public void updateItemNum(int itemNum) {
        intItemNum = itemNum;
    }

    @Override
    public void updateData() {

    }

    @Override
    public void resetPageNum() {

    }


    @Override
    public void onBackPressed() {
        Intent intentData = new Intent();
        // Hands the filtered, possibly extended list back to the caller under result code 1032,
        // set before super.onBackPressed() finishes the screen.
        intentData.putExtra("cloudList", cloudList);
        setResult(1032, intentData);
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 163 refreshes the pager and moves it to the index equal to the strip's count,
        // but only when more photos have been reported than the strip holds.
        if (keyCode == 163) {
            if (galleryAdapter.getCount() < pageNum) {
                myNormalImageAdapter.notifyDataSetChanged();
                bigImageGallary.setCurrentItem(galleryAdapter.getCount());
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            int selItem = gallery.getSelectedItemPosition();
            int count = gallery.getCount();
            // At the last thumbnail, the right key either reports that all files are loaded or,
            // while a fetch is running, calls addMaskLayer, which does nothing here.
            if (selItem + 1 == count) {
                if (intItemNum < allSize) {
                    if (!isLoaded) {
                        addMaskLayer();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.all_file_load_over, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (gallery.getVisibility() == View.VISIBLE) {
                gallery.startAnimation(mHiddenAction);
                gallery.setVisibility(View.INVISIBLE);
            } else {
                gallery.startAnimation(mShowAction);
                gallery.setVisibility(View.VISIBLE);
            }
            // Consumes the centre key so the strip toggle is its only effect.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 动画初始化
     */
    public void initDisplayAndGoneAnimation() {
        // Show slides the strip up from one own height below into place; hide slides it down by
        // one own height, both over 500 ms.
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);

        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setDuration(500);
    }

    @Override
    public void setAllSize(int allSize) {
        this.allSize = allSize;
    }

    /**
     * Gallery适配器
     *
     * @ClassName: ImageAdapter
     */
    private class ImageAdapter extends IShowAdapter {
        private Context context;

        public ImageAdapter(Context context) {
            this.context = context;
            ArrayList<CloudFileBean> cloudList_copy = new ArrayList<CloudFileBean>();
            int index = -1;
            // Keeps only type-4 entries and maps the chosen index to the last photo at or before
            // it, e.g. types [0,4,1,4] with chosen index 3 give two photos and index 1, while
            // chosen index 2 gives index 0.
            for (int i = 0; i < cloudList.size(); i++) {
                CloudFileBean cloudFileBean = cloudList.get(i);
                if (cloudFileBean.getFileType() == 4) {
                    cloudList_copy.add(cloudFileBean);
                }
                if (i == cloudListPostion) {
                    index = cloudList_copy.size() - 1;
                }
            }
            cloudListPostion = index;
            cloudList = cloudList_copy;
        }

        @Override
        public int getCount() {
            return cloudList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every call builds a new cell and ignores convertView: an image view inside a padded
            // layout inside a 160×120 dp cell, with 2 dp padding at both levels.
            int padding = DensityUtil.dip2px(app.getApplicationContext(), 2f);
            ImageView iv = new ImageView(context);
            iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setBackgroundColor(Color.TRANSPARENT);
            CloudFileBean fileBean = cloudList.get(position);
            int fileType = fileBean.getFileType();
            // The type placeholder stays shown until a thumbnail loads, and a thumbnail is
            // requested only for photos that have a hashcode.
            iv.setImageResource(images[fileType]);
            if (fileType == 4) {
                String hashcode = fileBean.getStrHashcode();
                if (hashcode != null) {
                    //生成缩略图路径
                    String thumb = fileBean.getThumbnailsUrl();
                    app.uploadImageLoader.displayImage(getImagePath(thumb), iv, getDisplayImageOptions());
                }
            }

            RelativeLayout relative = new RelativeLayout(context);
            relative.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            relative.setPadding(padding, padding, padding, padding);
            relative.addView(iv);

            RelativeLayout faRelative = new RelativeLayout(context);
            faRelative.setLayoutParams(new Gallery.LayoutParams(DensityUtil.dip2px(app.getApplicationContext(), 160f), DensityUtil.dip2px(app.getApplicationContext(), 120f)));
            faRelative.setPadding(padding, padding, padding, padding);
            faRelative.addView(relative);
            return faRelative;
        }

        @Override
        public boolean addNewFolder(String filename) {
            return false;
        }

        @Override
        public void updateCloudFile(ArrayList<CloudFileBean> newList, boolean isAddModel, int itemNum) {
            // Append mode adds the new entries to the end, and otherwise the list is replaced; a
            // null new list leaves it unchanged but still reports the current size.
            if (cloudList != null && newList != null) {
                if (isAddModel) {
                    cloudList.addAll(newList);
                } else {
                    cloudList = newList;
                }
            }
            int size = 0;
            if (cloudList != null) {
                size = cloudList.size();
            }
            Log.d("pageNum", "pageNum1 = " + size);
            removeMaskLayer(size, newList == null);
        }

        @Override
        public void clear() {
            // Empties the shared list, so the pager is emptied as well.
            cloudList.clear();
            notifyDataSetChanged();
        }

        @Override
        public void changeShowMessage(boolean bool) {
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // The pager shows the same list, so it is told of the change too.
            myNormalImageAdapter.notifyDataSetChanged();
            // Reopens prefetching once the new data has been shown.
            isLoaded = true;
        }
    }


    /**
     * @Description:普通大图
     */
    private class MyNormalImageAdapter extends PagerAdapter {
        LayoutInflater inflater = null;
        private Context context;

        public MyNormalImageAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the same cloudList field as the strip, so both have the same pages.
            return cloudList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own root layout, so identity matching is enough.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Builds a screen-sized page with the image view and a loading indicator a third of
            // the screen in size, set a third in from the left and top so it sits centred, e.g.
            // 640×360 at (640, 360) on 1920×1080.
            RelativeLayout layout = new RelativeLayout(context);
            layout.setGravity(Gravity.CENTER);
            layout.setLayoutParams(new ViewGroup.LayoutParams(app.SCREEN_WIDTH,
                    app.SCREEN_HEIGHT));
            ImageView iv = new ImageView(context);
            iv.setLayoutParams(new RelativeLayout.LayoutParams(app.SCREEN_WIDTH, app.SCREEN_HEIGHT));
            iv.setAdjustViewBounds(true);
            layout.addView(iv);
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.tv_for_loading_linear, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(app.SCREEN_WIDTH / 3, app.SCREEN_HEIGHT / 3);
            params.leftMargin = app.SCREEN_WIDTH / 3;
            params.topMargin = app.SCREEN_HEIGHT / 3;
            view.setLayoutParams(params);
            layout.addView(view);
            CloudFileBean fileBean = cloudList.get(position);
            // Only photos load a full image, and their listener removes the indicator; other types
            // show img_null and keep the indicator.
            if (fileBean.getFileType() == 4) {
                String imagePath = fileBean.getAbsPath();
                app.uploadImageLoader.displayImage(getImageScalePath(imagePath), iv, new NormalLoadListener(layout, view));
            } else {
                //显示默认图
                iv.setBackgroundResource(R.drawable.img_null);
            }
            ((ViewPager) container).addView(layout, 0);
            return layout;
        }
    }

    /**
     * Removes a page's loading indicator once its image load finishes, fails or is cancelled, so
     * the indicator never outlasts the request.
     */
    private class NormalLoadListener implements ImageLoadingListener {
        private ViewGroup viewGroup;
        private LinearLayout linear;

        public NormalLoadListener(ViewGroup viewGroup, LinearLayout loadingView) {
            this.viewGroup = viewGroup;
            this.linear = loadingView;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            viewGroup.removeView(linear);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            viewGroup.removeView(linear);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            viewGroup.removeView(linear);
        }
    }
}
