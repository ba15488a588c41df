/*
 * Plays a sound resource through one shared MediaPlayer owned by a lazily created singleton. A
 * call with a resource id of 0 or less does nothing; while a sound is playing, new requests are
 * dropped instead of cutting it off, and playback starts only once asynchronous preparation
 * finishes.
 */
package com.lanrilix.dxplatform;

import android.media.MediaPlayer;
import android.net.Uri;

import com.lanrilix.observer.ObserverManager;

import java.io.IOException;

public class LanrilixMediaPlayer {
		protected static LanrilixMediaPlayer m_instance = null;
		MediaPlayer m_Player;
		
		public static LanrilixMediaPlayer GetInstance()
		{
			if(m_instance == null) m_instance = new LanrilixMediaPlayer(); 
			return m_instance;
		}
		
		public void PlaySound(String fileName, int resid) {
			String strUri = "android.resource://" + ObserverManager.getObserverRoot().getPackageName() + "/" + resid;
			if(resid <= 0) {
				return;
			}
			if(m_Player == null)
				m_Player = new MediaPlayer();
			if(m_Player.isPlaying())
				return;
			// reset returns a reused player to the idle state, where setDataSource may be called
			// again.
			m_Player.reset();
			try {
				m_Player.setDataSource(ObserverManager.getObserverRoot(), Uri.parse(strUri));
				// Preparation runs in the background; the listener starts playback once the player
				// is ready.
				m_Player.prepareAsync();
				m_Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						m_Player.start();
					}
				});
			} catch (IOException e) {
			}
		}

}
