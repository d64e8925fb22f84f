/*
 * Shows the settings screen as a list whose rows open per-setting activities, with a footer
 * holding a logout button. onActivityCreated adds the footer and picks one of two adapters
 * depending on whether LocaleUtils reports a Chinese language. onListItemClick makes the same
 * check to map a tapped position to an activity. The two adapters share the menu title array and
 * the row layout but differ in icons and section headers from position 4 on. Each adapter's row
 * order must therefore match both the position cases in onListItemClick and the order of the
 * string array.
 */
package com.telvibex.android.fragment.settings;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import static butterknife.ButterKnife.findById;

import com.telvibex.R;
import com.telvibex.android.activity.NewGenesisActivity;
import com.telvibex.android.activity.settings.EvernoteActivity;
import com.telvibex.android.activity.settings.FacebookActivity;
import com.telvibex.android.activity.settings.FacebookPagesActivity;
import com.telvibex.android.activity.settings.NewslettersActivity;
import com.telvibex.android.activity.settings.PasswordActivity;
import com.telvibex.android.activity.settings.PrivacyActivity;
import com.telvibex.android.activity.settings.ProfileActivity;
import com.telvibex.android.activity.settings.TumblrActivity;
import com.telvibex.android.activity.settings.TwitterActivity;
import com.telvibex.android.activity.settings.WeiboActivity;
import com.telvibex.android.notification.PushNotificationController;
import com.telvibex.android.widget.AlphaButton;
import com.telvibex.java.controller.LoginController;
import com.telvibex.java.session.UserSession;
import com.telvibex.java.util.LocaleUtils;

public class SettingsFragment extends ListFragment {

    /**
     * Creates the fragment with no arguments; all of its content is built from resources and
     * singletons once the activity exists.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container (false) because the fragment manager adds
        // the returned view itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The footer is inflated with no parent and becomes the last list row, at a position equal
        // to the adapter count.
        LinearLayout settingsFooter = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.settings_footer, null);
        // Added before setListAdapter because, on platform versions before KitKat, ListView throws
        // if a footer is added after an adapter has been set.
        getListView().addFooterView(settingsFooter);

        // The same locale check is repeated in onListItemClick, and both checks must agree or taps
        // open the wrong screen: position 4 is the Tumblr row here but the Facebook row in the
        // default list.
        if (LocaleUtils.isChineseLanguage()) {
            setListAdapter(new SettingsChineseAdapter());
        } else {
            setListAdapter(new SettingsAdapter());
        }

        // findById casts to the declared type, so button_logout in the footer layout must be an
        // AlphaButton.
        AlphaButton logoutButton = findById(settingsFooter, R.id.button_logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The registration id is read from the session and passed to the logout request
                // before clearSession runs on the next step.
                LoginController.getInstance()
                        .logout(UserSession.getInstance().getRegistrationId(getActivity()));

                UserSession.getInstance().clearSession();
                //Clear notifications
                PushNotificationController.getInstance().clearNotifications();

                NotificationManager notificationManager =
                        (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                // Also removes from the status bar any notification this app posted with id 0,
                // using the system notification service.
                notificationManager.cancel(0);


                // Navigates to the screen built by NewGenesisActivity.getCallingIntent only after
                // the session and notifications have been cleared.
                startActivity(NewGenesisActivity.getCallingIntent(getActivity()));
            }
        });

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Stays null for positions with no case, including the footer row, so nothing is started
        // for them.
        Intent intent = null;

        // Chinese list: positions 0 to 3 match the default list, and positions 4 to 6 open Tumblr,
        // Evernote and Weibo, matching the icons SettingsChineseAdapter draws.
        if (LocaleUtils.isChineseLanguage()) {
            switch (position) {
                case 0:
                    intent = new Intent(getActivity(), ProfileActivity.class);
                    break;
                case 1:
                    intent = new Intent(getActivity(), PasswordActivity.class);
                    break;
                case 2:
                    intent = new Intent(getActivity(), PrivacyActivity.class);
                    break;
                case 3:
                    intent = new Intent(getActivity(), NewslettersActivity.class);
                    break;
                case 4:
                    intent = new Intent(getActivity(), TumblrActivity.class);
                    break;
                case 5:
                    intent = new Intent(getActivity(), EvernoteActivity.class);
                    break;
                case 6:
                    intent = new Intent(getActivity(), WeiboActivity.class);
                    break;
                default:
                    // Any other position, such as the footer, goes to ListFragment's default
                    // handling, and intent stays null.
                    super.onListItemClick(l, v, position, id);
                    break;
            }
        } else {
            // Default list: positions 4 to 8 are the social rows, matching the icons
            // SettingsAdapter draws at the same positions.
            switch (position) {
                case 0:
                    intent = new Intent(getActivity(), ProfileActivity.class);
                    break;
                case 1:
                    intent = new Intent(getActivity(), PasswordActivity.class);
                    break;
                case 2:
                    intent = new Intent(getActivity(), PrivacyActivity.class);
                    break;
                case 3:
                    intent = new Intent(getActivity(), NewslettersActivity.class);
                    break;
                case 4:
                    intent = new Intent(getActivity(), FacebookActivity.class);
                    break;
                case 5:
                    intent = new Intent(getActivity(), FacebookPagesActivity.class);
                    break;
                case 6:
                    intent = new Intent(getActivity(), TwitterActivity.class);
                    break;
                case 7:
                    intent = new Intent(getActivity(), TumblrActivity.class);
                    break;
                case 8:
                    intent = new Intent(getActivity(), EvernoteActivity.class);
                    break;
                default:
                    super.onListItemClick(l, v, position, id);
                    break;
            }
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Default adapter: the row count and titles come from the settings_menu_options array, while
     * getView chooses icons and section headers by position.
     */
    private class SettingsAdapter extends BaseAdapter {
        /**
         * Read when the adapter is constructed, which happens in onActivityCreated while the
         * fragment is attached, so getResources is available.
         */
        protected String[] settingsMenuOptions =
                getResources().getStringArray(R.array.settings_menu_options);

        public SettingsAdapter() {
        }

        @Override
        public int getCount() {
            return settingsMenuOptions.length;
        }

        /**
         * Neither item objects nor ids are consulted; onListItemClick works from the position
         * alone.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one; otherwise it inflates item_settings
            // without attaching it, since ListView adds rows itself.
            View settingsItemView = convertView;

            if (settingsItemView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                settingsItemView = layoutInflater.inflate(R.layout.item_settings, parent, false);
            }

            // The ViewHolder cached in the row's tag saves repeating the four view lookups each
            // time the row is rebound; a freshly inflated row has no tag and gets one below.
            ViewHolder viewHolder = (ViewHolder) settingsItemView.getTag();

            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                viewHolder.sectionTitle = findById(settingsItemView, R.id.section_title);
                viewHolder.sectionTitleUnderline = findById(settingsItemView, R.id.section_title_underline);
                viewHolder.settingTitle = findById(settingsItemView, R.id.setting_title);
                viewHolder.settingIcon = findById(settingsItemView, R.id.setting_icon);
                settingsItemView.setTag(viewHolder);
            }

            // A recycled row may still show the header of the row it was; only header rows show one.
            viewHolder.sectionTitle.setVisibility(View.GONE);
            viewHolder.sectionTitleUnderline.setVisibility(View.GONE);
            // Headers appear at 0 (profile), 3 (general) and 4 (social), each starting a section.
            // Positions with no case keep whatever icon the row already had.
            switch (position) {
                case 0:
                    viewHolder.sectionTitle.setVisibility(View.VISIBLE);
                    viewHolder.sectionTitleUnderline.setVisibility(View.VISIBLE);
                    viewHolder.sectionTitle.setText(getString(R.string.settings_header_your_profile));
                    viewHolder.settingIcon.setImageDrawable(getResources().getDrawable(R.drawable.settings_profile));
                    break;
                case 1:
                    viewHolder.settingIcon.setImageDrawable(getResources().getDrawable(R.drawable.settings_password));
                    break;
                case 2:
                    viewHolder.settingIcon.setImageDrawable(getResources().getDrawable(R.drawable.settings_privacy));
                    break;
                case 3:
                    viewHolder.sectionTitle.setVisibility(View.VISIBLE);
                    viewHolder.sectionTitleUnderline.setVisibility(View.VISIBLE);
                    viewHolder.sectionTitle.setText(getString(R.string.settings_header_general));
                    viewHolder.settingIcon.setImageDrawable(getResources().getDrawable(R.drawable.settings_newsletters));
                    break;
                case 4:
                    viewHolder.sectionTitle.setVisibility(View.VISIBLE);
                    viewHolder.sectionTitleUnderline.setVisibility(View.VISIBLE);
                    viewHolder.sectionTitle.setText(getString(R.string.settings_header_social));
                    viewHolder.settingIcon.setImageDrawable(getResources().getDrawable(R.drawable.settings_facebook));
                    break;
                case 5:
                    viewHolder.settingIcon.setImageDrawable(getResources().getDrawable(R.drawable.settings_facebook_pages));
                    break;
                case 6:
                    viewHolder.settingIcon.setImageDrawable(getResources().getDrawable(R.drawable.settings_twitter));
                    break;
                case 7:
                    viewHolder.settingIcon.setImageDrawable(getResources().getDrawable(R.drawable.settings_tumblr));
                    break;
                case 8:
                    viewHolder.settingIcon.setImageDrawable(getResources().getDrawable(R.drawable.settings_evernote));
                    break;
            }
            // The title comes from the array by position, so the array's order must match the icon
            // cases above and the targets in onListItemClick.
            viewHolder.settingTitle.setText(settingsMenuOptions[position]);
            return settingsItemView;
        }

        /**
         * Holds a row's child views so getView can rebind them without searching the layout again.
         */
        class ViewHolder {
            TextView sectionTitle;
            View sectionTitleUnderline;
            TextView settingTitle;
            ImageView settingIcon;
        }
    }

    /**
     * Inherits the title array and row count from SettingsAdapter and replaces only getView, so
     * the entries of settings_menu_options must line up with the positions handled here.
     */
    private class SettingsChineseAdapter extends SettingsAdapter {
        public SettingsChineseAdapter() {
            super();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View settingsItemView = convertView;

            if (settingsItemView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                settingsItemView = layoutInflater.inflate(R.layout.item_settings, parent, false);
            }

            ViewHolder viewHolder = (ViewHolder) settingsItemView.getTag();

            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                viewHolder.sectionTitle = findById(settingsItemView, R.id.section_title);
                viewHolder.sectionTitleUnderline = findById(settingsItemView, R.id.section_title_underline);
                viewHolder.settingTitle = findById(settingsItemView, R.id.setting_title);
                viewHolder.settingIcon = findById(settingsItemView, R.id.setting_icon);
                settingsItemView.setTag(viewHolder);
            }

            // A recycled row may still show the header of the row it was; only header rows show one.
            viewHolder.sectionTitle.setVisibility(View.GONE);
            viewHolder.sectionTitleUnderline.setVisibility(View.GONE);
            // Only positions 0 and 3 start a section here; position 4, which carries the social
            // header in the default list, is a plain row showing the Tumblr icon.
            switch (position) {
                case 0:
                    viewHolder.sectionTitle.setVisibility(View.VISIBLE);
                    viewHolder.sectionTitleUnderline.setVisibility(View.VISIBLE);
                    viewHolder.sectionTitle.setText(getString(R.string.settings_header_your_profile));
                    viewHolder.settingIcon.setImageDrawable(getResources().getDrawable(R.drawable.settings_profile));
                    break;
                case 1:
                    viewHolder.settingIcon.setImageDrawable(getResources().getDrawable(R.drawable.settings_password));
                    break;
                case 2:
                    viewHolder.settingIcon.setImageDrawable(getResources().getDrawable(R.drawable.settings_privacy));
                    break;
                case 3:
                    viewHolder.sectionTitle.setVisibility(View.VISIBLE);
                    viewHolder.sectionTitleUnderline.setVisibility(View.VISIBLE);
                    viewHolder.sectionTitle.setText(getString(R.string.settings_header_general));
                    viewHolder.settingIcon.setImageDrawable(getResources().getDrawable(R.drawable.settings_newsletters));
                    break;
                case 4:
                    viewHolder.settingIcon.setImageDrawable(getResources().getDrawable(R.drawable.settings_tumblr));
                    break;
                case 5:
                    viewHolder.settingIcon.setImageDrawable(getResources().getDrawable(R.drawable.settings_evernote));
                    break;
                case 6:
                    viewHolder.settingIcon.setImageDrawable(getResources().getDrawable(R.drawable.settings_weibo));
                    break;
            }
            // As in the parent, the title at each position must describe the activity that the
            // Chinese branch of onListItemClick opens for that position.
            viewHolder.settingTitle.setText(settingsMenuOptions[position]);
            return settingsItemView;
        }
    }
}
