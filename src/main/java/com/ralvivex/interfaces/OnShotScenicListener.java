/*
 * Callback that receives a list of Data items to display.
 */
package com.ralvivex.interfaces;

import com.ralvivex.model.Data;

import java.util.List;

public interface OnShotScenicListener {
    void  setItemDatas(List<Data> datas);
}
