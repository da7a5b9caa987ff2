/*
 * Supplies a one-page pager whose single page is a MyTemplateFragment for the "MY_TEMP" category.
 * The constructor builds one fragment per title and gives it a "categoryName" argument taken from
 * the same index of categoryNames. So titles, categoryNames and fragments are parallel lists that
 * must stay equal in length and order, while getCount follows titles alone.
 */
package app.gallery;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import androidx.legacy.app.FragmentPagerAdapter;

import com.torrolin.postermaker.R;

import app.fragments.MyTemplateFragment;

import java.util.ArrayList;

public class CategoryPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    ArrayList fragments;
    private final ArrayList titles = new ArrayList();
    private final ArrayList categoryNames = new ArrayList();
    private final ArrayList fragmentBacklog = new ArrayList();

    public CategoryPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
        this.fragments = new ArrayList();
        this.titles.add(context.getResources().getString(R.string.temp1));
        this.categoryNames.add("MY_TEMP");
        for (int i = 0; i < this.titles.size(); i++) {
            MyTemplateFragment myTemplateFragment = new MyTemplateFragment();
            Bundle bundle = new Bundle();
            bundle.putString("categoryName", (String) this.categoryNames.get(i));
            myTemplateFragment.setArguments(bundle);
            this.fragments.add(myTemplateFragment);
        }
    }

    @Override 
    public Fragment getItem(int i) {
        try {
            // Returns the cached fragment for the position. A null slot is refilled below with a
            // fresh fragment that carries the same argument, and it is stored so later calls get
            // it back.
            Fragment fragment = (Fragment) this.fragments.get(i);
            if (fragment != null) {
                return fragment;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        MyTemplateFragment myTemplateFragment = new MyTemplateFragment();
        Bundle bundle = new Bundle();
        bundle.putString("categoryName", (String) this.categoryNames.get(i));
        myTemplateFragment.setArguments(bundle);
        this.fragments.set(i, myTemplateFragment);
        return myTemplateFragment;
    }

    public Fragment getFragment(int i) {
        // Unlike getItem, this returns whatever is stored, null included, and never recreates it.
        return (Fragment) this.fragments.get(i);
    }

    @Override 
    public int getCount() {
        return this.titles.size();
    }

    @Override 
    public CharSequence getPageTitle(int i) {
        return (CharSequence) this.titles.get(i);
    }
}
