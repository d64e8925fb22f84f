/*
 * Extends the notes grid adapter with a full-width user header row. Notes whose type is "header"
 * get the header view type, are inflated from the layout given at construction and are not bound
 * by the parent. The adapter keeps the last header view it inflated. updateUI and the show button
 * methods later fill that view with the user's profile, counts and a settings, follow or unfollow
 * button. Each does nothing until that view exists, so they must run after the header row has been
 * created. Clicks on header controls go to the UserActionViewDelegate.
 */
package com.telvibex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvibex.R;
import com.telvibex.android.activity.settings.ProfileActivity;
import com.telvibex.java.model.Note;
import com.telvibex.java.model.User;
import com.telvibex.java.picasso.RoundedTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GalleryNotesRecyclerAdapter extends NotesRecyclerAdapter {
    /**
     * View type constants returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int ITEM_VIEW_TYPE_HEADER = 0;
    public static final int ITEM_VIEW_TYPE_ITEM = 1;

    private UserActionViewDelegate delegate;

    /**
     * Layout inflated for the header row. Being public, it can be changed after construction, and
     * the change takes effect when the next header holder is created.
     */
    public int headerResource;

    /**
     * The last header view inflated; null until the header row first gets a view holder.
     */
    private View headerView;

    public GalleryNotesRecyclerAdapter(List<Note> notesList, Context context, int currentNotes, int headerLayoutResource,
                                       UserActionViewDelegate delegate,
                                       OnClickImageNoteDelegate imageClickDelegate,
                                       OnThanksDelegate onThanksDelegate)
    {
        super(notesList,context,currentNotes,imageClickDelegate,onThanksDelegate);
        this.delegate = delegate;
        this.headerResource = headerLayoutResource;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast requires the RecyclerView to use a StaggeredGridLayoutManager; with any other
        // layout manager it throws ClassCastException.
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)holder.itemView.getLayoutParams();

        // Headers span every column and skip the parent's binding, since updateUI fills them.
        if(holder.getItemViewType() == ITEM_VIEW_TYPE_HEADER){
            lp.setFullSpan(true);
            holder.itemView.setLayoutParams(lp);
        }
        else{
            super.onBindViewHolder(holder,position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // create a new view
        if(viewType == ITEM_VIEW_TYPE_HEADER){
            // Each new header holder overwrites this field, so the methods below update only the
            // latest header view.
            headerView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(headerResource, viewGroup, false);
            viewHolder = new HeaderUserViewHolder(headerView);
        }
        else{
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_recycler_note, viewGroup, false);
            // Normal rows use the parent's item layout and holder, which the parent's binding
            // expects.
            viewHolder = new NotesRecyclerAdapter.ItemViewHolder(v);
        }

        return viewHolder;
    }

    public static class HeaderUserViewHolder extends RecyclerView.ViewHolder{
        public HeaderUserViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the type of the note at this position from the inherited list. Every note must
        // have a non-null type, or equals throws NullPointerException.
        return (this.notes.get(position).getType().equals("header"))?ITEM_VIEW_TYPE_HEADER:ITEM_VIEW_TYPE_ITEM;
    }

    /**
     * Looks up every header child by id again on each call and overwrites all texts and counts, so
     * calling it again with a newer User refreshes the header in place.
     */
    public void updateUI(User user,Context ctx){
        if(headerView!=null){
            ImageView avatarImageView = ButterKnife.findById(headerView,R.id.gallery_header_avatar);
            TextView nameTextView = ButterKnife.findById(headerView,R.id.gallery_header_user_name);
            TextView cityTextView = ButterKnife.findById(headerView,R.id.gallery_header_user_city);
            TextView webTextView = ButterKnife.findById(headerView,R.id.gallery_header_user_web);
            TextView bioTextView = ButterKnife.findById(headerView,R.id.gallery_header_user_bio);

            TextView notesCountTextView = ButterKnife.findById(headerView,R.id.gallery_notes_count);
            TextView favoritesCountTextView = ButterKnife.findById(headerView,R.id.gallery_favorites_count);
            TextView followingCountTextView = ButterKnife.findById(headerView,R.id.gallery_following_count);
            TextView followersCountTextView = ButterKnife.findById(headerView,R.id.gallery_followers_count);

            LinearLayout notesButton = ButterKnife.findById(headerView,R.id.gallery_notes_button);
            LinearLayout favoritesButton = ButterKnife.findById(headerView,R.id.gallery_favorites_button);
            LinearLayout followersButton = ButterKnife.findById(headerView,R.id.gallery_followers_button);
            LinearLayout followingButton = ButterKnife.findById(headerView,R.id.gallery_following_button);

            // Skips Picasso's memory cache, so an avatar at an unchanged URL is fetched again
            // instead of being shown from memory.
            Picasso.with(ctx).load(user.getAvatarUrl())
                    .transform(new RoundedTransformation(0))
                    .skipMemoryCache()
                    .into(avatarImageView);


            nameTextView.setText(user.getFullName());
            cityTextView.setText(user.getCity());
            webTextView.setText(user.getWeb());
            bioTextView.setText(user.getBio());

            notesCountTextView.setText(String.valueOf(user.getNotesCount()));
            favoritesCountTextView.setText(String.valueOf(user.getFavoritedNotesCount()));
            followingCountTextView.setText(String.valueOf(user.getFollowingCount()));
            followersCountTextView.setText(String.valueOf(user.getFollowersCount()));


            // All four buttons report to the same delegate method with the clicked view, so the
            // delegate has to tell them apart by that view, for example by its id.
            notesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.onActionButtonClicked(v);
                }
            });

            favoritesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.onActionButtonClicked(v);
                }
            });

            followersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.onActionButtonClicked(v);
                }
            });

            followingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.onActionButtonClicked(v);
                }
            });
        }
    }

    public void showSettingsButton(){
        if(headerView!=null){
            // The settings, follow and unfollow states share this one header button. This method
            // keeps the button's current image and sets a click listener; the follow methods swap
            // the image and hand the button to the delegate.
            ImageView settingButton = ButterKnife.findById(headerView,R.id.gallery_header_button);
            settingButton.setVisibility(View.VISIBLE);

            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context is read from the inherited weak reference at click time, not
                    // when the button is shown.
                    Intent intent = new Intent(contextWeakReference.get(), ProfileActivity.class);
                    contextWeakReference.get().startActivity(intent);
                }
            });
        }
    }

    public void showFollowButton(){
        if(headerView!=null){
            ImageView headerButton = ButterKnife.findById(headerView, R.id.gallery_header_button);
            headerButton.setImageDrawable(contextWeakReference.get().getResources().getDrawable(R.drawable.follow_button));
            headerButton.setVisibility(View.VISIBLE);

            // Hands the visible button to the delegate with true for follow (showUnfollowButton
            // passes false). The adapter sets no click listener on it itself.
            delegate.onFollowUnfollowClickked(headerButton,true);
        }
    }

    public void showUnfollowButton(){
        if(headerView!=null) {
            ImageView headerButton = ButterKnife.findById(headerView, R.id.gallery_header_button);
            headerButton.setImageDrawable(contextWeakReference.get().getResources().getDrawable(R.drawable.unfollow_button));
            headerButton.setVisibility(View.VISIBLE);

            delegate.onFollowUnfollowClickked(headerButton,false);
        }
    }

    /**
     * Receives header button clicks, and the follow or unfollow button together with the mode it
     * was shown in.
     */
    public interface UserActionViewDelegate{
        public void onActionButtonClicked(View v);
        public void onFollowUnfollowClickked(View v,boolean follow);
    }
}
