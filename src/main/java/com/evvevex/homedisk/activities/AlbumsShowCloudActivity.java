/*
 * Shows a cloud photo album as a full-screen pager of original images above a thumbnail strip, and
 * both views read the same cloudList passed in by the launching Intent. A page change sets the
 * strip selection, and a strip selection sets the pager page, so the two stay in step. When the
 * strip selection nears the end of the list and pageNum is still below allSize, a GetNetImageTask
 * fetches more entries. updateCloudFile merges new entries into the list and calls
 * removeMaskLayer, which records the new list size in pageNum and allows the next fetch. Image
 * URLs carry an MD5 signature over the encoded path and access token, and on exit the list goes
 * back to the caller with result code 1032.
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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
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
import com.evvevex.homedisk.tasks.GetNetImageTask;
import com.evvevex.homedisk.utils.StringUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.calratec.box.view.DensityUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class AlbumsShowCloudActivity extends IShowActivity
{
    //按文件类型显示的默认图标
    private static int[] images = {R.drawable.folder, R.drawable.img_doc, R.drawable.img_music, R.drawable.img_video,
            R.drawable.img_photo, R.drawable.folder_albums, R.drawable.img_doc};
    private ViewPager bigImageGallary;
    private Gallery gallery;
    /**
     * Shared by both adapters, so any change to it must be followed by notifyDataSetChanged on
     * both; updateCloudFile may also swap it for a new list.
     */
    private ArrayList<CloudFileBean> cloudList = null;
    private ImageAdapter galleryAdapter = null;
    private MyNormalImageAdapter   myNormalImageAdapter =null;
    private SysApp app;
    /**
     * Starts from the Intent extra and is later overwritten by removeMaskLayer with the current
     * list size; while it is below allSize the server still has entries to fetch.
     */
    private int pageNum = 0;
    /**
     * 改图片是否加载完毕
     * 为false表示图片正在动态加载。
     */
    private boolean isLoaded = true;
    private TranslateAnimation mShowAction;
    private TranslateAnimation mHiddenAction;
    //已经选择的gallery 的图片位置
    private int cloudListPostion=-1;
    /**
     * The strip cell currently drawn with the focus background, kept so its background can be
     * cleared when another cell is selected.
     */
    private View gallaryItem=null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_album_show_cloud_activity);
        app = (SysApp) getApplicationContext();
        pageNum = getIntent().getIntExtra("pageNum", 0);
        cloudListPostion = getIntent().getIntExtra("cloudListPostion",-1);
        allSize = getIntent().getIntExtra("allSize", 0);
        // The caller must supply this extra, because both adapters call cloudList.size() and would
        // throw on a null list.
        cloudList = (ArrayList<CloudFileBean>)getIntent().getSerializableExtra("cloudList");
        gallery = (Gallery) findViewById(R.id.tv_album_show_cloud_gallery);
        bigImageGallary = (ViewPager)findViewById(R.id.tv_album_show_cloud_bigImage);

        galleryAdapter = new ImageAdapter(this);
        gallery.setAdapter(galleryAdapter);
        // Selects the opened image in the strip before the pager adapter and the selection
        // listener exist; initListener runs last, after both adapters are set.
        gallery.setSelection(cloudListPostion);
        initDisplayAndGoneAnimation();
        myNormalImageAdapter = new MyNormalImageAdapter(this);
        bigImageGallary.setAdapter(myNormalImageAdapter);
        initListener();
    }

      private void initListener(){

          bigImageGallary.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
              @Override
              public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
              {

              }

              @Override
              public void onPageSelected(int position)
              {
                  // The strip's own selection listener then sets the pager to this same position.
                  gallery.setSelection(position);
              }

              @Override
              public void onPageScrollStateChanged(int state)
              {
              }
          });

          gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
              @Override
              public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
              {
                  bigImageGallary.setCurrentItem(position);
                  // The old cell's highlight is cleared only when a different cell is selected, so
                  // reselecting the same view keeps its mark.
                  if (gallaryItem!=null&&gallaryItem!=view)
                      { gallaryItem.setBackgroundColor(Color.TRANSPARENT);}
                  gallaryItem = view;
                  gallaryItem.setBackgroundResource(R.drawable.main_foucs_mark);
                  // Prefetch rule: with 20 items, position 14 gives 14+5=19 >= 19 and starts a
                  // fetch, while position 13 gives 18 and does not; isLoaded stays false until
                  // removeMaskLayer or notifyDataSetChanged resets it, so only one fetch runs at a
                  // time.
                  if (pageNum < allSize && isLoaded) {
                      if (position+5 >= cloudList.size()-1) {
                          isLoaded = false;
                          GetNetImageTask getImageTask = new GetNetImageTask(galleryAdapter, AlbumsShowCloudActivity.this, gallery);
                          // Before Ice Cream Sandwich the task gets the current folder path and
                          // page; newer systems run it on the app's limited executor with the page
                          // number only.
                          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                              getImageTask.execute(app.NOW_ABS_FILEPATH, String.valueOf(pageNum));
                          } else {
                              getImageTask.executeOnExecutor(app.LIMITED_TASK_EXECUTOR, String.valueOf(pageNum));
                          }
                      }
                  }
              }
              @Override
              public void onNothingSelected(AdapterView<?> adapterView)
              {
              }
          });
       }



    /**
     * The show animation slides the strip up from one of its own heights below into place, and the
     * hide animation slides it down by the same distance, each over 500 ms; the DPAD_CENTER key
     * toggles between them.
     */
    public void initDisplayAndGoneAnimation()
    {
        mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
        );
        mShowAction.setDuration(500);

        mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f
        );
        mHiddenAction.setDuration(500);
    }

    //缩略图地址，带签名参数
    private String getImagePath(String path)
    {
        // The thumbnail API prefix is joined to the file path and the whole path is encoded before
        // it is signed, so the signed text matches the path sent in the URL.
        String absPath = StringUtil.getEncodeUrl("/api.php/1/thumbnails/panbox" + path);
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("size", "normal"));
        params.add(new BasicNameValuePair("format", "png"));
        params.add(new BasicNameValuePair("access_token", app.app_token));
        // The client credentials enter only the MD5 input, not the query; the query carries size,
        // format, access_token and sign, URL-encoded as UTF-8 in that order.
        String strSign = absPath + "?access_token=" + app.app_token
                + "&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";
        String clientSign = StringUtil.md5(strSign);
        params.add(new BasicNameValuePair("sign", clientSign));
        String param = URLEncodedUtils.format(params, "UTF-8");
        String baseUrl = app.TerminalURL + absPath;
        Log.i("AlbumShowClound", "getImagePath()   \u7f29\u7565\u56feurl=" + baseUrl);
        // Result has the form TerminalURL plus encoded path plus
        // "?size=normal&format=png&access_token=...&sign=...".
        return baseUrl + "?" + param;
    }

    //原图地址，带签名参数
    private String getImageScalePath(String url)
    {
        String absPath = StringUtil.getEncodeUrl("/api.php/1/files/panbox" + url);
        // Signed the same way as the thumbnail URL but against the files API path, and the query
        // is built by string concatenation with only access_token and sign.
        String httpUrl = app.TerminalURL + absPath;
        String strSign = absPath + "?access_token=" + app.app_token
                + "&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";
        String clientSign = StringUtil.md5(strSign);
        String httpRequest = httpUrl + "?access_token=" + app.app_token + "&sign=" + clientSign;
        Log.i("AlbumShowClound", "getImageScalePath() \u76f8\u518c\u539f\u56feurl=" + httpUrl);
        return httpRequest;
    }

/**
 * Removes a page's loading overlay from its layout once the image load ends, whether it succeeds,
 * fails or is cancelled; a started load leaves the overlay showing.
 */
private class NormalLoadListener implements ImageLoadingListener
{
    private ViewGroup viewGroup;
    private View linear;
    public NormalLoadListener(ViewGroup viewGroup,View loadingView)
    {
        this.viewGroup = viewGroup;
        this.linear = loadingView;
    }
    public void onLoadingStarted(String imageUri, View view)
    {

    }
    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
    {
        viewGroup.removeView(linear);
    }
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
    {
        viewGroup.removeView(linear);
     }
    @Override
    public void onLoadingCancelled(String imageUri, View view)
    {
        viewGroup.removeView(linear);
    }
}



    /**
     * Builds each full-screen page as a RelativeLayout holding the image view with the loading
     * overlay added after it, so the overlay draws on top until NormalLoadListener removes it.
     */
    private class MyNormalImageAdapter extends PagerAdapter
    {
        LayoutInflater inflater = null;
        private Context context;
        public MyNormalImageAdapter(Context context)
        {
              this.context = context;
              inflater = LayoutInflater.from(context);
         }

        @Override
        public int getCount()
        {
            return cloudList.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            // instantiateItem returns the page layout itself as the key object, so identity
            // comparison is enough.
            return  view==o;
        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {
           ((ViewPager)container).removeView((View)object);
        }
        @Override
        public Object instantiateItem(View container, int position)
        {
            RelativeLayout layout = new RelativeLayout(context);
            layout.setGravity(Gravity.CENTER);
            layout.setLayoutParams(new ViewGroup.LayoutParams(app.SCREEN_WIDTH,app.SCREEN_HEIGHT));

            ImageView  iv = new ImageView(context);
            iv.setLayoutParams(new RelativeLayout.LayoutParams(app.SCREEN_WIDTH,app.SCREEN_HEIGHT));
            iv.setAdjustViewBounds(true);
            layout.addView(iv);

            // Inflated with no parent, so its layout params are set explicitly to the full screen
            // size.
            LinearLayout view = (LinearLayout)inflater.inflate(R.layout.tv_for_loading_linear, null);
            RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(app.SCREEN_WIDTH,app.SCREEN_HEIGHT);
            view.setLayoutParams(params);
            layout.addView(view);

            CloudFileBean fileBean = cloudList.get(position);

           // Only type 4 entries load the original image; other types get a placeholder
           // background, and no listener is attached, so their overlay is never removed.
           if(fileBean.getFileType()==4)
            {
                String imagePath = fileBean.getAbsPath();
                app.uploadImageLoader.displayImage(getImageScalePath(imagePath),iv,new NormalLoadListener(layout,view));
            }else {
                iv.setBackgroundResource(R.drawable.img_null);
            }
           ((ViewPager)container).addView(layout,0);
            return layout;
        }
    }

    /**
     * Thumbnail strip adapter that also receives paged data through the IShowAdapter hooks and
     * keeps isLoaded in step with notifications.
     */
    private class ImageAdapter extends IShowAdapter
    {
        private Context context;

        public ImageAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return cloudList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new view tree is built on every call, since convertView is not reused; the 2 dp
            // padding is applied to both the inner and the outer layout.
            int padding = DensityUtil.dip2px(app.getApplicationContext(), 2);
            ImageView iv = new ImageView(context);
            iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setBackgroundColor(Color.TRANSPARENT);

            CloudFileBean fileBean = cloudList.get(position);
            int fileType = fileBean.getFileType();
            // The type icon is set first, so it stays visible if the entry has no hashcode or the
            // thumbnail load does not replace it.
            iv.setImageResource(images[fileType]);
            if (fileType == 4)
            {
                String hashcode = fileBean.getStrHashcode();
                if (hashcode != null)
                {
                    String path = fileBean.getThumbnailsUrl();
                    app.uploadImageLoader.displayImage(getImagePath(path), iv, getDisplayImageOptions());
                }
            }
            RelativeLayout relative = new RelativeLayout(context);
            relative.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            relative.setPadding(padding, padding, padding, padding);
            relative.addView(iv);

            RelativeLayout faRelative = new RelativeLayout(context);
            // Each strip cell is 160 by 120 dp, converted to pixels for the current screen
            // density.
            faRelative.setLayoutParams(new Gallery.LayoutParams(DensityUtil.dip2px(app.getApplicationContext(), 160), DensityUtil.dip2px(app.getApplicationContext(), 120)));
            faRelative.setPadding(padding, padding, padding, padding);
            faRelative.addView(relative);
            return faRelative;
        }

        @Override
        public boolean addNewFolder(String filename)
        {
            return false;
        }
        @Override
        public void updateCloudFile(ArrayList<CloudFileBean> newList,boolean isAddModel,int itemNum)
        {
            // In add mode new entries are appended (20 plus 20 gives 40); otherwise the list is
            // replaced; if either list is null nothing changes.
            if(cloudList!=null&&newList!=null)
            {
               if(isAddModel)
                {
                    cloudList.addAll(newList);

                }
                else
                {
                   cloudList =newList;
                }
            }
              int size = 0;
               if(cloudList!=null){
                   size= cloudList.size();
               }
            Log.d("pageNum", "pageNum1 = " + size);
            // Passes the resulting size on, so pageNum becomes 40 in the example; this method does
            // not notify the adapters itself.
            removeMaskLayer(size,newList==null);
        }
        @Override
        public void clear()
        {
           // Empties the list shared by both views, then notifies both through the override below.
           cloudList.clear();
           notifyDataSetChanged();
        }
        @Override
        public void changeShowMessage(boolean showMessage)
        {

        }
        @Override
        public void notifyDataSetChanged()
         {
               super.notifyDataSetChanged();
               // The pager shows the same list, so it is told of the change too.
               myNormalImageAdapter.notifyDataSetChanged();
               // A data change also ends any pending fetch state, so the next selection near the
               // end can start another fetch.
               isLoaded = true;
        }
    }


    @Override
    public void addMaskLayer()
    {
    }

    @Override
    public void removeMaskLayer(int itemNum, boolean isNull)
    {
        // Re-enables fetching and stores the current list size as pageNum, which is then compared
        // with allSize.
        isLoaded = true;
        pageNum = itemNum;
        Log.e("pageNum", "pageNum 2 = " + pageNum);
    }

    @Override
    public void updateItemNum(int totalNum)
    {

    }

    @Override
    public void updateData()
    {
    }

    @Override
    public void resetPageNum()
    {
    }
    @Override
    public void onBackPressed()
    {
          Intent data = new Intent();
          data.putExtra("cloudList", cloudList);
          // The caller gets result 1032 with the possibly extended list. This path does not add
          // pageNum. The result is set before super.onBackPressed() finishes the screen.
          setResult(1032, data);
          super.onBackPressed();
          finish();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = true;

           if (keyCode == 163)
           {
               // For key code 163, when the list holds fewer entries than pageNum the pager is
               // refreshed and moved to the index equal to the list size before default handling
               // runs.
               if(galleryAdapter.getCount()<pageNum){
                   myNormalImageAdapter.notifyDataSetChanged();
                   bigImageGallary.setCurrentItem(galleryAdapter.getCount());
               }
               handled = super.onKeyDown(keyCode, event);
           } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
               // On the last strip cell the key is consumed, so the selection does not move: if
               // entries remain and a fetch is running, addMaskLayer is called (empty here); once
               // all are loaded a toast says so.
               if (gallery.getSelectedItemPosition()+1 == gallery.getCount())
               {
                   if (pageNum < allSize)
                   {
                       if(!isLoaded)
                       {
                           addMaskLayer();
                       }

                   } else {
                       Toast.makeText(getApplicationContext(), R.string.all_file_load_over, Toast.LENGTH_SHORT).show();
                   }
               }
               else
               {
                   // Away from the end, default handling moves the strip selection, which then
                   // moves the pager.
                   handled = super.onKeyDown(keyCode, event);
               }
           }
           else if(keyCode ==KeyEvent.KEYCODE_DPAD_CENTER)
            {
                // Toggles the strip's visibility, running the matching slide animation before the
                // visibility change.
                if(gallery.getVisibility()==View.VISIBLE)
                {
                    gallery.startAnimation(mHiddenAction);
                    gallery.setVisibility(View.INVISIBLE);
                }
                else {
                    gallery.startAnimation(mShowAction);
                    gallery.setVisibility(View.VISIBLE);
                }


           }
           else if (keyCode == KeyEvent.KEYCODE_BACK)
           {
           // Unlike onBackPressed, the back key also returns pageNum, then finishes directly and
           // consumes the key.
           Intent data = new Intent();
           data.putExtra("cloudList", cloudList);
            data.putExtra("pageNum", pageNum);
           setResult(1032, data);
           finish();
        }
        else
        {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }


}
