/*
 * Supplies one NewsFragment per category to a ViewPager and keys each page by its category's
 * titleId rather than its position. setTitles swaps the list and asks the pager to refresh.
 * getItemId and getItemPosition then let existing fragments follow their category to a new index,
 * and pages whose category is gone are dropped. The pager's setPrimaryItem callback keeps the
 * visible page in currentFragment for outside callers.
 */
package com.jalmevel.news.fragment.fragmentAdapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.jalmevel.news.fragment.NewsFragment;
import com.jalmevel.news.model.TitleCategory;

import java.util.List;

public class NewsPagerAdapter extends FragmentPagerAdapter {

    private List<TitleCategory> titles;
    private FragmentManager fm;

    /**
     * Null until the pager first calls setPrimaryItem; after that it is the last page the pager
     * marked as primary.
     */
    public NewsFragment currentFragment;

    public NewsPagerAdapter(FragmentManager fm, List<TitleCategory> titles) {
        super(fm);
        this.titles = titles;
        this.fm = fm;
    }

    public void setTitles(List<TitleCategory> titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast holds because getItem only ever creates NewsFragment pages.
        currentFragment = (NewsFragment) object;
    }

    @Override
    public NewsFragment getItem(int position) {
        // The fragment receives only the category id. FragmentPagerAdapter calls this only when no
        // fragment is cached under getItemId for the position.
        return NewsFragment.newInstance(titles.get(position).titleId);
    }

    @Override
    public long getItemId(int position) {
        // Fragments are cached under this id, so it follows the title rather than the position.
        return String.valueOf(titles.get(position).titleId).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        // A page keeps its fragment while its category is listed, at the category's new place.
        int cateId = ((NewsFragment) object).getArguments().getInt(NewsFragment.ARGS_CATE_ID);
        // Example: a fragment for category 7 that now sits at index 2 returns 2. If category 7 was
        // removed, POSITION_NONE tells the pager to destroy that fragment.
        for (int i = 0; i < getCount(); i++) {
            if (titles.get(i).titleId == cateId) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing instead of failing.
        return titles == null ? 0 : titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position).titleName;
    }
}
