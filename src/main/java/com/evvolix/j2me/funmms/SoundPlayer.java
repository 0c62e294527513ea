/*
 * Plays a queue of up to five sound resources one after another. enqueueSound fills the next slot
 * and starts a player thread only when nothing is playing. run sets up and starts the player for
 * the current slot. playerUpdate advances to the next slot when a sound ends, and resets the queue
 * to idle once none are pending. All three methods synchronize on the instance.
 */
package com.evvolix.j2me.funmms;

import java.io.InputStream;

import javax.microedition.lcdui.AlertType;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements Runnable, PlayerListener {
	private FunSMS app;
	private String resourcePath;
	private InputStream soundStream;
	private ChatSession homeScreen;
	private Player player;
	private String[] soundFiles;
	private boolean playable;
	private boolean idle;
	private Thread playerThread;
	private VolumeControl volumeControl;
	/**
	 * queueSize is the next free slot, pendingCount the sounds not yet started, and currentIndex
	 * the slot being played.
	 */
	private int pendingCount;
	private int queueSize;
	private int currentIndex;
	public final synchronized void enqueueSound(String sound) {
		// Slots 0 to 4 only; a sixth sound is dropped without notice.
		if(queueSize <= 4) {
			soundFiles[queueSize] = sound;
			pendingCount++;
			queueSize++;
			// While a sound plays, idle is false, so a new sound waits for playerUpdate to start
			// it.
			if((idle) && (playable)) {
				playerThread = new Thread(this);
				playerThread.start();
				idle = false;
			}
		}
	}
	public final synchronized void run() {
		resourcePath = soundFiles[currentIndex];
		try {
			soundStream = getClass().getResourceAsStream(resourcePath);
		} catch(Exception e) {
			app.AlertMe("PlayerManager", "Sound Files not Available", null, AlertType.INFO, 4000, homeScreen);
		}
		try {
			// Every resource is played as MP3, whatever its file type.
			player = Manager.createPlayer(soundStream, "audio/mp3");
			playable = true;
		} catch(Exception create) {
			// This sound cannot be played; the queue is cleared below so that later ones can.
			player = null;
		}
		if(player != null)
			try
			{ player.addPlayerListener(this);
			player.setLoopCount(1);
			player.realize();
			player.prefetch();
			Control[] controls;
			if((controls = player.getControls()) != null) {
				int i = 0;
				do {
					if(i >= controls.length)
						break;
					if(controls[i] instanceof VolumeControl)
						volumeControl = (VolumeControl)controls[i];
					i++;
				} while(true);
				if(volumeControl != null) {
					// The stored setting must parse as an integer; a parse failure is caught below
					// and resets the queue.
					final int gain = Integer.parseInt(app.Setting[6]);
					volumeControl.setLevel(gain);
				}
			}
			player.start();
			// Counted only once start succeeds, so a failed setup leaves the count to the reset
			// below.
			pendingCount--;
			return;
			}
			catch(Exception e)
			{
				app.AlertMe("PlayerManager", e.toString(), null, AlertType.INFO, 2000, homeScreen);
			}
		// Reached after an exception while setting up the player, or when none was created: clears
		// the queue and marks the player idle.
		soundStream = null;
		if(player != null)
			player.close();
		player = null;
		volumeControl = null;
		soundFiles = new String[5];
		pendingCount = 0;
		queueSize = 0;
		currentIndex = 0;
		idle = true;
	}
	public final synchronized void playerUpdate(Player player, String status, Object data) {
		if(status.equals(PlayerListener.END_OF_MEDIA)) {
			player.close();
			// With three sounds queued while idle, pending goes 3, 2 after the first start, 1,
			// then 0. The third END_OF_MEDIA then takes the reset branch.
			if(pendingCount > 0) {
				currentIndex++;
				if(currentIndex <= 9) {
					playerThread = new Thread(this);
					playerThread.start();
				}
			} else {
				queueSize = 0;
				currentIndex = 0;
				idle = true;
				pendingCount = 0;
				soundFiles = new String[5];
			}
		}
	}
	public SoundPlayer(FunSMS app, ChatSession homeScreen) {
		playable = true;
		idle = true;
		currentIndex = 0;
		queueSize = 0;
		pendingCount = 0;
		this.app = app;
		this.homeScreen = homeScreen;
		soundFiles = new String[5];
	}
}
