// Stands in for the device's media services at start-up: just before the host creates the Application
// (in every test and in the start command) it empties the external storage (HostStorage), forgets the
// running services (HostServices), installs the media provider for authority "media", lets
// MediaPlayer take each data source's duration from the file itself (ffprobe), and gives the pass-through
// codecs audio-sized buffers. Like a device, it hands a started activity a marshalled copy of the
// intent, not the sender's objects. Registered in src/test/resources/robolectric.properties.
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Instrumentation.class)
public class HostInstrumentation extends ShadowInstrumentation {

    @Implementation
    protected void callApplicationOnCreate(Application app) {
        HostStorage.clean();
        HostServices.forget();
        Robolectric.setupContentProvider(HostMediaProvider.class, "media");
        DataSource.setFileDescriptorTransform((fd, offset) -> MediaFiles.fdPath(fd));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            JSONObject probe = MediaFiles.probe(MediaFiles.pathOf(source));
            return probe == null ? null : new ShadowMediaPlayer.MediaInfo((int) MediaFiles.durationMs(probe), 0);
        });
        // A device's audio codecs take and give buffers of some kilobytes; these copy input to output.
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", passThrough);
        for (String mime : MediaFiles.CODECS.values()) {
            ShadowMediaCodec.addDecoder(mime, passThrough);
        }
        reflector(InstrumentationReflector.class, realObject).callApplicationOnCreate(app);
    }

    @Override
    @Implementation
    protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
            Activity target, Intent intent, int requestCode, Bundle options) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return super.execStartActivity(who, contextThread, token, target, copy, requestCode, options);
    }

    @ForType(Instrumentation.class)
    interface InstrumentationReflector {
        @Direct
        void callApplicationOnCreate(Application app);
    }
}
