package com.weldalio.djpongpongremixfullbass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * What the player screens share: their playlist, loaded through their own PlaylistManager (or
 * expanded from their resource arrays and saved when none is saved yet), the track grid, the
 * progress dialog 3 and the track info dialog 2. Each screen names its manager and creates its
 * own track info callbacks.
 */
abstract class AudioplayerActivity extends Activity {
    static final int COLUMNS = 3;

    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoYear;
    String infoComment;
    String infoPath;
    String infoDescription;
    /** The fetch of the track last picked. */
    Downloader downloader;

    private final Class<? extends Service> manager;
    private final String loadedAction;
    private final String notLoadedAction;
    private final String expandedAction;
    private final String expandAction;
    private final int[] arrayIds;
    private final List<AudioItem> tracks = new ArrayList<>();
    private RecyclerView trackList;
    private View progress;
    private AlertDialog infoDialog;
    private String trackInfo = "";

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (notLoadedAction.equals(intent.getAction())) {
                // Nothing saved yet: the manager expands an empty playlist from this screen's
                // arrays and saves it for the next start. All managers read these extra names,
                // which 1608080283's manager publishes.
                setCurrentPlaylist(new Playlist(getPlaylistName(), getTitle().toString()));
                startService(new Intent(expandAction, null, context, manager)
                        .putExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_FILES_RES_ID, arrayIds[0])
                        .putExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_TITLES_RES_ID, arrayIds[1])
                        .putExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, arrayIds[2])
                        .putExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, arrayIds[3])
                        .putExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_FILENAME, getPlaylistName())
                        .putExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true));
            } else {
                Playlist playlist = getCurrentPlaylist();
                tracks.clear();
                if (playlist != null) {
                    tracks.addAll(playlist.tracks);
                }
                refreshViews();
                hideProgress();
            }
        }
    };

    /**
     * @param arrayIds the string arrays of the tracks' files, titles, descriptions and types
     */
    AudioplayerActivity(Class<? extends Service> manager, String loadedAction, String notLoadedAction,
            String expandedAction, String expandAction, int... arrayIds) {
        this.manager = manager;
        this.loadedAction = loadedAction;
        this.notLoadedAction = notLoadedAction;
        this.expandedAction = expandedAction;
        this.expandAction = expandAction;
        this.arrayIds = arrayIds;
    }

    abstract Intent createLoadIntent(String filename);

    abstract void setCurrentPlaylist(Playlist playlist);

    abstract Playlist getCurrentPlaylist();

    abstract Downloader.Callback newDownloadCallback(AudioItem item);

    abstract TrackInfoListener newTrackInfoListener(AudioItem item);

    abstract Runnable newShowTrackInfoTask(AudioItem item);

    abstract Runnable newUnableToGetTrackInfoTask();

    /** The playlist's id and the name of the file it is saved in. */
    final String getPlaylistName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audioplayer);
        progress = findViewById(R.id.progress);
        trackList = (RecyclerView) findViewById(R.id.tracks);
        trackList.setLayoutManager(new ColumnGridLayoutManager(this, COLUMNS));
        trackList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.track_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final AudioItem item = tracks.get(position);
                ((TextView) holder.itemView).setText(item.title);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pickTrack(item);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return tracks.size();
            }
        });
        IntentFilter filter = new IntentFilter(loadedAction);
        filter.addAction(notLoadedAction);
        filter.addAction(expandedAction);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        startService(createLoadIntent(getPlaylistName()));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        super.onDestroy();
    }

    /**
     * Shows dialog 3 and fetches the track to read its tags.
     */
    final void pickTrack(AudioItem item) {
        showDialog(3);
        downloader = new Downloader(item.path, newDownloadCallback(item));
        downloader.start();
    }

    /**
     * Called on the fetch's thread: a failure toasts, tags go to the track info listener, and a
     * track without tags shows its title alone, each on the UI thread.
     */
    final void onDownloadResult(final AudioItem item, DownloadResult result) {
        if (!result.isSuccessful()) {
            runOnUiThread(newUnableToGetTrackInfoTask());
            return;
        }
        final TrackInfo info = TrackInfo.read(result.bytes);
        if (info == null) {
            runOnUiThread(newShowTrackInfoTask(item));
            return;
        }
        final TrackInfoListener listener = newTrackInfoListener(item);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onTrackInfo(info);
            }
        });
    }

    final void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    final void refreshViews() {
        trackList.getAdapter().notifyDataSetChanged();
    }

    /**
     * Puts the info fields that are set into dialog 2, one labelled line each.
     */
    final void updateTrackInfo() {
        String[] labels = getResources().getStringArray(R.array.track_info_labels);
        String[] values = {infoTitle, infoArtist, infoAlbum, infoGenre, infoYear, infoPath, infoDescription};
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null && values[i].length() > 0) {
                text.append(labels[i]).append(": ").append(values[i]).append('\n');
            }
        }
        trackInfo = text.toString().trim();
        if (infoDialog != null) {
            infoDialog.setMessage(trackInfo);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 3) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.getting_track_info));
            dialog.setIndeterminate(true);
            return dialog;
        }
        if (id == 2) {
            infoDialog = new AlertDialog.Builder(this)
                    .setMessage(trackInfo)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            return infoDialog;
        }
        return super.onCreateDialog(id);
    }
}
