/*
 * Acts once per video path after 17.5 seconds of playback: preview plays close the player, full
 * plays send the file name and time to native coin reduction. paidPath remembers the last handled
 * path until resetpaidPath clears it.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.FileWriteRead;
import Bluepin.lib.NDKActivity;
import Bluepin.lib.NativeMethod;

import java.io.File;

public class MovieCoinManager {
    String paidPath = "";
    public void resetpaidPath() {
        paidPath = "";
    }

    public void ReduceCoin(final float play_time, final String video_Path, final boolean isPreviewPlay) {
        // Repeated calls for the same path do nothing until paidPath is reset, so progress
        // callbacks act only once.
        if (play_time > 17.5 && !paidPath.equals(video_Path)) {
            if (isPreviewPlay) {
                if (KidsWORLDConfig.VCF != null) {
                    FileWriteRead.Log("i", "!!!!!!!!", "!!!!!!!! REDUCE COIN 1");
                    paidPath = video_Path;

                    NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            KidsWORLDConfig.VCF.closePlayer();
                        }
                    });
                }
            } else {
                paidPath = video_Path;
                NativeMethod.reducecoin(new File(video_Path).getName(), play_time);
            }
        }
    }
}
