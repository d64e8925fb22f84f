/*
 * Shows users from the local store through UsersCursorLoader and UsersAdapter, while updateList
 * asks UsersController for the data of the current type. currentType decides both the request and
 * the loader; changeType switches it, resets paging and reloads. The search box's search action
 * switches to results for the typed query, and emptying the box while searching returns to
 * selectedType. A ChangeUsersListUserTypeEvent from the host updates selectedType, follow changes
 * and page events reload the rows, and an empty first page shows the empty text.
 */
package com.telvibex.android.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telvibex.R;
import com.telvibex.android.adapter.UsersAdapter;
import com.telvibex.java.controller.UsersController;
import com.telvibex.java.database.loader.UsersCursorLoader;
import com.telvibex.java.event.ChangeUsersListUserTypeEvent;
import com.telvibex.java.event.PaginatedUIEvent;
import com.telvibex.java.event.SetNewFollowerEvent;
import com.telvibex.java.event.ShowEmptyViewEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * Users of one kind: 0 followed by userId, 1 following userId, 3 search results, 4 Facebook
 * friends, 5 Twitter friends, 6 phone contacts. Following, followers and search come in pages; the
 * three friend lists come whole. The following/followers screen has a search box: a query lists
 * search results, clearing it goes back to the list the host selected.
 */
public class UsersListFragment extends TelvibexListFragment {

    /**
     * Only these two type numbers are named; the others appear as literals in updateList.
     */
    private static final int TYPE_SEARCH = 3;
    private static final int TYPE_CONTACTS = 6;

    private int userId;
    private boolean findFriends;
    /**
     * The type the host selected; currentType is this, or TYPE_SEARCH while a query is shown.
     */
    private int selectedType;
    private String query;
    private UsersAdapter usersAdapter;
    private EditText searchEditText;
    private TextView emptyTextView;

    public static UsersListFragment newInstance(int userId, int userType, boolean findFriends) {
        UsersListFragment fragment = new UsersListFragment();
        Bundle args = new Bundle();
        args.putInt("userId", userId);
        args.putInt("userType", userType);
        args.putBoolean("findFriends", findFriends);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getInt("userId");
        selectedType = getArguments().getInt("userType");
        findFriends = getArguments().getBoolean("findFriends");
        currentType = selectedType;
        // The first request is sent from onCreate, before the view or adapter exists.
        updateList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_users_list, container, false);
        emptyTextView = (TextView) rootView.findViewById(R.id.users_empty_text);
        searchEditText = (EditText) rootView.findViewById(R.id.users_search_edit_text);
        // The find-friends screen has no search box, so searches start only from the following and
        // followers screen.
        searchEditText.setVisibility(findFriends ? View.GONE : View.VISIBLE);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                String text = textView.getText().toString().trim();
                // Only the keyboard's search action with non-blank text starts a search. For
                // example, "  bob " searches "bob", while "   " returns false so the editor
                // handles the action itself.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !text.isEmpty()) {
                    query = text;
                    changeType(TYPE_SEARCH);
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit, but only an empty box while searching restores the list.
                // Typing a new query keeps the old results until the search action is pressed.
                if (s.length() == 0 && currentType == TYPE_SEARCH) {
                    changeType(selectedType);
                }
            }
        });
        return rootView;
    }

    public void onEvent(ChangeUsersListUserTypeEvent event) {
        selectedType = event.getUserType();
        // If the type is unchanged, nothing reloads and any query text stays.
        if (currentType != selectedType) {
            changeType(selectedType);
            // Cleared after the change, so the text watcher finds nothing left to undo.
            searchEditText.setText("");
        }
    }

    @Override
    public void onEvent(PaginatedUIEvent event) {
        super.onEvent(event);
        updateUI();
    }

    /**
     * A row followed or unfollowed someone: the stored rows changed, so the list reloads them, or
     * a row bound again would show the old state.
     */
    public void onEvent(SetNewFollowerEvent event) {
        updateUI();
    }

    public void onEvent(ShowEmptyViewEvent event) {
        // A later page can be empty too; only an empty first page means there is nobody.
        boolean firstPage = loadMoreScrollListener.getLastIdLoaded() == 0;
        emptyTextView.setVisibility(event.isEmpty() && firstPage ? View.VISIBLE : View.GONE);
    }

    private void changeType(int type) {
        // The type is set and paging reset before updateList, so the request is for the first page
        // of the new type; updateUI then reloads the rows.
        currentType = type;
        usersAdapter.setCurrentType(type);
        // The empty text stays hidden until the new type's first page reports otherwise.
        emptyTextView.setVisibility(View.GONE);
        loadMoreScrollListener.resetLastIdLoaded();
        pullToRefreshLayout.setRefreshing(true);
        updateList();
        updateUI();
    }

    @Override
    protected CursorLoader getCursorLoader() {
        return new UsersCursorLoader(getActivity(), currentType, userId);
    }

    @Override
    protected CursorAdapter getCursorAdapter() {
        // Kept so changeType can tell the adapter about the new type.
        usersAdapter = new UsersAdapter(getActivity(), userId, currentType);
        return usersAdapter;
    }

    @Override
    protected void updateList() {
        // 0 asks for the first page, as after a paging reset.
        int lastId = loadMoreScrollListener == null ? 0 : loadMoreScrollListener.getLastIdLoaded();
        switch (currentType) {
            case 1:
                UsersController.getInstance().getFollowers(getActivity(), userId, lastId);
                break;
            case TYPE_SEARCH:
                UsersController.getInstance().search(getActivity(), query, lastId);
                break;
            // The friend lists and contacts take no lastId because they arrive whole.
            case 4:
                UsersController.getInstance().searchFacebook(getActivity());
                break;
            case 5:
                UsersController.getInstance().searchTwitter(getActivity());
                break;
            case TYPE_CONTACTS:
                UsersController.getInstance().searchContacts(getActivity(), getContactsEmails());
                break;
            // Type 0, and any type not listed here, requests the following list.
            default:
                UsersController.getInstance().getFollowing(getActivity(), userId, lastId);
                break;
        }
    }

    /**
     * Every e-mail address in the device's contacts.
     */
    private Set<String> getContactsEmails() {
        Set<String> emails = new HashSet<String>();
        // Only the address column is requested, so column 0 is the address. Duplicates collapse in
        // the set, and a null cursor gives an empty set.
        Cursor cursor = getActivity().getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                emails.add(cursor.getString(0));
            }
            cursor.close();
        }
        return emails;
    }
}
