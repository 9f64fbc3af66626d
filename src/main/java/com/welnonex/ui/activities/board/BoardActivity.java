/*
 * Shows the posts of one board in a list and lets the user post text or an image taken with the
 * camera or picked from the gallery. The board id, type and source come from intent extras. The
 * Board object itself is fetched only in onServiceReady, which also builds the adapter, registers
 * a listener that refreshes the list on the UI thread, and for ring boards loads the ring and its
 * info. onActivityResult only stores the chosen image path in _imageUri. That image is posted the
 * next time onServiceReady runs, and the field is then cleared. onDestroy marks all posts as read
 * and unregisters the listener.
 */
package com.welnonex.ui.activities.board;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welnonex.WelnonexApplication;
import com.welnonex.board.Board;
import com.welnonex.board.BoardUpdateListener;
import com.welnonex.board.BoardsManager;
import com.welnonex.communication.pojos.RingInfo;
import com.welnonex.communication.pojos.RingMetadata;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.GCMIntentService;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.ring.Ring;
import com.welnonex.ui.activities.settings.ChatSettingsActivity;
import com.welnonex.ui.activities.settings.RingSettingsTabActivity;
import com.welnonex.ui.components.WelnonexToast;
import com.welnonex.ui.components.Spinner;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;
import com.welnonex.utils.DeviceUtils;
import com.welnonex.utils.ListViewUtils;
import com.welnonex.utils.SharingAndCreationProposal;

public class BoardActivity extends BaseSherlockActivity {
	/**
	 * Menu item id, added in onCreateOptionsMenu and matched again in onOptionsItemSelected.
	 */
	private static final int SETTING = 1;
	private ListView _boardListView;
	private Board _board;
	private long _boardId;
    private Board.BoardType _boardType;
    
    private Ring _ring;
    private RingInfo _ringInfo;
    private String _from;
    private BoardUpdateListener _boardUpdateListener;
    private BoardAdapter _boardAdapter;
    
    /**
     * File path the camera app is told to write to; it is set in onCreate and reused as the image
     * path after a camera result.
     */
    private String _tmpImagePath;
    /**
     * The two request codes let onActivityResult tell a camera capture apart from a gallery pick.
     */
    private static final int CAMERA_REQUEST = 20;
    private static final int GALLERY_REQUEST = 21;

    /**
     * This initializer runs during construction with this activity passed in, before onCreate has
     * run.
     */
    private SharingAndCreationProposal sharingProposal = new SharingAndCreationProposal(this);
    private String _imageUri = null;

	/**
	 * The extra keys must match the ones read in onCreate; the board type is passed as a
	 * Serializable enum.
	 */
	public static void start(Context context, long boardId, Board.BoardType board, String from) 
	{
		Intent boardIntent = new Intent(context, BoardActivity.class);
		boardIntent.putExtra("board_id", boardId);
		boardIntent.putExtra("board_type", board);
		boardIntent.putExtra("opened_from", from);
		context.startActivity(boardIntent);
	}

    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.WelnonexTheme);
        super.onCreate(savedInstanceState);
        setContentViewWithNavigationDrawer(R.layout.board_activity_layout);
        connectToService();

        Bundle bundle = getIntent().getExtras();
        // Without extras the fields keep their defaults: _boardId stays 0 and _boardType and _from
        // stay null.
        if (null != bundle) {
	        _boardId = bundle.getLong("board_id");
	        _boardType = (Board.BoardType)bundle.getSerializable("board_type");
	        _from = bundle.getString("opened_from");
	        // Lets notification handling run when the screen was opened from a push notification
	        // carrying these extras.
	        GCMIntentService.doWhateverNeededWhenOpenedUponNotificationIfApplicable(bundle);
        }
        getActionBarBackground();
		// The file name is fixed, so each new capture overwrites the previous temporary image.
		_tmpImagePath = getExternalFilesDir(null) + "/temp_capture.jpg";
        initWidgets();
        SharedPreffsManager sharedPreffsManager = WelnonexApplication.getPreferneces();
        // Opening any board records that the board tip should no longer be shown.
        sharedPreffsManager.saveStopShowingBoardTip();
    }

	private void showAddContentMenu()
	{
		// Icon slots match the menu entries: 0 is the camera and 1 is the gallery. A slot stays
		// null when no app resolves or its icon lookup fails.
		Drawable[] icons = new Drawable[2];
		PackageManager packageManager = getPackageManager();
		final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		final Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		
		// resolveActivity returns null when no app handles the intent, in which case no icon is
		// looked up.
		ComponentName cameraComponent = cameraIntent.resolveActivity(packageManager);
		ComponentName galleryComponent = galleryIntent.resolveActivity(packageManager);
		String cameraPack = cameraComponent != null ? cameraComponent.getPackageName() : null;
		String galleryPack = galleryComponent != null ? galleryComponent.getPackageName() : null;
		Drawable cameraAppIcon = null;
		Drawable galleryAppIcon = null;
		try {
			if (cameraPack != null) {
				cameraAppIcon = packageManager.getApplicationIcon(cameraPack);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.w(e, "Error get image of camera");
		}
		icons[0] = cameraAppIcon;
		try {
			if (galleryPack != null) {
				galleryAppIcon = packageManager.getApplicationIcon(galleryPack);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.w(e, "Error get image of gallery");
		}
		icons[1] = galleryAppIcon;
		Spinner spinner = new Spinner(this, getResources().getString(R.string.board_add_image_title),
				new String[]{getResources().getString(R.string.board_add_image_from_camera),
						getResources().getString(R.string.board_add_image_from_gallery)}, icons, -1,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Position 0 is the camera entry. Devices without a camera get a toast
						// instead of the capture intent.
						if (position == 0) {
							if (!DeviceUtils.hasAnyCamera()) {
								WelnonexToast.show(BoardActivity.this, null, null,
										BoardActivity.this.getResources().getString(R.string.this_feature_requires_built_in_camera), DialogTheme.DARK);
							} else {
								final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
								StrictMode.setVmPolicy(builder.build());
								// EXTRA_OUTPUT makes the camera app write the full image to the
								// temporary path, which is why the CAMERA_REQUEST branch uses that
								// path and not the returned data.
								cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file:///"+_tmpImagePath));
								Stats.longExternalActivityIsAboutToStart();
								startActivityForResult(cameraIntent, CAMERA_REQUEST);
							}
						} else if (position == 1) {
							final Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							Stats.longExternalActivityIsAboutToStart();
							startActivityForResult(galleryIntent, GALLERY_REQUEST);
						}
					}
				}, null);
		spinner.show();
	}

    public void initWidgets() 
	{
        _boardListView = (ListView) findViewById(R.id.board_list_view);
        final EditText postEditText = (EditText) findViewById(R.id.post_edit_text);
        FrameLayout addImageBtn = (FrameLayout) findViewById(R.id.add_image_btn_layout);
        addImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddContentMenu();
			}
		});
   
        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String postText = postEditText.getText().toString();
                // Whitespace-only text is ignored, and so is any tap made before onServiceReady
                // has loaded the board.
                if (postText.trim().length() > 0 && _board != null) {
                    _board.post(postText);
                    postEditText.setText("");
 
                    StatsParams params = new StatsParams();
                    params.put("RingId", _boardId);
                    params.put("BoardType", _boardType.name());
                    // MessageType 1 marks a text post; the image path in onServiceReady reports 2
                    // under the same event name.
                    params.put("MessageType", 1);
                    Stats.reportStatisticsEvent("Board Message", params);
                    
                    // The sharing proposal is offered only for ring boards, using the _ring loaded
                    // in onServiceReady.
                    if (_board.getBoardType() == Board.BoardType.RING) {
                        sharingProposal.proposeBoardSharingIfRequired(_board, _ring);
                    }
                }
            }});
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave _imageUri as it was, so nothing new is posted.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case GALLERY_REQUEST:
                    Uri selectedImage = data.getData();
                    // The picked content URI is queried for its DATA column to get a file path,
                    // and only the first row is read.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query( selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String filePath = cursor.getString(columnIndex);

                    _imageUri = filePath;
                    break;
                case CAMERA_REQUEST:
                    // For a camera result the image is read from the path given as EXTRA_OUTPUT,
                    // not from the intent.
                    _imageUri = _tmpImagePath;
                    break;
                default:
                    break;
            }
        }
    }

    private BoardUpdateListener createListener(BoardsManager boardsManager){
        return new BoardUpdateListener() {
			@Override
			public void onBoardChanged() {
				// Board callbacks may arrive on another thread, so the adapter refresh is posted
				// to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_boardAdapter.notifyDataSetChanged();
					}
				});
			}
		};
    }
    
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		menu.add(0, SETTING, 0, getString(R.string.setting)).setIcon(R.drawable.settings_icon)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);	
		return true;
	}
	
	protected void onResume()
	{
		StatsParams params = new StatsParams();
		// "From" is added only when a source was given; RingId and BoardType are always sent, and
		// the event is reported before super.onResume.
		if (null != _from) 
		{
			params.put("From", _from);
		}
		params.put("RingId", _boardId);
		params.put("BoardType", _boardType.name());
		Stats.reportStatisticsEvent("View Board", params);
		super.onResume();
	}
	
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// A null item is treated as handled and never reaches the superclass.
		if (null == item) 
		{
			return true;
		}
		
		switch (item.getItemId()) 
		{
			case SETTING:
	            // Before the board is loaded the settings item does nothing beyond the superclass
	            // call.
	            if (_board == null) {
	            	break;
	            }
	            // Ring boards open the ring settings tab with the stored RingInfo; every other
	            // board type opens chat settings by board id.
	            if (_board.getBoardType() == Board.BoardType.RING) {
	            	Intent intent = new Intent(this, RingSettingsTabActivity.class);
		            intent.putExtra("ring_extra_key", _ringInfo);
		            intent.putExtra("ring_settings_tab", RingSettingsTabActivity.SettingsScreenFragments.SETTINGS);
		            startActivity(intent);
	            } else {
	            	ChatSettingsActivity.start(this, _boardId);
	            }
				break;
			default :
				break;
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    protected void onServiceReady() 
	{
        BoardsManager boardsManager = getWelnonexService().boardsManager();
        Board oldBoard = _board;
        // The board is fetched again and its posts are reloaded every time the service becomes
        // ready, not only the first time.
        _board = boardsManager.getBoard(_boardType, _boardId);
        getSupportActionBar().setTitle(_board.getBoardTitle());
        _board.loadPosts();
        
        // The adapter, list setup and listener are rebuilt only on the first call or when the
        // manager returns a different Board instance.
        if (_boardAdapter == null || _board != oldBoard) {
        	_boardAdapter = new BoardAdapter(_board, this, getWelnonexService().mediaRepository());
            _boardListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            // Posting delays the scroll until the adapter has been set and the list laid out, so
            // the last (newest) row is selected and the keyboard stays hidden.
            _boardListView.post(new Runnable() {
				@Override
				public void run() {
					_boardListView.setSelection(_boardListView.getCount() - 1);
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
	        });
            _boardListView.setAdapter(_boardAdapter);
            _boardUpdateListener = createListener(boardsManager);
            _board.addBoardListener(_boardUpdateListener);
            
            if (_board.getBoardType() == Board.BoardType.RING) {
                _ring = getWelnonexService().ringsManager().getRing(_board.getBoardId());
                _ringInfo = _ring.ringInfo();
                // Without ring info the screen closes right away, skipping the pending image post
                // and super.onServiceReady.
                if (_ringInfo == null) {
                    finish();
                    return;
                }
                if (_ringInfo != null && _ring.isPublic()) {
                    // Public rings hide the post input, so the board can only be read from this
                    // screen.
                    findViewById(R.id.send_post_layout).setVisibility(View.GONE);
                }
                
                // The empty-state tip is chosen only when there are no posts at this moment:
                // public rings get the public tip and all others get the default one.
                if (_board.getPostsCount() <= 0 && _board.getBoardType() == Board.BoardType.RING) {
                    if (RingMetadata.RingSharingStatus.getSharingStatus(_ringInfo.sharingstatus) == RingMetadata.RingSharingStatus.PUBLIC) {
                        ListViewUtils.setEmptyView(_boardListView, R.layout.board_no_posts_tip_public);
                    } else {
                        ListViewUtils.setEmptyView(_boardListView, R.layout.board_no_posts_tip);
                    }
                } else {
                    ListViewUtils.removeEmptyView(_boardListView);
                }
            }
        }

        if (_imageUri != null) {
            // A pending image from onActivityResult is posted once. Clearing the field stops a
            // later onServiceReady call from posting it again.
            _board.postImage(_imageUri);
        
            _imageUri = null;
        
            StatsParams params = new StatsParams();
            params.put("RingId", _boardId);
            params.put("BoardType", _boardType.name());
            params.put("MessageType", 2);
            Stats.reportStatisticsEvent("Board Message", params);

            if (_board.getBoardType() == Board.BoardType.RING) {
                sharingProposal.proposeBoardSharingIfRequired(_board, _ring);
            }
        }
        
        super.onServiceReady();
	}
    
    @Override
    protected void onMenuButtonPressed() 
	{
        if (_board != null) {
            // Posts are marked read when the menu button is pressed, as long as the board has been
            // loaded.
            _board.markAllAsRead();
        }
    	super.onMenuButtonPressed();
	}

	protected void onDestroy()
    {
    	if (_board != null)
    	{
    		// The board is marked read and the listener removed, so the board no longer calls back
    		// into this destroyed activity's adapter.
    		_board.markAllAsRead();
    	    if(_boardUpdateListener  != null){
                _board.removeBoardListener(_boardUpdateListener);
            }
    	}
    	super.onDestroy();
    }

}
