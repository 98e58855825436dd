package com.library.shared.storiessdk.adapters;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.library.shared.sharedsdk.callbacks.FragmentClickListener;
import com.library.shared.storiessdk.fragments.StoryFragment;
import com.library.shared.storiessdk.models.Story;

import java.util.ArrayList;

/**
 * Supplies one StoryFragment per story. Being a state pager adapter, it can destroy off-screen
 * fragments and keep only their saved state.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * class variables
     */
    private ArrayList<Story> stories;
    private FragmentClickListener fragmentClickListener;

    /**
     * constructor
     * saves the reference to the fragment manager and the list of stories it is supposed to be working with
     * @param fragmentManager
     *          FragmentManager object
     * @param stories
     *          story list
     */
    public ViewPagerAdapter(FragmentManager fragmentManager, ArrayList<Story> stories, FragmentClickListener fragmentClickListener) {
        super(fragmentManager);
        this.stories = stories;
        this.fragmentClickListener = fragmentClickListener;
    }

    /**
     * getItem
     * @param position the position of the item or fragment in the list
     * @return the fragment after creation of the the object
     */
    @Override
    public Fragment getItem(int position) {
        // Fragments are created only when the pager asks for a page. The listener and story are
        // set on the instance rather than passed through arguments.
        StoryFragment storyFragment = StoryFragment.newInstance(position);
        storyFragment.setFragmentClickListener(fragmentClickListener);
        storyFragment.setStory(stories.get(position));
        return storyFragment;
    }

    /**
     * getCount
     * will return the size of the list which will be the number of fragments
     * @return list size
     */
    @Override
    public int getCount() {
        // The page count follows the shared list, so the list must not change without the pager
        // being notified.
        return stories.size();
    }

    /**
     * destroyItem
     * @param container the view pager reference
     * @param position the position of the item or fragment in the list
     * @param object the view object to remove from the pager
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        // Only removes the object from the container as a View. The base class's destroyItem is
        // not called here.
        ((ViewPager)container).removeView((View) object);
    }
}
