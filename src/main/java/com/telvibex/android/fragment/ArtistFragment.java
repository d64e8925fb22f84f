/*
 * Shows one artist: a swipeable photo pager with a page indicator, five text fields, and an action
 * bar titled with the artist's author and name. newInstance puts the Artist into the argument
 * Bundle under "artist". onCreate reads it back, and every later callback uses that field.
 * onViewCreated splits the comma-separated image string into an array on the artist before it
 * attaches PhotosPagerAdapter, which takes its page count and image paths from that array. The
 * create-note menu action opens the note editor only while a user session is active; otherwise it
 * shows the registration prompt.
 */
package com.telvibex.android.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.telvibex.R;
import com.telvibex.android.activity.createnote.WriteNoteActivity;
import com.telvibex.android.widget.CirclePageIndicator;
import com.telvibex.android.widget.SquareViewPager;
import com.telvibex.java.model.Artist;
import com.telvibex.java.session.UserSession;
import com.squareup.picasso.Picasso;

public class ArtistFragment extends BaseFragment {

    @InjectView(R.id.pager)
    SquareViewPager photosViewPager;
    @InjectView(R.id.name_text_view)
    TextView nameTextView;
    @InjectView(R.id.location_text_view)
    TextView locationTextView;
    @InjectView(R.id.web_text_view)
    TextView webTextView;
    @InjectView(R.id.bio_text_view)
    TextView bioTextView;
    @InjectView(R.id.statement_text_view)
    TextView statementTextView;
    @InjectView(R.id.page_indicator)
    CirclePageIndicator pageIndicator;

    /**
     * Read from the arguments in onCreate; onActivityCreated, onViewCreated and the adapter all
     * read it afterwards.
     */
    private Artist artist;

    @Override
    protected int getLayoutId() {
        // BaseFragment.onCreateView inflates this layout and then injects the fields above into
        // it.
        return R.layout.fragment_artist;
    }

    /**
     * The key "artist" must match the one read in onCreate, and the Artist must be Serializable to
     * go into the Bundle.
     */
    public static ArtistFragment newInstance(Artist currentArtist) {
        ArtistFragment artistFragment = new ArtistFragment();
        Bundle data = new Bundle();
        data.putSerializable("artist", currentArtist);
        artistFragment.setArguments(data);
        return artistFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        artist = (Artist) getArguments().getSerializable("artist");
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The author goes in the title and the artist's name in the subtitle, the same author text
        // that nameTextView shows.
        getActivity().getActionBar().setTitle(artist.getAuthor());
        getActivity().getActionBar().setSubtitle(artist.getName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String imagesRetinaString = artist.getImagesRetinaString();
        // The images array must be filled before the adapter is set, because getCount reads it.
        // For example, "a.jpg,b.jpg" gives two pages, and an artist without photos ("") none.
        artist.setImagesRetina(imagesRetinaString.isEmpty() ? new String[0] : imagesRetinaString.split(","));

        // Keeps as many off-screen pages as there are photos, so pages that are swiped away stay
        // attached instead of being rebuilt and loaded again.
        photosViewPager.setOffscreenPageLimit(artist.getImagesRetina().length);
        photosViewPager.setAdapter(new PhotosPagerAdapter());
        // The indicator is bound only once the pager has its adapter.
        pageIndicator.setViewPager(photosViewPager);

        nameTextView.setText(artist.getAuthor());
        locationTextView.setText(artist.getLocation());
        webTextView.setText(artist.getWeb());
        bioTextView.setText(artist.getBio());
        statementTextView.setText(artist.getStatement());
    }

    /**
     * Builds one ImageView page for each path in the artist's image array, so two paths give two
     * pages.
     */
    private class PhotosPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return artist.getImagesRetina().length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new ImageView. Picasso fetches the image asynchronously and fills
            // the view once the image is loaded.
            ImageView photoView = new ImageView(container.getContext());
            photoView.setAdjustViewBounds(true);
            String photo_path = artist.getImagesRetina()[position];
            Picasso.with(container.getContext()).load(photo_path).into(photoView);
            // The ImageView is added at full size and returned as the page key, which
            // isViewFromObject compares by identity and destroyItem removes.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The create-note item is added before the superclass adds its own items.
        inflater.inflate(R.menu.menu_create_note, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_go_to_create_note:
                // Only a user with an active session may write a note; anyone else is shown
                // AskRegistrationDialogFragment.
                if (UserSession.getInstance().isSessionActive()) {
                    startActivity(WriteNoteActivity.getCallingIntent(getActivity()));
                } else {
                    showAccesWarningDialog();
                }

                break;
        }
        // Returning false even after handling the item lets normal menu processing continue to
        // other handlers.
        return false;
    }
}
