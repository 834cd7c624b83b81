/*
 * Runs a list screen for one radio playlist. It plays tracks through a bound AudioService, shows
 * the elapsed time, and manages the playlist through Radio34017_PlaylistManager. onCreate either
 * builds the playlist straight from resource arrays or asks the manager to load a saved one.
 * onStart binds the service and registers three broadcast receivers, and onStop unregisters them
 * and unbinds, so those two calls must stay paired. Scroll position goes into the activity's own
 * preferences file. Playback order and repeat mode go into a separate named preferences file.
 * Context-menu actions cover sharing, track info, cache downloads and setting a track as a system
 * sound.
 */
package com.mivorio.dev245803.app275428;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio34017 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Holds -1 until onCreate looks it up through ActionBarHelper.getTitleIndex. It then picks the
     * action bar title and up icon, and the app title used as the fallback share text.
     */
    int titleIndex = -1;
    /**
     * These three flags gate the ringtone, notification and alarm context-menu entries in both
     * onCreateContextMenu and onContextItemSelected. All three start false, and this class never
     * sets them, so only the share entry and the track-info entry appear.
     */
    private boolean alarmAllowed = false;
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean shareAllowed = true;
    /**
     * While false, onCreateOptionsMenu removes the share action-provider item. Sharing from the
     * options menu then goes through the R.id.share case in onOptionsItemSelected, if that item
     * exists at all.
     */
    private boolean shareProviderEnabled = false;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is true whenever the playlist
     * is expandable, and it is saved in the instance state so a recreated activity keeps the same
     * menu.
     */
    private boolean needRefreshAction = false;
    /**
     * True when the resource track lists can be expanded by the playlist manager. That choice
     * sends onCreate down the load path instead of the direct build, and makes onRestart and
     * onStop talk to the manager.
     */
    private boolean playlistExpandable = false;
    /**
     * Added to adapter positions to turn them into playlist indices in onListItemClick,
     * onCreateContextMenu and onContextItemSelected. With the initial value of 0, position and
     * index are the same.
     */
    private int listOffset;
    /**
     * Starts as STREAM and is overwritten in each onStart from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;

    // Views
    private ImageView backgroundImage;
    /**
     * Inflated in onCreateDialog for dialog 2. onPrepareDialog fills it, and onSaveInstanceState
     * reads its scroll offset from it.
     */
    private View trackInfoView;
    /**
     * The button and title views are looked up lazily and cached. Setting one back to null forces
     * a new findViewById on its next use.
     */
    private ImageButton playButton = null;
    private ImageButton pauseButton = null;
    private ImageButton stopButton = null;
    /**
     * playTrack and onStop reset this to null. updateProgress treats null as a sign to fetch the
     * now-playing text from the service again.
     */
    private TextView trackTitleView = null;
    /**
     * Non-null only after onCreateOptionsMenu has run with needRefreshAction set. While it is
     * null, showRefreshing records the request in progressWhenReady instead of showing the
     * spinner.
     */
    private MenuItem refreshItem;
    /**
     * Besides showing the time, this view hosts the one-second postDelayed of progressUpdater in
     * updateProgress. No timer is scheduled until it has been found.
     */
    TextView currentTimeView;
    SeekBar seekBar;

    /**
     * Created on the first showToast call and reused afterwards, so repeated toggles replace the
     * text of a single Toast.
     */
    private Toast toast = null;

    // Audio Service
    AudioService audioService;
    boolean audioCacheAvailable;
    /**
     * Checked before binding in onStart and playTrack. onStop clears it after unbindService, so
     * unbindService is never called when nothing is bound.
     */
    boolean serviceBound = false;
    /**
     * Set as soon as a bind is requested. The onStart check then skips a second bind while the
     * connection has not yet reported, and onStop clears it.
     */
    private boolean serviceStarted = false;
    /**
     * When this is null, the download and delete actions fall back to starting AudioCacheService
     * with an explicit intent. Cancelling a download has no such fallback and does nothing.
     */
    AudioCacheService audioCacheService;
    /**
     * Set true in onRetainNonConfigurationInstance and false at the end of onPause.
     */
    private boolean inPause;
    /**
     * Carries the ListView state from onRestoreInstanceState to onResume, where it is applied once
     * and cleared.
     */
    private Parcelable listState;

    // Utils
    AudioCacheStore trackInfoLoader;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Cancelled and dropped in onStop.
     */
    private Radio34017CacheRefreshTask cacheRefreshTask;

    // Track info
    AudioItem trackInfoItem;
    /**
     * The running track-info fetch started in onPrepareDialog for dialog 3. onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * The trackInfo* strings feed the labelled sections of dialog 2 in onPrepareDialog. A null or
     * empty string hides its section. They survive recreation through the saved-state bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * When true, onPrepareDialog fills the track-info view, and onSaveInstanceState records the
     * dialog's scroll offset.
     */
    boolean showingTrackInfo;
    /**
     * The saved vertical scroll of the track-info dialog. It is read back in onCreate with a
     * default of 0.
     */
    int trackInfoScrollY;

    // Playlist
    Playlist playlist;

    /** Whether the blinking time is shown at the next blink. */
    boolean blinkVisible = false;

    // GUI
    private final Handler uiHandler = new Handler();

    // State
    private boolean progressWhenReady = false;

    // Service connections
    private ServiceConnection audioConnection = new Radio34017AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio34017CacheServiceConnection(this);
    /**
     * The last text passed to setTrackTitle. It is saved in the bundle so onCreate can show it
     * again before the service reconnects.
     */
    String statusText;

    // Blinking time while paused
    BlinkTimer blinker = new BlinkTimer(new BlinkRunnable(this));

    // Runnables
    Runnable progressUpdater = new Radio34017ProgressUpdateRunnable(this);

    /**
     * Hands one playlist item to SetRingtoneService as a ringtone, notification or alarm sound.
     * The checks come first, in order: external storage must be mounted, a playlist must exist,
     * the index must be valid, and the item must not be a live stream. Every failed check ends in
     * a long toast instead of a service call. The outcome comes back through the RINGTONE_SET and
     * ERROR actions that onStart registers for ringtoneReceiver.
     */
    private void setAsSound(int listIndex, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;
            if (playlist != null) {
                // An out-of-range index leaves item null, which ends in the could-not-get-item
                // toast below.
                if (playlist.isValidIndex(listIndex)) {
                    item = playlist.getItem(listIndex);
                }
            } else {
                Toast.makeText(this,
                        com.mivorio.dev245803.app275428.R.string.error_no_attached_playlist,
                        Toast.LENGTH_LONG).show();
                return;
            }

            if (item != null) {
                if (item.getLocation().isStream()) {
                    Toast.makeText(this,
                            getString(com.mivorio.dev245803.app275428.R.string.unable_to_set_live_stream, getSoundTypeLabel(type)),
                            Toast.LENGTH_LONG).show();
                } else {
                    TelephonyManager telman = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    boolean telavail = true;
                    // A null TelephonyManager counts as telephony being available. Only a device
                    // that reports PHONE_TYPE_NONE blocks the ringtone type.
                    if (telman != null && telman.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                        telavail = false;
                    }
                    // On a device with no phone radio, TYPE_RINGTONE falls through to the refusal
                    // toast, while TYPE_NOTIFICATION and TYPE_ALARM still reach the service.
                    if (telavail || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev245803.app275428.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev245803.app275428.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev245803.app275428.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        Toast.makeText(this, com.mivorio.dev245803.app275428.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(this,
                        com.mivorio.dev245803.app275428.R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(com.mivorio.dev245803.app275428.R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends a LOAD request for the saved playlist JSON file to the playlist manager service. The
     * result arrives later as one of the PLAYLIST_* broadcasts that onStart registers for
     * playlistReceiver. The maxAge value is passed on unchanged as MAX_AGE_MILLISECS.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev245803.app275428.Radio34017.PlaylistManager.action.LOAD",
                null, this,
                Radio34017_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.FILENAME", "Radio34017_playlist.json");
        intent.putExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * On the first call it creates the PlaylistAdapter. Later calls swap the current playlist into
     * the existing adapter, so the list keeps its adapter. It then restores the scroll position
     * that savePosition stored. The list argument is only checked for null; the scroll is applied
     * through getListView().
     */
    void refreshList(ListView list) {
        // Set list display, options, events
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        com.mivorio.dev245803.app275428.R.layout.audio_list_row_radio34017));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore scroll position
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            // With no saved values, the defaults 0 and 0 put the first row at the top of the list.
            if (preferences != null) {
                int selection = preferences.getInt("listIndex", 0);
                int offset = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(selection, offset);
            }
        }
    }

    /**
     * Applies the order to both the activity's playlist and the service's playlist, since they may
     * be different objects. It then persists the enum name so getPlaybackOrder can read it back. A
     * null or empty toastMessage applies the change silently, as the options-menu cases do.
     */
    private void setPlaybackOrder(PlaybackOrder order, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaybackOrder(order);
        }
        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.setPlaybackOrder(order);
        }

        // This named file is separate from the getPreferences file used for scroll position.
        // commit() writes synchronously on the UI thread.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev245803.app275428.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }

        // The shuffle toggle in onClick passes a message here. The menu items pass null.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Sets the repeat mode on the service and on the local playlist, then stores its name under
     * REPEAT_MODE in the same named preferences file used for the playback order. A message is
     * toasted only when it is non-empty.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev245803.app275428.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Shows a short toast, keeping one Toast instance and replacing its text on each call. A null
     * or empty message shows nothing.
     */
    private void showToast(String message) {
        // Show a message to the user
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "",
                        Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Builds the "listening to" line for one item. If the title is present, album, artist and year
     * follow in parentheses, separated by commas, and empty parts are skipped. For example, title
     * "Song", no album, artist "A" and year "1999" give the pattern, then " Song (A, 1999)". With
     * no title, the URI is used instead. A null item, or an item with neither title nor URI,
     * yields "", and callers replace that with an app-title message.
     */
    private String formatNowPlaying(AudioItem nowplaying) {
        String text = "";
        if (nowplaying != null) {
            String nowPlayingPattern = getString(com.mivorio.dev245803.app275428.R.string.listening_to);
            String title = nowplaying.getTitle();
            if (title != null && title.length() > 0) {
                text = nowPlayingPattern + " " + title;
                String album = nowplaying.getAlbum();
                String artist = nowplaying.getArtist();
                String year = nowplaying.getYear();
                boolean showalbum = album != null && album.length() > 0;
                boolean showartist = artist != null && artist.length() > 0;
                boolean showyear = year != null && year.length() > 0;
                if (showalbum || showartist || showyear) {
                    text = text + " (";
                    if (showalbum) {
                        text = text + album;
                        if (showartist) {
                            text = text + ", " + artist;
                        }
                        if (showyear) {
                            text = text + ", " + year;
                        }
                    } else if (showartist) {
                        text = text + artist;
                        if (showyear) {
                            text = text + ", " + year;
                        }
                    } else if (showyear) {
                        text = text + year;
                    }
                    text = text + ")";
                }
                // Live radio broadcast
                if (nowplaying.isLiveBroadcast()) {
                    // Live broadcasts get their URI appended after a space, even when album
                    // details were already added.
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + nowplaying.getUri();
                }
            } else {
                // No title, use the URI
                String station = nowplaying.getUri();
                if (station != null) {
                    if (station.length() > 0) {
                        text = nowPlayingPattern + " " + nowplaying.getUri();
                    }
                }
            }
        }
        return text;
    }

    /**
     * Shows the pause button only when the caller reports playback and the service's playlist
     * comes from the same source as this screen's. Otherwise the play button shows. This keeps a
     * track from another playlist from turning this screen's controls into "pause".
     */
    void updatePlayButtons(boolean playing) {
        boolean isPlaying = playing && isPlaylistPlaying();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(
                    com.mivorio.dev245803.app275428.R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(
                    com.mivorio.dev245803.app275428.R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the time view lazily. The lookup also sets currentTimeView, which updateProgress
     * then uses to schedule its next tick.
     */
    void setCurrentTime(String value) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(com.mivorio.dev245803.app275428.R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(value);
        }
    }

    /**
     * Plays one track. It selects the track in the local playlist, pushes that playlist into the
     * service with auto-play off, and sends the service's play action with the chosen index. The
     * item is fetched from the list adapter, so nothing is sent when that item or the service is
     * missing.
     */
    private void playTrack(int listIndex) {
        if (playlist != null) {
            playlist.selectTrack(listIndex);
        }
        // Get track at this position
        AudioItem selected = (AudioItem) getListAdapter().getItem(listIndex);
        if (selected != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.mivorio.dev245803.app275428.extra.TRACK_INDEX", listIndex);
            startService(intent);

            // Clearing the cached title view makes the next updateProgress fetch the new
            // now-playing text from the service.
            trackTitleView = null;     // look it up again

            // When not yet bound, it binds with the same intent, and the connection takes over
            // from there. When already bound, it refreshes the time and buttons at once.
            if (!serviceBound) {
                serviceStarted = true;
                bindService(intent, audioConnection,
                        BIND_AUTO_CREATE);
            } else {
                updateProgress();
            }
        }
    }

    /**
     * Records the text in statusText, which onSaveInstanceState stores, even when the view cannot
     * be found.
     */
    void setTrackTitle(String value) {
        statusText = value;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(
                    com.mivorio.dev245803.app275428.R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(value);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display strings for the error toasts in
     * setAsSound. Any other value throws IllegalArgumentException, so callers must pass one of
     * those three constants.
     */
    private String getSoundTypeLabel(int type) {
        String label = "";
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(com.mivorio.dev245803.app275428.R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(com.mivorio.dev245803.app275428.R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(com.mivorio.dev245803.app275428.R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the resource arrays for files,
     * titles, descriptions and track types, and to save the result afterwards. It sends an empty
     * automatic playlist with this screen's id, the current playback order and repeat off. The
     * refresh spinner starts here and is cleared by hideRefreshing.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev245803.app275428.Radio34017.PlaylistManager.action.EXPAND",
                null, this,
                Radio34017_PlaylistManager.class);

        // Create the auto-generated playlist with the current order
        Playlist auto = new PlaylistBuilder(this)
                .setId("Radio34017/radio_playlist_275428_245803_34017")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaybackOrder(getPlaybackOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        // If build() returns null, no request is sent. The user gets a toast, and the list is
        // redrawn from the playlist already held.
        if (auto != null) {
            intent.putExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.PLAYLIST", auto);
            intent.putExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.FILES_RES_ID", com.mivorio.dev245803.app275428.R.array.Radio34017_track_files);
            intent.putExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.TITLES_RES_ID", com.mivorio.dev245803.app275428.R.array.Radio34017_track_titles);
            intent.putExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.mivorio.dev245803.app275428.R.array.Radio34017_track_descriptions);
            intent.putExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.mivorio.dev245803.app275428.R.array.Radio34017_track_types);
            intent.putExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.FILENAME", "Radio34017_playlist.json");
            intent.putExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshing();
        } else {
            Toast.makeText(this, "Unable to expand playlist.",
                    Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Resolves the playback order in this priority: the saved preference, then the local playlist,
     * then the service, then SEQUENTIAL. The saved value is an enum name written by
     * setPlaybackOrder. Any other stored string would make valueOf throw IllegalArgumentException.
     */
    final PlaybackOrder getPlaybackOrder() {
        String savedOrder = getSharedPreferences("com.mivorio.dev245803.app275428.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaybackOrder order = savedOrder == null ? null : PlaybackOrder.valueOf(savedOrder);
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlaybackOrder();
            } else if (audioService != null) {
                order = audioService.getPlaybackOrder();
            } else {
                order = PlaybackOrder.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * Stores the first visible row and that row's pixel offset from the top. For example, row 12
     * scrolled 30 px up is saved as listIndex 12 and listTop -30, which refreshList passes to
     * setSelectionFromTop. When a playlist exists, its playback state name and current index are
     * written in the same commit.
     */
    private void savePosition() {
        // Get current scroll position, save
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child at 0, so the offset falls back to 0.
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /** The tag this section gives the audio service as its client. */
    static String getTag() {
        return "Radio34017";
    }

    /**
     * True when the bound service is using a playlist from the same source as this screen's,
     * whether or not audio is actually playing. onClick uses it to decide whether prev and next go
     * to the service or only move the local selection.
     */
    final boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSameSource(audioService.getPlaylist());
    }

    /**
     * Builds the plain-text share message. If the service is active, it uses the service's
     * now-playing text, skipping the "no track" string, and adds the URI for a live broadcast.
     * Otherwise it formats the playlist's current item. If both give nothing, it falls back to the
     * "listening to" pattern followed by the app title.
     */
    private Intent buildShareIntent() {
        String message = "";
        if (audioService != null && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            // The comparison with R.string.no_track keeps a placeholder from being shared. If the
            // item is not live, the message then stays empty and the app-title fallback applies.
            if (title != null && title.length() > 0
                    && !title.equals(getString(com.mivorio.dev245803.app275428.R.string.no_track))) {
                String nowPlayingPattern = getString(com.mivorio.dev245803.app275428.R.string.listening_to);
                message = nowPlayingPattern + " " + title;
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                // Live radio broadcast
                if (item.isLiveBroadcast()) {
                    if (message.length() > 0) {
                        message = message + " ";
                    }
                    message = message + item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // getCurrentIndex returns -1 when nothing is selected, which sends this path straight
            // to the fallback.
            message = formatNowPlaying(playlist.getCurrentItem());
        }
        if (message.length() == 0) {
            // Fall back to a message that just has the app title in it.
            String appTitle = ActionBarHelper.getTitle(this, titleIndex);
            String nowPlayingPattern = getString(com.mivorio.dev245803.app275428.R.string.listening_to);
            message = nowPlayingPattern + " " + appTitle;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }

    /**
     * If the menu has not been built yet, the request is kept in progressWhenReady.
     * onCreateOptionsMenu replays it, and onSaveInstanceState carries it across recreation.
     */
    private void showRefreshing() {
        if (refreshItem != null) {
            refreshItem.setActionView(com.mivorio.dev245803.app275428.R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Clears both the spinner and any deferred request, so a later onCreateOptionsMenu will not
     * start the spinner again.
     */
    final void hideRefreshing() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Refreshes the title, time and buttons, but only while the service plays this screen's
     * playlist. While the service is playing, it reposts progressUpdater one second later on
     * currentTimeView, which forms a repeating tick. Once playback pauses or stops, no new post is
     * made, so the loop ends by itself.
     */
    final void updateProgress() {
        // Update progress every once in a while
        if (audioService != null && isPlaylistPlaying()) {
            if (audioService.isActive()) {
                // The title is fetched only when the cached view was cleared. Otherwise the
                // existing text is kept.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int curPos = audioService.getPosition();
                // A position of -1 means the service has no position, so the time shows "0:00"
                // instead of a formatted -1.
                if (curPos != -1) {
                    setCurrentTime(DurationFormatter.formatDuration(curPos));
                } else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    // Start task again if we are playing
                    if (currentTimeView != null) {
                        // setCurrentTime above has already looked up currentTimeView. This null
                        // check only fails when the layout has no time view, and then no further
                        // ticks are scheduled.
                        currentTimeView.postDelayed(
                                progressUpdater, 1000);
                    }
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Sends the current playlist to the manager's SAVE action under the same JSON filename that
     * loadPlaylist and expandPlaylist use.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev245803.app275428.Radio34017.PlaylistManager.action.SAVE",
                null, this,
                Radio34017_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.FILENAME", "Radio34017_playlist.json");
        intent.putExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    // Hands a newly loaded playlist to the audio service, keeping the current track if possible
    void attachPlaylist(Playlist newPlaylist) {
        // Without a bound service or a new playlist there is nothing to attach. If the service has
        // no playlist at all, the new one is installed directly with no index mapping.
        if (audioService != null && newPlaylist != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                Playlist.checkState();
                // If the service's playlist still matches the one this screen held, no remapping
                // is needed and only the playback state is copied.
                if (!audioPlaylist.matches(playlist)) {
                    // A new playlist from a different source is not forced onto the service, which
                    // keeps playing its own list.
                    if (!audioPlaylist.isSameSource(newPlaylist)) {
                        return;
                    }
                    int newIndex = audioPlaylist.getCurrentIndex();
                    // The service's current index is reused only if the new playlist holds the
                    // same item at that index. Otherwise the current track is searched for by
                    // item, then by URI. For example, if "X" was at index 3 and an insertion moved
                    // it to 4, isSame fails at 3 and indexOf finds 4.
                    if (newIndex == -1 || !AudioItem.isSame(newPlaylist.getItem(newIndex), audioService.getCurrentItem())) {
                        AudioItem oldTrack = audioService.getCurrentItem();
                        if (oldTrack != null) {
                            newIndex = newPlaylist.indexOf(oldTrack);
                            if (newIndex == -1) {
                                newIndex = newPlaylist.indexOfUri(oldTrack.getUri());
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    // If no match is found, newIndex stays -1 and the new playlist keeps its own
                    // selection.
                    if (newPlaylist.isValidIndex(newIndex)) {
                        newPlaylist.selectTrack(newIndex);
                    }
                }
                // Copying the service's playback state keeps the new playlist's play/pause state
                // in step with the actual player.
                newPlaylist.setPlaybackState(audioService.getPlaybackState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.applyPlaylist();
        }
    }

    /**
     * False when the cache service is not bound or the URI is null or empty. Otherwise it checks
     * whether the cache file path that the service maps the URI to exists on disk.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Stops the blinker and forces the time visible, so the time is never left hidden partway
     * through a blink.
     */
    void showCurrentTime() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Zeroes the seek bar, looking it up if onStop cleared it, and resets the time text to "0:00".
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(com.mivorio.dev245803.app275428.R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Starts the blinker created at field initialisation.
     */
    void startBlinking() {
        if (blinker != null) {
            blinker.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Calls ServiceHelper.onBackPressed before the superclass handles the back press.
     */
    @Override
    public void onBackPressed() {
        ServiceHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play pushes this playlist into the service and sends the play
     * action with the current index, or 0 when there is no playlist. Prev and next go to the
     * service only when it plays this playlist. Otherwise they move the local selection and redraw
     * the rows. The shuffle box toggles SEQUENTIAL against SHUFFLE. The repeat box cycles OFF,
     * ONE_TRACK, ALL_TRACKS, then back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == com.mivorio.dev245803.app275428.R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();
                    // Start service
                    Intent intent = new Intent(
                            audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev245803.app275428.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev245803.app275428.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == com.mivorio.dev245803.app275428.R.id.pause) {
                if (audioService != null) {
                    // Pause service
                    Intent intent = new Intent(
                            audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == com.mivorio.dev245803.app275428.R.id.stop) {
                if (audioService != null) {
                    // Stop service
                    Intent intent = new Intent(
                            audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == com.mivorio.dev245803.app275428.R.id.prev) {
                // isPlaylistPlaying also guarantees that audioService is non-null, so the
                // unguarded audioService calls here cannot see null.
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                com.mivorio.dev245803.app275428.R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == com.mivorio.dev245803.app275428.R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                com.mivorio.dev245803.app275428.R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == com.mivorio.dev245803.app275428.R.id.indicator_shuffle_box) {
                // Need to toggle the option
                PlaybackOrder playbackOrder = getPlaybackOrder();
                // Any order other than SEQUENTIAL counts as shuffle being on, so the toggle turns
                // it off.
                if (playbackOrder == PlaybackOrder.SEQUENTIAL) {
                    setPlaybackOrder(PlaybackOrder.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaybackOrder(PlaybackOrder.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == com.mivorio.dev245803.app275428.R.id.indicator_repeat_box) {
                // Toggle to next repeat mode, and display a toast about it
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                // The current mode is read from the playlist, and a missing playlist counts as
                // OFF. A first tap without a playlist therefore moves to ONE_TRACK, and
                // setRepeatMode applies it to the service only.
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, "Repeat is off.");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The menu item id carries the tapped row's adapter position, and the group id names the
     * action. onCreateContextMenu adds only groups 1, 2, 3, 4 and 6, and the other cases handle
     * further group ids. An id of -1 and any unknown group go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        int listIndex = item.getItemId();
        if (listIndex != -1) {
            listIndex += listOffset;
            // listOffset is added here again because onCreateContextMenu stores the position
            // without it.
            int type = item.getGroupId();
            switch (type) {
                case 4:
                    // Share
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            // Sharing from the context menu describes the tapped item, not
                            // whatever the service is playing.
                            AudioItem nowplaying = playlist.getItem(listIndex);
                            if (nowplaying != null) {
                                String message = formatNowPlaying(nowplaying);
                                if (message.length() == 0) {
                                    // Fall back to a message that just has the app title in it.
                                    String appTitle = ActionBarHelper.getTitle(this, titleIndex);
                                    String nowPlayingPattern = getString(com.mivorio.dev245803.app275428.R.string.listening_to);
                                    message = nowPlayingPattern + " " + appTitle;
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this,
                                        com.mivorio.dev245803.app275428.R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                    com.mivorio.dev245803.app275428.R.string.error_no_attached_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    // Track info
                    if (playlist != null) {
                        AudioItem nowplaying = playlist.getItem(listIndex);
                        if (nowplaying != null) {
                            nowplaying.getLocation().isStream();
                            // trackInfoItem must be set before showDialog(3). onPrepareDialog for
                            // id 3 reads it to choose and start the fetch.
                            trackInfoItem = nowplaying;
                            // Track info progress dialog
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    // Download and play
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(listIndex);
                        if (item2 != null) {
                            // Only cacheable, non-stream items are downloaded. Anything else is
                            // ignored without a message.
                            if (item2.isCacheable()) {
                                if (!item2.getLocation().isStream()) {
                                    // If the cache service is bound, it is called directly. If
                                    // not, the same download is requested by starting
                                    // AudioCacheService with the URI and the auto-play flag.
                                    if (audioCacheService != null) {
                                        audioCacheService.download(
                                                item2.getUri(), false,
                                                true);
                                    } else {
                                        Intent intent = new Intent(
                                                "com.mivorio.dev245803.app275428.AudioCache.action.DOWNLOAD",
                                                null, this,
                                                AudioCacheService.class);
                                        intent.putExtra(
                                                "com.mivorio.dev245803.app275428.extra.FROM_URI",
                                                item2.getUri());
                                        intent.putExtra("com.mivorio.dev245803.app275428.extra.AUTOPLAY",
                                                true);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    // Download without playing
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(listIndex);
                        if (item2 != null) {
                            if (item2.isCacheable()) {
                                if (!item2.getLocation().isStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(
                                                item2.getUri(), false,
                                                false);
                                    } else {
                                        Intent intent = new Intent(
                                                "com.mivorio.dev245803.app275428.AudioCache.action.DOWNLOAD",
                                                null, this,
                                                AudioCacheService.class);
                                        intent.putExtra(
                                                "com.mivorio.dev245803.app275428.extra.FROM_URI",
                                                item2.getUri());
                                        intent.putExtra(
                                                "com.mivorio.dev245803.app275428.extra.AUTOPLAY",
                                                false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service. There is no intent fallback, so the
                    // tap does nothing when the service is unbound.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item2 = playlist.getItem(listIndex);
                        if (item2 != null) {
                            audioCacheService.cancelDownload(item2.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(listIndex);
                    break;
                case 15:
                    // Open
                    playTrack(listIndex);
                    break;
                case 16:
                    // Pause
                    if (audioService != null && playlist != null) {
                        // Pause, and stop below, apply only when the tapped row is the current
                        // track of the playlist the service is using. Any other row is ignored.
                        if (playlist.isSameSource(audioService.getPlaylist())
                                && playlist.isCurrentIndex(listIndex)) {
                            audioService.applyPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(
                                    audioService.getPauseAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    // Stop
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameSource(audioService.getPlaylist())
                                && playlist.isCurrentIndex(listIndex)) {
                            audioService.applyPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(
                                    audioService.getStopAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean needsRefresh = false;
                        // If the tapped row is the service's current track, the selection is
                        // cleared and its stored progress reset to 0. Any other row only has its
                        // progress reset, which needs the cache service. The list redraws only
                        // when something changed.
                        if (playlist.isSameSource(audioService.getPlaylist())
                                && playlist.isCurrentIndex(listIndex)) {
                            // The track is selected
                            audioService.applyPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.clearSelection();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(listIndex), 0);
                            }
                            needsRefresh = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(listIndex), 0);
                                needsRefresh = true;
                            }
                        }
                        if (needsRefresh) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Delete from cache
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(listIndex);
                        if (item2 != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(item2.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev245803.app275428.AudioCache.action.DELETE", null,
                                        this, AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev245803.app275428.extra.FROM_URI",
                                        item2.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                // The allowed flags are checked again here, so an entry never reaches setAsSound
                // unless its flag is set.
                case 1:
                    if (ringtoneAllowed) {
                        setAsSound(listIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setAsSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setAsSound(listIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Sets up the layout, controls and action bar, and restores the fields saved in
     * onSaveInstanceState. It then picks one of three playlist paths: wait for a load already
     * running in the manager, ask the manager to load an expandable playlist, or build the
     * playlist at once from the resource arrays. On the first two paths, playlist stays null until
     * the manager's broadcast arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.mivorio.dev245803.app275428.R.layout.audio_list);

        // Inflate radio control layouts
        ViewStub controlStub = (ViewStub) findViewById(com.mivorio.dev245803.app275428.R.id.music_controls);
        if (controlStub != null) {
            controlStub.setLayoutResource(com.mivorio.dev245803.app275428.R.layout.radio_controls);
            // The inflated layout keeps its own root id.
            controlStub.setInflatedId(View.NO_ID);
            // If inflation gives no view, the stub is hidden instead of leaving an empty
            // placeholder.
            if (controlStub.inflate() == null) {
                controlStub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(
                    com.mivorio.dev245803.app275428.R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(
                    com.mivorio.dev245803.app275428.R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(
                    com.mivorio.dev245803.app275428.R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(com.mivorio.dev245803.app275428.R.id.seekbar);
        }

        if (titleIndex == -1) {
            titleIndex = ActionBarHelper.getTitleIndex(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setDisplayHomeAsUp(bar, false);

            // Configure the ActionBar "upArrow" icon
            ActionBarHelper.setUpIcon(bar, titleIndex);
        }

        ListView list = getListView();
        // Registering the list for context menus makes a long press call onCreateContextMenu with
        // an AdapterContextMenuInfo. That method relies on this cast.
        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(com.mivorio.dev245803.app275428.R.id.background_image);
        if (backgroundImage != null) {
            backgroundImage.setImageResource(com.mivorio.dev245803.app275428.R.drawable.radio34017_background_image);
        }
        View frosting = findViewById(com.mivorio.dev245803.app275428.R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean restoredTrackInfoReq = false;
        // These keys mirror the ones written in onSaveInstanceState. A missing GettingTrackInfo
        // entry reads as null, which means no fetch was pending.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                restoredTrackInfoReq = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // While the manager is already loading, no second LOAD is sent. On a fresh start the
        // expandable flag is recomputed, because there is no saved value to reuse.
        if (Radio34017_PlaylistManager.isLoading(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev245803.app275428.R.array.Radio34017_track_types, com.mivorio.dev245803.app275428.R.array.Radio34017_track_files);
                needRefreshAction = playlistExpandable;
            }
            // If the running job is an expansion, the spinner starts, or is deferred until the
            // menu exists.
            if (Radio34017_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev245803.app275428.R.array.Radio34017_track_types, com.mivorio.dev245803.app275428.R.array.Radio34017_track_files);
            // An expandable playlist is loaded asynchronously through the manager. A
            // non-expandable one is built here, and the list is filled at once.
            if (playlistExpandable) {
                needRefreshAction = true;

                // When recreating with track info showing or pending, accept any saved playlist
                boolean recreating = showingTrackInfo || restoredTrackInfoReq;
                loadPlaylist(recreating ? 0 : DateUtils.DAY_IN_MILLIS);
            } else {
                // Create the playlist directly from the resources
                playlist = new PlaylistBuilder(this)
                        .setId("Radio34017/radio_playlist_275428_245803_34017")
                        .addTracks(this, com.mivorio.dev245803.app275428.R.array.Radio34017_track_files,
                                com.mivorio.dev245803.app275428.R.array.Radio34017_track_titles,
                                com.mivorio.dev245803.app275428.R.array.Radio34017_track_descriptions,
                                com.mivorio.dev245803.app275428.R.array.Radio34017_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaybackOrder(getPlaybackOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshList(list);
            }
        }

        // Configure audio output to media stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ServiceHelper.onCreate(this);

        ThemeHelper.apply(this);
    }

    /**
     * Fills the long-press menu for one row. The header shows the item's title, and the track-info
     * entry appears only when the item exists. The sound entries depend on their allowed flags,
     * and share depends on shareAllowed. Each entry's item id is the raw adapter position, which
     * onContextItemSelected turns back into a playlist index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int listIndex = info.position;
        listIndex += listOffset;
        if (playlist != null && playlist.isValidIndex(listIndex)) {
            AudioItem nowplaying = playlist.getItem(listIndex);
            // A valid index can still hold a null item. Then only the generic header is used and
            // no track-info entry is added.
            if (nowplaying != null) {
                menu.setHeaderTitle(nowplaying.getTitle());
                // Add menu items
                menu.add(6, info.position, 0, com.mivorio.dev245803.app275428.R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(com.mivorio.dev245803.app275428.R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed) {
                menu.add(1, info.position, 0, com.mivorio.dev245803.app275428.R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, info.position, 0, com.mivorio.dev245803.app275428.R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, info.position, 0, com.mivorio.dev245803.app275428.R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, info.position, 0, com.mivorio.dev245803.app275428.R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Builds the managed dialogs once per id: 0 is the share dialog from ShareHelper, 2 is the
     * track-info dialog, and 3 is the indeterminate "getting track info" progress dialog. Under
     * the showDialog mechanism, onPrepareDialog runs on every show, so per-show content and the
     * fetch belong there, not here.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog alertDialog = null;
        ProgressDialog progress;
        switch (id) {
            case 0:
                // Share dialog
                alertDialog = ShareHelper.createDialog(this);
                break;
            case 2:
                // Build the track info dialog
                trackInfoView = LayoutInflater.from(this)
                        .inflate(com.mivorio.dev245803.app275428.R.layout.audio_track_info, null);
                // The inflated view is also kept in trackInfoView so that onPrepareDialog and
                // onSaveInstanceState can reach its child views.
                alertDialog = new AlertDialog.Builder(this)
                        .setTitle(com.mivorio.dev245803.app275428.R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(com.mivorio.dev245803.app275428.R.string.ok,
                                new Radio34017DialogOkListener(this))
                        .setOnCancelListener(
                                new Radio34017DialogCancelListener(this))
                        .create();
                break;
            case 3:
                // Build progress dialog
                progress = new ProgressDialog(this);
                // Cancelling this progress dialog is handled by Radio34017DownloadCancelListener.
                alertDialog = progress;
                progress.setMessage(getString(com.mivorio.dev245803.app275428.R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new Radio34017DownloadCancelListener(
                        this));
                break;
            default:
                alertDialog = super.onCreateDialog(id);
                break;
        }
        return alertDialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(com.mivorio.dev245803.app275428.R.menu.radio_list_options_menu, menu);
        // When the provider is enabled, the share intent is built once, at menu creation, from
        // whatever is playing at that moment.
        if (shareProviderEnabled) {
            // Configure the share provider
            MenuItem item2 = menu.findItem(com.mivorio.dev245803.app275428.R.id.share);
            if (item2 != null) {
                com.actionbarsherlock.widget.ShareActionProvider provider = (com.actionbarsherlock.widget.ShareActionProvider) item2.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(com.mivorio.dev245803.app275428.R.id.share);
        }
        inflater.inflate(com.mivorio.dev245803.app275428.R.menu.default_options_menu, menu);

        // The refresh item is kept only for expandable playlists. Keeping the reference lets a
        // spinner request that came before the menu existed be shown now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(com.mivorio.dev245803.app275428.R.id.refresh);
            if (progressWhenReady) {
                showRefreshing();
            }
        } else {
            refreshItem = null;
            menu.removeItem(com.mivorio.dev245803.app275428.R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Calls ServiceHelper.onDestroy and the superclass. It then cancels any track-info fetch and
     * drops the item, service and background image references, so no fetch result is applied to
     * this destroyed instance through those fields.
     */
    @Override
    protected void onDestroy() {
        ServiceHelper.onDestroy(this);
        super.onDestroy();

        // Cancel any running track info task
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Adds listOffset to turn the row position into a playlist index. Only a non-negative index
     * starts playback, and the superclass is called either way.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int selectedIndex = position + listOffset;

        // Start playing
        if (selectedIndex >= 0) {
            playTrack(selectedIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles the options menu. Unhandled items go next to ActionBarHelper and then to the
     * superclass. The shuffle cases leave result false, so after changing the order they still
     * pass through both fallbacks. The repeat cases report handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case com.mivorio.dev245803.app275428.R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this,
                            audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            }
            case com.mivorio.dev245803.app275428.R.id.refresh:
                savePosition();
                expandPlaylist();
                result = true;
                break;
            case com.mivorio.dev245803.app275428.R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                result = true;
                break;
            case com.mivorio.dev245803.app275428.R.id.shuffle_mode_on: {
                setPlaybackOrder(PlaybackOrder.SHUFFLE, null);
                break;
            }
            case com.mivorio.dev245803.app275428.R.id.shuffle_mode_off: {
                setPlaybackOrder(PlaybackOrder.SEQUENTIAL, null);
                break;
            }
            case com.mivorio.dev245803.app275428.R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            }
            case com.mivorio.dev245803.app275428.R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            }
            case com.mivorio.dev245803.app275428.R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            }
            case com.mivorio.dev245803.app275428.R.id.goto_current_track: {
                if (playlist != null && playlist.getCurrentIndex() != -1) {
                    getListView().setSelection(playlist.getCurrentIndex());
                } else {
                    Toast.makeText(this, com.mivorio.dev245803.app275428.R.string.no_current_track_available,
                            Toast.LENGTH_LONG).show();
                }
                result = true;
                break;
            }
            default:
                break;
        }
        // Any item not claimed above is passed to ActionBarHelper first, and then to the
        // superclass if still unhandled.
        if (!result) {
            // Ask the ActionBarHelper to handle this
            result = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Saves the scroll position after the superclass's pause handling, so a restart can restore
     * the list through refreshList.
     */
    @Override
    protected void onPause() {
        ServiceHelper.pauseAll();
        ServiceHelper.onPause(this);

        super.onPause();
        savePosition();
        inPause = false;
    }

    /**
     * For dialog 2, it copies the trackInfo* strings into the view. Each of artist, album, year,
     * shoutcast and description shows its heading, rule line and text only when its value is
     * non-empty. For dialog 3, it starts the background fetch that gathers those values.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled only when showingTrackInfo is true and the view has been inflated.
        // Otherwise it shows whatever the view already holds.
        if (id == 2) {
            // If the view is inflated, pre-populate it
            if (showingTrackInfo && trackInfoView != null) {
                // Title
                TextView title = (TextView) trackInfoView
                        .findViewById(com.mivorio.dev245803.app275428.R.id.title_text);
                if (title != null) {
                    // A missing title shows the no_title string instead of leaving the field
                    // blank, unlike the other sections, which are hidden.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    } else {
                        title.setText(getString(com.mivorio.dev245803.app275428.R.string.no_title));
                    }
                }

                // Artist
                View artistHeading = trackInfoView
                        .findViewById(com.mivorio.dev245803.app275428.R.id.artist_heading);
                View artistLine = trackInfoView
                        .findViewById(com.mivorio.dev245803.app275428.R.id.artist_line);
                TextView artist = (TextView) trackInfoView
                        .findViewById(com.mivorio.dev245803.app275428.R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artist != null) {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artist != null) {
                        artist.setVisibility(View.GONE);
                    }
                }

                // Album
                View albumHeading = trackInfoView
                        .findViewById(com.mivorio.dev245803.app275428.R.id.album_heading);
                View albumLine = trackInfoView
                        .findViewById(com.mivorio.dev245803.app275428.R.id.album_line);
                TextView album = (TextView) trackInfoView
                        .findViewById(com.mivorio.dev245803.app275428.R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (album != null) {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (album != null) {
                        album.setVisibility(View.GONE);
                    }
                }

                // Year
                View yearHeading = trackInfoView
                        .findViewById(com.mivorio.dev245803.app275428.R.id.year_heading);
                View yearLine = trackInfoView
                        .findViewById(com.mivorio.dev245803.app275428.R.id.year_line);
                TextView year = (TextView) trackInfoView
                        .findViewById(com.mivorio.dev245803.app275428.R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (year != null) {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (year != null) {
                        year.setVisibility(View.GONE);
                    }
                }

                // Shoutcast
                View shoutcastHeading = trackInfoView
                        .findViewById(com.mivorio.dev245803.app275428.R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView
                        .findViewById(com.mivorio.dev245803.app275428.R.id.shoutcast_line);
                TextView shoutcast = (TextView) trackInfoView
                        .findViewById(com.mivorio.dev245803.app275428.R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setVisibility(View.GONE);
                    }
                }

                // Description
                View descriptionHeading = trackInfoView
                        .findViewById(com.mivorio.dev245803.app275428.R.id.description_heading);
                View descriptionLine = trackInfoView
                        .findViewById(com.mivorio.dev245803.app275428.R.id.description_line);
                TextView description = (TextView) trackInfoView
                        .findViewById(com.mivorio.dev245803.app275428.R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (description != null) {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);

                        // The scroll restore is posted instead of run now, so it happens on a
                        // later turn of the message queue, after the description text has been
                        // set.
                        ScrollView scroll = (ScrollView) trackInfoView.findViewById(com.mivorio.dev245803.app275428.R.id.scrollview);
                        if (scroll != null) {
                            scroll.post(new Radio34017ScrollToPositionRunnable(this, scroll));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Starts one of three background fetches, for a stream, an asset or a remote file. It
            // is stored in trackInfoTask so onDestroy can cancel it. A null item posts
            // Radio34017TrackInfoErrorRunnable instead.
            AudioItem item = trackInfoItem;
            // A null item, for example after a failed asset open cleared trackInfoItem, posts the
            // error runnable instead of a fetch.
            if (item != null) {
                if (item.getLocation().isStream()) {
                    // Stream: read its info from the stream itself
                    trackInfoItem = item;
                    StreamStatsTask task = new StreamStatsTask(new StreamInfoCallback(this, item));
                    trackInfoTask = task;
                    task.execute(item.getUri());
                } else {
                    trackInfoItem = item;
                    Radio34017TrackInfoCallback loader = new Radio34017TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        // Read the track from the app's assets in the background
                        AssetTrackTask task = new AssetTrackTask(loader);
                        trackInfoTask = task;
                        try {
                            String assetPath = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // A non-empty playlist folder is prefixed to the asset name. For
                            // example, folder "radio" and URI "a.mp3" open "radio/a.mp3".
                            if (folder != null && !"".equals(folder)) {
                                assetPath = folder + "/" + assetPath;
                            }
                            task.execute(getAssets().openFd(assetPath));
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task and item are cleared so
                            // onDestroy and onSaveInstanceState see nothing pending, and
                            // Radio34017TrackInfoRunnable is posted with the item.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Radio34017TrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        // Read the track from its URI in the background
                        RemoteTrackTask task = new RemoteTrackTask(loader);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // Show error
                if (uiHandler != null) {
                    uiHandler.post(new Radio34017TrackInfoErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only for expandable playlists: after ServiceHelper.restartAll, the manager's last status
     * decides what follows. EXPANDED asks for a fresh expansion, SAVED reloads the file with a
     * one-day age limit, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ServiceHelper.restartAll();
            PlaylistStatus status = Radio34017_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    /**
     * The list state is only stored here. onResume applies it to the ListView.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Get list state, will restore it when we are resumed
        listState = state.getParcelable("listState");
    }

    /**
     * Applies the list state that onRestoreInstanceState kept, once, and then clears it so a later
     * resume does not jump back to it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Set up the list again
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ServiceHelper.onResume(this);
    }

    /**
     * Marks inPause before handing off to the superclass's retained-instance handling.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        inPause = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every value that onCreate and onRestoreInstanceState read back, under the same keys.
     * The list state, the pending track-info item, the dialog state and its field values, the
     * spinner and menu flags, and the status text all survive recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // Save list state
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);

        // Save the track info item that we're getting, if any
        if (trackInfoItem != null) {
            // The item is written only while a fetch is pending. onCreate uses its presence to
            // change the playlist load age.
            state.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the dialog is showing. Otherwise the key is not
        // written in this call, and onCreate reads its default of 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scroll = trackInfoView.findViewById(com.mivorio.dev245803.app275428.R.id.scrollview);
            if (scroll != null) {
                trackInfoScrollY = scroll.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);

        state.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        state.putBoolean("NeedRefreshAction", needRefreshAction);

        state.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // Save the status, if any
        state.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service if no bind is active or pending, and registers the audio-state,
     * ringtone and playlist-manager receivers once each. It then refreshes progress, which does
     * nothing until the connection has supplied audioService.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ServiceHelper.onStart(this);

        // Update action bar text, if needed
        ActionBarHelper.setTitle(getSupportActionBar(), titleIndex);

        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to/start service as needed
        if (!serviceBound && !serviceStarted) {
            // The START action goes in the bind intent along with PLAYER_TYPE 3, the same player
            // type value that the play button sends.
            serviceStarted = true;
            Intent intent = new Intent("com.mivorio.dev245803.app275428.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev245803.app275428.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        // Hook up to the receiver
        if (audioServiceReceiver == null) {
            // Each receiver is registered only while its field is null. onStop unregisters it and
            // nulls it, so every onStart and onStop pair registers and releases exactly once.
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev245803.app275428.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev245803.app275428.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev245803.app275428.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev245803.app275428.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev245803.app275428.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Set up the ringtone receiver
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app275428.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev245803.app275428.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Set up the playlist manager receiver
        if (playlistReceiver == null) {
            IntentFilter plFilter = new IntentFilter("com.mivorio.dev245803.app275428.Radio34017.PlaylistManager.broadcast.PLAYLIST_LOADED");
            plFilter.addAction("com.mivorio.dev245803.app275428.Radio34017.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            plFilter.addAction("com.mivorio.dev245803.app275428.Radio34017.PlaylistManager.broadcast.PLAYLIST_SAVED");
            plFilter.addAction("com.mivorio.dev245803.app275428.Radio34017.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            plFilter.addAction("com.mivorio.dev245803.app275428.Radio34017.PlaylistManager.broadcast.ERROR");
            plFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, plFilter);
            }
        }

        // Get current play state and update progress
        updateProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves the playlist on the way out unless the manager is already saving, so two SAVE
        // requests for the same file are not started.
        if (playlistExpandable && !Radio34017_PlaylistManager.isSaving(this)) {
            // Save the playlist before leaving
            savePlaylist();
        }
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // Unbinding without a stop action leaves the audio service running. Both flags are cleared
        // so the next onStart binds again.
        if (serviceBound) {
            // Release the service, but do not stop it
            unbindService(audioConnection);
            serviceBound = false;
            serviceStarted = false;
        }

        // Unregister from service
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // These cached views are dropped so they are looked up again after the activity restarts.
        trackTitleView = null;
        seekBar = null;

        // Clears the spinner and any deferred spinner request before ServiceHelper.stopAll runs.
        hideRefreshing();
        ServiceHelper.stopAll();
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
