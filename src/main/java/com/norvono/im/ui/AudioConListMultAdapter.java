/*
 * Feeds a list of audio content entries, each row showing a group header, a name and a play/stop
 * button. Ordinary entries are toggled through IMManager. Pre-play entries are prepared
 * asynchronously in this adapter's own MediaPlayer, which starts in onPrepared with transient
 * audio focus and is released on completion. Tapping a row body stops all playback and passes the
 * entry to MessageListActivity as message 300. The entries' play flags and the two index fields
 * are the state shared by these paths, and refreshList redraws after each change.
 */
package com.norvono.im.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvono.im.data.SessionContext;
import com.norvono.im.work.IMManager;
import com.norvono.im.work.IMTaskManager;
import com.norvono.im.work.MediaManager;
import com.norvono.util.IMLog;

import java.util.ArrayList;

public class AudioConListMultAdapter extends BaseAdapter implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener{
	Context context;
	LayoutInflater mInflater;
	ArrayList<CoontentsItem> AudioListItemArray;
	MediaPlayer sdrPlayer;
	/**
	 * Row whose play flag this adapter set last, or -1 for none; stopAudioConImage and onPrepared
	 * depend on it.
	 */
	int audioConPlayIndex = -1;
	/**
	 * Row last tapped on its body, used by stopAudioConPlay.
	 */
	int audioConListTiemPlayIndex;
	AudioManager audioManager;
	
	/**
	 * Overwritten on each getView call, so these fields only hold the views of the last row built.
	 */
	LinearLayout mainLinear;
	LinearLayout titleLinear;
	TextView titleName;
	ImageButton audioConPlay;
	TextView audioconName;
	String titleTemp = "";
	boolean isTitleview = true;
	
	public AudioConListMultAdapter(
			Context _context, ArrayList<CoontentsItem> in_AudioListItemArray) {

		context = _context;
		mInflater = (LayoutInflater) context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		AudioListItemArray = in_AudioListItemArray;
		audioConPlayIndex = -1;
	}

	@Override
	public int getCount() {
		return AudioListItemArray.size();
	}

	@Override
	public Object getItem(int position) {
		return AudioListItemArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View mView = null;

		if(position >= 0 && AudioListItemArray.size() > position){
			// A new row is inflated on each call and convertView is never reused; positions out of
			// range return null.
			mView = mInflater.inflate(R.layout.messagelist_audiocon_item, parent, false);

			mainLinear = (LinearLayout)mView.findViewById(R.id.messagelist_audiocon_main_linear);
			titleLinear = (LinearLayout)mView.findViewById(R.id.messagelist_audiocon_title_linear);
			titleName = (TextView)mView.findViewById(R.id.messagelist_audiocon_title_textview);
			audioConPlay = (ImageButton)mView.findViewById(R.id.messagelist_audiocon_icon_imagebut);
			audioconName = (TextView) mView.findViewById(R.id.messagelist_audiocon_name_textview);
			ListView audioConLinear = (ListView)mView.findViewById(R.id.messagelist_audiocon_list);

			
			String tName = ((AudioConItem) AudioListItemArray.get(position)).getTitleLanguage(context);
			
			// A header shows only where the title differs from the row above. For titles A, A, B
			// the header appears on rows 0 and 2, and row 1 hides it.
			if(isTitleview){
				if(position == 0){
					titleName.setText(tName);
				}else{
					titleTemp = ((AudioConItem) AudioListItemArray.get(position-1))
							.getTitleLanguage(context);
					
					if(titleTemp.equals(tName.trim()))
						titleLinear.setVisibility(View.GONE);
					else
						titleName.setText(tName);
				}
				titleTemp = tName;
			}else{
				titleLinear.setVisibility(View.GONE);
			}
			
			audioconName.setText(AudioListItemArray.get(position).getSettingName(context));

			// While MessageListActivity.receiveChaek is set, the button keeps the layout's own
			// background.
			if(!MessageListActivity.receiveChaek)
				if(((AudioConItem)AudioListItemArray.get(position)).isAudioConPlay())
					audioConPlay.setBackgroundResource(R.drawable.audiocon_btn_stop_s);
				else
					audioConPlay.setBackgroundResource(R.drawable.audiocon_btn_play_s);
			
			
			audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			
			// The position is stored as the tag so the shared listeners can find their row.
			audioConPlay.setTag(position);
			eventButtonClick(audioConPlay);
			mainLinear.setTag(position);
			eventListItemClick(mainLinear);
		}

		return mView;
	}

	public void eventButtonClick(View view){

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try{
					int index = Integer.parseInt(v.getTag().toString());
					
					if(index > -1 && index < getCount()){
						IMLog.w("[TALKY]", "audioConList play click pos : "+index);
						// Ordinary entries toggle through IMManager. Pre-play entries are played
						// from their path by this adapter's player.
						if (((AudioConItem) AudioListItemArray.get(index)).isPrePlay() == false) {
							if(DataManager.getIntance().isMarketMode())
								SessionContext.getInstance().setCurrentScreen(5);
							
							// Clears the flag of the previously playing row, so only one row shows
							// the stop image.
							if(audioConPlayIndex != -1 && audioConPlayIndex != index)
								((AudioConItem)AudioListItemArray.get(audioConPlayIndex)).setAudioConPlay(false);
							
							audioConPlayIndex = index;
							
							// A second tap on the playing row stops it. Otherwise, resource
							// entries pass their path parsed as a resource ID, and other entries
							// pass the path itself.
							if(((AudioConItem)AudioListItemArray.get(index)).isAudioConPlay()){
								((AudioConItem)AudioListItemArray.get(index)).setAudioConPlay(false);
								IMManager.getInstance().stopAudioCon();
							}else{
								((AudioConItem)AudioListItemArray.get(index)).setAudioConPlay(true);
																
								if(AudioListItemArray.get(index).isResource()){
									int resId = Integer.parseInt(AudioListItemArray.get(index).getPath());
									IMManager.getInstance().playAudioCon(resId);
								}else{
									IMManager.getInstance().playAudioCon(AudioListItemArray.get(index).getPath());
								}

							}
							refreshList();
						}
						else {
							IMLog.w("[TALKY]", "isresource false : " + AudioListItemArray.get(index).getPath());
							// The player is created once and reused. stop can throw
							// IllegalStateException for a player that never started, and reset
							// returns it to the idle state that setDataSource requires.
							if (sdrPlayer == null)
								sdrPlayer = new MediaPlayer();
							else {
								try {
									sdrPlayer.stop();
								} catch (IllegalStateException e) {
									IMLog.w("[TALKY]", " pre play stop Exception : " + e);
								}
								sdrPlayer.reset();
							}
							// Clears the old row's flag before the index moves to the new row.
							stopAudioConImage();
							audioConPlayIndex = index;
							try {
								sdrPlayer.setDataSource(AudioListItemArray.get(index).getPath());
								sdrPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
								// Preparation completes later in onPrepared, which starts
								// playback; onPrepareAsync marks the row as playing at once.
								sdrPlayer.prepareAsync();
								onPrepareAsync();
							}catch(Exception e){
								IMLog.w("[TALKY]", " pre play Exception : " + e);
							}
							// Registers for completion, which releases the player and reports
							// 1008.
							onCompletion();
							refreshList();
						}
					}
				}catch (Exception e) {
				}
			}
		});
	}

	public void eventListItemClick(View view){

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataManager.getIntance().isMarketMode();
				
				try{
					int index = Integer.parseInt(v.getTag().toString());

					if(index > -1 && index < getCount()){
						// Stops both IMManager's playback and this adapter's player before the
						// entry is handed on as message 300.
						audioConListTiemPlayIndex = index;
						stopAudioConImage();
						stopAudioConPlay();
						
						refreshList();
						
						Message hMsg = Message.obtain();
						hMsg.what = 300;
						hMsg.obj = AudioListItemArray.get(index);
						((MessageListActivity) context).handlerMsg.sendMessage(hMsg);

					}
				}catch (Exception e) {
				}
			}
		});
	}

	public void refreshList() {
		// Redraws only when hosted by MessageListActivity or MarketActivity, posting to that
		// activity's UI thread; any other context gets no redraw.
		if( context instanceof MessageListActivity  ) {
			((MessageListActivity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		} else if( context instanceof MarketActivity ) {
			((MarketActivity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
	}

	public void stopAudioConImage(){
		if(audioConPlayIndex != -1)
			((AudioConItem) AudioListItemArray.get(audioConPlayIndex)).setAudioConPlay(false);
	}

	public void stopAudioConPlay(){

		if(audioConListTiemPlayIndex != -1){
			((AudioConItem) AudioListItemArray.get(audioConListTiemPlayIndex)).setAudioConPlay(false);
			IMManager.getInstance().stopAudioCon();
		}

		if(sdrPlayer != null && sdrPlayer.isPlaying())
			sdrPlayer.stop();

	}

	public boolean isTitleview() {
		return isTitleview;
	}

	public void setTitleview(boolean isTitleview) {
		this.isTitleview = isTitleview;
	}
	
	public void setContentsList(ArrayList<CoontentsItem> in_AudioListItemArray){
		AudioListItemArray = in_AudioListItemArray;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts only while a row is selected. Abandoning first keeps a single request held, then
		// transient focus is requested on the music stream.
		if ( audioConPlayIndex != -1 ) {
			sdrPlayer.start();
			audioManager.abandonAudioFocus(mAudioFocusChangeListener);
			audioManager.requestAudioFocus(mAudioFocusChangeListener,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

			refreshList();
		}
	}

	public void onPrepareAsync() {
		sdrPlayer.setOnPreparedListener(this);
		if ( audioConPlayIndex != -1 )((AudioConItem)AudioListItemArray.get(audioConPlayIndex)).setAudioConPlay(true);
	}

	/**
	 * Focus changes are ignored; the listener is the key that pairs each requestAudioFocus with
	 * its abandonAudioFocus.
	 */
	public AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener =
		    new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
	    	}
	};

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Playback ended by itself, so 1008 is reported.
		stop(1008);
	}

	public void onCompletion() {
		sdrPlayer.setOnCompletionListener(this);
	}

	/**
	 * A playing player is shut down and reported as 1007, and the selected row's flag is cleared
	 * even when nothing was playing.
	 */
	public void stop() {
		if( sdrPlayer != null && sdrPlayer.isPlaying() )
			stop(1007);
		if(audioConPlayIndex != -1)
			((AudioConItem)AudioListItemArray.get(audioConPlayIndex)).setAudioConPlay(false);
	}

	private void stop(int stopType) {
		if( sdrPlayer != null ) {
			sdrPlayer.stop();
			sdrPlayer.reset();
			// After release the field is set to null, so the next pre-play tap creates a new
			// player.
			sdrPlayer.release();
			audioManager.abandonAudioFocus(mAudioFocusChangeListener);
			sdrPlayer = null;
		}
		
		// Runs even without a player, so the audio state is reset and the stop message is sent in
		// every case.
		MediaManager.getInstance().setAudioState(1);
		IMTaskManager.getIntance().sendOutMessage(stopType);
	}
}
