/*
 * Keeps the pages and their tab titles in two parallel lists that addFragment fills together, so
 * index i of one always belongs with index i of the other. getItem, getCount and getPageTitle read
 * them at the position the ViewPager asks for.
 */
package adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a ViewPager with tabs: fragments added in order, each with its tab title.
 */
public class FragmentTabAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public FragmentTabAdapter(@NonNull FragmentManager fragmentManager) {
        // With BEHAVIOR_SET_USER_VISIBLE_HINT, the pages learn which one is current through
        // setUserVisibleHint.
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    /** Adds a page; a null title leaves its tab without text. */
    public void addFragment(Fragment fragment, String title) {
        // Pages added after the adapter is attached appear only once notifyDataSetChanged is
        // called.
        fragments.add(fragment);
        titles.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /** The page at this position (the same as getItem). */
    public Fragment getFragment(int position) {
        return getItem(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
