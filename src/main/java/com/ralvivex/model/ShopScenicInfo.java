/*
 * Holds two separate Data lists, one for shops and one for scenic spots.
 */
package com.ralvivex.model;

import java.util.List;

public class ShopScenicInfo {
    public List<Data>  shopInfoList; 
    public List<Data>  scenicInfoList; 
}
