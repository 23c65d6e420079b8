/*
 * Runs the home screen, from which the user starts or stops a radio stream, opens a live video
 * stream and picks a station from a list downloaded from a server. Taps on the two play buttons go
 * through AdsManager.showInterAdOnClick, and its listener callback chooses the radio or video
 * action by the type string it is given. The chosen station's title and URLs are stored through
 * Prefs and copied into the static Constant fields that the playback code reads. Playback state
 * arrives as Tools events between onStart and onStop and drives the spinner and the play or stop
 * icon.
 */
package com.jalleria.fundacionsanpedro.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.jalleria.fundacionsanpedro.R;
import com.jalleria.fundacionsanpedro.activities.VideoPlayerActivity;
import com.jalleria.fundacionsanpedro.adapters.FrequencyAdapter;
import com.jalleria.fundacionsanpedro.interfaces.InterAdListener;
import com.jalleria.fundacionsanpedro.models.FrequencyModel;
import com.jalleria.fundacionsanpedro.services.RadioManager;
import com.jalleria.fundacionsanpedro.utils.AdsManager;
import com.jalleria.fundacionsanpedro.utils.Constant;
import com.jalleria.fundacionsanpedro.utils.Log;
import com.jalleria.fundacionsanpedro.utils.Methods;
import com.jalleria.fundacionsanpedro.utils.Prefs;
import com.jalleria.fundacionsanpedro.utils.Tools;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class HomeFragment extends Fragment implements Tools.EventListener, View.OnClickListener {

    /**
     * Static, so shared by every instance: isVideoPlaying blocks starting radio and switching
     * frequency, and isURLChanged marks a newly chosen station until changeFrequency consumes it.
     */
    public static boolean isURLChanged, isVideoPlaying;
    RadioManager radioManager;
    ProgressBar progressBar;
    ImageView adbanner, radio_ic;
    ExtendedFloatingActionButton btnPlay_radio, btnPlay_video, f_card;
    Tools tools;
    AdsManager adsManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        Methods.getActionBar(getActivity()).setTitle(getString(R.string.app_name));
        Methods.getActionBar(getActivity()).setSubtitle("");

        tools = new Tools(getContext());
        radioManager = RadioManager.with();

        // The position argument is ignored; only the type matters, "radio" from this fragment's
        // onClick and "video" from the video button, and any other type does nothing.
        adsManager = new AdsManager(getActivity(), new InterAdListener() {
            @Override
            public void onClick(int position, String type) {
                switch (type) {
                    case "radio":
                        // A start or stop is refused while video plays, and both branches refuse a
                        // null or empty stream URL, so the service is never asked to play without
                        // a station.
                        if (!isVideoPlaying) {
                            if (!isPlaying()) {
                                if (Constant.RADIO_STREAM_URL==null || Constant.RADIO_STREAM_URL.isEmpty()) {
                                    Methods.errorDialog(getActivity(),getString(R.string.error),getString(R.string.choose_frequency_error));
                                } else {
                                    startStopPlaying();
                                    AudioManager audioMgr = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                                    int streamVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                                    // Checked only after starting, not stopping: a music volume of
                                    // 0 or 1 shows the low-volume hint, while 2 or more shows
                                    // nothing.
                                    if (streamVolume < 2) {
                                        makeSnackBar(R.string.volume_low);
                                    }
                                }
                            } else {
                                if (Constant.RADIO_STREAM_URL==null || Constant.RADIO_STREAM_URL.isEmpty()) {
                                    Methods.errorDialog(getActivity(),getString(R.string.error),getString(R.string.choose_frequency_error));
                                } else {
                                    startStopPlaying();
                                }
                            }
                        } else {
                            Methods.errorDialog(getActivity(),getString(R.string.error),getString(R.string.video_is_playing_error));
                        }
                        break;
                    case "video":
                        playLiveVideo();
                        break;
                }
            }
        });

        // The download runs in the background and the view is shown at once; its result is
        // handled on the UI thread once the request returns or fails. A failed download yields
        // null, Gson then yields null, and the saved preference is left as it was.
        new StationListTask() {
            @Override
            protected void onPostExecute(String jsonFileString) {
                Type listType = new TypeToken<List<FrequencyModel>>(){}.getType();
                List<FrequencyModel> frequencyModels = new Gson().fromJson(jsonFileString, listType);
                // The first frequency of the server list becomes the selected one
                if (getActivity() != null && frequencyModels != null && !frequencyModels.isEmpty()) {
                    Prefs.setPreference(getContext(),0, frequencyModels.get(0).getTitle(), frequencyModels.get(0).getRadio_url(), frequencyModels.get(0).getLive_tv_url());
                    // Setting the flag lets a later dismissal of the frequency dialog switch a
                    // running stream through changeFrequency.
                    isURLChanged = true;
                    Constant.RADIO_STREAM_URL = Prefs.getRadioUrl(getContext());
                    Constant.VIDEO_STREAM_URL = Prefs.getLiveTVUrl(getContext());
                    f_card.setText(Prefs.getPreferenceTitle(getActivity()));
                    updateButtons(getActivity());
                }
            }
        }.execute();

        // Until the download returns, and after a failed one, the stream URLs are whatever Prefs
        // held from an earlier run.
        Constant.RADIO_STREAM_URL = Prefs.getRadioUrl(getContext());
        Constant.VIDEO_STREAM_URL = Prefs.getLiveTVUrl(getContext());

        initializeUIElements(view);
        if (isPlaying()) {
            onAudioSessionId(RadioManager.getService().getAudioSessionId());
        }
        return view;
    }

    /**
     * Binds the views and their listeners; both play buttons go through the ad manager, the radio
     * one via this fragment's onClick.
     */
    private void initializeUIElements(View v) {
        btnPlay_radio = v.findViewById(R.id.btnPlay_radio);
        btnPlay_video = v.findViewById(R.id.btnPlay_video);
        btnPlay_radio.setOnClickListener(this);
        progressBar = v.findViewById(R.id.progressBar);
        radio_ic = v.findViewById(R.id.radio_ic);
        f_card = v.findViewById(R.id.f_card);

        // The checked exceptions declared by showFrequencyDialog are only printed, so the tap then
        // does nothing further.
        f_card.setOnClickListener(view -> {
            try {
                showFrequencyDialog();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });

        if (getActivity() != null) {
            f_card.setText(Prefs.getPreferenceTitle(getActivity()));
        }

        updateButtons(getActivity());
        btnPlay_video.setOnClickListener(v1 -> {
            adsManager.showInterAdOnClick(getActivity(), 0, "video");
        });
    }

    /**
     * The icon reflects whether the selected station is the one playing: if the service plays
     * stream B while stream A is selected, the play icon shows so a tap starts A; if they match,
     * the spinner hides and the stop icon shows.
     */
    private void updateButtons(Activity activity) {
        if (isPlaying()) {
            if (RadioManager.getService() != null && Constant.RADIO_STREAM_URL!=null && !Constant.RADIO_STREAM_URL.equals(RadioManager.getService().getStreamUrl())) {
                btnPlay_radio.setIcon(activity.getDrawable(R.drawable.ic_play));
            } else {
                progressBar.setVisibility(View.GONE);
                btnPlay_radio.setIcon(activity.getDrawable(R.drawable.ic_stop));
            }
        } else {
            btnPlay_radio.setIcon(activity.getDrawable(R.drawable.ic_play));
        }
    }

    /**
     * Unlike updateButtons, this looks only at whether the service plays, not which URL, and does
     * nothing when the activity or service is missing.
     */
    public void updatePlayButton(Activity activity) {
        if (activity != null && RadioManager.getService() != null) {
            if (RadioManager.getService().isPlaying()) {
                btnPlay_radio.setIcon(activity.getDrawable(R.drawable.ic_stop));
            } else {
                btnPlay_radio.setIcon(activity.getDrawable(R.drawable.ic_play));
            }
        }
    }

    /**
     * Video may not start while radio plays, or while no radio manager exists; otherwise the URL
     * goes to the player activity as the "video_url" extra.
     */
    private void playLiveVideo() {
        if (radioManager == null || radioManager.isPlaying()) {
            Methods.backgroundPlayingErrorDialog(getActivity(),radioManager);
        } else {
            if (!Constant.VIDEO_STREAM_URL.isEmpty()) {
                Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                intent.putExtra("video_url", Constant.VIDEO_STREAM_URL);
                startActivity(intent);
            } else {
                Methods.errorDialog(getActivity(), getString(R.string.error),getString(R.string.choose_frequency_error));
            }
        }
    }

    @Override
    public void onClick(View v) {
        adsManager.showInterAdOnClick(getActivity(), 0, "radio");
    }

    /**
     * False whenever the manager or its service is missing, so callers need no null checks of
     * their own.
     */
    private boolean isPlaying() {
        return radioManager != null && RadioManager.getService() != null && RadioManager.getService().isPlaying();
    }

    /**
     * playOrPause toggles the service with the selected URL, and the icon is refreshed right after
     * from the new state.
     */
    private void startStopPlaying() {
        radioManager.playOrPause(Constant.RADIO_STREAM_URL);
        updateButtons(getActivity());
    }

    /**
     * Acts only with no video playing and a pending change; the flag is cleared first so each
     * change is applied once, and only an already running stream is switched, a stopped one
     * waiting for the next play tap.
     */
    private void changeFrequency() {
        if (!isVideoPlaying && isURLChanged) {
            isURLChanged = false;
            if (getContext() != null) {
                if (isPlaying()) {
                    if (Prefs.getRadioUrl(getContext()) != null && !Prefs.getRadioUrl(getContext()).isEmpty()) {
                        radioManager.ChangeFrequency(Constant.RADIO_STREAM_URL);
                        updateButtons(getActivity());
                    } else {
                        Methods.errorDialog(getActivity(),getString(R.string.error),getString(R.string.choose_frequency_error));
                    }
                }
            }
        }
    }

    /**
     * The snackbar is anchored to the radio button and its text is forced white after it is shown.
     */
    private void makeSnackBar(int message) {
        Snackbar snackbar = Snackbar.make(btnPlay_radio, message, Snackbar.LENGTH_SHORT);
        snackbar.show();
        View view = snackbar.getView();
        TextView txtv = view.findViewById(R.id.snackbar_text);
        txtv.setTextColor(getResources().getColor(R.color.colorWhite));
    }

    /**
     * Builds the station picker dialog; the list's layout is set up at once while its contents
     * arrive later from the download.
     */
    private void showFrequencyDialog() throws ExecutionException, InterruptedException {
        final Dialog frequencyDialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        frequencyDialog.setContentView(R.layout.frequency_dialog);
        frequencyDialog.setCanceledOnTouchOutside(true);
        ImageView close_btn = frequencyDialog.findViewById(R.id.close_btn);
        RecyclerView recyclerView = frequencyDialog.findViewById(R.id.recyclerView);
        // The station list is downloaded again in the background each time the dialog opens, and
        // the list is filled once it arrives. A failed download leaves an adapter with a null list.
        new StationListTask() {
            @Override
            protected void onPostExecute(String jsonFileString) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<FrequencyModel>>(){}.getType();
                List<FrequencyModel> frequencyModels = gson.fromJson(jsonFileString, listType);
                FrequencyAdapter adapter = new FrequencyAdapter(frequencyModels, getActivity());
                recyclerView.setAdapter(adapter);
            }
        }.execute();
        // The layout manager is set before the adapter exists, so the empty list lays out
        // correctly when the adapter arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        frequencyDialog.show();
        // Width and height are written to the window attributes after show, so the dialog spans
        // the screen width and fits its content height.
        frequencyDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        frequencyDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        frequencyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Closing by the button or by a tap outside both land here, refreshing the shown title and
        // applying any pending frequency switch.
        frequencyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (getActivity() != null) {
                    f_card.setText(Prefs.getPreferenceTitle(getActivity()));
                }
                changeFrequency();
            }
        });
        close_btn.setOnClickListener(view -> frequencyDialog.dismiss());
    }

    @Override
    public void onEvent(String state) {

        switch (state) {
            case "PlaybackStatus_LOADING":
                progressBar.setVisibility(View.VISIBLE);
                radio_ic.setVisibility(View.GONE);
                break;
            case "PlaybackStatus_ERROR":
                makeSnackBar(R.string.error_retry);
                break;
        }

        if (!state.equals("PlaybackStatus_LOADING")) {
            progressBar.setVisibility(View.GONE);
            radio_ic.setVisibility(View.VISIBLE);
            updatePlayButton(getActivity());
        }
    }

    @Override
    public void onAudioSessionId(Integer audioSessionId) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so playback events reach views that exist and are on
        // screen.
        Tools.registerAsListener(this);
    }

    @Override
    public void onStop() {
        Tools.unregisterAsListener(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The service binding is dropped only when nothing plays; a playing stream keeps it when
        // the fragment is destroyed.
        if (!radioManager.isPlaying()) {
            radioManager.unbind(getContext());
        }
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding on every resume and then refreshing the icon keeps the button in step with
        // playback that changed while the fragment was paused.
        radioManager.bind(getContext());
        updateButtons(getActivity());

    }

    /**
     * Downloads the station list JSON with a GET to Constant.STATION_LIST_URL; the params are not
     * used. Only an HTTP 200 yields the body, while any other code or any exception yields null,
     * and the connection is closed in every case.
     */
    public class StationListTask extends AsyncTask<String, String, String> {
        String charset = "UTF-8";

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(Constant.STATION_LIST_URL).openConnection();
                conn.setRequestMethod("GET");
                int response_code = conn.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Line breaks are dropped as lines are joined, which leaves valid JSON
                        // unchanged because they only separate tokens.
                        stringBuilder.append(line);
                    }
                    String result = stringBuilder.toString();
                    Log.d("RESULT",result);
                    return result;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();

                }
            }

        }
    }

}
