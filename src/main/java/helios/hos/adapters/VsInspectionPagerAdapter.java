/*
 * Supplies a ViewPager with fragments and tab titles passed in as parallel lists. The titles are
 * string resource ids resolved through the context, and they set the page count; fragments are
 * looked up by position.
 */
package helios.hos.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Provides the appropriate {@link Fragment} for a view pager.
 */
public class VsInspectionPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Integer> tabsTitles;
    private final ArrayList<Fragment> fragments;
    private final Context mContext;

    public VsInspectionPagerAdapter(Context context, ArrayList<Integer> fragmentsName, ArrayList<Fragment> fragments, FragmentManager fm) {
        super(fm);
        mContext = context;
        this.tabsTitles = fragmentsName;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // The title list sets the count, so fragments needs at least as many entries, or getItem
        // throws for the last pages.
        return tabsTitles.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getResources().getString(tabsTitles.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may hand back a fragment the FragmentManager already holds; storing it
        // keeps fragments pointing at the live instance.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }
}
