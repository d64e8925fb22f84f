package com.telvibex.java.controller;

import android.content.Context;
import android.widget.Toast;

import com.telvibex.R;
import com.telvibex.java.network.api.ThanksInterface;
import com.telvibex.java.network.response.BaseApiResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sends thanks for notes; the request takes no callback, so callers learn nothing of its outcome.
 */
public class ThanksController extends BaseController {

    private static final String TAG = ThanksController.class.getSimpleName();

    private static ThanksController instance;
    private ThanksInterface thanksInterface;

    public static ThanksController getInstance() {
        instance = new ThanksController();
        return instance;
    }

    public ThanksController() {
        thanksInterface = restAdapter.create(ThanksInterface.class);
    }

    /**
     * Send a thank of the given kind for a note
     * @param context   a context for toast
     * @param noteId    the id of a note
     * @param kind      the kind of thank; a toast is shown when it is not 0
     */
    public void thank(final Context context, int noteId, final int kind) {
        thanksInterface.thank(noteId, kind, new Callback<BaseApiResponse>() {
            @Override
            public void success(BaseApiResponse baseApiResponse, Response response) {
                // Kind 0 is sent silently; any other kind shows a toast once the server accepts
                // it. The cookie is saved in both cases.
                if (kind != 0) {
                    Toast.makeText(context, context.getString(R.string.toast_note_thanked), Toast.LENGTH_LONG).show();
                }
                saveCookie(response.getHeaders());
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }
}
