package com.telvibex.android.activity.createnote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.activity.BaseActivity;
import com.telvibex.android.adapter.createnote.StyleNoteCollectionsPagerAdapter;
import com.telvibex.android.fragment.createnote.StyleNoteFragment;
import com.telvibex.android.widget.CollectionThumbnailView;
import com.telvibex.android.widget.SwitchViewPager;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.CollectionsController;
import com.telvibex.java.model.Collection;
import com.telvibex.java.model.Note;
import com.telvibex.java.network.response.CollectionsResponse;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Styles a note: one StyleNoteFragment page per collection, picked with the thumbnails row, and
 * a variation picker for the shown collection. The collections pager does not swipe; the
 * fragments' own pagers swipe between the note's pages.
 */
public class StyleNoteActivity extends BaseActivity implements StyleNoteFragment.StyleNoteFragmentInteractionListener {

    private static final String SAVE_STATE_COLLECTION = "current_collection";

    private Note note;
    /**
     * Kept from the response: only these carry the photo sizes and filters.
     */
    private List<Collection> collections;
    private int currentCollection = -1;
    private StyleNoteCollectionsPagerAdapter adapter;
    private SwitchViewPager viewPager;
    private LinearLayout collectionsLayout;
    private LinearLayout variationsLayout;

    public static Intent getCallingIntent(Context context, Note note) {
        Intent intent = new Intent(context, StyleNoteActivity.class);
        intent.putExtra("note", note);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_style_note);
        getActionBar().setTitle(R.string.title_style_note);

        note = (Note) getIntent().getSerializableExtra("note");
        if (savedInstanceState != null) {
            currentCollection = savedInstanceState.getInt(SAVE_STATE_COLLECTION, -1);
        }
        collectionsLayout = (LinearLayout) findViewById(R.id.collections_layout);
        variationsLayout = (LinearLayout) findViewById(R.id.variations_layout);
        viewPager = (SwitchViewPager) findViewById(R.id.style_note_pager);
        viewPager.setEnabled(false);
        adapter = new StyleNoteCollectionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        showLoadingDialog(getString(R.string.loading));
        CollectionsController.getInstance().getCollections(this, new BaseController.ApiResponseCallback<CollectionsResponse>() {
            @Override
            public void onSuccess(CollectionsResponse response) {
                dismissLoadingDialog();
                setCollections(response.getCollections());
            }

            @Override
            public void onError(RetrofitError retrofitError) {
                dismissLoadingDialog();
                showGenericErrorMessage();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVE_STATE_COLLECTION, currentCollection);
    }

    private void setCollections(List<Collection> collections) {
        this.collections = collections;
        adapter.setCollections(collections);
        collectionsLayout.removeAllViews();
        int selected = 0;
        for (int i = 0; i < collections.size(); i++) {
            Collection collection = collections.get(i);
            CollectionThumbnailView thumbnail = new CollectionThumbnailView(this);
            thumbnail.updateCollection(collection);
            final int position = i;
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCollection(position);
                }
            });
            collectionsLayout.addView(thumbnail);
            // The note opens on its own collection, or on the one shown before a restart.
            if (collection.getCollectionId() == note.getCollectionId()) {
                selected = i;
            }
        }
        if (currentCollection >= 0 && currentCollection < collections.size()) {
            selected = currentCollection;
        }
        if (!collections.isEmpty()) {
            selectCollection(selected);
        }
    }

    private void selectCollection(int position) {
        currentCollection = position;
        for (int i = 0; i < collectionsLayout.getChildCount(); i++) {
            ((CollectionThumbnailView) collectionsLayout.getChildAt(i)).setChecked(i == position);
        }
        // The buttons are built before the page is shown, so a page that reports its own
        // variation on becoming visible is marked on them. A new page starts on variation 1.
        variationsLayout.removeAllViews();
        for (int variationId = 1; variationId <= collections.get(position).getVariations(); variationId++) {
            Button button = new Button(this);
            button.setText(String.valueOf(variationId));
            button.setTag(variationId);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = (Integer) v.getTag();
                    selectNoteVariation(id);
                    StyleNoteFragment fragment = adapter.getCurrentFragment();
                    if (fragment != null) {
                        fragment.onVariationIdChanged(id);
                    }
                }
            });
            variationsLayout.addView(button);
        }
        selectNoteVariation(1);
        viewPager.setCurrentItem(position, false);
    }

    /**
     * Keeps the collection pages on the note page being read, for pages created after this.
     */
    public void setCurrentPage(int page) {
        adapter.setCurrentPage(page);
    }

    @Override
    public Note getNote() {
        return note;
    }

    @Override
    public Collection getCollection(int collectionId) {
        if (collections != null) {
            for (Collection collection : collections) {
                if (collection.getCollectionId() == collectionId) {
                    return collection;
                }
            }
        }
        return null;
    }

    @Override
    public boolean isPhotoCollection() {
        return collections != null && currentCollection >= 0 && currentCollection < collections.size()
                && collections.get(currentCollection).isPhotoCollection();
    }

    /**
     * Marks the variation's button; the page itself is told by the button's click.
     */
    @Override
    public void selectNoteVariation(int variationId) {
        for (int i = 0; i < variationsLayout.getChildCount(); i++) {
            View button = variationsLayout.getChildAt(i);
            boolean selected = ((Integer) button.getTag()) == variationId;
            button.setSelected(selected);
            button.setAlpha(selected ? 1f : 0.5f);
        }
    }

    /**
     * In a photo collection, tapping the page is how its photo is picked: a finger coming down
     * readies the shown page to open the image selection on a tap, and the touch goes on as usual,
     * so the note's pages still swipe.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        StyleNoteFragment fragment = adapter.getCurrentFragment();
        if (fragment != null && isPhotoCollection() && isOverPager(ev) && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            fragment.onPagerInteraction(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isOverPager(MotionEvent ev) {
        int[] location = new int[2];
        viewPager.getLocationOnScreen(location);
        return ev.getRawX() >= location[0] && ev.getRawX() < location[0] + viewPager.getWidth()
                && ev.getRawY() >= location[1] && ev.getRawY() < location[1] + viewPager.getHeight();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.logEvent("style");
    }
}
