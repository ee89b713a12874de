/*
 * Pager adapter that creates the three top pages (team, ballpark, SNS) once in its constructor and
 * serves them by position. When the current position changes, setPrimaryItem tells the page that
 * became current to activate and the other two to deactivate. updateScreen forwards a refresh to
 * one page. Each page gets its own StateListener, whose callback does nothing.
 */
package com.mivatra.main.content.top;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mivatra.main.content.top.ballpark.TopBallparkFragment;
import com.mivatra.main.content.top.sns.TopSnsFragment;
import com.mivatra.main.content.top.team.TopTeamFragment;

public class TopFragmentsAdapter extends FragmentStatePagerAdapter {

    /**
     * getCount returns this page count, which has to stay equal to the three array slots and the
     * three cases in setPrimaryItem, or getItem would index past the array.
     */
    public static int Count = 3;

    private TopContentFragment[] topContentFragments = new TopContentFragment[3];


    private TopContentFragment.StateListener teamStateListener = new TopContentFragment.StateListener() {
        @Override
        public void onDataLoadFinish() {
        }
    };

    private TopContentFragment.StateListener ballparkStateListener = new TopContentFragment.StateListener() {
        @Override
        public void onDataLoadFinish() {
        }
    };

    private TopContentFragment.StateListener snsStateListener = new TopContentFragment.StateListener() {
        @Override
        public void onDataLoadFinish() {
        }
    };




    public TopFragmentsAdapter( FragmentManager manager ) {
        super(manager);


        // The fragments are created once here, and getItem returns these same instances on every
        // call.
        this.topContentFragments[0] = new TopTeamFragment().setStateListener(teamStateListener);
        this.topContentFragments[1] = new TopBallparkFragment().setStateListener(ballparkStateListener);
        this.topContentFragments[2] = new TopSnsFragment().setStateListener(snsStateListener);

    }


    @Override
    public Fragment getItem(int index) {
        return  topContentFragments[index];
    }


    @Override
    public int getCount() {
        return Count;
    }

    /**
     * index has to be 0 to 2, the positions filled in the constructor.
     */
    public void updateScreen(int index) {
        topContentFragments[index].onRefresh();
    }

    /**
     * -1 means no page has been made primary yet, so the first setPrimaryItem call always sends
     * the notifications.
     */
    private int mLastActionedPrimaryItemPosition = -1;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // This method can be called many times for the same position, and the check limits the
        // hooks to one round per change. For example, moving from page 0 to page 1 calls
        // onDeActive on 0 and 2 and onActive on 1; further calls with position 1 do nothing.
        if( mLastActionedPrimaryItemPosition != position ) {
            mLastActionedPrimaryItemPosition = position;
            switch ( position ) {
                case 0: // TEAM
                    this.topContentFragments[0].onActive();
                    this.topContentFragments[1].onDeActive();
                    this.topContentFragments[2].onDeActive();
                    break;
                case 1: // STADIUM
                    this.topContentFragments[0].onDeActive();
                    this.topContentFragments[1].onActive();
                    this.topContentFragments[2].onDeActive();
                    break;
                case 2: // SNS
                    this.topContentFragments[0].onDeActive();
                    this.topContentFragments[1].onDeActive();
                    this.topContentFragments[2].onActive();
                    break;
            }
        }
        // super still runs on every call so that the base adapter keeps track of its current
        // fragment.
        super.setPrimaryItem(container, position, object);

    }

}
