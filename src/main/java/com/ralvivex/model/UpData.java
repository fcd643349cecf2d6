package com.ralvivex.model;

/**
 * 新版检查模块
 * 
 */
public class UpData   {
    /**
     * Version numbers are strings, so comparing them as numbers needs parsing first.
     */
    public String  verMajor; //appversion ：APP版本号
    public String  forceUpgrade; //forceUpgrade ：是否强制更新，0-需要 1-不需要
    public String  verMinor; // ：APP次版本号
    public String  appFileUrl; // ：APP文件下载路径
    public String  remark; //公告内容
    public String  releaseTime; //发布时间
}
