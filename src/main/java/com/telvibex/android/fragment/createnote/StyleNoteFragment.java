/*
 * Lets the user preview a note in one collection's style variation, with one web view per page,
 * and then save that style before publishing. The hosting activity supplies the note and
 * collection through StyleNoteFragmentInteractionListener. Each variation change makes
 * requestNoteStyleUpdate rebuild the pager adapter, which fetches every page's HTML from
 * NotesController and keeps page 0's HTML in noteHTML. For photo collections, a tap on the preview
 * opens an image picker. ImageFilterTask then applies the variation's GPU filters to the chosen
 * bitmap and uploads it to S3 as a PNG, after which the pages reload. The publish action renders
 * noteHTML into an image file, sends the style update and opens the publish screen.
 */
package com.telvibex.android.fragment.createnote;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.mobileconnectors.s3.transfermanager.Transfer;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.telvibex.R;
import com.telvibex.android.activity.BaseActivity;
import com.telvibex.android.activity.ImageSelectionActivty;
import com.telvibex.android.activity.createnote.PublishNoteActivity;
import com.telvibex.android.activity.createnote.StyleNoteActivity;
import com.telvibex.android.fragment.BaseFragment;
import com.telvibex.android.widget.NoteWebView;
import com.telvibex.android.widget.SwitchViewPager;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.NotesController;
import com.telvibex.java.manager.NoteImageGenerator;
import com.telvibex.java.model.Collection;
import com.telvibex.java.model.Note;
import com.telvibex.java.model.filters.Filter;
import com.telvibex.java.network.response.NoteResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

import retrofit.RetrofitError;

public class StyleNoteFragment extends BaseFragment
{
    private static final String TAG = StyleNoteFragment.class.getSimpleName();
    /**
     * Variation in use until saved state or the note's own variation replaces it.
     */
    private final static int DEFAULT_VARIATION_ID = 1;

    /**
     * S3 bucket that ImageFilterTask uploads filtered photos to.
     */
    private static final String bucketName = "telvibex-images";

    public static final String EXTRA_COLLECTION_ID = "collection_id";
    public static final String EXTRA_CURRENT_PAGE = "current_page";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    public static final String SAVE_STATE_STYLE_NOTE_HMTL = "currentNoteHtml";
    public static final String SAVE_STATE_VARIATION_ID = "currentCollectionId";
    public static final String SAVE_STATE_FIRST_TIME_LOADED = "firstTime";

    @InjectView(R.id.pager)
    SwitchViewPager viewPager;

    private boolean clicking;
    /**
     * True until requestNoteStyleUpdate has had its one chance to adopt the note's own variation.
     */
    private boolean firstTimeLoaded;

    @InjectView(R.id.progressBar_uploaded)
    ProgressBar progressBar;

    @InjectView(R.id.txt_percent_upload)
    TextView progressText;

    /**
     * Assigned only in onPagerInteraction's page callback. ImageFilterTask depends on it, which
     * works because bmp, the task's input, is only set after that picker flow returns.
     */
    private Collection collection;
    private StyleNoteFragmentInteractionListener listener;

    /**
     * Current style variation. It is sent with every page HTML request and with the style update,
     * and it selects the photo size and the filters.
     */
    private int variationId;
    private int collectionId;
    private int currentPage;
    private Note note;
    /**
     * HTML of page 0 only, as last received; the publish action renders it into the note image.
     */
    private String noteHTML;
    NoteWebViewPagerAdapter noteWebViewPagerAdapter;

    /**
     * Request code that ties the image picker's result back to onActivityResult.
     */
    public static final int PICK_IMAGE_RESULT = 27;

    /**
     * Must be implemented by the hosting activity; onAttach enforces this, and listener is null
     * again after onDetach.
     */
    public interface StyleNoteFragmentInteractionListener
    {
        Note getNote();
        Collection getCollection(int collectionId);
        boolean isPhotoCollection();
        void selectNoteVariation(int variationId);
    }



    /**
     * Passes the collection id and page through arguments so that onCreate can read them back
     * after the fragment is re-created.
     */
    public static StyleNoteFragment newInstance(int collectionId, int currentPage)
    {
        StyleNoteFragment fragment = new StyleNoteFragment();

        Bundle args = new Bundle();
        args.putInt(EXTRA_COLLECTION_ID, collectionId);
        args.putInt(EXTRA_CURRENT_PAGE, currentPage);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_style_note, menu);

        final MenuItem goToPublishItem = menu.findItem(R.id.action_go_to_publish);

        View goToPublishActionView = goToPublishItem.getActionView();

        // A custom action view receives the click instead of the menu item, so the click is
        // forwarded to onOptionsItemSelected by hand.
        goToPublishActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onOptionsItemSelected(goToPublishItem);
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_go_to_publish:
                requestUpdateNoteStyle();
                break;
        }
        // Returns false even after starting the publish flow, so normal menu processing still
        // continues.
        return false;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_style_note;
    }

    /**
     * Called for touches on the pager. It installs a fresh client on the current page's web view
     * and then passes that view the touch. When a load of about:blank finishes, it fetches the
     * collection and opens the image picker with the current variation's photo width and height.
     * If the collection is missing, it shows a generic error instead.
     */
    public void onPagerInteraction(MotionEvent ev)
    {
        NoteWebView webView = noteWebViewPagerAdapter.getCurrentWebView();
        if (webView != null)
        {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    super.onPageFinished(view, url);
                    if (url.equals("about:blank"))
                    {
                        collection = listener.getCollection(collectionId);
                        if (collection != null)
                        {
                            int width = collection.getPhotoSizes().getPhotoSizeVariation(variationId).getWidth();
                            int height = collection.getPhotoSizes().getPhotoSizeVariation(variationId).getHeight();
                            final Intent intent = new Intent(getActivity(), ImageSelectionActivty.class);
                            intent.putExtra("width", width);
                            intent.putExtra("height", height);
                            startActivityForResult(intent, PICK_IMAGE_RESULT);

                        } else
                        {
                            Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();

                        }
                    }
                        }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // Returning true stops the web view from navigating, so every other URL is
                    // only logged.
                    Log.i("url", url);
                    return true;
                }
            });
            webView.onTouchEvent(ev);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            listener = (StyleNoteFragmentInteractionListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement StyleNoteFragmentInteractionListener");
        }
    }


    public Bitmap bmp;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a path extra goes on; a file that does not decode as
        // a bitmap is ignored.
        if(requestCode == PICK_IMAGE_RESULT && resultCode == Activity.RESULT_OK  && data != null)
        {
            final String path = data.getStringExtra("path");
            if (path != null)
            {
                bmp = BitmapFactory.decodeFile(path);
                if (bmp != null)
                {
                    // The bitmap is already in memory, so the picked file, or a directory together
                    // with its contents, is deleted before filtering starts.
                    File file = new File(path);
                    DeleteRecursive(file);
                    new ImageFilterTask().execute(bmp);     // Call upload image
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public Bitmap filterBitmap;

    private enum FilterType{ grayscale, brightness, custom };

    /**
     * Maps one server filter description to a GPUImage filter. valueOf throws
     * IllegalArgumentException unless the type is exactly one of the enum names, so every returned
     * filter is non-null.
     */
    private GPUImageFilter getFilter(Filter filter)
    {
        GPUImageFilter gpuFilter = null;
        FilterType type = FilterType.valueOf(filter.getType());

        switch (type)
        {
            case grayscale:
                gpuFilter = new GPUImageGrayscaleFilter();
                break;
            case brightness:
                GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
                gpuFilter = toneCurveFilter;

                // The curve runs through (0,0) and (1,1), with its middle point at (attribute,
                // 0.5). For attribute 0.25, input 0.25 maps to output 0.5, which brightens the
                // image; a value above 0.5 darkens it.
                PointF[] rgbPoint = {
                        new PointF(0.0f, 0.0f), new PointF(filter.getValue().getAttribute(), 0.5f), new PointF(1.0f, 1.0f)
                };
                toneCurveFilter.setRgbCompositeControlPoints(rgbPoint);
                break;
            case custom:
                GPUImageToneCurveFilter toneCurveFilter2 = new GPUImageToneCurveFilter();

                // A channel's curve is replaced only when it has more than two points, each an [x,
                // y] pair; with two or fewer the channel keeps the filter's default curve.
                int n = filter.getValue().getR().size();
                if (n > 2)
                {
                    PointF[] redPoint = new PointF[n];
                    for (int i = 0; i < n; i++)
                    {
                        float x = filter.getValue().getR().get(i).get(0);
                        float y = filter.getValue().getR().get(i).get(1);
                        redPoint[i] = new PointF(x, y);
                    }
                    toneCurveFilter2.setRedControlPoints(redPoint);
                }

                n = filter.getValue().getG().size();
                if (n > 2)
                {
                    PointF[] greenPoint = new PointF[n];
                    for (int i = 0; i < n; i++) {
                        float x = filter.getValue().getG().get(i).get(0);
                        float y = filter.getValue().getG().get(i).get(1);
                        greenPoint[i] = new PointF(x, y);
                    }
                    toneCurveFilter2.setGreenControlPoints(greenPoint);
                }

                n = filter.getValue().getB().size();
                if (n > 2)
                {
                    PointF[] bluePoint = new PointF[n];

                    for (int i = 0; i < n; i++) {
                        float x = filter.getValue().getB().get(i).get(0);
                        float y = filter.getValue().getB().get(i).get(1);
                        bluePoint[i] = new PointF(x, y);
                    }
                    toneCurveFilter2.setBlueControlPoints(bluePoint);
                }
                gpuFilter = toneCurveFilter2;

                break;
        }
        return gpuFilter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        firstTimeLoaded = true;
        variationId = DEFAULT_VARIATION_ID;

        // Arguments come from newInstance; a missing collection id falls back to 0.
        collectionId = getArguments().getInt(EXTRA_COLLECTION_ID, 0);
        clicking = false;

        currentPage = getArguments().getInt(EXTRA_CURRENT_PAGE);

        // After re-creation the saved values override the defaults, so the note's own variation is
        // not applied again over the user's choice.
        if (savedInstanceState != null)
        {
            firstTimeLoaded = savedInstanceState.getBoolean(SAVE_STATE_FIRST_TIME_LOADED, false);
            variationId = savedInstanceState.getInt(SAVE_STATE_VARIATION_ID, DEFAULT_VARIATION_ID);
            noteHTML = savedInstanceState.getString(SAVE_STATE_STYLE_NOTE_HMTL, "");
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        note = listener.getNote();
        // listener must already be set by onAttach. The note is read before requestNoteStyleUpdate
        // because that method dereferences it.
        requestNoteStyleUpdate();

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Guarded because a page change can arrive once the fragment is detached; the cast
                // requires the host to be StyleNoteActivity.
                if (getActivity() != null) {
                    ((StyleNoteActivity) getActivity()).setCurrentPage(i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false until the view has been added, so a hint delivered earlier does not
        // notify the listener.
        if (isVisible() && isVisibleToUser)
        {
            listener.selectNoteVariation(variationId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Always saves false, so a restored fragment skips the first-load variation adoption in
        // requestNoteStyleUpdate.
        outState.putBoolean(SAVE_STATE_FIRST_TIME_LOADED, false);
        outState.putInt(SAVE_STATE_VARIATION_ID, variationId);
        outState.putString(SAVE_STATE_STYLE_NOTE_HMTL, noteHTML);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    /**
     * For photo collections, the last picked photo is filtered and uploaded again with the new
     * variation's filters. Otherwise a loading dialog is shown, which the page request callbacks
     * dismiss. In both cases all pages reload.
     */
    public void onVariationIdChanged(int newVariationId)
    {
        variationId = newVariationId;

        if (listener.isPhotoCollection()) {
            if (bmp != null) {
                new ImageFilterTask().execute(bmp);
            }
        }  else {
            getBaseActivity().showLoadingDialog(getString(R.string.stylenote_loading_preview));
        }
        requestNoteStyleUpdate();
    }

    /**
     * On the first call only, a note already in this collection brings its saved variation, and
     * the listener is told about it. A new adapter is then set, which makes the pager re-create
     * its pages and request every page's HTML again for the current collection and variation.
     */
    private void requestNoteStyleUpdate()
    {
        if (firstTimeLoaded)
        {
            if (collectionId == note.getCollectionId())
            {
                variationId = note.getVariationId();
                listener.selectNoteVariation(variationId);
            }

            firstTimeLoaded = false;
        }

        // update note
        noteWebViewPagerAdapter = new NoteWebViewPagerAdapter(note.getNoteId());
        viewPager.setAdapter(noteWebViewPagerAdapter);
    }

    /**
     * Shows a saving dialog and renders noteHTML to an image file. It then attaches that file to
     * the note, sends the style with the current collection and variation, and on success opens
     * PublishNoteActivity with the returned note. A null file or an API error dismisses the dialog
     * and shows an error. Each callback checks the activity because the fragment may be detached
     * by then.
     */
    private void requestUpdateNoteStyle()
    {
        getBaseActivity().showLoadingDialog(getString(R.string.saving_changes_in_progress));
        NoteImageGenerator generator = new NoteImageGenerator(new NoteImageGenerator.NoteImageGeneratorListener() {
            @Override
            public void onNoteBitmapFileGenerated(File file)
            {
                if (file == null)
                {
                    BaseActivity activity = getBaseActivity();
                    if (activity != null)
                    {
                        activity.dismissLoadingDialog();
                        String msg = getString(R.string.error_creating_image);
                        activity.showErrorMessage(msg);
                    }
                } else
                {
                    note.setLocalImageFile(file);

                    NotesController.getInstance().updateNoteStyle(getActivity(), note, collectionId, variationId,
                            new BaseController.ApiResponseCallback<NoteResponse>() {
                                @Override
                                public void onSuccess(NoteResponse response)
                                {
                                    BaseActivity activity = getBaseActivity();
                                    if (activity != null)
                                    {
                                        activity.dismissLoadingDialog();
                                        startActivity(PublishNoteActivity.getCallingIntent(getActivity(), response.getNote()));
                                    }
                                }

                                @Override
                                public void onError(RetrofitError retrofitError)
                                {
                                    BaseActivity activity = getBaseActivity();
                                    if (activity != null)
                                    {
                                        activity.dismissLoadingDialog();
                                        activity.showGenericErrorMessage();
                                    }
                                }
                            });
                }
            }
        });

        // In a fresh fragment noteHTML stays null until page 0 has loaded.
        generator.generateBitmap(getActivity(), noteHTML);
    }

    public void setViewPagerEnabled(boolean viewPagerEnabled)
    {
        viewPager.setEnabled(viewPagerEnabled);
    }

    /**
     * One NoteWebView per note page. The page count comes from the note, and each page fetches its
     * HTML when it is instantiated.
     */
    private class NoteWebViewPagerAdapter extends PagerAdapter
    {
        private NoteWebView noteWebView;
        private int noteId;

        public NoteWebViewPagerAdapter(int noteId)
        {
            this.noteId = noteId;
        }

        @Override
        public int getCount()
        {
            return note.getPagesCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
            final NoteWebView noteWebView = new NoteWebView(container.getContext());
            noteWebView.setTag(position);
            noteWebView.setIsPhotoCollection(listener.isPhotoCollection());
            BaseController.ApiResponseCallback<NoteResponse> apiResponseCallback = new BaseController.ApiResponseCallback<NoteResponse>() {
                @Override
                public void onSuccess(NoteResponse object) {
                    // Dismisses the dialog that onVariationIdChanged shows for non-photo
                    // collections.
                    if (getBaseActivity() != null) {
                        getBaseActivity().dismissLoadingDialog();
                    }
                    noteWebView.updateWithHTML(object.getNoteHTML());

                    // Only the first page's HTML is kept, since noteHTML feeds the publish image.
                    if (position == 0)
                    {
                        noteHTML = object.getNoteHTML();
                    }
                }

                @Override
                public void onError(RetrofitError retrofitError)
                {
                    Log.d(TAG, retrofitError.toString());
                    if (getBaseActivity() != null) {
                        getBaseActivity().dismissLoadingDialog();
                        getBaseActivity().showGenericErrorMessage();
                    }
                }
            };

            // Server page numbers start at 1, so pager position 0 asks for page 1; collection and
            // variation ids are sent as strings.
            NotesController.getInstance().getMyUserNoteHTML(noteId, String.valueOf(collectionId), String.valueOf(variationId),  position + 1, apiResponseCallback);


            container.addView(noteWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return noteWebView;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
            super.setPrimaryItem(container, position, object);
            // Tracks the page the pager is showing, so onPagerInteraction installs its client on
            // that view.
            if (getCurrentWebView() != object)
            {
                noteWebView = ((NoteWebView) object);
            }
        }

        public NoteWebView getCurrentWebView()
        {
            return noteWebView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView(((NoteWebView) object));
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            return view == ((NoteWebView) o);
        }
    }

    /**
     * Deletes children before their directory, since a non-empty directory cannot be deleted; a
     * failed delete is ignored.
     */
    void DeleteRecursive(File fileOrDirectory)
    {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Resets the label to 0 % each time so that a previous upload's value is not shown.
     */
    private void showUploadProgress(boolean show)
    {
        if (show)
        {
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText("0 %");
        } else {
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        }
    }


    /**
     * Filters the given bitmap with the current variation's filters on a worker thread, encodes it
     * as PNG and uploads it to S3. It reports percent progress to the label, and a successful
     * upload reloads the pages.
     */
    public class ImageFilterTask extends AsyncTask<Bitmap, Integer, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showUploadProgress(true);
        }

        @Override
        protected Boolean doInBackground(Bitmap... params)
        {
            publishProgress(0);

            if (params.length < 1) {
                return false;
            }
            Bitmap bitmap = params[0];
            if (bitmap == null) {
                return false;
            }

            // The variation is looked up by variationId as it stands when the task runs, not when
            // it was started.
            Collection.PhotoFiltersVariations.PhotoFilter photoFilter = collection.getPhotoFiltersVariations().getPhotoFilterVariation(variationId);

            GPUImage mGPUImage = new GPUImage(getActivity().getApplicationContext());
            mGPUImage.setImage(bitmap);
            List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();

            // Filters are chained in the order the variation lists them.
            for( Filter filter: photoFilter.getFilters()) {
                filters.add(getFilter(filter));
            }

            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(filters);
            mGPUImage.setFilter(filterGroup);
            filterBitmap = mGPUImage.getBitmapWithFilterApplied();
            if (filterBitmap == null) {
                Log.i("image", "filter bitmap is null");
                return false;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the encoder ignores the quality argument of 0.
            filterBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(bos.toByteArray());
            byte[] bitmapdata = bos.toByteArray();

            // The zero-padded note id is split into three-digit folder levels
            final String threeDigitGroupNoteId = String.format("%09d", note.getNoteId());
            // For note id 12345 the padded string is 000012345, which gives
            // collection_photos/000/012/345/collection_photo.png. Because the file name is fixed,
            // a later upload for the same note replaces the earlier object.
            String fileName   = String.format("collection_photos/%s/%s/%s/collection_photo.png", threeDigitGroupNoteId.substring(0, 3),
                    threeDigitGroupNoteId.substring(3, 6), threeDigitGroupNoteId.substring(6, 9));

            AWSCredentials myAmazonS3Credentials = new AWSCredentials() {
                public String getAWSAccessKeyId() {
                    return "YOUR_AWS_ACCESS_KEY_ID";
                }

                public String getAWSSecretKey() {
                    return "YOUR_AWS_SECRET_KEY";
                }
            };

            TransferManager transferManager = new TransferManager(myAmazonS3Credentials);
            ObjectMetadata metadata = new ObjectMetadata();
            // Content length is taken from the byte array because the upload reads from a stream
            // whose size it cannot otherwise know.
            metadata.setContentLength(bitmapdata.length);
            metadata.setContentType("image/png");

            Upload upload = transferManager.upload(bucketName, fileName, inputStream, metadata);
            while (!upload.isDone()) {
                publishProgress((int) Math.round(upload.getProgress().getPercentTransferred()));
            }

            // Only the Completed state counts as success; a failed or canceled transfer returns
            // false.
            return upload.getState() == Transfer.TransferState.Completed;
        }

        protected void onProgressUpdate(Integer... progress) {
            progressText.setText(progress[0] + " %");
        }

        /**
         * Runs on the main thread: it hides the progress views, then reloads the pages on success
         * or shows an error toast otherwise.
         */
        protected void onPostExecute(Boolean imageUploaded) {
            showUploadProgress(false);
            if (imageUploaded) {
                requestNoteStyleUpdate();
            } else {
                Toast.makeText(getActivity(), getString(R.string.error_uploading_image), Toast.LENGTH_LONG).show();
            }
        }
    }

}
