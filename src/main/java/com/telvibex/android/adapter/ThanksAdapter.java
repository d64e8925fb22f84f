/*
 * Shows one row per thank from a cursor: it reads a Thank through a repository created on the
 * first bind, caches the row's views in a ViewHolder kept as the view's tag, and fills in the
 * avatar, a styled description and a styled time. Tapping a row opens the gallery of the user who
 * gave the thank.
 */
package com.telvibex.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvibex.R;
import com.telvibex.android.activity.GalleryActivity;
import com.telvibex.java.database.repository.ThanksRepository;
import com.telvibex.java.model.Note;
import com.telvibex.java.model.Thank;
import com.telvibex.java.util.TimeDurationStructure;
import com.squareup.picasso.Picasso;

public class ThanksAdapter extends CursorAdapter {

    private ThanksRepository thanksRepository;
    private int noteId;

    public ThanksAdapter(Context context, int noteId) {
        // The adapter starts with no cursor and without auto-requery, so it shows no rows until a
        // cursor is given to it.
        super(context, null, false);
        this.noteId = noteId;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so the layout_* attributes on the root element are not turned
        // into layout params.
        return LayoutInflater.from(context).inflate(R.layout.item_thank_activity, null);
    }

    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {
        // Built once with the context of the first bind and reused for every later row.
        if (this.thanksRepository == null) {
            this.thanksRepository = new ThanksRepository(context);
        }

        final Thank thank = this.thanksRepository.getThank(cursor);

        // The tag is null only on a freshly inflated view, so the findById lookups run once per
        // view.
        ViewHolder holder = (ViewHolder) view.getTag();

        if (holder == null) {
            holder = new ViewHolder();
            holder.userAvatar = ButterKnife.findById(view, R.id.user_avatar);
            holder.thankDescription = ButterKnife.findById(view, R.id.thank_description);
            holder.thankTime = ButterKnife.findById(view, R.id.thank_time);
            view.setTag(holder);
        }

        Picasso.with(context).load(thank.getUserAvatarUrl()).into(holder.userAvatar);
        String username = thank.getUserUsername();
        String kind = Note.getThankStringFromType(context.getResources(), thank.getKind());
        // The spans below assume the formatted text starts with the username and ends with the
        // kind. With username "ana" (3 chars) and kind "a star" (6) in a 20-char description, the
        // bold span covers 0–3, the color span 3–20 and the second bold span 14–20.
        String description = String.format(context.getString(R.string.note_activity_thank_description), username, kind);
        String time = TimeDurationStructure.getTime(thank.getCreatedAt(), context.getResources());

        SpannableStringBuilder sb = new SpannableStringBuilder(description);

        // Two StyleSpan objects are needed because a span object can be attached only once per
        // text.
        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        StyleSpan bss2 = new StyleSpan(Typeface.BOLD);
        ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.note_activity_text));
        sb.setSpan(bss, 0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(fcs, username.length(), description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(bss2, description.length() - kind.length(), description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.thankDescription.setText(sb);

        // The time text gets its own builder, so its spans cover the whole string: it is bold and
        // in the time color.
        sb = new SpannableStringBuilder(time);

        bss = new StyleSpan(Typeface.BOLD);
        fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.note_activity_time));
        sb.setSpan(bss, 0, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(fcs, 0, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.thankTime.setText(sb);

        // Set on every bind so the listener captures this row's thank, replacing the listener left
        // on a recycled view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(GalleryActivity.getCallingIntent(context, thank.getUserId(), thank.getUserUsername()));
            }
        });

    }

    static class ViewHolder {
        ImageView userAvatar;
        TextView thankDescription;
        TextView thankTime;
    }
}
