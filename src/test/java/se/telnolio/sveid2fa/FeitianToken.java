/*
 * Stands in for the hardware token in tests. It shadows IsoDep so that each transceive returns
 * whatever the tests last put in answer, and it builds mock tags with chosen technologies for the
 * NFC intents.
 */
package se.telnolio.sveid2fa;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/** The token in tests: an IsoDep tag that answers what a Feitian token would, or fails to. */
@Implements(IsoDep.class)
public class FeitianToken extends ShadowIsoDep {

    /**
     * Volatile because the tests set it on their own thread while transceive may run on another; a
     * null answer makes transceive return null.
     */
    static volatile byte[] answer;

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) {
        // Returns the same array whatever command was sent.
        return answer;
    }

    static Tag tag(int... techs) {
        // Tag.createMockTag takes one extras bundle per technology, so an empty one is made for
        // each.
        Bundle[] extras = new Bundle[techs.length];
        for (int i = 0; i < techs.length; i++) {
            extras[i] = new Bundle();
        }
        return Tag.createMockTag(new byte[] {1, 2, 3, 4}, techs, extras, 0L);
    }

    static Tag isoDepTag() {
        return tag(TagTechnology.ISO_DEP);
    }
}
