/*
 * A click event that wraps a caller-supplied Runnable and activity name and is created through
 * builder. It passes null landing data to super, and parseJson always reports success. run simply
 * calls the Runnable and does nothing when it is null; all three overrides are final.
 */
package com.ralsadex.adsdk.click;

/**
 * 默认点击事件
 */
public class DefaultClickEvent extends ClickEvent {

    private Runnable mRun;
    private String mActivityName;

    private DefaultClickEvent(Runnable run, String acitvityName) {
        super(null);
        this.mRun = run;
        this.mActivityName = acitvityName;
    }

    public static DefaultClickEvent builder(Runnable run, String acitvityName) {
        return new DefaultClickEvent(run, acitvityName);
    }

    @Override
    protected final boolean parseJson() {
        return true;
    }

    @Override
    public final String getActivityName() {
        return mActivityName;
    }

    @Override
    public final void run() {
        if (mRun != null) {
            mRun.run();
        }
    }
}
