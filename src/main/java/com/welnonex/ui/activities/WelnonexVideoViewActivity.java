/*
 * Plays a video whose URL, statistics event ID and origin come from intent extras, with a media
 * controller anchored to the view. onPause saves the position, pauses and reports how far into the
 * video the user got as a percentage. onResume seeks back to that position and plays again.
 * Without a network, a dialog is shown whose OK button closes the activity.
 */
package com.welnonex.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.dialogs.IOnButtonClickListener;
import com.welnonex.ui.dialogs.NotificationDialog;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;

public class WelnonexVideoViewActivity extends BaseSherlockActivity {
	
	private VideoView _videoView;
	/**
	 * Zero means no pause has been recorded yet, which keeps the onResume that follows onCreate
	 * from seeking.
	 */
	private int _stopPosition;

	private String _eventId;
	private String _fromWereCame;
	private int _timeOfPlayingVideo;
	
	public WelnonexVideoViewActivity() {
		_stopPosition = 0;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
    	connectToService();
        setContentView(R.layout.welnonex_video_view_layout);
        String videoViewUrl = null;

        getSupportActionBar().hide();
        
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
        	videoViewUrl = bundle.getString("video_view_url_key");
        	_eventId = bundle.getString("video_view_event_id_key");
        	_fromWereCame = bundle.getString("came_from");
        }
        
        _videoView = (VideoView)findViewById(R.id.welnonex_video_view);
        MediaController mediaController = new MediaController(this);
	    mediaController.setAnchorView(_videoView);      
	    
	    Uri video = Uri.parse(videoViewUrl);
	    
	    _videoView.setMediaController(mediaController);
	    _videoView.setVideoURI(video);
	    // Playback starts before the network check, so the dialog below appears over a video that
	    // is already trying to load.
	    _videoView.start();
	    
	    // if no internet - show dialog. once OK is pressed - finish the new activity.
	    if (!isNetworkAvailable()) {
	    	final NotificationDialog messageDialog = new NotificationDialog(this, 0, getString(R.string.no_internet_connection_title), getString(R.string.no_internet_connection_msg), getString(R.string.ok), DialogTheme.DARK);
	    	messageDialog.setOnButtonClickListener(new IOnButtonClickListener() {
				@Override
				public void onButtonClick() {
					messageDialog.dismiss();
					finish();
				}
			});
	    	messageDialog.show();
	    }
    }

    @Override
    protected void onResume() {
    	super.onResume();
        // Only seeks when a pause saved a non-zero position and the view is not already playing.
        if (_videoView != null && !_videoView.isPlaying() && _stopPosition != 0) {
            _videoView.seekTo(_stopPosition);
            _videoView.start();            
        }
    }

    // report the event, and pause the video player.
    @Override
    protected void onPause() {
    	super.onPause();
    	if (_videoView != null && _videoView.isPlaying()) {
        	_stopPosition = _videoView.getCurrentPosition();
        	_videoView.pause();
        	
        	int duration = _videoView.getDuration();
        	// Multiplying before dividing keeps an integer percent: stopping at 45000 ms of a
        	// 120000 ms video gives 4500000 / 120000 = 37 after truncation.
        	_timeOfPlayingVideo = (_stopPosition*100) / duration;
        	StatsParams params = new StatsParams();
        	params.put("Duration", String.valueOf(_timeOfPlayingVideo));
        	params.put("From", _fromWereCame);
			Stats.reportStatisticsEvent(_eventId, params);
        }
    }
}
