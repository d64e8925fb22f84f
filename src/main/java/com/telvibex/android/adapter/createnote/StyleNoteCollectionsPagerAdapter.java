/*
 * Pages through one StyleNoteFragment per collection, each created with the collection id and the
 * currently stored page. setCollections replaces the list and notifies the pager, and
 * getItemPosition then places existing fragments by their collection id. setPrimaryItem keeps a
 * reference to the fragment being shown so callers can reach it.
 */
package com.telvibex.android.adapter.createnote;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.telvibex.android.fragment.createnote.StyleNoteFragment;
import com.telvibex.java.model.Collection;

import java.util.ArrayList;
import java.util.List;

public class StyleNoteCollectionsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Never null: setCollections turns null into an empty list.
     */
    private List<Collection> collections = new ArrayList<>();

    private StyleNoteFragment currentFragment;

    private int currentPage;

    public StyleNoteCollectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public StyleNoteFragment getCurrentFragment() {
        return this.currentFragment;
    }

    public void setCollections(List<Collection> collections) {
        if (collections == null) {
            this.collections = new ArrayList<>();
        } else {
            // A copy, so later edits to the caller's list do not change the pager without a
            // notify.
            this.collections = new ArrayList<>(collections);
        }

        this.notifyDataSetChanged();
    }

    public List<Collection> getCollections() {
        return this.collections;
    }

    @Override
    public int getItemPosition(Object page) {
        // The pager passes its pages. Objects that are not a page are reported as unchanged; a page
        // moves to its collection's place, found by id, or is dropped when that is gone.
        if (page == null || getCollections() == null || !(page instanceof StyleNoteFragment)) {
            return FragmentStatePagerAdapter.POSITION_UNCHANGED;
        }

        // A probe with only the id set; indexOf depends on Collection equality matching it. With
        // ids [7, 9], the fragment for 9 moves to position 1 and the one for 4 gets POSITION_NONE
        // and is removed.
        Collection collection = new Collection();
        collection.setCollectionId(((StyleNoteFragment) page).getArguments().getInt(StyleNoteFragment.EXTRA_COLLECTION_ID));
        int position = this.collections.indexOf(collection);
        return position == -1 ? FragmentStatePagerAdapter.POSITION_NONE : position;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        if (this.getCurrentFragment() != object) {
            // The cast holds because getItem creates only StyleNoteFragment pages.
            this.currentFragment = ((StyleNoteFragment) object);
        }
    }

    @Override
    public Fragment getItem(int position) {
        Collection collection = this.collections.get(position);
        // currentPage is read when the fragment is created, so later setCurrentPage calls affect
        // only fragments created after them.
        return StyleNoteFragment.newInstance(collection.getCollectionId(), this.currentPage);
    }

    @Override
    public int getCount() {
        return this.collections.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page has an empty title.
        return "";
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getCurrentPage() {
        return this.currentPage;
    }
}
