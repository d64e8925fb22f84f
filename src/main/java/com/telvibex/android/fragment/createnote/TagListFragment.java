/*
 * Shows a note's tags as an editable list and returns the final list to the calling activity. The
 * starting tags come from the arguments, or from the saved state after recreation, and are copied
 * into a TagsAdapter once the activity exists. From then on the adapter alone holds the tags.
 * Typing a tag and pressing Enter appends it, and a modal multi-choice mode lets the user mark
 * tags and remove them. The close action puts the adapter's tags in an OK result and finishes the
 * activity.
 */
package com.telvibex.android.fragment.createnote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.telvibex.R;
import com.telvibex.android.adapter.createnote.TagsAdapter;

import java.util.ArrayList;

public class TagListFragment extends ListFragment {

    private static final String TAG = TagListFragment.class.getSimpleName();
    /**
     * Starting tags, set in onCreate and only used to fill the adapter in onActivityCreated; later
     * edits go to the adapter, not to this list.
     */
    private ArrayList<String> tags;

    @InjectView(R.id.write_tag_edittext)
    EditText writeTagEditText;

    /**
     * Stores the list under the "tags" key that onCreate reads back, and onCreate needs these
     * arguments to be present.
     */
    public static TagListFragment newInstance(ArrayList<String> tags) {
        TagListFragment fragment = new TagListFragment();

        Bundle args = new Bundle();
        args.putStringArrayList("tags", tags);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_tag_list, menu);
        MenuItem closeTagsItem = menu.findItem(R.id.action_close_tags);
        View closeTagsActionView = closeTagsItem.getActionView();
        // An item with its own action view does not deliver clicks to onOptionsItemSelected, so
        // the click is forwarded there by hand to reach the same close path.
        closeTagsActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(closeTagsItem);
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_close_tags:
                addTagsToIntentResultAndCloseActivity();
                break;
        }

        // The close action is carried out before false is returned; no other item id does anything
        // here.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        tags = getArguments().getStringArrayList("tags");
        // A recreated fragment starts from the list as the user left it, not from the arguments.
        if (savedInstanceState != null) {
            tags = savedInstanceState.getStringArrayList("tags");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the adapter's current tags, so additions and removals survive recreation; onCreate
        // reads them back under the same key.
        outState.putStringArrayList("tags", ((TagsAdapter) getListAdapter()).getTags());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tag_list, container, false);

        ButterKnife.inject(this, rootView);

        writeTagEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only IME_NULL, which an Enter key press reports, adds the text and clears the
                // field; other editor actions return false and get the default handling.
                if (actionId == EditorInfo.IME_NULL) {
                    addNewTagToList(writeTagEditText.getText().toString());
                    writeTagEditText.setText("");
                    handled = true;
                }
                return handled;
            }
        });

        return rootView;
    }

    private void addNewTagToList(String newTag) {
        // Empty text adds nothing; otherwise the tag is stored trimmed, so " work " becomes
        // "work", and the list then scrolls toward its end.
        if (!TextUtils.isEmpty(newTag)) {
            TagsAdapter adapter = (TagsAdapter) getListAdapter();
            adapter.addTag(newTag.trim());
            getListView().smoothScrollToPosition(adapter.getCount());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TagsAdapter adapter = new TagsAdapter(getActivity());
        // Runs after onCreate has set tags and after onCreateView, so the list view exists when
        // the choice mode is set up below.
        for (String tag : tags) {
            adapter.addTag(tag);
        }

        setListAdapter(adapter);
        setupListMultipleSelection();
    }

    private void setupListMultipleSelection() {
        // A long press starts an action mode in which taps toggle checks instead of clicking
        // items.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        getListView().setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {
                // The title shows the list view's own checked count, while the adapter keeps a
                // parallel selection that deleteSelectedItems later reads; both change for the
                // same position on every toggle.
                int checkedCount = getListView().getCheckedItemCount();
                mode.setTitle(getString(R.string.tags_selected_actionbar_title, checkedCount));
                ((TagsAdapter) getListAdapter()).toggleSelection(position);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.menu_remove_tags, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // The action menu needs no refresh after it is created, so false reports no
                // change.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean result = false;
                switch (item.getItemId()) {
                    case R.id.button_remove_tags:
                        deleteSelectedItems();
                        mode.finish();
                        result = true;
                        break;
                }

                return result;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs both after a removal and when the user cancels, clearing the adapter's
                // selection so it matches the list view's unchecked state.
                deselectItems();
            }
        });
    }

    private void deselectItems() {
        TagsAdapter tagsAdapter = (TagsAdapter) getListAdapter();
        tagsAdapter.removeSelection();
    }

    private void deleteSelectedItems() {
        TagsAdapter tagsAdapter = (TagsAdapter) getListAdapter();
        SparseBooleanArray selected = tagsAdapter.getSelectedIds();
        String tag;
        // SparseBooleanArray keeps its keys in ascending order, so this walks the selected
        // positions from highest to lowest, and only keys marked true are removed. Removing a
        // later tag first leaves earlier positions valid: with positions 1 and 3 selected, tag 3
        // goes before tag 1.
        for (int i = (selected.size() - 1); i >= 0; i--) {
            if (selected.valueAt(i)) {
                tag = (String) tagsAdapter.getItem(selected.keyAt(i));
                tagsAdapter.removeTag(tag);
            }
        }
    }

    /**
     * Public entry for the close action; the result has to be set before finish so that the caller
     * receives it.
     */
    public void addTagsToIntentResultAndCloseActivity() {
        addTagsToIntentResult();
        getActivity().finish();
    }

    private void addTagsToIntentResult() {
        TagsAdapter adapter = (TagsAdapter) getListAdapter();
        ArrayList<String> tags = adapter.getTags();
        Intent data = new Intent();
        data.putStringArrayListExtra("tags", tags);
        getActivity().setResult(Activity.RESULT_OK, data);
    }

}
