/*
 * Binds cursor rows to artist list items. ArtistsRepository turns each row into an Artist, which
 * is shown with its author, its name and the first of its retina image URLs, and every row but the
 * first shows a divider. Tapping the image opens ArtistActivity for that artist. The adapter
 * starts with no cursor, so rows appear only once a cursor is swapped in.
 */
package com.telvibex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvibex.R;
import com.telvibex.android.activity.ArtistActivity;
import com.telvibex.java.database.repository.ArtistsRepository;
import com.telvibex.java.model.Artist;
import com.squareup.picasso.Picasso;

public class ArtistsAdapter extends CursorAdapter {

    private ArtistsRepository artistsRepository;

    public ArtistsAdapter(Context context) {
        super(context, null, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_artist, null);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {

        // Built once, on the first bind, and then reused for every later row.
        if (artistsRepository == null) {
            artistsRepository = new ArtistsRepository(context);
        }

        final Artist artist = artistsRepository.getArtists(cursor);

        // The tag caches the child views, so the id lookups run only once per inflated view and
        // recycled views skip them.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.artistName = ButterKnife.findById(view, R.id.artist_name);
            viewHolder.artistSubtitle = ButterKnife.findById(view, R.id.artist_subtitle);
            viewHolder.artistImage = ButterKnife.findById(view, R.id.artist_image);
            viewHolder.divider = ButterKnife.findById(view ,R.id.item_divider);
            view.setTag(viewHolder);
        }

        // The author goes in the main text and the artist's name in the subtitle.
        viewHolder.artistName.setText(artist.getAuthor());
        viewHolder.artistSubtitle.setText(artist.getName());

        // The string holds comma-separated URLs and only the first is loaded, so "a.jpg,b.jpg"
        // loads "a.jpg". When it is empty no load starts and the image view is left as it was.
        if (!TextUtils.isEmpty(artist.getImagesRetinaString())) {
            Picasso.with(context).
                    load(artist.getImagesRetinaString().split(",")[0])
                    .into(viewHolder.artistImage);
        }

        // Row 0 hides its divider. Views are recycled, so every other row must set its divider
        // visible again.
        if (cursor.getPosition() == 0) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        // A new listener is set on each bind and captures this row's artist, so a recycled view
        // opens the artist it now shows.
        viewHolder.artistImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ArtistActivity.class);
                intent.putExtra("artist", artist);
                context.startActivity(intent);
            }
        });
    }

    static class ViewHolder{
        TextView artistName;
        TextView artistSubtitle;
        ImageView artistImage;
        View divider;
    }
}
