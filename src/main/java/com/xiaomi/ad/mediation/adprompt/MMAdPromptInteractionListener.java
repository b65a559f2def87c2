/*
 * Callbacks for a prompt: triggered, shown and dismissed each receive an MMAdPromptInfo, and the
 * outcome of the requested action is reported as success or as failure with a code and message.
 */
package com.xiaomi.ad.mediation.adprompt;

/**
 * 安装监测提醒交互回调
 */
public interface MMAdPromptInteractionListener {

    void onActionSuccess();

    void onActionFailed(int code, String msg);

    /**
     * 提醒被触发时回调
     * @param info 详情信息
     */
    void onPromptTriggered(MMAdPromptInfo info);

    /**
     * 此函数触发则表示有样式真正会展示
     */
    void onPromptShown(MMAdPromptInfo info);

    /**
     * 提醒关闭时回调
     */
    void onPromptDismissed(MMAdPromptInfo info);

}
