/*
 * Holds one region's server-sent settings, its list of actions, an icon bitmap and an activation
 * timestamp. parseRegionInfoFromJson builds an instance from a JSON object. activeRegion stamps
 * the current time and persists it under a preference key built from the region type, while
 * isActive and getActiveExpireTime measure that timestamp against a five-day window. The icon is
 * kept through both a strong field and a soft reference, so getIconBitmap can still return it
 * after removeIconBitmapReference drops the strong one, until the garbage collector reclaims it.
 */
package com.quavivex.android.luckchick.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.quavivex.android.luckchick.Config;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RegionInfo
{
    
    private static final int ACTIVE_EXPIRE_DAYS = 5;    //每趴的激活时间，天数为单位
    /**
     * 86,400,000 ms. Multiplying the int ACTIVE_EXPIRE_DAYS by this long is done in long
     * arithmetic, giving 432,000,000 ms for five days.
     */
    private static final long ONE_DAY_MILLIS_SECONDS = 24 * 60 * 60 * 1000;    //一天的毫秒数
    
    /**
     * 参数regionInfo的相关字段赋值，该方法在解析指定区域信息格式数据时调用
     */
    public static RegionInfo parseRegionInfoFromJson( JSONObject json )
    {
        // Always returns a non-null instance. A null json or a missing key leaves the matching
        // field at its default (null strings, false isOpen). If a getString call throws, parsing
        // stops there and only the fields read before it are set.
        RegionInfo regionInfo = new RegionInfo();
        if( json != null )
        {
            try
            {
                if( json.has( "type" ) )
                {
                    regionInfo.setType( json.getString( "type" ) );
                }
                if( json.has( "comments" ) )
                {
                    regionInfo.setComments( json.getString( "comments" ) );
                }
                if( json.has( "iconLink" ) )
                {
                    regionInfo.setIconLink( json.getString( "iconLink" ) );
                }
                if( json.has( "appId" ) )
                {
                    regionInfo.setAppId( json.getString( "appId" ) );
                }
                if( json.has( "isOpen" ) )
                {
                    // Only the exact string "1" opens the region; "0", "true" or any other value
                    // leaves isOpen false.
                    regionInfo.setOpen( "1".equals( json.getString( "isOpen" ) ) );
                }
                if( json.has( "helpLink" ) )
                {
                    regionInfo.setHelpLink( json.getString( "helpLink" ) );
                }
                if( json.has( "links" ) )
                {
                    regionInfo.setLinks( json.getString( "links" ) );
                }
                
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
        return regionInfo;
    }
    
    // ================================================= 私有变量，包括该区域可执行的动作
    private List<ActionInfo> actionList = new ArrayList<ActionInfo>();
    
    private String type;
    private String comments;
    private String iconLink;
    private String appId;
    private boolean isOpen;
    private String helpLink;
    private String links;
    private Bitmap iconBitmap;
    private SoftReference<Bitmap> mReferenceIconBitmap;
    /**
     * Epoch milliseconds of the last activation. The default 0 means never activated, which
     * isActive treats as inactive.
     */
    private long activeTime;
    private int iconFileSize;
    
    private int actionTimes;
    
    /**
     * 激活该区域，赋值激活时间，记录激活状态，保存到应用首选项中
     */
    public void activeRegion( final Context context )
    {
        // The field is set before the thread starts, so isActive is true for the caller at once,
        // while the preference write finishes later. The key is the prefix plus type, and a null
        // type yields the suffix "null".
        activeTime = System.currentTimeMillis();
        //写入SharePrefrence       
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences( context );
                SharedPreferences.Editor editor = preference.edit();
                editor.putLong( Config.REGION_ACTIVE_TIME_PREFERENCE_NAME_PREFIX + type, activeTime );
                editor.commit();
            }
        };
        // commit writes synchronously, so running it on a separate thread keeps that disk write
        // off the calling thread.
        new Thread( runnable ).start();
    }
    
    public int getActionTimes()
    {
        return actionTimes;
    }
    
    public void setActionTimes( int actionTimes )
    {
        this.actionTimes = actionTimes;
    }
    
    public List<ActionInfo> getActionList()
    {
        return actionList;
    }
    
    public void setActionList( List<ActionInfo> actionList )
    {
        this.actionList = actionList;
    }
    
    public String getType()
    {
        return type;
    }
    
    public void setType( String type )
    {
        this.type = type;
    }
    
    public String getComments()
    {
        return comments;
    }
    
    public void setComments( String comments )
    {
        this.comments = comments;
    }
    
    public String getLinks()
    {
        return links;
    }
    
    public void setLinks( String links )
    {
        this.links = links;
    }
    
    public boolean isOpen()
    {
        return isOpen;
    }
    
    public void setOpen( boolean isOpen )
    {
        this.isOpen = isOpen;
    }
    
    public String getAppId()
    {
        return appId;
    }
    
    public void setAppId( String appId )
    {
        this.appId = appId;
    }
    
    public String getHelpLink()
    {
        return helpLink;
    }
    
    public void setHelpLink( String helpLink )
    {
        this.helpLink = helpLink;
    }
    
    public String getIconLink()
    {
        return iconLink;
    }
    
    public void setIconLink( String iconLink )
    {
        this.iconLink = iconLink;
    }
    
    public int getIconFileSize()
    {
        return iconFileSize;
    }
    
    public void setIconFileSize( int iconFileSize )
    {
        this.iconFileSize = iconFileSize;
    }
    
    /**
     * 各发放活动上面赌签的图标，软引用失效时返回保存的强引用
     */
    public Bitmap getIconBitmap()
    {
        // Prefers the soft reference and falls back to the strong field. That field is null after
        // removeIconBitmapReference, so the result is null once the collector has also cleared the
        // soft one.
        if( null != mReferenceIconBitmap )
        {
            Bitmap bitmap = mReferenceIconBitmap.get();
            if( null != bitmap )
            {
                return bitmap;
            }
        }
        return iconBitmap;
    }
    
    public void setIconBitmap( Bitmap iconBitmap )
    {
        this.iconBitmap = iconBitmap;
        // A null argument clears only the strong field; the earlier soft reference is kept and may
        // still be returned by getIconBitmap.
        if( null != iconBitmap )
        {
            mReferenceIconBitmap = new SoftReference<Bitmap>( iconBitmap );
        }
    }
    
    public void removeIconBitmapReference()
    {
        iconBitmap = null;
    }
    
    public long getActiveTime()
    {
        return activeTime;
    }
    
    public void setActiveTime( long activeTime )
    {
        this.activeTime = activeTime;
    }
    
    /**
     * 该区域是否已经激活
     */
    public boolean isActive()
    {
        // Example: activated 3 days ago gives 259,200,000 ms elapsed, which is under 432,000,000,
        // so the region is active; at exactly five days it is not.
        return activeTime > 0 && ( System.currentTimeMillis() - activeTime ) < ACTIVE_EXPIRE_DAYS * ONE_DAY_MILLIS_SECONDS;
    }
    
    /**
     * 该区域的激活到期时间（距离现在的天数）
     */
    public int getActiveExpireTime()
    {
        // Elapsed whole days are truncated, so 2.5 days after activation gives 5 - 2 = 3 and 4.9
        // days gives 1. Past expiry the result is zero or negative, and with activeTime 0 it is a
        // large negative number.
        return ACTIVE_EXPIRE_DAYS - (int) ( ( System.currentTimeMillis() - activeTime ) / ONE_DAY_MILLIS_SECONDS );
    }
}
