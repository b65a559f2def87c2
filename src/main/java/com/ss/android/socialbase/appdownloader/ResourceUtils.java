/*
 * Looks up Android resource IDs by name and type through Resources.getIdentifier, in most cases
 * against the context held by DownloadContextHolder. Each lookup catches any exception and returns
 * 0, so callers get the same answer for a missing resource and a failed lookup, and must check for
 * 0 before using the ID.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.downloader.DownloadContextHolder;

public class ResourceUtils
{
    public static int getLayoutId(String name)
    {
        try
        {
            // The package is read from the same held context, so the name resolves only within the
            // host app's own resources.
            return DownloadContextHolder.getAppContext().getResources().getIdentifier(name, "layout", DownloadContextHolder.getAppContext().getPackageName());
        }
        catch (Exception e)
        {
            return 0;
        }

    }

    public static int getStringId(Context context, String name)
    {
        try
        {
            return context.getResources().getIdentifier(name, "string", context.getPackageName());
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public static int getStringId(String name)
    {
        // Adds no try of its own; a failure here is caught inside the Context overload, which
        // returns 0.
        return getStringId(DownloadContextHolder.getAppContext(), name);
    }

    public static int getDrawableId(String name)
    {
        try
        {
            // This try also covers a failure to reach the context or package name, which happens
            // before the two-argument overload runs.
            return getDrawableId(name, DownloadContextHolder.getAppContext().getPackageName());
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public static int getDrawableId(String name, String packageName)
    {
        try
        {
            // Taking packageName lets a caller resolve drawables from another package, such as
            // "android", instead of the host app.
            return DownloadContextHolder.getAppContext().getResources().getIdentifier(name, "drawable", packageName);
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public static int getStyleId(String name)
    {
        try
        {
            return DownloadContextHolder.getAppContext().getResources().getIdentifier(name, "style", DownloadContextHolder.getAppContext().getPackageName());
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public static int getViewId(String name)
    {
        try
        {
            return DownloadContextHolder.getAppContext().getResources().getIdentifier(name, "id", DownloadContextHolder.getAppContext().getPackageName());
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public static int getColorId(String name)
    {
        try
        {
            return DownloadContextHolder.getAppContext().getResources().getIdentifier(name, "color", DownloadContextHolder.getAppContext().getPackageName());
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public static int getAttrId(String name, String packageName)
    {
        try
        {
            return DownloadContextHolder.getAppContext().getResources().getIdentifier(name, "attr", packageName);
        }
        catch (Exception e)
        {
            return 0;
        }
    }
}
