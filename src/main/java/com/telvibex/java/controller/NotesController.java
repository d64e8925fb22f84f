/*
 * Turns asynchronous Retrofit calls for notes, comments, thanks and how-to sections into local
 * database rows and UI notifications. Most methods send a request and, in the success callback,
 * hand the response headers to saveCookie. They then flatten the returned models through the
 * update*TableInfo helpers and store them in NotesRepository, ThanksRepository or
 * CommentsRepository. Finally they notify a callback passed in by the caller, or post
 * PaginatedUIEvent, StopLoadingUIEvent, ShowEmptyViewEvent, RefreshListEvent or ApiResponseEvent
 * on the default EventBus. List loaders take a cursor or page where zero means the first page,
 * which clears that cached list before the new rows are written. Note HTML is fetched through a
 * second adapter whose converter returns the raw body text.
 */
package com.telvibex.java.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.telvibex.R;
import com.telvibex.android.fragment.NoteFragment;
import com.telvibex.java.database.repository.CommentsRepository;
import com.telvibex.java.database.repository.NotesRepository;
import com.telvibex.java.database.repository.ThanksRepository;
import com.telvibex.java.event.ApiResponseEvent;
import com.telvibex.java.event.HowToNotesListEvent;
import com.telvibex.java.event.LoadHtmlEvent;
import com.telvibex.java.event.NoteActivityEvent;
import com.telvibex.java.event.PaginatedUIEvent;
import com.telvibex.java.event.RefreshListEvent;
import com.telvibex.java.event.ShowEmptyViewEvent;
import com.telvibex.java.event.StopLoadingUIEvent;
import com.telvibex.java.event.UpdateNoteUIEvent;
import com.telvibex.java.model.Comment;
import com.telvibex.java.model.Note;
import com.telvibex.java.model.Thank;
import com.telvibex.java.model.User;
import com.telvibex.java.network.api.CommentsInterface;
import com.telvibex.java.network.api.HowToInterface;
import com.telvibex.java.network.api.NotesHTMLInterface;
import com.telvibex.java.network.api.NotesInterface;
import com.telvibex.java.network.api.ThanksInterface;
import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.network.response.CommentResponse;
import com.telvibex.java.network.response.CommentsResponse;
import com.telvibex.java.network.response.NoteActivityResponse;
import com.telvibex.java.network.response.NoteResponse;
import com.telvibex.java.network.response.NotesResponse;
import com.telvibex.java.network.response.ThanksResponse;
import com.telvibex.java.session.UserSession;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Uses restAdapter, the API URL constant, createSessionRequestInterceptor and saveCookie without
 * declaring them, so all four are inherited from BaseController. Every request is asynchronous,
 * and results arrive later through Retrofit callbacks.
 */
public class NotesController extends BaseController {

    /**
     * getInstance overwrites this on every call, so it always holds the most recently built
     * controller.
     */
    private static NotesController instance;
    private static final String TAG = NotesController.class.getSimpleName();
    /**
     * Built on the string-converting adapter, so its callbacks receive the response body as a
     * String. The four other service proxies use the inherited restAdapter and its converter.
     */
    private NotesHTMLInterface notesHtmlInterface;
    private NotesInterface notesInterface;
    private CommentsInterface commentsInterface;
    private ThanksInterface thanksInterface;
    private HowToInterface howToInterface;

    /**
     * doComment calls this with the server's comment, and only when the request succeeds.
     */
    public interface CommentCallback {
        void addComment(Comment comment);
    }

    /**
     * deleteComment calls this with the same note and comment ids it was given, and only when the
     * request succeeds.
     */
    public interface DeleteCommentCallback {
        void deleteComment(int noteId, int commentId);
    }

    /**
     * Creates five service proxies and a second RestAdapter each time it runs, so every controller
     * instance owns its own set.
     */
    public NotesController() {

        commentsInterface = restAdapter.create(CommentsInterface.class);
        thanksInterface = restAdapter.create(ThanksInterface.class);
        howToInterface = restAdapter.create(HowToInterface.class);

        // The string adapter below takes its request interceptor from
        // createSessionRequestInterceptor and uses the same API URL constant as the inherited
        // adapter.
        notesInterface = restAdapter.create(NotesInterface.class);
        // Adapter that returns raw response bodies as strings (note HTML)
        RestAdapter restStringAdapter = new RestAdapter.Builder()
                .setRequestInterceptor(createSessionRequestInterceptor())
                .setEndpoint(TELVIBEX_API_URL)
                .setConverter(new Converter() {
                    // Ignores the requested type and returns the whole body as one String. When
                    // reading fails, the stack trace is printed and null is returned instead of
                    // throwing ConversionException.
                    @Override
                    public Object fromBody(TypedInput body, Type type) throws ConversionException {
                        // Stays null if an IOException interrupts reading, so text that was
                        // already read is discarded and null is returned.
                        String text = null;
                        try {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(body.in()));
                            StringBuilder out = new StringBuilder();
                            String line;
                            // readLine strips line terminators, so a line break is put back between
                            // the lines. For example, "<p>\r\nhi" becomes "<p>\nhi".
                            while ((line = reader.readLine()) != null) {
                                // The separator goes in only between lines, so no trailing newline
                                // is kept. For example, "a\nb\n" is read as "a" and "b" and comes
                                // back as "a\nb". An empty body comes back as "".
                                if (out.length() > 0) {
                                    out.append('\n');
                                }
                                out.append(line);
                            }
                            text = out.toString();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return text;
                    }

                    // No request-body serialization is provided here: any object passed in gives
                    // null.
                    @Override
                    public TypedOutput toBody(Object object) {
                        return null;
                    }
                }).build();
        // Only the HTML calls go through this adapter. Every other call uses the inherited one.
        notesHtmlInterface = restStringAdapter.create(NotesHTMLInterface.class);
    }

    /**
     * Builds a fresh controller, with new adapters and proxies, on each call instead of reusing
     * the stored instance.
     */
    public static NotesController getInstance() {
        instance = new NotesController();
        return instance;
    }

    /**
     * On a successful response, the new note gets the session's default privacy and comment
     * settings and is stored locally as a draft before callback.onSuccess runs. A null response,
     * or one whose isSuccesss is false, calls onError(null), so the callback must accept a null
     * error.
     */
    public void createNote(final Context context, String noteBody, final ApiResponseCallback<NoteResponse> callback) {
        notesInterface.createNote(noteBody, new Callback<NoteResponse>() {

            @Override
            public void success(NoteResponse noteResponse, Response response) {
                if (noteResponse != null && noteResponse.isSuccesss()) {
                    saveCookie(response.getHeaders());
                    Note note = noteResponse.getNote();
                    boolean privateNotesByDefault = UserSession.getInstance().isPrivateNotesByDefault();
                    boolean allowCommentsByDefault = UserSession.getInstance().isAllowCommentsByDefault();

                    // These defaults are set only on the local copy. The request above sends just
                    // the body.
                    note.setPrivate(privateNotesByDefault);
                    note.setAllowsComments(allowCommentsByDefault);

                    // Stored under type "draft", the same type getDraftNotes uses for the rows it
                    // writes.
                    updateNoteTableInfo(note, "draft");

                    NotesRepository notesRepository = new NotesRepository(context);
                    notesRepository.create(note);
                    callback.onSuccess(noteResponse);
                } else {
                    callback.onError(null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Success here means HTTP 204 No Content. Any other status that reaches success calls
     * onError(null). The local note object is changed only after that check.
     */
    public void updateNoteBody(final Context context, final Note note, final String body, final ApiResponseCallback<NoteResponse> callback) {
        notesInterface.updateNoteBody(note.getNoteId(), body, new Callback<NoteResponse>() {

                    @Override
                    public void success(NoteResponse noteResponse, Response response) {
                        if (response != null && response.getStatus() == HttpURLConnection.HTTP_NO_CONTENT) {
                            saveCookie(response.getHeaders());
                            // The page count is the number of parts separated by "---". For
                            // example, "a---b---c" gives 3 and "a---" gives 1, because split drops
                            // trailing empty strings. A body of "---" alone gives 0.
                            note.setPagesCount(body.split("---").length);
                            note.setBody(body);
                            // A 204 response has no body, so noteResponse is usually null. A new
                            // one is made to carry the locally updated note back to the caller.
                            if (noteResponse == null) noteResponse = new NoteResponse();
                            noteResponse.setNote(note);
                            // This overload copies the note's status into its type, so the stored
                            // row keeps the list it already belongs to.
                            updateNoteTableInfo(note);
                            NotesRepository notesRepository = new NotesRepository(context);
                            notesRepository.invalidateCacheForNoteAndUpdate(note);
                            callback.onSuccess(noteResponse);
                        } else {
                            callback.onError(null);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onError(error);
                    }
                }

        );
    }

    /**
     * The current privacy and comment flags are sent as 1 or 0 together with the new collection
     * and variation ids. The local note gets the new ids only after a 204 response.
     */
    public void updateNoteStyle(final Context context, final Note currentNote, final int newCollectionId, final int newVariationId, final ApiResponseCallback<NoteResponse> callback) {
        notesInterface.updateNoteStyle(currentNote.getNoteId(), newCollectionId, newVariationId, currentNote.isPrivate() ? 1 : 0, currentNote.isAllowsComments() ? 1 : 0, new Callback<NoteResponse>() {

                    @Override
                    public void success(NoteResponse noteResponse, Response response) {
                        if (response != null && response.getStatus() == HttpURLConnection.HTTP_NO_CONTENT) {
                            saveCookie(response.getHeaders());
                            currentNote.setCollectionId(newCollectionId);
                            currentNote.setVariationId(newVariationId);
                            // As in updateNoteBody, a response object is built when the 204 reply
                            // had no body, so onSuccess always receives a NoteResponse carrying
                            // currentNote.
                            if (noteResponse == null) noteResponse = new NoteResponse();
                            noteResponse.setNote(currentNote);
                            updateNoteTableInfo(currentNote);
                            NotesRepository notesRepository = new NotesRepository(context);
                            notesRepository.invalidateCacheForNoteAndUpdate(currentNote);
                            callback.onSuccess(noteResponse);
                        } else {
                            callback.onError(null);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onError(error);
                    }
                }

        );
    }

    /**
     * The callback may be null. A failure is logged and handed to the callback's onError.
     */
    public void shareNoteOnSocialNetworks(final Context context,
                                          final int noteId,
                                          String message,
                                          boolean facebook,
                                          boolean fb_page,
                                          boolean twitter,
                                          boolean tumblr,
                                          boolean evernote,
                                          boolean weibo,
                                          final ApiResponseCallback<BaseApiResponse> callback
    ) {
        // The joined string is searched for each network name to fill six fixed slots. The
        // facebook slot reads the flag itself because "facebook" is also a substring of
        // "facebook_pages". For example, with only fb_page set, the string is "facebook_pages" and
        // only the second slot is non-null.
        String shareNetworkUrlsString = generateShareNetworksArrayString(facebook, fb_page, twitter, tumblr, evernote, weibo);
        String[] urls = new String[]{
                facebook ? "facebook" : null,
                shareNetworkUrlsString.contains("facebook_pages") ? "facebook_pages" : null,
                shareNetworkUrlsString.contains("twitter") ? "twitter" : null,
                shareNetworkUrlsString.contains("evernote") ? "evernote" : null,
                shareNetworkUrlsString.contains("tumblr") ? "tumblr" : null,
                shareNetworkUrlsString.contains("weibo") ? "weibo" : null
        };

        // The slots are passed by position in the order facebook, facebook_pages, twitter,
        // evernote, tumblr, weibo. This order differs from the join order in
        // generateShareNetworksArrayString, so do not reorder them against the interface
        // signature.
        notesInterface.shareNoteOnSocialNetworks(noteId, urls[0], urls[1], urls[2], urls[3], urls[4], urls[5], message,
                new Callback<BaseApiResponse>() {
                    @Override
                    public void success(BaseApiResponse baseApiResponse, Response response) {
                        // No status check is made on success. Any response that reaches here shows
                        // the shared toast, then the optional callback is called.
                        saveCookie(response.getHeaders());
                        Toast.makeText(context, context.getString(R.string.toast_note_shared), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, response.toString());
                        if (callback != null) {
                            callback.onSuccess(baseApiResponse);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d(TAG, error.toString());
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                }
        );
    }

    /**
     * Publishes the note and shares it in one request. The six network slots are built exactly as
     * in shareNoteOnSocialNetworks, and the status is fixed to "published".
     */
    public void publishNote(final Context context,
                            final Note currentNote,
                            final String title,
                            final String body,
                            final boolean allowComments,
                            final boolean featured,
                            final boolean hidden,
                            ArrayList<String> tags,
                            String message,
                            boolean facebook,
                            boolean fb_page,
                            boolean twitter,
                            boolean tumblr,
                            boolean evernote,
                            boolean weibo,
                            final ApiResponseCallback<NoteResponse> callback
    ) {
        String shareNetworkUrlsString = generateShareNetworksArrayString(facebook, fb_page, twitter, tumblr, evernote, weibo);
        String[] urls = new String[]{
                facebook ? "facebook" : null,
                shareNetworkUrlsString.contains("facebook_pages") ? "facebook_pages" : null,
                shareNetworkUrlsString.contains("twitter") ? "twitter" : null,
                shareNetworkUrlsString.contains("evernote") ? "evernote" : null,
                shareNetworkUrlsString.contains("tumblr") ? "tumblr" : null,
                shareNetworkUrlsString.contains("weibo") ? "weibo" : null
        };

        // Stays null when tags is null or empty. Otherwise the tags are comma-joined, so ["a",
        // "b"] becomes "a,b".
        String tagsStringArray = null;
        if (tags != null && tags.size() > 0) {
            tagsStringArray = TextUtils.join(",", tags);
        }

        notesInterface.updateNote(
                currentNote.getNoteId(),
                title,
                body,
                allowComments ? 1 : 0,
                featured ? 1 : 0,
                hidden ? 1 : 0,
                "published",
                tagsStringArray,
                urls[0], urls[1], urls[2], urls[3], urls[4], urls[5], message,
                new Callback<NoteResponse>() {

                    @Override
                    public void success(NoteResponse noteResponse, Response response) {
                        // As with the other updates, only a 204 counts as success. Here the
                        // possibly null noteResponse is passed to onSuccess unchanged, so callers
                        // cannot rely on it for the note.
                        if (response != null && response.getStatus() == HttpURLConnection.HTTP_NO_CONTENT) {
                            saveCookie(response.getHeaders());
                            currentNote.setTitle(title);
                            currentNote.setBody(body);
                            currentNote.setAllowsComments(allowComments);
                            currentNote.setFeatured(featured);
                            // The hidden flag is stored as the note's private flag.
                            currentNote.setPrivate(hidden);
                            currentNote.setStatus("published");
                            // Since the status was just set to "published", the type also becomes
                            // "published", and the row moves to the published list.
                            updateNoteTableInfo(currentNote);
                            NotesRepository notesRepository = new NotesRepository(context);
                            notesRepository.invalidateCacheForNoteAndUpdate(currentNote);
                            callback.onSuccess(noteResponse);
                        } else {
                            callback.onError(null);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onError(error);
                    }
                }

        );
    }

    /**
     * Joins the chosen network names in the fixed order facebook, facebook_pages, twitter, tumblr,
     * evernote, weibo. For example, twitter with weibo gives "twitter,weibo". With nothing chosen
     * the result is "". The "%s" format returns the joined text unchanged.
     */
    private String generateShareNetworksArrayString(boolean facebook,
                                                     boolean fb_page,
                                                     boolean twitter,
                                                     boolean tumblr,
                                                     boolean evernote,
                                                     boolean weibo
    ) {

        ArrayList<String> shareNetworks = new ArrayList<>();
        if (facebook) shareNetworks.add("facebook");
        if (fb_page) shareNetworks.add("facebook_pages");
        if (twitter) shareNetworks.add("twitter");
        if (tumblr) shareNetworks.add("tumblr");
        if (evernote) shareNetworks.add("evernote");
        if (weibo) shareNetworks.add("weibo");
        String shareNetworksArray = "";
        if (shareNetworks.size() > 0) {
            shareNetworksArray = String.format("%s", TextUtils.join(",", shareNetworks));
        }
        return shareNetworksArray;
    }

    /**
     * Takes no callback and reports only through events. A 204 deletes the local row and posts a
     * refresh. Any other status, or a failure, posts a generic error event and leaves the local
     * row in place.
     */
    public void deleteNote(final Context context, final Note note) {
        notesInterface.deleteNote(note.getNoteId(), new Callback<BaseApiResponse>() {
            @Override
            public void success(BaseApiResponse baseApiResponse, Response response) {
                if (response != null && response.getStatus() == HttpURLConnection.HTTP_NO_CONTENT) {
                    saveCookie(response.getHeaders());
                    NotesRepository notesRepository = new NotesRepository(context);
                    // The row is removed before RefreshListEvent is posted, so subscribers that
                    // reload from the repository in response no longer find the deleted note.
                    notesRepository.delete(note);
                    RefreshListEvent refreshListEvent = new RefreshListEvent();
                    EventBus.getDefault().post(refreshListEvent);
                    Toast.makeText(context, context.getString(R.string.toast_note_deleted), Toast.LENGTH_LONG).show();
                } else {
                    ApiResponseEvent apiResponseEvent = ApiResponseEvent.genericErrorEvent();
                    EventBus.getDefault().post(apiResponseEvent);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ApiResponseEvent apiResponseEvent = ApiResponseEvent.genericErrorEvent();
                EventBus.getDefault().post(apiResponseEvent);
            }
        });
    }

    /**
     * Answers from the local repository only; no request is made.
     */
    public boolean hasFeaturedNotes(final Context context, int userId) {
        NotesRepository notesRepository = new NotesRepository(context);
        return notesRepository.hasFeaturedNotes(userId);
    }

    /**
     * oldestNoteId is the paging cursor, and 0 asks for the first page. The same callback serves
     * both endpoint variants chosen at the bottom of the method.
     */
    public void getFeaturedNotes(final Context context, final int userId, final int oldestNoteId) {

        Callback<NotesResponse> callback = new Callback<NotesResponse>() {
            @Override
            public void success(NotesResponse notes, Response response) {
                saveCookie(response.getHeaders());
                NotesRepository notesRepository = new NotesRepository(context);
                // Only a first-page load clears this user's cached featured notes, so later pages
                // append to what is already stored.
                if (oldestNoteId == 0) {
                    notesRepository.deleteFeatured(userId);
                }
                List<Note> notesList = notes.getNotes();
                // The new cursor is the id of the last note in this page, or 0 when the page is
                // empty.
                int newOldestNoteId = calculateLastNoteId(notesList);
                updateNotesDatabase(notesList, notesRepository, "featured");
                // Unlike the other loaders, this event also carries the cursor that was requested,
                // so subscribers can tell a first page (0) from a later one.
                PaginatedUIEvent paginatedUIEvent = new PaginatedUIEvent(newOldestNoteId, oldestNoteId);
                EventBus.getDefault().post(paginatedUIEvent);

                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);

                // This reflects only the page just loaded, so an empty later page also posts true.
                ShowEmptyViewEvent showEmptyViewEvent = new ShowEmptyViewEvent(notesList.isEmpty());
                EventBus.getDefault().post(showEmptyViewEvent);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("TELVIBEX-ITEMS", "fail");
                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);
            }
        };

        // For the signed-in user the endpoint takes no user id. For anyone else the id is sent as
        // text. The leading 0 is passed unchanged to both variants.
        if (UserSession.getInstance().getUser().getUserId() == userId) {
            notesInterface.getFeatured(
                    0,
                    oldestNoteId,
                    callback);
        } else {
            notesInterface.getFeatured(
                    String.valueOf(userId),
                    0,
                    oldestNoteId,
                    callback);
        }
    }

    /**
     * Same flow as getFeaturedNotes, but for published notes. The paginated event carries only the
     * new cursor.
     */
    public void getPublishedNotes(final Context context, final int userId, final int oldestNoteId) {

        Callback<NotesResponse> callback = new Callback<NotesResponse>() {
            @Override
            public void success(NotesResponse notes, Response response) {
                saveCookie(response.getHeaders());
                NotesRepository notesRepository = new NotesRepository(context);
                // Only a first-page load clears the user's cached published notes.
                if (oldestNoteId == 0) {
                    notesRepository.deletePublished(userId);
                }
                List<Note> notesList = notes.getNotes();
                int newOldestNoteId = calculateLastNoteId(notesList);
                updateNotesDatabase(notesList, notesRepository, "published");


                PaginatedUIEvent paginatedUIEvent = new PaginatedUIEvent(newOldestNoteId);
                EventBus.getDefault().post(paginatedUIEvent);

                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);

                ShowEmptyViewEvent showEmptyViewEvent = new ShowEmptyViewEvent(notesList.isEmpty());
                EventBus.getDefault().post(showEmptyViewEvent);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("TELVIBEX-ITEMS", "fail");
                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);
            }
        };

        // The own-user and other-user endpoints are chosen the same way as for featured notes.
        if (UserSession.getInstance().getUser().getUserId() == userId) {
            notesInterface.getPublished(
                    0,
                    oldestNoteId,
                    callback);
        } else {
            notesInterface.getPublished(
                    String.valueOf(userId),
                    0,
                    oldestNoteId,
                    callback);
        }
    }

    /**
     * sectionId must be numeric text, because the success path parses it with Integer.valueOf and
     * a NumberFormatException would be thrown inside the callback. This endpoint has no paging
     * cursor.
     */
    public void getNotesForHowToSection(final Context context, final String sectionId) {

        Callback<NotesResponse> callback = new Callback<NotesResponse>() {

            @Override
            public void success(NotesResponse notes, Response response) {
                saveCookie(response.getHeaders());
                NotesRepository notesRepository = new NotesRepository(context);

                List<Note> notesList = notes.getNotes();

                int sectionIdInt = Integer.valueOf(sectionId);
                // Ends as the user id of the last note in the list. For an empty list it stays 0,
                // and deletePublished(0) and the event still run with that value.
                int userId = 0;
                for (Note note : notesList) {
                    note.setHowToSectionId(sectionIdInt);
                    userId = note.getUser().getUserId();
                }

                // All cached published notes of that user are cleared before every store, not only
                // on a first page, and the section notes are then written as "published".
                notesRepository.deletePublished(userId);
                updateNotesDatabase(notesList, notesRepository, "published");
                HowToNotesListEvent howToNotesListEvent = new HowToNotesListEvent(sectionId, userId);
                EventBus.getDefault().post(howToNotesListEvent);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("TELVIBEX-ITEMS", "fail getHowToSections");
                ApiResponseEvent apiResponseEvent;
                // Network errors pass the RetrofitError into the event, and all other errors post
                // the plain generic event.
                if (error.isNetworkError()) {
                    apiResponseEvent = ApiResponseEvent.genericErrorEvent(error);
                } else {
                    apiResponseEvent = ApiResponseEvent.genericErrorEvent();
                }
                EventBus.getDefault().post(apiResponseEvent);
            }

        };
        howToInterface.getNotesForSection(
                sectionId,
                callback);
    }


    /**
     * Always sends the user id, including for the signed-in user. The cursor comes from the notes'
     * paging id, not their note id.
     */
    public void getFavoriteNotes(final Context context, final int userId, final int oldestNoteId) {

        Callback<NotesResponse> callback = new Callback<NotesResponse>() {
            @Override
            public void success(NotesResponse notes, Response response) {
                saveCookie(response.getHeaders());
                NotesRepository notesRepository = new NotesRepository(context);
                // A first-page load clears the favorites cached for this user.
                if (oldestNoteId == 0) {
                    notesRepository.deleteFavorite(userId);
                }

                List<Note> notesList = notes.getNotes();
                int newOldestNoteId = calculateLastNotePagingId(notesList);
                // Each note is stamped with the list owner's id before storing, so the stored
                // favorite rows are tied to this user.
                for (Note note : notesList) {
                    note.setFavoriteUserId(userId);
                }
                updateNotesDatabase(notesList, notesRepository, "favorite");

                PaginatedUIEvent paginatedUIEvent = new PaginatedUIEvent(newOldestNoteId);
                EventBus.getDefault().post(paginatedUIEvent);

                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);

                ShowEmptyViewEvent showEmptyViewEvent = new ShowEmptyViewEvent(notesList.isEmpty());
                EventBus.getDefault().post(showEmptyViewEvent);
            }

            @Override
            public void failure(RetrofitError error) {

                Log.d("TELVIBEX-ITEMS", "fail");
                if (error.getResponse() != null) {
                    Log.d("getFavoriteNotes", "response "+ error.getResponse().getReason() + " network? " + error.isNetworkError());
                }
                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);
            }
        };

        notesInterface.getFavorites(
                String.valueOf(userId),
                0,
                oldestNoteId,
                callback);

    }

    /**
     * Drafts belong to the signed-in user only, so no user id is sent, and a first-page load
     * clears every stored draft.
     */
    public void getDraftNotes(final Context context, final int oldestNoteId) {

        Callback<NotesResponse> callback = new Callback<NotesResponse>() {
            @Override
            public void success(NotesResponse notes, Response response) {
                saveCookie(response.getHeaders());
                NotesRepository notesRepository = new NotesRepository(context);
                if (oldestNoteId == 0) {
                    notesRepository.deleteDrafts();
                }
                List<Note> notesList = notes.getNotes();
                // Drafts page by note id, while favorites and the newsfeed page by paging id.
                int newOldestNoteId = calculateLastNoteId(notesList);
                updateNotesDatabase(notesList, notesRepository, "draft");


                PaginatedUIEvent paginatedUIEvent = new PaginatedUIEvent(newOldestNoteId);
                EventBus.getDefault().post(paginatedUIEvent);

                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);

                ShowEmptyViewEvent showEmptyViewEvent = new ShowEmptyViewEvent(notesList.isEmpty());
                EventBus.getDefault().post(showEmptyViewEvent);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("TELVIBEX-ITEMS", "fail");
                if (error.getResponse() != null) {
                    Log.d("getDraftNotes", "response "+ error.getResponse().getReason() + " network? " + error.isNetworkError());
                }
                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);
            }
        };

        notesInterface.getDrafts(
                0,
                oldestNoteId,
                callback);
    }

    /**
     * The newsfeed uses the paging id as its cursor, and a first-page load clears the whole cached
     * newsfeed.
     */
    public void getNewsfeed(final Context context, final int oldestNoteId) {

        Callback<NotesResponse> callback = new Callback<NotesResponse>() {
            @Override
            public void success(NotesResponse notes, Response response) {
                saveCookie(response.getHeaders());
                NotesRepository notesRepository = new NotesRepository(context);
                if (oldestNoteId == 0) {
                    notesRepository.deleteNewsfeed();
                }
                List<Note> notesList = notes.getNotes();
                int newOldestNoteId = calculateLastNotePagingId(notesList);
                updateNotesDatabase(notesList, notesRepository, "newsfeed");


                PaginatedUIEvent paginatedUIEvent = new PaginatedUIEvent(newOldestNoteId);
                EventBus.getDefault().post(paginatedUIEvent);

                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);

                ShowEmptyViewEvent showEmptyViewEvent = new ShowEmptyViewEvent(notesList.isEmpty());
                EventBus.getDefault().post(showEmptyViewEvent);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("TELVIBEX-ITEMS", "fail");
                if (error.getResponse() != null) {
                    Log.d("getNewsfeed", "response "+ error.getResponse().getReason() + " network? " + error.isNetworkError());
                }
                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);
            }
        };

        notesInterface.getNewsfeed(
                0,
                oldestNoteId,
                callback);
    }

    /**
     * The tag serves as both the delete key and the stored note type, so each tag keeps its own
     * cached list. The paginated event carries the tag so subscribers can match it.
     */
    public void getExploreNotes(final Context context, final String tag, final int oldestNoteId) {

        Callback<NotesResponse> callback = new Callback<NotesResponse>() {
            @Override
            public void success(NotesResponse notes, Response response) {
                saveCookie(response.getHeaders());
                NotesRepository notesRepository = new NotesRepository(context);
                if (oldestNoteId == 0) {
                    notesRepository.deleteExplore(tag);
                }
                List<Note> notesList = notes.getNotes();
                int newOldestNoteId = calculateLastNoteId(notesList);
                updateNotesDatabase(notesList, notesRepository, tag);

                PaginatedUIEvent paginatedUIEvent = new PaginatedUIEvent(newOldestNoteId, tag);
                EventBus.getDefault().post(paginatedUIEvent);

                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);

                ShowEmptyViewEvent showEmptyViewEvent = new ShowEmptyViewEvent(notesList.isEmpty());
                EventBus.getDefault().post(showEmptyViewEvent);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("TELVIBEX-ITEMS", "fail");
                if (error.getResponse() != null) {
                    Log.d("getExploreNotes", "response "+ error.getResponse().getReason() + " network? " + error.isNetworkError());
                }
                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);
            }
        };

        notesInterface.getExplore(
                tag,
                0,
                oldestNoteId,
                callback);
    }

    /**
     * Shortcut that requests the HTML with empty collection and variation ids and 0 pages, and no
     * callback, so the result arrives only as a LoadHtmlEvent.
     */
    public void getMyUserNoteHTML(int noteId) {
        String collectionId = "";
        String variationId = "";
        int pages = 0;
        ApiResponseCallback<NoteResponse> optionalCallback = null;
        getMyUserNoteHTML(noteId, collectionId, variationId, pages, optionalCallback);
    }

    /**
     * With a callback, success hands over a NoteResponse that holds only the HTML. Without one, a
     * LoadHtmlEvent is posted. A failure without a callback is silent.
     */
    public void getMyUserNoteHTML(final int noteId, String collectionId, String variationId, int pages, final ApiResponseCallback<NoteResponse> optionalCallback) {
        notesHtmlInterface.getMyUserNoteHTML(String.valueOf(noteId), collectionId, variationId, pages, new Callback<String>() {
            @Override
            public void success(String html, Response response) {
                saveCookie(response.getHeaders());
                if (optionalCallback != null) {
                    NoteResponse noteResponse = new NoteResponse();
                    // If the converter could not read the body, html is null here and is passed on
                    // as null.
                    noteResponse.setNoteHTML(html);
                    optionalCallback.onSuccess(noteResponse);
                } else {
                    LoadHtmlEvent loadHtmlEvent = new LoadHtmlEvent(noteId, html);
                    EventBus.getDefault().post(loadHtmlEvent);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (optionalCallback != null) {
                    optionalCallback.onError(error);
                }
            }
        });

    }

    /**
     * Same as the five-argument overload with empty collection and variation ids.
     */
    public void getMyUserNoteHTML(final int noteId, int pages, final ApiResponseCallback<NoteResponse> optionalCallback) {
        notesHtmlInterface.getMyUserNoteHTML(String.valueOf(noteId), "", "", pages, new Callback<String>() {
            @Override
            public void success(String html, Response response) {
                saveCookie(response.getHeaders());
                if (optionalCallback != null) {
                    NoteResponse noteResponse = new NoteResponse();
                    noteResponse.setNoteHTML(html);
                    optionalCallback.onSuccess(noteResponse);
                } else {
                    LoadHtmlEvent loadHtmlEvent = new LoadHtmlEvent(noteId, html);
                    EventBus.getDefault().post(loadHtmlEvent);
                }
            }

            @Override
            public void failure(RetrofitError error) {

                if (optionalCallback != null) {
                    optionalCallback.onError(error);
                }
            }
        });

    }

    /**
     * Fetches another user's note HTML by user and note id. Success behaves as in
     * getMyUserNoteHTML, but failure is dropped: neither the callback nor any event is notified.
     */
    public void getOtherUserNoteHTML(int userId, final int noteId, int pages, final ApiResponseCallback<NoteResponse> optionalCallback) {
        notesHtmlInterface.getOtherUserNoteHTML(String.valueOf(userId), String.valueOf(noteId), pages, new Callback<String>() {
            @Override
            public void success(String html, Response response) {
                saveCookie(response.getHeaders());
                if (optionalCallback != null) {
                    NoteResponse noteResponse = new NoteResponse();
                    noteResponse.setNoteHTML(html);
                    optionalCallback.onSuccess(noteResponse);
                } else {
                    LoadHtmlEvent loadHtmlEvent = new LoadHtmlEvent(noteId, html);
                    EventBus.getDefault().post(loadHtmlEvent);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Stores the given HTML against the note's id and type. Despite the method name, no URL is
     * involved.
     */
    public void saveNoteUrl(Context context, final Note note, String noteHTML) {
        NotesRepository notesRepository = new NotesRepository(context);
        notesRepository.saveNoteHTML(noteHTML, note.getNoteId(), note.getType());
    }

    /**
     * Writes the caller's thank value and count to the stored row identified by the note's id and
     * type.
     */
    public void saveNoteThank(Context context, final Note note, int thank, int thanksCount) {
        NotesRepository notesRepository = new NotesRepository(context);
        notesRepository.saveNoteThank(thank, thanksCount, note.getNoteId(), note.getType());
    }

    /**
     * Writes the favorite flag to the stored row identified by the note's id and type.
     */
    public void saveNoteFavorite(Context context, final Note note, boolean favorite) {
        NotesRepository notesRepository = new NotesRepository(context);
        notesRepository.saveNoteFavorite(favorite, note.getNoteId(), note.getType());
    }

    /**
     * Posts the cached note first, which may be null when nothing is stored, then fetches a fresh
     * copy. On success it posts again, so subscribers can receive two UpdateNoteUIEvents for one
     * call.
     */
    public void getMyUserNote(final Context context, final Note note) {
        final NotesRepository notesRepository = new NotesRepository(context);
        int pages = 0;

        UpdateNoteUIEvent updateNoteUIEvent = new UpdateNoteUIEvent(notesRepository.getNote(note.getNoteId(), note.getType(), context));
        EventBus.getDefault().post(updateNoteUIEvent);

        notesInterface.getMyUserNote(
                String.valueOf(note.getNoteId()),
                String.valueOf(note.getCollectionId()),
                String.valueOf(note.getVariationId()),
                pages,
                new Callback<NoteResponse>() {
                    @Override
                    public void success(NoteResponse noteResponse, Response response) {
                        saveCookie(response.getHeaders());
                        // The lookup uses the server's note id with the caller's type, and the old
                        // row is deleted only when one exists.
                        Note cachedNote = notesRepository.getNote(noteResponse.getNote().getNoteId(), note.getType(), context);
                        if (cachedNote != null) {
                            notesRepository.delete(notesRepository.getNote(noteResponse.getNote().getNoteId(), note.getType(), context));
                        }
                        // Keeps the caller's type, so the refreshed row stays in the same cached
                        // list.
                        updateNoteTableInfo(noteResponse.getNote(), note.getType());
                        notesRepository.create(noteResponse.getNote());

                        UpdateNoteUIEvent updateNoteUIEvent = new UpdateNoteUIEvent(notesRepository.getNote(noteResponse.getNote().getNoteId(), note.getType(), context));
                        EventBus.getDefault().post(updateNoteUIEvent);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A 404 shows the deleted-note toast and posts no event, and the cached
                        // row is left in place. Any other failure posts a generic error event.
                        if (error != null && error.getResponse() != null && error.getResponse().getStatus() == HttpURLConnection.HTTP_NOT_FOUND) {
                            Toast.makeText(context, context.getString(R.string.toast_note_was_deleted), Toast.LENGTH_LONG).show();
                        } else {
                            ApiResponseEvent apiResponseEvent = ApiResponseEvent.genericErrorEvent();
                            EventBus.getDefault().post(apiResponseEvent);
                        }
                    }
                }
        );
    }

    /**
     * Same cache-first then refresh flow as getMyUserNote, addressed by the note author's id.
     */
    public void getOtherUserNote(final Context context, final Note note) {
        final NotesRepository notesRepository = new NotesRepository(context);

        UpdateNoteUIEvent updateNoteUIEvent = new UpdateNoteUIEvent(notesRepository.getNote(note.getNoteId(), note.getType(), context));
        EventBus.getDefault().post(updateNoteUIEvent);

        notesInterface.getOtherUserNote(String.valueOf(note.getUserId()),
                String.valueOf(note.getNoteId()),
                new Callback<NoteResponse>() {
                    @Override
                    public void success(NoteResponse noteResponse, Response response) {
                        saveCookie(response.getHeaders());
                        // Deletes the cached row for this id and type before inserting the fresh
                        // copy, so the list does not hold two rows for the note.
                        notesRepository.delete(notesRepository.getNote(noteResponse.getNote().getNoteId(), note.getType(), context));
                        updateNoteTableInfo(noteResponse.getNote(), note.getType());
                        // The server copy has no favorite owner, so the local note's value is
                        // carried over to keep the row in its favorites list.
                        noteResponse.getNote().setFavoriteUserId(note.getFavoriteUserId());
                        notesRepository.create(noteResponse.getNote());

                        UpdateNoteUIEvent updateNoteUIEvent = new UpdateNoteUIEvent(notesRepository.getNote(noteResponse.getNote().getNoteId(), note.getType(), context));
                        EventBus.getDefault().post(updateNoteUIEvent);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (error != null && error.getResponse() != null && error.getResponse().getStatus() == HttpURLConnection.HTTP_NOT_FOUND) {
                            Toast.makeText(context, context.getString(R.string.toast_note_was_deleted), Toast.LENGTH_LONG).show();
                        } else {
                            ApiResponseEvent apiResponseEvent = ApiResponseEvent.genericErrorEvent();
                            EventBus.getDefault().post(apiResponseEvent);
                        }
                    }
                });
    }


    /**
     * Posts the cached activity thanks and comments at once, then asks the server for up to limit
     * items. On success the cached activity rows are replaced and the callback gets the new lists.
     * Failure is only logged, so the callback is never called.
     */
    public void getNoteActivity(Context context, final int noteId, int limit, final NoteFragment.ActivityCallback callback) {
        final ThanksRepository thanksRepository = new ThanksRepository(context);
        List<Thank> activityThanks = thanksRepository.getActivityThanks(noteId);

        final CommentsRepository commentsRepository = new CommentsRepository(context);
        List<Comment> activityComments = commentsRepository.getActivityComment(noteId);

        NoteActivityEvent noteActivityEvent = new NoteActivityEvent(activityThanks, activityComments);
        EventBus.getDefault().post(noteActivityEvent);

        notesInterface.getNoteActivity(
                noteId,
                limit,
                new Callback<NoteActivityResponse>() {
                    @Override
                    public void success(NoteActivityResponse noteActivityResponse, Response response) {
                        saveCookie(response.getHeaders());

                        // Only this note's activity thanks are removed before the new ones are
                        // stored. Comments are handled the same way below.
                        thanksRepository.deleteActivityThanks(noteId);
                        List<Thank> thanks = noteActivityResponse.getNoteActivity().getThanksObject().getThanks();
                        for (Thank thank : thanks) {
                            // init() runs before the note id and activity flag are set, so those
                            // two values override anything it assigns.
                            thank.init();
                            thank.setNoteId(noteId);
                            thank.setActivity(true);
                            thanksRepository.create(thank);
                        }

                        commentsRepository.deleteActivityComments(noteId);
                        List<Comment> comments = noteActivityResponse.getNoteActivity().getCommentsObject().getComments();
                        for (Comment comment : comments) {
                            comment.init();
                            comment.setNoteId(noteId);
                            comment.setActivity(true);
                            commentsRepository.create(comment);
                        }

                        // The callback gets the lists just parsed from the response, not a fresh
                        // read from the repository.
                        callback.showActivity(thanks, comments);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.i(TAG, error.toString());
                        if (error.getResponse() != null)
                            Log.i(TAG, error.getResponse().getStatus() + " " + error.getResponse().getReason() + " url: " + error.getResponse().getUrl());
                    }
                });
    }

    /**
     * page 0 clears the stored thanks and flags the first ten as activity through
     * updateThanksDatabase. The paginated event carries the last thank's id, or 0 for an empty
     * page.
     */
    public void getNoteThanks(final Context context, final int noteId, final int page) {

        Callback<ThanksResponse> callback = new Callback<ThanksResponse>() {
            @Override
            public void success(ThanksResponse thanksResponse, Response response) {
                saveCookie(response.getHeaders());
                ThanksRepository thanksRepository = new ThanksRepository(context);
                if (page == 0) {
                    thanksRepository.deleteThanks(noteId);
                }
                List<Thank> thanks = thanksResponse.getThanks();
                int lastThankId = calculateLastThankId(thanks);

                updateThanksDatabase(thanks, noteId, thanksRepository, page == 0);

                PaginatedUIEvent paginatedUIEvent = new PaginatedUIEvent(lastThankId);
                EventBus.getDefault().post(paginatedUIEvent);

                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);
            }

            @Override
            public void failure(RetrofitError error) {
                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);
            }
        };

        thanksInterface.getThanks(
                noteId,
                0,
                page,
                callback);
    }


    /**
     * Same flow as getNoteThanks, but for comments: page 0 clears the note's stored comments and
     * the cursor is the last comment's id.
     */
    public void getNoteComments(final Context context, final int noteId, final int page) {
        Callback<CommentsResponse> callback = new Callback<CommentsResponse>() {
            @Override
            public void success(CommentsResponse commentsResponse, Response response) {
                saveCookie(response.getHeaders());

                CommentsRepository commentsRepository = new CommentsRepository(context);
                if (page == 0) {
                    commentsRepository.deleteComments(noteId);
                }

                List<Comment> comments = commentsResponse.getComments();
                int lastCommentId = calculateLastCommentId(comments);

                updateCommentsDatabase(comments, noteId, commentsRepository, page == 0);

                PaginatedUIEvent paginatedUIEvent = new PaginatedUIEvent(lastCommentId);
                EventBus.getDefault().post(paginatedUIEvent);

                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);
            }

            @Override
            public void failure(RetrofitError error) {
                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);
            }
        };

        commentsInterface.getComments(
                noteId,
                0,
                page,
                callback);
    }

    /**
     * commentCallback must not be null. It receives the created comment only on success; a
     * failure posts a generic error and stops the loading lists. Nothing is written to the local
     * repository here.
     */
    public void doComment(Context context, final int noteId, String comment, final CommentCallback commentCallback) {
        Callback<CommentResponse> callback = new Callback<CommentResponse>() {
            @Override
            public void success(CommentResponse commentResponse, Response response) {
                // No headers are passed to saveCookie and no status is checked, and
                // commentResponse must not be null.
                commentCallback.addComment(commentResponse.getComment());
            }

            @Override
            public void failure(RetrofitError error) {
                ApiResponseEvent apiResponseEvent = ApiResponseEvent.genericErrorEvent(error);
                EventBus.getDefault().post(apiResponseEvent);
                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);
            }
        };

        commentsInterface.comment(
                noteId,
                comment,
                callback);
    }


    /**
     * deleteCommentCallback must not be null and is called only on success. A failure is only
     * logged, so the caller gets no notice and no event is posted.
     */
    public void deleteComment(final Context context, final int noteId, final int commentId, final DeleteCommentCallback deleteCommentCallback) {
        Callback<BaseApiResponse> callback = new Callback<BaseApiResponse>() {
            @Override
            public void success(BaseApiResponse commentResponse, Response response) {
                deleteCommentCallback.deleteComment(noteId, commentId);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, "deleteComment failure");
            }
        };
        commentsInterface.deleteComment(
                noteId,
                commentId,
                callback);
    }

    /**
     * Local lookup only, where status is passed as the stored type key.
     */
    public Note getNote(Context context, int noteId, String status) {
        NotesRepository notesRepository = new NotesRepository(context);
        return notesRepository.getNote(noteId, status, context);
    }

    /**
     * Changes only the local follow flag for the note; no request is made.
     */
    public void updateUserNoteFollowing(Context context, Note note, boolean newFollowStatus) {
        NotesRepository notesRepository = new NotesRepository(context);
        notesRepository.updateFollowing(note, newFollowStatus);
    }

    /**
     * Returns the id of the list's last note, or 0 for a null or empty list. Because 0 is also the
     * first-page value, an empty page reports the same cursor a fresh load starts with.
     */
    private int calculateLastNoteId(List<Note> notes) {
        return (notes != null && notes.size() > 0) ? notes.get(notes.size() - 1).getNoteId() : 0;
    }

    /**
     * Returns the id of the last comment, or 0 for a null or empty list.
     */
    private int calculateLastCommentId(List<Comment> comments) {
        return (comments != null && comments.size() > 0) ? comments.get(comments.size() - 1).getCommentId() : 0;
    }

    /**
     * Returns the id of the last thank, or 0 for a null or empty list.
     */
    private int calculateLastThankId(List<Thank> thanks) {
        return (thanks != null && thanks.size() > 0) ? thanks.get(thanks.size() - 1).getThankId() : 0;
    }

    /**
     * Returns the paging id of the last note, or 0 for a null or empty list. Favorites and the
     * newsfeed use it as their cursor.
     */
    private int calculateLastNotePagingId(List<Note> notes) {
        return (notes != null && notes.size() > 0) ? notes.get(notes.size() - 1).getPagingId() : 0;
    }

    /**
     * notes must not be null. Each note gets the tag as its type before being inserted, and no
     * existing rows are removed here.
     */
    private void updateNotesDatabase(List<Note> notes, NotesRepository notesRepository, String tag) {
        for (Note note : notes) {
            updateNoteTableInfo(note, tag);
            notesRepository.create(note);
        }
    }

    /**
     * The first ten items of the first page are flagged as activity. For example, with 15 thanks,
     * positions 0 to 9 are flagged and 10 to 14 are not; later pages flag none. indexOf returns
     * the first equal element, so an item equal to an earlier one takes that earlier position. It
     * also scans the list once per item.
     */
    private void updateThanksDatabase(List<Thank> thanks, int noteId, ThanksRepository thanksRepository, boolean firstPage) {
        for (Thank thank : thanks) {
            updateThankTableInfo(thank, noteId, firstPage && thanks.indexOf(thank) < 10);
            thanksRepository.create(thank);
        }
    }


    /**
     * Follows the same first-ten rule as updateThanksDatabase. For example, with 3 comments on
     * page 0 all three are flagged, and on page 1 none are.
     */
    private void updateCommentsDatabase(List<Comment> comments, int noteId, CommentsRepository commentsRepository, boolean firstPage) {
        for (Comment comment : comments) {
            updateCommentTableInfo(comment, noteId, firstPage && comments.indexOf(comment) < 10);
            commentsRepository.create(comment);
        }
    }

    /**
     * Uses the note's status as its type, so a note with status "published" is stored as type
     * "published".
     */
    private void updateNoteTableInfo(Note note) {
        updateNoteTableInfo(note, note.getStatus());
    }

    /**
     * Copies the nested user's fields into the note's flat columns. When there is no user, those
     * columns and the thank value are left as they were. The type, the tags column and the thanks
     * string are set in every case.
     */
    private void updateNoteTableInfo(Note note, String tag) {
        User noteUser = note.getUser();
        if (noteUser != null) {
            note.setUserId(noteUser.getUserId());
            note.setUserUsername(noteUser.getUsername());
            note.setUserAvatarUrl(noteUser.getAvatarUrl());
            note.setUserNotesCount(noteUser.getNotesCount());
            note.setUserCity(noteUser.getCity());
            note.setUserFollowing(noteUser.isFollowing());

            // A note carrying the current user's personal thank stores its kind, and one without
            // stores 0.
            if (note.getPersonalNoteThank() != null) {
                note.setThank(note.getPersonalThankKind());
            } else {
                note.setThank(0);
            }
        }

        note.setType(tag);
        note.updateTagsDBColumnAccordingToServerInfo();
        note.setThanksString(note.getNoteThanks());
    }

    /**
     * Copies the user's id, name and avatar when a user is present, then always sets the note id
     * and the activity flag.
     */
    private void updateThankTableInfo(Thank thank, int noteId, boolean isActivity) {
        User user = thank.getUser();
        if (user != null) {
            thank.setUserId(user.getUserId());
            thank.setUserUsername(user.getUsername());
            thank.setUserAvatarUrl(user.getAvatarUrl());
        }
        thank.setNoteId(noteId);
        thank.setActivity(isActivity);
    }

    /**
     * Same as updateThankTableInfo, applied to a comment.
     */
    private void updateCommentTableInfo(Comment comment, int noteId, boolean isActivity) {
        User user = comment.getUser();
        if (user != null) {
            comment.setUserId(user.getUserId());
            comment.setUserUsername(user.getUsername());
            comment.setUserAvatarUrl(user.getAvatarUrl());
        }
        comment.setNoteId(noteId);
        comment.setActivity(isActivity);
    }
}
