/*
 * Watches activity lifecycle callbacks to spot a return to the foreground after the app spent more
 * than a time limit in the background. When that happens, it launches the class named by className
 * on top of the returning activity. Created and destroyed activities are kept in a set, and a
 * started counter falls to zero once every activity is stopped, which stamps the background time.
 * When the counter climbs back to one while exactly one activity exists, the elapsed time is
 * compared with bgTimeLimit seconds. After a launch the optional RestartCallback fires, and the
 * timestamp is reset.
 */
package com.jallerel.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashSet;

public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Counts activities between onStart and onStop; zero means no activity is visible.
     */
    private int startedCount = 0;
    HashSet<Activity> liveActivities = new HashSet<>();
    int bgTimeLimit = 30;
    /**
     * Starts at construction time, so the first foreground check measures from when this object
     * was built.
     */
    private long backgroundTime = System.currentTimeMillis();
    RestartCallback restartCallback;
    final String className = "com.jallerel.sdk.SplashActivity";
    Class  clazz = null;

    public ActivityLifecycle(int bgTimeLimit){
        this(bgTimeLimit,null);
    }

    public ActivityLifecycle(int bgTimeLimit, RestartCallback cb){
        this.bgTimeLimit = bgTimeLimit;
        restartCallback = cb;
        try {
            // If the class cannot be found, the stack trace is printed and clazz stays null.
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public interface RestartCallback{
        void callback();
    }

    public void setBgTimeLimit(int bgTimeLimit) {
        this.bgTimeLimit = bgTimeLimit;
    }

    int getActivityCount(){
        return liveActivities.size();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        liveActivities.add(activity);
        Log.e("ActivityLifecycle","onActivityCreated--->"+liveActivities.size()+"-->"+activity);
    }
    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        Log.e("ActivityLifecycle","onActivityStarted--->"+startedCount+"-->"+activity.getLocalClassName()+"-->"+liveActivities.size());
        // Runs only on the first start after the counter was zero, and only when the live set
        // holds a single activity.
        if(startedCount==1&&liveActivities.size()==1){
            Log.e("ActivityLifecycle","time--->"+(System.currentTimeMillis()-backgroundTime)/1000);
            if(isTimeOut()){
                // The launch is skipped when the returning activity is already the className
                // class.
                if(!activity.getClass().getName().equals(className)){
                    Log.e("ActivityLifecycle","start-->-->"+activity);
                    Intent intent = new Intent(activity,clazz);
                    intent.putExtra(CommonSdk.NEED_JUMP,false);
                    activity.startActivity(intent);
                    if(restartCallback!=null){
                        restartCallback.callback();
                    }
                }
            }
            // Reset so that a later isTimeOut call measures from this foreground return.
            backgroundTime = System.currentTimeMillis();
        }
    }

    public boolean isTimeOut(){
        // The limit is in seconds: with bgTimeLimit 30, more than 30000 ms since backgroundTime
        // counts as a timeout.
        return System.currentTimeMillis()-backgroundTime>bgTimeLimit*1000;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        Log.e("ActivityLifecycle","onActivityStopped--->"+startedCount+"-->"+activity);
        if(startedCount==0){
            backgroundTime = System.currentTimeMillis();
        }
    }

    public void setBackgroundTime(long backgroundTime) {
        this.backgroundTime = backgroundTime;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        liveActivities.remove(activity);
        Log.e("ActivityLifecycle","onActivityDestroyed--->"+liveActivities.size()+"-->"+activity);
    }

}
