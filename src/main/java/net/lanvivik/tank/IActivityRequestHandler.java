/*
 * Calls the game makes into its host platform: showing and hiding ads, purchasing by product id
 * with or without an actor, sign-in state, login time, exiting and resuming; it also declares the
 * BUY string constants.
 */
package net.lanvivik.tank;

import com.badlogic.gdx.scenes.scene2d.Actor;

public interface IActivityRequestHandler {
    final static String BUY9999 = "buy9999";
    final static String BUY4999 = "buy4999";
    final static String BUY1999 = "buy1999";
    final static String BUY999 = "buy999";
    final static String BUY299 = "buy299";
    final static String BUY099 = "buy99";

    final static String[] IOS_IAP_ITEMS = {

    };

    void showAds();

    void hideAds();

    void purchase(final String product_id, final Actor actor);

    void purchase(final String product_id);

    void signIn(boolean needAuthorize);

    boolean isSignIn();

    void setLoginTime(long loginTime);

    long getLoginTime();

    void exit();

    void gameResume();
}
