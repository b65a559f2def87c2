package com.ss.android.socialbase.appdownloader;

import android.app.Activity;
import android.content.Context;

import com.ss.android.socialbase.appdownloader.depend.InstallCallback;
import com.ss.android.socialbase.downloader.constants.EnqueueType;
import com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.depend.IDownloadTaskListener;
import com.ss.android.socialbase.downloader.depend.IDataProvider;
import com.ss.android.socialbase.downloader.depend.IStatusCallback;
import com.ss.android.socialbase.downloader.depend.IDownloadInterceptor;
import com.ss.android.socialbase.downloader.depend.IEventListener;
import com.ss.android.socialbase.downloader.downloader.DownloadHandler;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskDelegate;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskConfig;
import com.ss.android.socialbase.downloader.model.DownloadTaskItem;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 下载任务构建器
 * 
 * 用于构建和配置下载任务的建造者类，支持链式调用。
 */
public class DownloadTaskBuilder {
    /** 关联的Activity上下文 */
    private Activity activity;

    /** 应用上下文 */
    private Context context;
    
    /** 下载URL */
    private String url;

    /** 下载任务标题 */
    private String title;

    /** 标签 */
    private String tag;

    /** 文件名 */
    private String fileName;

    /** Cookies */
    private String cookies;

    /** 任务列表 */
    private List<DownloadTaskItem> taskList;
    
    /** 是否自动开始下载 */
    private boolean autoStart = true;

    /** 是否强制下载 */
    private boolean forceDownload = false;

    /** 是否允许恢复下载 */
    private boolean allowResume = true;

    /** 下载监听器 */
    private IDownloadListener downloadListener;

    /** 静默模式 */
    private boolean quiet = false;

    /** 类型 */
    private String  mimeType = "application/vnd.android.package-archive";

    /** 下载任务 */
    private DownloadTaskDelegate downloadTask;

    /** 下载任务配置 */
    private DownloadTaskConfig downloadConfig;

    /** 下载通知助手 */
    private DownloadNotificationHelper notificationHelper;

    /** 是否需要确认 */
    private boolean needsConfirm;

    /** 下载完成时是否通知 */
    private boolean notifyOnComplete;

    /** 是否断点下载 **/
    private boolean resumable;

    /** 优先级 **/
    private int priority;

    /** 存储目录 **/
    private String directory;

    /** 保存路径 **/
    private String savePath;

    /** 文件大小上限 **/
    private long fileSizeLimit;

    /** 最大重试次数 **/
    private int maxRetryCount = 5;

    /** 指定的重试次数 **/
    private int retryCount;

    /** 是否自动安装 **/
    private boolean autoInstall;

    /** 任务名称 **/
    private String taskName;

    /** 是否自动开启 **/
    private boolean autoOpen = true;

    /** 是否允许删除 **/
    private boolean allowDeletion;

    /** 下载处理 **/
    private DownloadHandler downloadHandler;

    /** buffer大小 **/
    private int bufferSize = 150;

    /** 线程数 **/
    private int threadCount;

    /** 是否验证文件 **/
    private boolean verifyFile;

    /** 只允许wifi下载 **/
    private boolean wifiOnly;

    /** 是否允许移动网络下载 **/
    private boolean allowMobile = true;

    /** 是否显示通知 **/
    private boolean showNotification;
    
    /** 添加下载类型 **/
    private EnqueueType enqueueType = EnqueueType.ENQUEUE_NONE;

    /** 是否允许重定向 **/
    private boolean followRedirect;

    /** 文件URI提供者 **/
    private IDownloadFileUriProvider uriProvider;

    /** 状态回调 **/
    private IStatusCallback statusCallback;

    /** 下载拦截器 **/
    private IDownloadInterceptor interceptor;

    /** 安装回调 **/
    private InstallCallback installCallback;

    /** 引用 **/
    private String referer;

    /** md5校验 **/
    private String md5;

    /** 描述 **/
    private String description;

    /** 是否允许蜂窝网络下载 **/
    private boolean allowCellular;

    /** 超时时间 **/
    private int timeout;

    /** 文件大小 **/
    private long contentLength;

    /** 是否校验Digest **/
    private boolean verifyDigest = true;

    /** 分片信息 **/
    private int[] pieceRanges;

    /** 是否静默下载 **/
    private boolean silent;

    /** 是否支持断点续传 **/
    private boolean supportsRange = true;

    /** 备份URL列表 **/
    private List<String> backupUrls;

    /** IDownloadListener实例 **/
    private IDownloadListener legacyListener;

    /** 数据提供者 **/
    private IDataProvider dataProvider;

    /** 额外数据 **/
    private JSONObject extras;

    /** 事件监听器 **/
    private IEventListener eventListener;

    /** 监听器列表 **/
    private List<IDownloadTaskListener> listeners;

    /**
     * 构造函数
     * 
     * @param context 应用上下文
     * @param url 下载URL
     */
    public DownloadTaskBuilder(Context context, String url) {
        // Only the application context is kept, so the builder never holds on to the caller's
        // Activity or other short-lived context. A null context throws here.
        this.context = context.getApplicationContext();
        this.url = url;
        // The listener list is the only collection created up front. addListener locks on it, so
        // it must exist before the first call, and getListeners never returns null. taskList and
        // backupUrls stay null until their setters run.
        this.listeners = new ArrayList<>();
    }

    /**
     * 获取Activity上下文
     * 
     * @return Activity实例
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * 获取应用上下文
     * 
     * @return Context实例
     */
    public Context getContext() {
        return context;
    }

    /**
     * 获取下载URL
     * 
     * @return URL字符串
     */
    public String getUrl() {
        return url;
    }

    /**
     * 获取下载标题
     * 
     * @return 标题字符串
     */
    public String getTitle() {
        return title;
    }

    /**
     * 获取文件名
     * 
     * @return 文件名字符串
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * 获取任务列表
     * 
     * @return 任务列表
     */
    public List<DownloadTaskItem> getTaskList() {
        return taskList;
    }

    /**
     * 获取是否自动开始
     * 
     * @return 是否自动开始
     */
    public boolean getAutoStart() {
        return autoStart;
    }

    /**
     * 获取是否强制下载
     * 
     * @return 是否强制下载
     */
    public boolean getForceDownload() {
        return forceDownload;
    }

    /**
     * 获取是否允许恢复下载
     * 
     * @return 是否允许恢复下载
     */
    public boolean getAllowResume() {
        return allowResume;
    }

    /**
     * 获取是否静默模式
     * 
     * @return 是否静默模式
     */
    public boolean getQuiet() {
        return quiet;
    }

    /**
     * 获取下载监听器
     * 
     * @return 下载监听器
     */
    public IDownloadListener getDownloadListener() {
        return downloadListener;
    }

    /**
     * 获取旧版监听器
     * 
     * @return 旧版监听器
     */
    public IDownloadListener getLegacyListener() {
        return legacyListener;
    }

    /**
     * 获取下载标签
     * 
     * @return 下载标签
     */
    public String getTag() {
        return tag;
    }

    /**
     * 获取MIME类型
     * 
     * @return MIME类型
     */
    public String getMimeType() {
        // Defaults to the Android package archive type until setMimeType is called.
        // setMimeType(null) stores null rather than restoring that default.
        return mimeType;
    }

    /**
     * 获取是否需要确认
     * 
     * @return 是否需要确认
     */
    public boolean getNeedsConfirm() {
        return needsConfirm;
    }

    /**
     * 获取通知助手
     * 
     * @return 通知助手
     */
    public DownloadNotificationHelper getNotificationHelper() {
        return notificationHelper;
    }

    /**
     * 获取下载任务
     * 
     * @return 下载任务
     */
    public DownloadTaskDelegate getDownloadTask() {
        return downloadTask;
    }

    /**
     * 获取下载配置
     * 
     * @return 下载配置
     */
    public DownloadTaskConfig getDownloadConfig() {
        return downloadConfig;
    }

    /**
     * 获取是否下载完成时通知
     * 
     * @return 是否下载完成时通知
     */
    public boolean getNotifyOnComplete() {
        return notifyOnComplete;
    }

    /**
     * 获取是否断点续传
     * 
     * @return 是否断点续传
     */
    public boolean getResumable() {
        return resumable;
    }

    /**
     * 获取下载优先级
     * 
     * @return 下载优先级
     */
    public int getPriority() {
        return priority;
    }

    /**
     * 设置下载优先级
     *
     * @param priority 下载优先级
     */
    public void setPriority(int priority) {
        // Unlike the other setters this returns nothing, so it cannot sit inside a setter chain
        // and must be called on the builder separately.
        this.priority = priority;
    }

    /**
     * 获取下载目录
     * 
     * @return 下载目录
     */
    public String getDirectory() {
        return directory;
    }

    /**
     * 获取文件保存路径
     * 
     * @return 文件保存路径
     */
    public String getSavePath() {
        return savePath;
    }

    /**
     * 获取文件大小限制
     * 
     * @return 大小限制
     */
    public long getFileSizeLimit() {
        return fileSizeLimit;
    }

    /**
     * 获取最大重试次数
     * 
     * @return 最大重试次数
     */
    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    /**
     * 获取指定重试次数
     * 
     * @return 重试次数
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * 获取是否自动安装
     * 
     * @return 是否自动安装
     */
    public boolean getAutoInstall() {
        return autoInstall;
    }

    /**
     * 获取任务名称
     * 
     * @return 任务名称
     */
    public String getTaskName() {
        return taskName;
    }

    /**
     * 获取是否自动打开
     * 
     * @return 是否自动打开
     */
    public boolean getAutoOpen() {
        return autoOpen;
    }

    /**
     * 获取是否允许删除
     * 
     * @return 是否允许删除
     */
    public boolean getAllowDeletion() {
        return allowDeletion;
    }

    /**
     * 获取下载处理器
     * 
     * @return 下载处理器
     */
    public DownloadHandler getDownloadHandler() {
        return downloadHandler;
    }

    /**
     * 获取缓冲区大小
     * 
     * @return 缓冲区大小
     */
    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * 获取线程数
     * 
     * @return 线程数
     */
    public int getThreadCount() {
        return threadCount;
    }

    /**
     * 获取是否验证文件
     * 
     * @return 是否验证文件
     */
    public boolean getVerifyFile() {
        return verifyFile;
    }

    /**
     * 获取是否仅wifi
     * 
     * @return 是否仅wifi
     */
    public boolean getWifiOnly() {
        return wifiOnly;
    }

    /**
     * 获取是否允许移动网络
     * 
     * @return 是否允许移动网络
     */
    public boolean getAllowMobile() {
        return allowMobile;
    }

    /**
     * 获取是否显示通知
     * 
     * @return 是否显示通知
     */
    public boolean getShowNotification() {
        return showNotification;
    }

    /**
     * 获取入队类型
     * 
     * @return 入队类型
     */
    public EnqueueType getEnqueueType(){return enqueueType;}

    /**
     * 获取是否跟随重定向
     * 
     * @return 是否跟随重定向
     */
    public boolean getFollowRedirect() {
        return followRedirect;
    }

    /**
     * 获取Cookies
     * 
     * @return Cookies字符串
     */
    public String getCookies() {
        return cookies;
    }

    /**
     * 获取状态回调
     * 
     * @return 状态回调
     */
    public IStatusCallback getStatusCallback() {
        return statusCallback;
    }

    /**
     * 获取拦截器
     * 
     * @return 拦截器
     */
    public IDownloadInterceptor getInterceptor() {
        return interceptor;
    }

    /**
     * 获取安装回调
     * 
     * @return 安装回调
     */
    public InstallCallback getInstallCallback() {
        return installCallback;
    }

    /**
     * 获取URI提供者
     * 
     * @return URI提供者
     */
    public IDownloadFileUriProvider getUriProvider() {
        return uriProvider;
    }

    /**
     * 获取事件监听器
     * 
     * @return 事件监听器
     */
    public IEventListener getEventListener() {
        return eventListener;
    }

    /**
     * 获取监听器列表
     * 
     * @return 监听器列表
     */
    public List<IDownloadTaskListener> getListeners() {
        // Returns the live list, not a copy, so changes made through this reference change what
        // the builder holds.
        return listeners;
    }

    /**
     * 获取描述
     * 
     * @return 描述字符串
     */
    public String getDescription() {
        return description;
    }

    /**
     * 获取是否允许蜂窝网络
     * 
     * @return 是否允许蜂窝网络
     */
    public boolean getAllowCellular() {
        return allowCellular;
    }

    /**
     * 获取超时时间
     * 
     * @return 超时时间
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * 获取内容长度
     * 
     * @return 内容长度
     */
    public long getContentLength() {
        return contentLength;
    }

    /**
     * 获取是否验证摘要
     * 
     * @return 是否验证摘要
     */
    public boolean getVerifyDigest() {
        return verifyDigest;
    }

    /**
     * 获取引用
     * 
     * @return 引用字符串
     */
    public String getReferer() {
        return referer;
    }

    /**
     * 获取分片范围
     * 
     * @return 分片范围数组
     */
    public int[] getPieceRanges() {
        return pieceRanges;
    }

    /**
     * 获取是否静默
     * 
     * @return 是否静默
     */
    public boolean getSilent(){ return silent;}

    /**
     * 获取是否支持断点续传
     * 
     * @return 是否支持断点续传
     */
    public boolean getSupportsRange() {return supportsRange;};

    // ==================== 以下是链式调用设置方法 ====================

    /**
     * 设置下载标题
     * 
     * @param title 标题
     * @return Builder实例
     */
    public DownloadTaskBuilder setTitle(final String title) {
        // Setters store their argument as given and return this for chaining. None of them
        // validates, trims or copies its value.
        this.title = title;
        return this;
    }

    /**
     * 设置Cookies
     * 
     * @param cookies Cookies字符串
     * @return Builder实例
     */
    public DownloadTaskBuilder setCookies(final String cookies) {
        this.cookies = cookies;
        return this;
    }

    /**
     * 设置文件名
     * 
     * @param fileName 文件名
     * @return Builder实例
     */
    public DownloadTaskBuilder setFileName(final String fileName) {
        this.fileName = fileName;
        return this;
    }

    /**
     * 设置任务列表
     * 
     * @param taskList 任务列表
     * @return Builder实例
     */
    public DownloadTaskBuilder setTaskList(final List<DownloadTaskItem> taskList) {
        // Stores the caller's list as is, with no copy or null check, so later changes to that
        // list show up in getTaskList.
        this.taskList = taskList;
        return this;
    }

    /**
     * 设置是否自动开始
     * 
     * @param autoStart 是否自动开始
     * @return Builder实例
     */
    public DownloadTaskBuilder setAutoStart(boolean autoStart) {
        // Defaults to true, so a task is set to start unless this is called with false.
        this.autoStart = autoStart;
        return this;
    }

    /**
     * 设置下载描述
     * 
     * @param description 描述
     * @return Builder实例
     */
    public DownloadTaskBuilder setDescription(final String description) {
        this.description = description;
        return this;
    }

    /**
     * 设置是否强制下载
     * 
     * @param forceDownload 是否强制下载
     * @return Builder实例
     */
    public DownloadTaskBuilder setForceDownload(boolean forceDownload) {
        this.forceDownload = forceDownload;
        return this;
    }

    /**
     * 设置是否静默模式
     * 
     * @param quiet 是否静默模式
     * @return Builder实例
     */
    public DownloadTaskBuilder setQuiet(boolean quiet) {
        // quiet and silent are separate flags, both false by default. Each setter touches only its
        // own field.
        this.quiet = quiet;
        return this;
    }

    /**
     * 设置下载监听器
     * 
     * @param downloadListener 下载监听器
     * @return Builder实例
     */
    public DownloadTaskBuilder setDownloadListener(IDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        return this;
    }

    /**
     * 设置下载标签
     * 
     * @param tag 标签
     * @return Builder实例
     */
    public DownloadTaskBuilder setTag(final String tag){
        this.tag = tag;
        return this;
    }

    /**
     * 设置MIME类型
     * 
     * @param mimeType MIME类型
     * @return Builder实例
     */
    public DownloadTaskBuilder setMimeType(final String mimeType){
        this.mimeType = mimeType;
        return this;
    }

    /**
     * 设置是否需要确认
     * 
     * @param needsConfirm 是否需要确认
     * @return Builder实例
     */
    public DownloadTaskBuilder setNeedsConfirm(final boolean needsConfirm){
        this.needsConfirm = needsConfirm;
        return this;
    }

    /**
     * 设置下载完成时是否通知
     * 
     * @param notifyOnComplete 是否通知
     * @return Builder实例
     */
    public DownloadTaskBuilder setNotifyOnComplete(final boolean notifyOnComplete){
        this.notifyOnComplete = notifyOnComplete;
        return this;
    }

    /**
     * 设置是否支持断点续传
     * 
     * @param resumable 是否支持断点续传
     * @return Builder实例
     */
    public DownloadTaskBuilder setResumable(final boolean resumable){
        // resumable, supportsRange and allowResume are three independent flags with different
        // defaults (false, true, true). Setting one leaves the other two unchanged.
        this.resumable = resumable;
        return this;
    }

    /**
     * 设置下载目录
     * 
     * @param directory 下载目录
     * @return Builder实例
     */
    public DownloadTaskBuilder setDirectory(final String directory){
        this.directory = directory;
        return this;
    }

    /**
     * 设置文件保存路径
     * 
     * @param savePath 保存路径
     * @return Builder实例
     */
    public DownloadTaskBuilder setSavePath(final String savePath){
        this.savePath = savePath;
        return this;
    }

    /**
     * 设置文件大小限制
     * 
     * @param fileSizeLimit 大小限制
     * @return Builder实例
     */
    public DownloadTaskBuilder setFileSizeLimit(final long fileSizeLimit){
        // Stays 0 when never set. No sign or range check is made here.
        this.fileSizeLimit = fileSizeLimit;
        return this;
    }

    /**
     * 设置最大重试次数
     * 
     * @param maxRetryCount 最大重试次数
     * @return Builder实例
     */
    public DownloadTaskBuilder setMaxRetryCount(final int maxRetryCount){
        // Replaces the default of 5. No range check is made, so zero or negative values are stored
        // as given. retryCount is a separate field that starts at 0.
        this.maxRetryCount = maxRetryCount;
        return this;
    }

    /**
     * 设置重试次数
     * 
     * @param retryCount 重试次数
     * @return Builder实例
     */
    public DownloadTaskBuilder setRetryCount(final int retryCount){
        this.retryCount = retryCount;
        return this;
    }

    /**
     * 设置是否自动安装
     * 
     * @param autoInstall 是否自动安装
     * @return Builder实例
     */
    public DownloadTaskBuilder setAutoInstall(final boolean autoInstall){
        this.autoInstall = autoInstall;
        return this;
    }

    /**
     * 设置任务名称
     * 
     * @param taskName 任务名称
     * @return Builder实例
     */
    public DownloadTaskBuilder setTaskName(final String taskName){
        this.taskName = taskName;
        return this;
    }

    /**
     * 设置是否显示通知
     * 
     * @param showNotification 是否显示通知
     * @return Builder实例
     */
    public DownloadTaskBuilder setShowNotification(final boolean showNotification){
        this.showNotification = showNotification;
        return this;
    }

    /**
     * 设置是否自动打开
     * 
     * @param autoOpen 是否自动打开
     * @return Builder实例
     */
    public DownloadTaskBuilder setAutoOpen(final boolean autoOpen){
        // Defaults to true. Only an explicit false turns it off.
        this.autoOpen = autoOpen;
        return this;
    }

    /**
     * 设置是否允许删除
     * 
     * @param allowDeletion 是否允许删除
     * @return Builder实例
     */
    public DownloadTaskBuilder setAllowDeletion(final boolean allowDeletion){
        this.allowDeletion = allowDeletion;
        return this;
    }

    /**
     * 设置是否验证文件
     * 
     * @param verifyFile 是否验证文件
     * @return Builder实例
     */
    public DownloadTaskBuilder setVerifyFile(final boolean verifyFile){
        this.verifyFile = verifyFile;
        return this;
    }

    /**
     * 设置是否仅允许wifi
     * 
     * @param wifiOnly 是否仅允许wifi
     * @return Builder实例
     */
    public DownloadTaskBuilder setWifiOnly(final boolean wifiOnly){
        // Stored without touching allowMobile, which defaults to true. Both can read true at once
        // unless allowMobile is also set to false.
        this.wifiOnly = wifiOnly;
        return this;
    }

    /**
     * 设置缓冲区大小
     * 
     * @param bufferSize 缓冲区大小
     * @return Builder实例
     */
    public DownloadTaskBuilder setBufferSize(final int bufferSize){
        // Overrides the default of 150. The value is stored unchecked, including zero or
        // negatives.
        this.bufferSize = bufferSize;
        return this;
    }

    /**
     * 设置线程数
     * 
     * @param threadCount 线程数
     * @return Builder实例
     */
    public DownloadTaskBuilder setThreadCount(final int threadCount){
        // Stays 0 when never set. The value is stored unchecked.
        this.threadCount = threadCount;
        return this;
    }

    /**
     * 设置是否允许移动网络
     * 
     * @param allowMobile 是否允许移动网络
     * @return Builder实例
     */
    public DownloadTaskBuilder setAllowMobile(final boolean allowMobile){
        // Defaults to true. It is independent of wifiOnly and allowCellular.
        this.allowMobile = allowMobile;
        return this;
    }

    /**
     * 设置入队类型
     * 
     * @param enqueueType 入队类型
     * @return Builder实例
     */
    public DownloadTaskBuilder setEnqueueType(final EnqueueType enqueueType){
        // Overrides ENQUEUE_NONE. Passing null stores null instead of the default.
        this.enqueueType = enqueueType;
        return this;
    }

    /**
     * 设置是否跟随重定向
     * 
     * @param followRedirect 是否跟随重定向
     * @return Builder实例
     */
    public DownloadTaskBuilder setFollowRedirect(final boolean followRedirect){
        this.followRedirect = followRedirect;
        return this;
    }

    /**
     * 设置URI提供者
     * 
     * @param uriProvider URI提供者
     * @return Builder实例
     */
    public DownloadTaskBuilder setUriProvider(final IDownloadFileUriProvider uriProvider){
        this.uriProvider = uriProvider;
        return this;
    }

    /**
     * 设置引用
     * 
     * @param referer 引用字符串
     * @return Builder实例
     */
    public DownloadTaskBuilder setReferer(final String referer){
        this.referer = referer;
        return this;
    }

    /**
     * 设置MD5校验值
     * 
     * @param md5 MD5校验值
     * @return Builder实例
     */
    public DownloadTaskBuilder setMd5(final String md5){
        // Kept with no length or case check. Null and empty strings are stored the same way.
        this.md5 = md5;
        return this;
    }

    /**
     * 获取MD5校验值
     * 
     * @return md5
     */
    public String getMd5() {
        return this.md5;
    }

    /**
     * 设置超时时间
     * 
     * @param timeout 超时时间
     * @return Builder实例
     */
    public DownloadTaskBuilder setTimeout(final int timeout){
        // Stays 0 when never set. The value is stored unchecked.
        this.timeout = timeout;
        return this;
    }

    /**
     * 获取备份URL列表
     * 
     * @return 备份URL列表
     */
    public List<String> getBackupUrls() {
        return backupUrls;
    }

    /**
     * 设置备份URL列表
     * 
     * @param backupUrls 备份URL列表
     * @return Builder实例
     */
    public DownloadTaskBuilder setBackupUrls(List<String> backupUrls) {
        // The reference is kept the same way. Passing null leaves getBackupUrls returning null.
        this.backupUrls = backupUrls;
        return this;
    }

    /**
     * 获取数据提供者
     * 
     * @return 数据提供者
     */
    public IDataProvider getDataProvider() {
        return dataProvider;
    }

    /**
     * 设置数据提供者
     * 
     * @param dataProvider 数据提供者
     * @return Builder实例
     */
    public DownloadTaskBuilder setDataProvider(IDataProvider dataProvider) {
        this.dataProvider = dataProvider;
        return this;
    }

    /**
     * 获取额外数据
     * 
     * @return 额外数据
     */
    public JSONObject getExtras() {
        return extras;
    }

    /**
     * 设置额外数据
     * 
     * @param extras 额外数据
     * @return Builder实例
     */
    public DownloadTaskBuilder setExtras(JSONObject extras) {
        // The JSONObject is kept by reference, so keys put into it after this call are visible
        // through getExtras.
        this.extras = extras;
        return this;
    }

    /**
     * 添加监听器
     * 
     * @param listener 监听器
     * @return Builder实例
     */
    public DownloadTaskBuilder addListener(IDownloadTaskListener listener) {
        // Locks on the list object itself, and only this method takes the lock. Code that iterates
        // the list from getListeners while listeners may still be added should hold the same lock.
        synchronized (listeners) {
            // Null listeners are ignored. A listener already present (by equals) is not added
            // again, so each one is registered once and the list keeps insertion order.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        return this;
    }

    /**
     * 设置是否静默下载
     * 
     * @param silent 是否静默下载
     * @return Builder实例
     */
    public DownloadTaskBuilder setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    /**
     * 设置是否支持断点续传
     * 
     * @param supportsRange 是否支持断点续传
     * @return Builder实例
     */
    public DownloadTaskBuilder setSupportsRange(boolean supportsRange) {
        // Defaults to true. It is independent of resumable and allowResume.
        this.supportsRange = supportsRange;
        return this;
    }
}
