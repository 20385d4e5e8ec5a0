/*
 * Checks FeitianNfcResolver on its own, outside any screen. It tests which intents the resolver
 * accepts, and that a token answer too short to carry the status bytes reaches the listener's
 * error callback. The FeitianToken shadow supplies the tags and the answer. Because the result can
 * arrive after resolve returns, the test waits for it with Screens.runUntil.
 */
package se.telnolio.sveid2fa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.tech.TagTechnology;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import se.telnolio.sveid2fa.util.FeitianNfcResolver;

/**
 * Makes IsoDep.transceive return FeitianToken.answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeitianToken.class)
public class FeitianNfcResolverTest {

    private final FeitianNfcResolver resolver = new FeitianNfcResolver();

    private static Intent discovered() {
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED);
    }

    @Test
    public void onlyATechIntentWithAnIsoDepTagIsResolvable() {
        // A tech-discovered intent with no tag extra is not resolvable.
        assertFalse("missing tag", resolver.isResolvable(discovered()));
        // A tag whose only technology is NFC-A, with no IsoDep, is not resolvable.
        assertFalse("no IsoDep in the tech list",
                resolver.isResolvable(discovered().putExtra(NfcAdapter.EXTRA_TAG, FeitianToken.tag(TagTechnology.NFC_A))));
        // The right tag under the tag-discovered action is not resolvable either; only the
        // tech-discovered action counts.
        assertFalse("other action", resolver.isResolvable(
                new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, FeitianToken.isoDepTag())));
        assertTrue(resolver.isResolvable(discovered().putExtra(NfcAdapter.EXTRA_TAG, FeitianToken.isoDepTag())));
    }

    @Test
    public void aShortAnswerIsAnError() throws Exception {
        // Twelve ASCII bytes with no status bytes after them.
        FeitianToken.answer = "FT0012345678".getBytes(StandardCharsets.US_ASCII);
        // One slot that either callback fills, with its kind as a prefix, so the assert can report
        // which one fired.
        String[] result = new String[1];
        resolver.resolve(discovered().putExtra(NfcAdapter.EXTRA_TAG, FeitianToken.isoDepTag()),
                new FeitianNfcResolver.ResolveListener() {
                    @Override
                    public void onSuccess(String message) {
                        result[0] = "success: " + message;
                    }

                    @Override
                    public void onError(String message) {
                        result[0] = "error: " + message;
                    }
                });
        // The listener may be called after resolve returns, so the test steps the looper until a
        // result has come in.
        Screens.runUntil("the resolution", () -> result[0] != null);
        // The result is passed as the assert's message, so a failure shows what actually came
        // back.
        assertTrue(result[0], result[0].startsWith("error: transceived response string is too short"));
    }
}
