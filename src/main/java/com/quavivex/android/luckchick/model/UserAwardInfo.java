/*
 * Describes one award a user won in an action, extending GiftInfo with action, delivery and
 * purchase details. parseJson fills the instance in place from a server JSON object, setting both
 * inherited gift fields and the fields declared here. An absent key leaves the current value
 * untouched, so the same object can be refreshed from partial JSON. The delivery state is kept as
 * a raw code string and turned into a display label by getProvideStateStr, which recognises the
 * four ACTIONGIFT_PROVIDETYPE codes.
 */
package com.quavivex.android.luckchick.model;

import org.json.JSONObject;

public class UserAwardInfo extends GiftInfo
{
    
    /**
     * Keys are read in the order written and share one try block. A getInt or getString that
     * throws on a value it cannot convert skips every later key, keeping what was set before it. A
     * null json does nothing.
     */
    public void parseJson( JSONObject json )
    {
        if( json != null )
        {
            try
            {
                if( json.has( "actionGiftCounts" ) )
                {
                    // getInt accepts a number or a numeric string; a non-numeric value throws and
                    // ends parsing here.
                    this.setActionGiftCounts( json.getInt( "actionGiftCounts" ) );
                }
                if( json.has( "detailUrl" ) )
                {
                    this.setDetailUrl( json.getString( "detailUrl" ) );
                }
                if( json.has( "giftLevel" ) )
                {
                    this.setGiftLevel( json.getInt( "giftLevel" ) );
                }
                if( json.has( "coins" ) )
                {
                    this.setCoins( json.getInt( "coins" ) );
                }
                if( json.has( "giftDesc" ) )
                {
                    this.setGiftDesc( json.getString( "giftDesc" ) );
                }
                if( json.has( "amount" ) )
                {
                    this.setAmount( json.getInt( "amount" ) );
                }
                if( json.has( "giftName" ) )
                {
                    this.setGiftName( json.getString( "giftName" ) );
                }
                if( json.has( "giftType" ) )
                {
                    this.setGiftType( json.getString( "giftType" ) );
                }
                if( json.has( "giftId" ) )
                {
                    this.setGiftId( json.getInt( "giftId" ) );
                }
                if( json.has( "spicUrl" ) )
                {
                    this.setSpicUrl( json.getString( "spicUrl" ) );
                }
                if( json.has( "price" ) )
                {
                    this.setPrice( json.getInt( "price" ) );
                }
                if( json.has( "votes" ) )
                {
                    // 投票数
                    this.setVotes( json.getInt( "votes" ) );
                }
                if( json.has( "lpicUrl" ) )
                {
                    this.setLpicUrl( json.getString( "lpicUrl" ) );
                }
                if( json.has( "isGoods" ) )
                {
                    // optInt returns 0 instead of throwing when the value is not numeric, so a bad
                    // isGoods value does not stop the remaining keys.
                    this.setIsGoods( json.optInt( "isGoods" ) );
                }
                // expTime and extProp are read with optString and kept as unparsed text, so their
                // format is whatever the server sends.
                if( json.has( "expTime" ) )
                {
                    // 奖励过期时间
                    this.setExpTime( json.optString( "expTime" ) );
                }
                if( json.has( "extProp" ) )
                {
                    this.setExtProp( json.optString( "extProp" ) );
                }
                
                if( json.has( "regionType" ) )
                {
                    this.setRegionType( json.getString( "regionType" ) );
                }
                if( json.has( "actionId" ) )
                {
                    this.setActionId( json.getInt( "actionId" ) );
                }
                if( json.has( "actionName" ) )
                {
                    this.setActionName( json.getString( "actionName" ) );
                }
                // 活动备注信息
                if( json.has( "actionDesc" ) )
                {
                    this.setActionDesc( json.getString( "actionDesc" ) );
                }
                if( json.has( "appuserId" ) )
                {
                    this.setAppuserId( json.getString( "appuserId" ) );
                }
                if( json.has( "giftUuid" ) )
                {
                    this.setGiftUuid( json.getString( "giftUuid" ) );
                }
                if( json.has( "extInfo" ) )
                {
                    this.setExtInfo( json.getString( "extInfo" ) );
                }
                if( json.has( "isProvided" ) )
                {
                    // The server key isProvided feeds provideState, whose recognised values are
                    // the ACTIONGIFT_PROVIDETYPE codes "0" to "3".
                    this.setProvideState( json.getString( "isProvided" ) );
                }
                if( json.has( "actionTime" ) )
                {
                    this.setActionTime( json.optString( "actionTime" ) );
                }
                if( json.has( "provideTime" ) )
                {
                    this.setProvideTime( json.optString( "provideTime" ) );
                }
                if( json.has( "purchaseUrl" ) )
                {
                    // 奖品购买链接
                    this.setPurchaseUrl( json.getString( "purchaseUrl" ) );
                }
                
                if( json.has( "actionGiftId" ) )
                {
                    // Read with optInt, so a non-numeric actionGiftId stores 0, the same value an
                    // absent key leaves on a fresh object.
                    this.setActionGiftId( json.optInt( "actionGiftId" ) );
                }
                if( json.has( "isGift" ) )
                {
                    // isGift becomes true only for the exact string "1"; any other value,
                    // including "true", gives false.
                    this.setGift( "1".equals( json.getString( "isGift" ) ) );
                }
                // discount is the last key read, so a conversion failure here loses no other
                // field.
                if( json.has( "discount" ) )
                {
                    // 购买优惠
                    this.setDiscount( json.getInt( "discount" ) );
                }
                
            }
            catch( Exception e )
            {
                // Exceptions are printed and swallowed, so callers cannot tell a partial parse
                // from a full one.
                e.printStackTrace();
            }
        }
    }
    
    // 未发放
    public static final String ACTIONGIFT_PROVIDETYPE_UNPROVIDE = "0";
    // 已领取奖品
    public static final String ACTIONGIFT_PROVIDETYPE_PROVIDED = "1";
    // 已经换成金币
    public static final String ACTIONGIFT_PROVIDETYPE_COIN = "2";
    // 自动发放
    public static final String ACTIONGIFT_PROVIDETYPE_AUTOPROVIDED = "3";
    
    private int actionId;
    private String actionName;
    private String actionDesc;
    private String appuserId;
    private String giftUuid;
    private String extInfo;
    /**
     * Holds the raw delivery code, not a label; compare it against the ACTIONGIFT_PROVIDETYPE
     * constants.
     */
    private String provideState;
    /**
     * actionTime and provideTime are strings exactly as received; nothing here parses them into
     * dates.
     */
    private String actionTime;
    private String provideTime;
    private String regionType;
    private String purchaseUrl;
    private int actionGiftId;
    private boolean isGift;
    private int discount;
    
    public String getProvideStateStr()
    {
        // Maps the code through nested ternaries: "0" to not provided, "1" to prize collected, "2"
        // to exchanged for coins and "3" to automatically provided. Any other value returns null.
        // equals is called on the constant, so a null provideState also returns null without
        // throwing.
        return ACTIONGIFT_PROVIDETYPE_UNPROVIDE.equals( provideState ) ? "未发放" : ( ACTIONGIFT_PROVIDETYPE_PROVIDED
            .equals( provideState ) ? "已领取奖品" : ( ACTIONGIFT_PROVIDETYPE_COIN.equals( provideState ) ? "已换成金币"
            : ( ACTIONGIFT_PROVIDETYPE_AUTOPROVIDED.equals( provideState ) ? "已自动发放" : null ) ) );
    }
    
    public int getActionGiftId()
    {
        return actionGiftId;
    }
    
    public void setActionGiftId( int actionGiftId )
    {
        this.actionGiftId = actionGiftId;
    }
    
    public String getRegionType()
    {
        return regionType;
    }
    
    public void setRegionType( String regionType )
    {
        this.regionType = regionType;
    }
    
    public int getActionId()
    {
        return actionId;
    }
    
    public void setActionId( int actionId )
    {
        this.actionId = actionId;
    }
    
    public String getActionName()
    {
        return actionName;
    }
    
    public void setActionName( String actionName )
    {
        this.actionName = actionName;
    }
    
    public String getActionDesc()
    {
        return actionDesc;
    }
    
    public void setActionDesc( String actionDesc )
    {
        this.actionDesc = actionDesc;
    }
    
    public String getAppuserId()
    {
        return appuserId;
    }
    
    public void setAppuserId( String appuserId )
    {
        this.appuserId = appuserId;
    }
    
    public String getGiftUuid()
    {
        return giftUuid;
    }
    
    public void setGiftUuid( String giftUuid )
    {
        this.giftUuid = giftUuid;
    }
    
    public String getExtInfo()
    {
        return extInfo;
    }
    
    public void setExtInfo( String extInfo )
    {
        this.extInfo = extInfo;
    }
    
    public String getProvideState()
    {
        return provideState;
    }
    
    public void setProvideState( String provideState )
    {
        this.provideState = provideState;
    }
    
    public String getActionTime()
    {
        return actionTime;
    }
    
    public void setActionTime( String actionTime )
    {
        this.actionTime = actionTime;
    }
    
    public String getProvideTime()
    {
        return provideTime;
    }
    
    public void setProvideTime( String provideTime )
    {
        this.provideTime = provideTime;
    }
    
    public String getPurchaseUrl()
    {
        return purchaseUrl;
    }
    
    public void setPurchaseUrl( String purchaseUrl )
    {
        this.purchaseUrl = purchaseUrl;
    }
    
    public boolean isGift()
    {
        return isGift;
    }
    
    public void setGift( boolean isGift )
    {
        this.isGift = isGift;
    }
    
    public int getDiscount()
    {
        return discount;
    }
    
    public void setDiscount( int discount )
    {
        this.discount = discount;
    }
}
