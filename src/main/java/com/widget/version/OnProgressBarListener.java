package com.widget.version;

/**
 * 进度监听接口
 */
public interface OnProgressBarListener {
    /**
     * 进度属性变化时回调此方法
     */
    void onProgressChange(int current, int max);
}
