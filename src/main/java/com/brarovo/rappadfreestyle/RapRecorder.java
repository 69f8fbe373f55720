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

    public RapRecorder(Context context, File file) {
        this.mContext = context;
        this.mFile = file;
    }

    public void startRecording() throws IOException {
        Log.d("jjRec", "Start recording");
        // MediaRecorder needs this order: source, then format, then encoder and its settings, then
        // output file, then prepare().
        audioRecorder = new MediaRecorder();
        audioRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        
        audioRecorder.setAudioEncodingBitRate(16);
        audioRecorder.setAudioSamplingRate(44100);
        audioRecorder.setOutputFile(mFile.getAbsolutePath());
        audioRecorder.prepare();

        // start() runs on a new thread, so recording may not have begun when this method returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                audioRecorder.start();
            }
        }).start();
    }


    public void stopAndFlush() {
        // A null recorder means it was never started or is already released, so repeated calls do
        // nothing.
        if (!isRecorderReleased()) {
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
