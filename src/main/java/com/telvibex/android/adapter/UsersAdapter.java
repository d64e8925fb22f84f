/*
 * Lists users from a cursor with avatar, username, a notes-count line and a follow toggle.
 * currentType chooses which count is shown and which filtered query runs. A follow click changes
 * the icon at once and calls UsersController follow or unfollow. On success it stores the new
 * state, installs the opposite listener and posts SetNewFollowerEvent; on error it restores the
 * icon. The ViewHolder's user field lets a finished request tell whether its row still shows the
 * same user.
 */
package com.telvibex.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvibex.R;
import com.telvibex.android.activity.GalleryActivity;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.UsersController;
import com.telvibex.java.database.repository.UsersRepository;
import com.telvibex.java.event.SetNewFollowerEvent;
import com.telvibex.java.model.User;
import com.telvibex.java.network.response.BaseApiResponse;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

public class UsersAdapter extends CursorAdapter {

    private UsersRepository usersRepository;
    private int userId;
    /**
     * Read both by bindView and by the background filter query. Changing it does not rebind or
     * requery by itself.
     */
    public int currentType;

    public UsersAdapter(Context context, int userId, int currentType) {
        super(context, null, false);
        this.userId = userId;
        this.currentType = currentType;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_users_list, null);
    }

    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {
        if (this.usersRepository == null) {
            this.usersRepository = new UsersRepository(context);
        }

        final User user = this.usersRepository.getUser(cursor);

        ViewHolder holder = (ViewHolder) view.getTag();

        if (holder == null) {
            holder = new ViewHolder();
            holder.userAvatar = ButterKnife.findById(view, R.id.user_avatar);
            holder.userUsername = ButterKnife.findById(view, R.id.user_username);
            holder.followButton = ButterKnife.findById(view, R.id.follow_button);
            holder.userInfo = ButterKnife.findById(view, R.id.user_info);

            view.setTag(holder);
        }

        // Records which user this view now shows; the follow callbacks compare against it by
        // reference.
        holder.user = user;
        holder.userUsername.setText(user.getUsername());
        Picasso.with(context).load(user.getAvatarUrl()).into(holder.userAvatar);

        // Types 0, 1 and 3 show the total notes count, and 4, 5 and 6 show the published count; a
        // user with 12 notes shows "12 " plus the label. Any other type sets no text here.
        switch (currentType) {
            case 0:
            case 1:
            case 3:
                holder.userInfo.setText(user.getNotesCount() + " " + context.getString(R.string.note_author_info));
                break;
            case 4:
            case 5:
            case 6:
                holder.userInfo.setText(user.getPublishedNotesCount() + " " + context.getString(R.string.note_author_info));
                break;
        }

        // The listener does the opposite of the current state, so a followed user's button
        // unfollows on click.
        if (user.isFollowing()) {
            holder.followButton.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_following));
            holder.followButton.setOnClickListener(new FollowClickListener(cursor, context, user, holder, false));
        } else {
            holder.followButton.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_follow));
            holder.followButton.setOnClickListener(new FollowClickListener(cursor, context, user, holder, true));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(GalleryActivity.getCallingIntent(context, user.getUserId(), user.getUsername()));
            }
        });
    }

    /**
     * CursorAdapter calls this off the UI thread when filtering. It builds its own repository from
     * mContext. Type 1 filters followers, 4, 5 and 6 filter their sources, and every other type
     * filters the following list for userId.
     */
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        UsersRepository usersRepository = new UsersRepository(mContext);

        switch (this.currentType) {
            case 1:
                return usersRepository.getFilteredFollowersCursor(this.userId, (String) constraint);
            case 4:
                return usersRepository.getFilteredFacebook((String) constraint);
            case 5:
                return usersRepository.getFilteredTwitter((String) constraint);
            case 6:
                return usersRepository.getFilteredContacts((String) constraint);
            default:
                return usersRepository.getFilteredFollowingCursor(this.userId, (String) constraint);
        }
    }

    /**
     * Changes only which queries and counts are used next; current rows keep their text until they
     * are bound again.
     */
    public void setCurrentType(int currentType) {
        this.currentType = currentType;
    }

    /**
     * Carries the user and holder of the bind that created it; follow true means a click follows,
     * false means it unfollows.
     */
    private class FollowClickListener implements View.OnClickListener {

        private final Cursor cursor;
        private final Context context;
        private final User user;
        private final ViewHolder holder;
        private final boolean follow;

        public FollowClickListener(Cursor cursor, Context context, User user, ViewHolder holder, boolean follow) {
            this.cursor = cursor;
            this.context = context;
            this.user = user;
            this.holder = holder;
            this.follow = follow;
        }

        @Override
        public void onClick(View v) {
            if (follow) {
                // The icon flips before the request returns, so the row looks done at once;
                // onError flips it back.
                this.holder.followButton.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_following));

                UsersController.getInstance()
                        .follow(context, this.user.getUserId(), this.user.getUsername(), new BaseController.ApiResponseCallback<BaseApiResponse>() {
                            @Override
                            public void onSuccess(BaseApiResponse response) {
                                // Stores the new following state so later binds from the data show
                                // the followed icon.
                                UsersController.getInstance().updateUserFollowingState(context, FollowClickListener.this.user, true);

                                // The listener is flipped only if the row still shows the user it
                                // was bound with; a row bound again has its listener from that bind.
                                if (FollowClickListener.this.holder.user == FollowClickListener.this.user) {
                                    FollowClickListener.this.holder.followButton.setOnClickListener(new FollowClickListener(cursor, context, user, holder, !follow));
                                }

                                EventBus.getDefault().post(new SetNewFollowerEvent());
                            }

                            @Override
                            public void onError(RetrofitError retrofitError) {
                                // Only the icon is restored; the listener stays, so another click
                                // repeats the follow request.
                                FollowClickListener.this.holder.followButton.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_follow));
                            }
                        });
            } else {
                // Mirrors the follow branch: the icon changes first, and the stored state and
                // listener change only on success.
                this.holder.followButton.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_follow));

                UsersController.getInstance()
                        .unfollow(context, this.user.getUserId(), this.user.getUsername(), new BaseController.ApiResponseCallback<BaseApiResponse>() {
                            @Override
                            public void onSuccess(BaseApiResponse response) {
                                UsersController.getInstance().updateUserFollowingState(context, FollowClickListener.this.user, false);

                                // Same check as in the follow branch.
                                if (FollowClickListener.this.holder.user == FollowClickListener.this.user) {
                                    FollowClickListener.this.holder.followButton.setOnClickListener(new FollowClickListener(cursor, context, user, holder, !follow));
                                }

                                EventBus.getDefault().post(new SetNewFollowerEvent());
                            }

                            @Override
                            public void onError(RetrofitError retrofitError) {
                                // Restores the following icon; the listener is unchanged, so the
                                // next click tries to unfollow again.
                                FollowClickListener.this.holder.followButton.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_following));
                            }
                        });
            }
        }
    }

    /**
     * Cached in the view's tag. Besides the views, it holds the user last bound to the row.
     */
    static class ViewHolder {
        User user;
        ImageView userAvatar;
        ImageView followButton;
        TextView userUsername;
        TextView userInfo;
    }
}
