/*
 * Loads the help sections and posts them as a HowToSectionsEvent on the default EventBus. A
 * failure is posted as an ApiResponseEvent instead.
 */
package com.telvibex.java.controller;

import android.util.Log;

import com.telvibex.java.event.ApiResponseEvent;
import com.telvibex.java.event.HowToSectionsEvent;
import com.telvibex.java.network.api.HowToInterface;
import com.telvibex.java.network.response.HowToSectionsResponse;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HowToController extends BaseController {

    private static final String TAG = HowToController.class.getSimpleName();

    private static HowToController instance;
    private HowToInterface howToInterface;

    public HowToController() {
        howToInterface = restAdapter.create(HowToInterface.class);
    }

    /**
     * A new controller is built on every call.
     */
    public static HowToController getInstance() {
        instance = new HowToController();
        return instance;
    }

    public void getHowToSections() {

        howToInterface.getHowToSections(new Callback<HowToSectionsResponse>() {
            @Override
            public void success(HowToSectionsResponse howToSectionsResponse, Response response) {
                saveCookie(response.getHeaders());

                HowToSectionsEvent event = new HowToSectionsEvent(howToSectionsResponse.getSections());
                EventBus.getDefault().post(event);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("TELVIBEX-ITEMS", "fail getHowToSections");
                ApiResponseEvent event;
                // Network failures carry the RetrofitError inside the event; HTTP, conversion and
                // unexpected failures get the plain generic event.
                if (error.isNetworkError()) {
                    event = ApiResponseEvent.genericErrorEvent(error);
                } else {
                    event = ApiResponseEvent.genericErrorEvent();
                }
                EventBus.getDefault().post(event);
            }
        });
    }
}
