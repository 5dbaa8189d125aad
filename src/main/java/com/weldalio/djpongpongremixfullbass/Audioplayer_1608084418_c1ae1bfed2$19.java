package com.weldalio.djpongpongremixfullbass;

import android.widget.Toast;

final class Audioplayer_1608084418_c1ae1bfed2$19 implements Runnable {
    final /*synthetic*/ Audioplayer_1608084418_c1ae1bfed2 this$0;

    Audioplayer_1608084418_c1ae1bfed2$19(Audioplayer_1608084418_c1ae1bfed2 paramAudioPlayer) {
        this.this$0 = paramAudioPlayer;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG. The message comes from the unable_to_get_track_info
        // string.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
