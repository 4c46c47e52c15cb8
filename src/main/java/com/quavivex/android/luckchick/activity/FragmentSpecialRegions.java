/*
 * Shows a list of the regions from ServiceErnie that are open and whose type is not "1", and sends
 * each tap to ActivitySpecialRegion, to an external app or to ActivityWebview. Each row shows the
 * region's cached icon bitmap; when there is none, getView queues the row's ImageView and a single
 * worker thread downloads the icon. The worker passes each bitmap to mHandler, which runs on the
 * looper of the thread that created the fragment. getView, the download runnable and the handler
 * share mNeedShowImageViewQueue and each ImageView's tag, and they lock on the queue. onCreate
 * must run before onCreateView, because initData builds the adapter that initView attaches.
 */
package com.quavivex.android.luckchick.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivex.android.luckchick.R;
import com.quavivex.android.luckchick.manager.ServiceAccount;
import com.quavivex.android.luckchick.manager.ServiceErnie;
import com.quavivex.android.luckchick.model.Pair;
import com.quavivex.android.luckchick.model.RegionInfo;
import com.quavivex.android.luckchick.net.NetUtils;
import com.quavivex.android.luckchick.util.CommonUtils;
import com.quavivex.android.luckchick.util.LuckSQLiteOpenHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 此类用于展示专题馆界面的Fragment
 */
public class FragmentSpecialRegions extends FragmentBase
{
    private ListView mListSpecialRegions;

    private SpecialRegionsListAdapter mSpecialRegionsListAdapter;

    /**
     * Filtered regions in row order; the adapter, the click listener and the pic judge all index
     * into this one list by position.
     */
    private ArrayList<RegionInfo> mRegionInfoList = new ArrayList<RegionInfo>();

    private final static String TAG = "FragmentSpecialRegions";

    private LayoutInflater mLayoutInflater;

    public static FragmentSpecialRegions newInstance()
    {
        return new FragmentSpecialRegions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Made before any view exists, because getView submits icon downloads to it.
        mExecutorService = Executors.newSingleThreadExecutor();

        mDBHelper = LuckSQLiteOpenHelper.getInstance(getActivity().getApplicationContext());
        // This writable database is what initData passes to cleanUnusedPic.
        mSQLiteDatabase = mDBHelper.getWritableDatabase();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mLayoutInflater = inflater;

        // With a null parent, the layout params on the XML root are not resolved against the
        // container.
        View layout = inflater.inflate(R.layout.fragment_special_regions, null);
        initView(layout);

        return layout;
    }

    private void initData()
    {
        mSpecialRegionsListAdapter = new SpecialRegionsListAdapter();

        // Clearing first keeps a repeated call from adding the same regions twice.
        mRegionInfoList.clear();

        List<RegionInfo> regions = ServiceErnie.getInstance().getmRegionInfoList();
        for (RegionInfo region : regions)
        {
            // For example, an open region of type "2" is kept, while a closed region or one of
            // type "1" is dropped; a null type would throw here.
            if (region.isOpen() && !region.getType().equals("1"))
            {
                mRegionInfoList.add(region);
            }
        }
        // Must run after the list is filled: specialRegionsPicJudge keeps only pictures whose URL matches an
        // icon link in mRegionInfoList, so an empty list would treat every cached picture as
        // unused.
        CommonUtils.cleanUnusedPic(LuckSQLiteOpenHelper.DATABASE_SR_PIC_TABLE, mSQLiteDatabase, mDBHelper, specialRegionsPicJudge);
    }

    private void initView(View root)
    {
        mListSpecialRegions = (ListView) root.findViewById(R.id.list_special_regions);
        mListSpecialRegions.setAdapter(mSpecialRegionsListAdapter);

        mListSpecialRegions.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The tapped position indexes mRegionInfoList directly, because the adapter serves
                // rows from the same list in the same order.
                if (mRegionInfoList.get(position).isActive())
                {
                    Intent intent = new Intent(getActivity(), ActivitySpecialRegion.class);

                    intent.putExtra(ActivitySpecialRegion.BUNDLE_KEY_REGION_TYPE, mRegionInfoList.get(position).getType());

                    startActivity(intent);
                }
                else
                {
                    RegionInfo regionInfo = mRegionInfoList.get(position);

                    // Runs for every inactive region before any destination is chosen, whatever
                    // the link or app id holds.
                    regionInfo.activeRegion(getActivity());

                    String links = mRegionInfoList.get(position).getLinks();

                    // Without a link, an inactive region opens the same screen as an active one.
                    if (links == null || links.length() == 0)
                    {
                        Intent intent = new Intent(getActivity(), ActivitySpecialRegion.class);

                        intent.putExtra(ActivitySpecialRegion.BUNDLE_KEY_REGION_TYPE, mRegionInfoList.get(position).getType());

                        startActivity(intent);
                    }
                    else
                    {
                        // Short-circuit: openApp is only tried when an app id exists, and the web
                        // view opens when there is no id or openApp returns false; when the app
                        // opens, nothing else is started.
                        if (TextUtils.isEmpty(regionInfo.getAppId())||
                                !CommonUtils.openApp(getActivity(),regionInfo.getAppId()))
                        {
                            Intent intent = new Intent(getActivity(), ActivityWebview.class);

                            Bundle bundle = new Bundle();

                            bundle.putString("url", mRegionInfoList.get(position).getLinks());

                            intent.putExtras(bundle);

                            startActivity(intent);
                        }
                    }
                }
                // The event is logged for every tap, whichever branch ran.
                if (getActivity() != null)
                {
                    MobclickAgent.onEvent(getActivity(), "appOpen");
                }
            }
        });

        // Sets the loading state once, as soon as the list is attached.
        refreshRegionList();
    }

    /**
     * The download thread lives as long as the fragment; a pager may create the same one again.
     */
    @Override
    public void onDestroy()
    {
        // shutdown stops new tasks but lets a runnable already running finish its download.
        mExecutorService.shutdown();
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Rows are redrawn on resume only when account info is present.
        if (ServiceAccount.getInstance().getAccountInfo() != null)
        {
            mSpecialRegionsListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFocus()
    {
        // Only re-checks the loading state; the region list itself is rebuilt only in initData.
        refreshRegionList();
    }

    public void refreshRegionList()
    {
        // If every region was closed or of type "1", the list stays empty and the loading
        // indicator remains shown.
        if (mRegionInfoList.size() == 0)
        {
            showLoading();
        }
        else
        {
            hideLoading();
        }
        mSpecialRegionsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBlur()
    {

    }

    /**
     * Reads mRegionInfoList live, with no copy, so notifyDataSetChanged is enough to show changes
     * to it.
     */
    private class SpecialRegionsListAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return mRegionInfoList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mRegionInfoList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The id is just the position; the click listener likewise works by position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled convertView may still be queued for the row it showed before.
            if (convertView == null)
            {
                convertView = mLayoutInflater.inflate(R.layout.list_item_special_region, null);
            }

            RegionInfo regionInfo = mRegionInfoList.get(position);

            ImageView imgRegion = (ImageView) convertView.findViewById(R.id.img_region);

            synchronized (mNeedShowImageViewQueue)
            {
                // Removing the view first means it is never queued twice; the add below puts it
                // back at the tail only if this row still needs an icon.
                mNeedShowImageViewQueue.remove(imgRegion);

                // The tag names the region the row shows now, also when its icon is cached.
                imgRegion.setTag(regionInfo);
            }

            Bitmap regionIconImage = regionInfo.getIconBitmap();

            if (regionIconImage != null)
            {
                imgRegion.setImageBitmap(regionIconImage);
            }
            else
            {
                // The placeholder stays until the handler puts in the downloaded bitmap.
                imgRegion.setImageResource(R.drawable.image_stump);

                synchronized (mNeedShowImageViewQueue)
                {
                    // Tag and queue entry are written under the same lock the loader takes, the
                    // tag first, so it always reads the region that belongs to the queued view.
                    mNeedShowImageViewQueue.add(imgRegion);
                }

                // Submitted once for each row that has no icon; with one worker, later runnables
                // find the queue drained and return at once.
                mExecutorService.execute(mShowThumbnailRunnable);
            }

            TextView txtRegionName = (TextView) convertView.findViewById(R.id.txt_region_name);
            txtRegionName.setText(regionInfo.getComments());

            ImageView isOpenImageView = (ImageView) convertView.findViewById(R.id.img_is_region_open);
            TextView txtRegionActiveInfo = (TextView) convertView.findViewById(R.id.txt_region_active_info);
            if (regionInfo.isActive())
            {
                isOpenImageView.setImageResource(R.drawable.region_open);
                String expireStr = getResources().getString(R.string.region_active_expire);
                // The expiry time fills the format slot in the region_active_expire string.
                txtRegionActiveInfo.setText(String.format(expireStr, regionInfo.getActiveExpireTime()));
            }
            else
            {
                txtRegionActiveInfo.setText(R.string.region_not_active);
                isOpenImageView.setImageResource(R.drawable.region_unopen);
            }

            View imgActive = convertView.findViewById(R.id.img_active_region);

            // The activation marker shows only on inactive rows, the ones a tap activates first.
            if (regionInfo.isActive())
            {
                imgActive.setVisibility(View.GONE);
            }
            else
            {
                imgActive.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    private CommonUtils.PicJudge specialRegionsPicJudge = new CommonUtils.PicJudge()
    {
        @Override
        public boolean isExist(String url, int fileSize)
        {
            boolean isExist = false;

            int regionNum = mRegionInfoList.size();

            // A linear scan, so the cost grows with the number of regions for each cached picture.
            for (int i = 0; i < regionNum; i++)
            {
                if (url.equalsIgnoreCase(mRegionInfoList.get(i).getIconLink()))
                {
                    isExist = true;
                    break;
                }
            }
            return isExist;
        }
    };

    private Runnable mShowThumbnailRunnable = new Runnable()
    {
        public void run()
        {
            // The loop stops once the fragment is hidden; views left in the queue wait until a
            // later getView submits the runnable again.
            while (!mNeedShowImageViewQueue.isEmpty() && isVisible())
            {
                ImageView imgView = null;

                RegionInfo regionInfo = null;

                synchronized (mNeedShowImageViewQueue)
                {
                    // getView may have taken the last view since the check above.
                    if (mNeedShowImageViewQueue.isEmpty())
                    {
                        break;
                    }

                    imgView = mNeedShowImageViewQueue.removeFirst();

                    regionInfo = (RegionInfo) imgView.getTag();
                }

                // A region with no icon link is skipped, and its row keeps the placeholder.
                if (!TextUtils.isEmpty(regionInfo.getIconLink()))
                {
                    Bitmap bitmap = NetUtils.downloadImageByUrl(regionInfo.getIconLink(), null);

                    if (bitmap == null)
                    {
                        Log.d(TAG, "mShowThumbnailRunnable bitmap == null");
                    }

                    // Stored even when null, so a failed download leaves the region with no cached
                    // icon.
                    regionInfo.setIconBitmap(bitmap);

                    // A message is sent only for a successful download; on failure the view keeps
                    // the placeholder.
                    if (regionInfo.getIconBitmap() != null)
                    {
                        Pair<ImageView, RegionInfo> pair = new Pair<ImageView, RegionInfo>(imgView, regionInfo);
                        // The what value 0 is not checked by the handler, and obj carries the view
                        // and region pair.
                        Message msg = mHandler.obtainMessage(0, pair);
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }
    };

    /**
     * A LinkedList is not thread-safe, so getView, the download runnable and the handler change it
     * only while holding its own monitor.
     */
    private LinkedList<ImageView> mNeedShowImageViewQueue = new LinkedList<ImageView>();

    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            @SuppressWarnings("unchecked")
            Pair<ImageView, RegionInfo> pair = (Pair<ImageView, RegionInfo>) msg.obj;

            ImageView imgView = pair.first;
            RegionInfo regionInfo = pair.second;

            synchronized (mNeedShowImageViewQueue)
            {
                // The view may have been recycled for another row while this download ran;
                // showing the bitmap then would put the wrong icon on that row, so it is only
                // applied when the view is no longer waiting and its tag still names this region.
                if (!mNeedShowImageViewQueue.contains(imgView) && imgView.getTag() == regionInfo)
                {
                    imgView.setImageBitmap(regionInfo.getIconBitmap());

                    // Runs only after the bitmap is put on the view; when the row check fails, the
                    // region keeps its bitmap and a later getView can show it directly.
                    regionInfo.removeIconBitmapReference();
                }
            }
        }
    };

    /**
     * One worker thread, so icons download one at a time in queue order. Created in onCreate and
     * shut down in onDestroy.
     */
    private ExecutorService mExecutorService;
}
