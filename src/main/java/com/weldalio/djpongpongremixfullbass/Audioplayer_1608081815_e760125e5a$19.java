package com.weldalio.djpongpongremixfullbass;

import android.widget.Toast;

/**
 * Shown when track info cannot be fetched.
 */
final class Audioplayer_1608081815_e760125e5a$19
implements Runnable {
    final Audioplayer_1608081815_e760125e5a this$0;

    Audioplayer_1608081815_e760125e5a$19(Audioplayer_1608081815_e760125e5a audioplayer_1608081815_e760125e5a) {
        this.this$0 = audioplayer_1608081815_e760125e5a;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // The duration value 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
