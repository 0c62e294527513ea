package com.evvolix.j2me.funmms;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.AlertType;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays queued sound resources one at a time, each on a new thread. The queue has 5 slots.
 */
public final class SoundPlayer implements Runnable, PlayerListener {

	private FunSMS midlet;
	private String currentTrack;
	private InputStream trackStream;
	private Player player;
	private VolumeControl volumeControl;
	private Thread playerThread;
	private int queueHead, queueTail;
	private String [] queue;

	private boolean idle;
	private int pendingCount;
	private boolean available;
	private ChatSession returnScreen;

	public SoundPlayer(FunSMS midlet, ChatSession chatSession) {

		this.midlet=midlet;
		this.returnScreen=chatSession;
		queue = new String[5];
		this.pendingCount=0;	
		this.queueHead=0;
		this.queueTail=0;
		this.idle=true;
		this.available=true;
	}

	public final synchronized void enqueue(String trackname) {

		// Only the first five enqueues are kept until the queue is reset; later ones are ignored.
		// A thread starts only when no track is playing.
		if (this.queueTail<=4){
			queue[this.queueTail]= trackname;
			this.pendingCount++;
			this.queueTail++;

			if (idle==true){
				if (this.available==true){
					playerThread=new Thread(this);
					playerThread.start();
					this.idle=false;
				}
			}
		}
	}

	public final void run() {

		// wait until the title sound has finished
		while (midlet.titlePlaying == true);

		// Plays the slot at queueHead. playerUpdate advances it once the previous track ends.
		currentTrack=queue[queueHead];

		try {
			this.trackStream = this.getClass().getResourceAsStream(currentTrack);
		} catch (Exception e) {
			this.midlet.AlertMe("PlayerManager","Sound Files not Available",
					null, AlertType.INFO, 4000,this.returnScreen);
		}

		try {
			player = Manager.createPlayer(trackStream,"audio/mp3");
			this.available = true;
		} catch (Exception e) {
			// This track cannot be played: the queue is cleared so that later ones can.
			player = null;
			this.pendingCount=0;
			this.queueHead=0;
			this.queueTail=0;
			this.idle=true;
		}

		if (player!=null){

			try {

				player.addPlayerListener(this);

				//set loop count
				player.setLoopCount(1);
				player.realize();
				player.prefetch();

				// Get volume control for player and set the volume
				// from the saved setting
				Control[] c = player.getControls();

				if (c !=null){

					for(int i=0;i<c.length;i++){

						if(c[i] instanceof VolumeControl)
							volumeControl=(VolumeControl)c[i];
					}

					if (volumeControl!=null){
						// Volume comes from Setting[6]. A value that is not a number ends up in
						// the catch below and clears the queue.
						int NewVolume =Integer.parseInt(this.midlet.Setting[6]);
						volumeControl.setLevel(NewVolume);
					}

				}
				player.start();
				// Decremented only once the track starts. playerUpdate reads it to decide whether
				// another track follows.
				this.pendingCount--;

			} catch (Exception e) {

				this.midlet.AlertMe("PlayerManager",e.toString(),
						null, AlertType.INFO, 2000,this.returnScreen);
				// Any failure drops the player and clears the whole queue, so the next enqueue
				// starts fresh.
				trackStream = null;
				player.close();
				player = null;
				volumeControl = null;
				queue = new String[5];
				this.pendingCount=0;	
				this.queueHead=0;
				this.queueTail=0;
				this.idle=true;
			}
		}
	}

	public final synchronized void playerUpdate(Player player, String event, Object EventData) {

		if (event.equals(PlayerListener.END_OF_MEDIA))
		{
			// the finished track lets its player and its resource go
			player.close();
			try {
				if (trackStream != null)
					trackStream.close();
			} catch (IOException e) {
			}
			// While tracks are pending, the next one plays on a new thread. Otherwise the queue is
			// reset and marked idle.
			if (this.pendingCount>0){

				this.queueHead++;

				if (this.queueHead<=9){

					playerThread=new Thread(this);
					playerThread.start();
				}

			} else {

				this.queueTail=0;
				this.queueHead=0;
				this.idle=true;
				this.pendingCount=0;
				queue = new String[5];
			}
		}
	}
}
