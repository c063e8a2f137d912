/*
 * Supplies a FragmentPager with a fixed set of fragments and tab titles given as string resource
 * ids. Position i pairs title i with fragment i. The page count comes from the titles list, so the
 * fragments list must be at least as long. instantiateItem writes the fragment the FragmentManager
 * actually returns back into the shared list.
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

public class VsEditShipmentPagerAdapter extends FragmentPagerAdapter {

    //region Private Members
    private final Context mContext;
    private final ArrayList<Integer> tabsTitles;
    private final ArrayList<Fragment> fragments;
    //endregion

    //region Constructor
    public VsEditShipmentPagerAdapter(Context context, ArrayList<Integer> tabTitles, ArrayList<Fragment> frags, @NonNull FragmentManager fm) {
        super(fm);

        this.mContext = context;
        this.tabsTitles = tabTitles;
        this.fragments = frags;
    }
    //endregion

    //region Override
    @Override
    public int getCount() {
        // If the fragments list is shorter than the titles list, getItem throws for the extra
        // positions.
        return this.tabsTitles.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return this.mContext.getResources().getString(this.tabsTitles.get(position));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Super may return a fragment the FragmentManager already holds, such as one restored
        // after recreation, instead of calling getItem.
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);

        // save the appropriate reference depending on position
        this.fragments.set(position, createdFragment);

        return createdFragment;
    }
    //endregion
}
