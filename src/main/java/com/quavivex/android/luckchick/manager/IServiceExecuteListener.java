package com.quavivex.android.luckchick.manager;

/**
 * 执行成功、失败的回调函数
 */
public interface IServiceExecuteListener
{
    /**
     * 数据 执行成功后的回调函数
     *
     * @param data 回调函数的数据
     */
    public void onServiceExecuteSuccess(Object data);

    /**
     * 执行失败后的回调函数
     *
     * @param data 回调函数的数据
     */
    public void onServiceExecuteFailed(Object data);
}
