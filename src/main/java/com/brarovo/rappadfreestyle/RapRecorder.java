/*
 * Records audio from the default source into the given file as AAC in an MPEG-4 container at 128
 * kbps and 44.1 kHz. startRecording sets up and prepares a new MediaRecorder on the calling
 * thread, then starts it on a separate thread. stopAndFlush waits for that thread before it stops
 * and releases the recorder. The null field is what isRecorderReleased reports.
 */
package com.brarovo.rappadfreestyle;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class RapRecorder {
    Context mContext;
    File mFile;

    MediaRecorder audioRecorder;
    private Thread startThread;

    public RapRecorder(Context context, File file) {
        this.mContext = context;
        this.mFile = file;
    }

    public void startRecording() throws IOException {
        Log.d("jjRec", "Start recording");
        // Each call builds a new recorder, and MediaRecorder needs the source, then the format,
        // then the encoder, set in this order.
        audioRecorder = new MediaRecorder();
        audioRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        
        audioRecorder.setAudioEncodingBitRate(128000);
        audioRecorder.setAudioSamplingRate(44100);
        audioRecorder.setOutputFile(mFile.getAbsolutePath());
        try {
            audioRecorder.prepare();
        } catch (IOException e) {
            // A failed prepare leaves the field null, so stopAndFlush later does nothing.
            audioRecorder.release();
            audioRecorder = null;
            throw e;
        }

        // stopAndFlush joins this thread so stop never runs before start.
        startThread = new Thread(new Runnable() {
            @Override
            public void run() {
                audioRecorder.start();
            }
        });
        startThread.start();
    }


    public void stopAndFlush() {
        // A null recorder means it was never started or is already released, so repeated calls do
        // nothing. A stop that comes right after the start waits for the start thread first.
        if (!isRecorderReleased()) {
            try {
                startThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            audioRecorder.stop();
            audioRecorder.reset();
            audioRecorder.release();
            audioRecorder = null;
            Log.d("jjRec", "Stopped recording");
        }
    }

    public boolean isRecorderReleased() {
        return audioRecorder == null;
    }

}
