/*
 * Read-only contract that exposes an action code together with its picture, share flag, target id,
 * title and web, app and package targets.
 */
package com.cyvetec.comic.ui.listener;

public interface IActionType {

    public int getActionType();

    public String getPic();

    public boolean isNeedShare();

    public long getTargetId();

    public boolean isShowTitle();

    public String getTargetTitle();

    public String getTargetWebUrl();

    public String getTargetAppUrl();

    public String getTargetPackageName();
}
