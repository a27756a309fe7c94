/*
 * Wraps a Google Play Games Achievement as a local snapshot of its type, unlocked state, steps and
 * last update time. setPercentage moves that local progress forward from a percentage, and
 * AchievementString turns the snapshot into one comma-separated line.
 */
package com.briviria.gpglib;

import com.google.android.gms.games.achievement.Achievement;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GPGAchievement {
    private boolean mIsStandard;
    private boolean mIsUnlocked;
    private int mCurrentStep;
    private int mTotalStep;
    private long mLastUpdatedTimeStamp;

    public GPGAchievement(Achievement achievement)
    {
        mIsStandard = (achievement.getType() == Achievement.TYPE_STANDARD);
        mIsUnlocked = (achievement.getState() == Achievement.STATE_UNLOCKED);
        mLastUpdatedTimeStamp = achievement.getLastUpdatedTimestamp();

        // Steps are copied only for incremental achievements that are still locked; in every other
        // case both stay 0.
        if(!mIsStandard && !mIsUnlocked)
        {
            mCurrentStep = achievement.getCurrentSteps();
            mTotalStep = achievement.getTotalSteps();
        }
    }

    /**
     * Placeholder: standard, locked, zero steps and a zero timestamp.
     */
    public GPGAchievement()
    {
        mIsStandard = true;
        mIsUnlocked = false;
    }

    /**
     * Returns true only when the local state changed; progress never moves backwards and an
     * unlocked achievement never changes.
     */
    public boolean setPercentage(float percentage)
    {
        if(mIsUnlocked) return false;

        // Only exactly 100 unlocks, setting the current steps to the total.
        if(percentage == 100f)
        {
            mCurrentStep = mTotalStep;
            mIsUnlocked = true;
            return true;
        }

        // Standard achievements have a total of 0, so any value under 100 changes nothing.
        if(mTotalStep == 0) return false;

        // Truncates toward zero: with 10 total steps, 45 gives 4, so an achievement already at 4
        // steps returns false.
        int tempStep = (int)(mTotalStep * percentage/100);

        if(tempStep > mCurrentStep)
        {
            mCurrentStep = tempStep;
            return true;
        }
        return false;
    }

    public boolean IsStandardType(){return mIsStandard;}
    public int CurrentStep(){return mCurrentStep;}

    public String AchievementString(String id)
    {
        // The timestamp is shown in the device's default time zone as year, month, day, hour,
        // minute and second separated by spaces.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy MM dd HH mm ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mLastUpdatedTimeStamp);

        // Standard and unlocked achievements report 100 or 0 according to the unlocked flag,
        // whatever their step counts are (an unlocked incremental one keeps 0 of 0 steps).
        float percentage = ((float)mCurrentStep/mTotalStep)*100f;

        if(mIsStandard || mIsUnlocked)
        {
            if(mIsUnlocked)
                percentage = 100f;
            else
                percentage = 0f;
        }

        // Yields id, percentage, unlocked flag and time; for example, 5 of 10 steps on a locked
        // incremental achievement gives a percentage of 50.0.
        return id + "," + percentage + "," + (mIsUnlocked ? "true":"false") + "," + formatter.format(calendar.getTime());
    }
}
