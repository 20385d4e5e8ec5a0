package se.telnolio.sveid2fa.util;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Resolves NFC intents from Feitian tags by reading data over IsoDep.
 */
public class FeitianNfcResolver {

    /**
     * Resolves the provided intent asynchronously and notifies {@code listener} of the result.
     * The intent is fully validated before resolving.
     * @param intent the intent to resolve.
     * @param listener the listener that's the notified of the resolution result.
     * @throws IllegalArgumentException if {@code listener} is {@code null}.
     * @throws InvalidIntentException if {@code intent} is invalid.
     * @see #resolveValidated(Intent, ResolveListener, boolean)
     */
    public void resolve(Intent intent, ResolveListener listener) throws InvalidIntentException {
        resolveValidated(intent, listener, false);
    }

    /**
     * Resolves the provided intent asynchronously and notifies {@code listener} of the result.
     * @param intent the intent to resolve.
     * @param listener the listener that's the notified of the resolution result.
     * @param skipValidation if {@code true}, only the tag extra is read and checked for {@code null};
     *               otherwise the whole intent is validated.
     * @throws IllegalArgumentException if {@code listener} is {@code null}.
     * @throws InvalidIntentException if {@code intent} is invalid.
     */
    public void resolveValidated(Intent intent, ResolveListener listener, boolean skipValidation) throws InvalidIntentException {
        if (listener == null) {
            logFailure("listener is null");
            throw new IllegalArgumentException("listener is null");
        }

        Tag tag = skipValidation ? getTagExtra(intent) : getValidatedTag(intent);
        if (skipValidation) checkTagNotNull(tag);

        new ResolveTask(this, listener).execute(tag);
    }

    /**
     * Returns true if {@code intent} is resolvable, i.e. if {@code #getValidatedTag()} would return tag rather
     * than throwing as exception when passing {@code intent} in.
     * @param intent the intent to query.
     * @return {@code true} if {@code intent} is resolvable, {@code false} otherwise.
     */
    public boolean isResolvable(Intent intent) {
        boolean resolvable;
        try {
            getValidatedTag(intent);
            resolvable = true;
        } catch (Throwable cause) {
            resolvable = false;
        }
        return resolvable;
    }

    private Tag getValidatedTag(Intent intent) {
        if (intent == null) {
            logFailure("intent is null");
            throw new InvalidIntentException("intent is null");
        }

        String action = intent.getAction();
        if (!NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            String message = "expected intent action " + NfcAdapter.ACTION_TECH_DISCOVERED + " but was " + action;
            logFailure(message);
            throw new InvalidIntentException(message);
        }
        if (!intent.hasExtra(NfcAdapter.EXTRA_TAG)) {
            String message = "Failed to resolve intent - missing intent tag";
            logFailure(message);
            throw new InvalidIntentException(message);
        }

        Tag tag = getTagExtra(intent);
        checkTagNotNull(tag);

        boolean containsNeededTech = false;
        for (String techClass : tag.getTechList()) {
            if (techClass.contains("android.nfc.tech.IsoDep")) {
                containsNeededTech = true;
                break;
            }
        }
        if (!containsNeededTech) {
            String message = "Failed to resolve intent - tag tech list doesn't contain an 'android.nfc.tech.IsoDep entry";
            logFailure(message);
            throw new InvalidIntentException(message);
        }

        return tag;
    }

    private Tag getTagExtra(Intent intent) {
        return intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    }

    private void checkTagNotNull(Tag tag) throws InvalidIntentException {
        if (tag == null) {
            String message = "Failed to resolve intent - intent tag is null";
            logFailure(message);
            throw new InvalidIntentException(message);
        }
    }

    private void logFailure(String message) {
        Log.w("FeitianNfcResolver", "Failed to resolve intent - " + message + ".");
    }

    private static class ResolveTask extends AsyncTask<Tag, Void, ResolveTask.ResolveResult> {

        private WeakReference<FeitianNfcResolver> resolverRef;
        private ResolveListener listener;

        private ResolveTask(FeitianNfcResolver resolver, ResolveListener listener) {
            if (listener == null)
                throw new IllegalArgumentException("Listener must not be null!");

            resolverRef = new WeakReference<>(resolver);
            this.listener = listener;
        }

        @Override
        protected ResolveTask.ResolveResult doInBackground(Tag... tags) {
            Tag tag = tags[0];
            IsoDep feitianTag = null;
            try {
                feitianTag = IsoDep.get(tag);

                if (feitianTag == null) {
                    String message = "could not get an IsoDep instance from the NFC tag";
                    reportFailure(message);
                    return new ResolveResult(false, message);
                }

                int isoDepTimeout = 3000;
                if (feitianTag.getTimeout() < isoDepTimeout)
                    feitianTag.setTimeout(isoDepTimeout);

                feitianTag.connect();
                if (!feitianTag.isConnected()) {
                    String message = "could not enable I/O operations on the IsoDep instance";
                    reportFailure(message);
                    return new ResolveResult(false, message);
                }

                final byte[] request = new byte[] {};
                feitianTag.transceive(request);
                byte[] response = feitianTag.transceive(request);
                if (response == null) {
                    String message = "transceived response is null";
                    reportFailure(message);
                    return new ResolveResult(false, message);
                }

                String responseString = new String(response);

                int neededLength = 19;
                if (responseString.length() < neededLength) {
                    String message = "transceived response string is too short ("+responseString.length()+" when is should be at least "+neededLength+")";
                    reportFailure(message);
                    return new ResolveResult(false, message);
                }

                String postProtocolData = responseString.substring(0, neededLength);
                Log.d("FeitianNfcResolver", "Successfully resolved intent!");
                return new ResolveResult(true, postProtocolData);

            } catch (Throwable error) {
                logException("Exception", error);
                return new ResolveResult(false, error.getClass().getName() + ": " + error.getMessage());
            } finally {
                if (feitianTag != null) {
                    try {
                        feitianTag.close();
                    } catch (IOException ignore) {}
                }
            }
        }

        @Override
        protected void onPostExecute(ResolveResult result) {
            if (result.success) listener.onSuccess(result.message);
            else listener.onError(result.message);
        }

        class ResolveResult {
            boolean success;
            String message;
            ResolveResult(boolean success, String message) {
                this.success = success;
                this.message = message;
            }
        }

        private void reportFailure(String message) {
            FeitianNfcResolver resolver = resolverRef.get();
            if (resolver != null) resolver.logFailure(message);
        }

        private void logException(String message, Throwable error) {
            Log.w("FeitianNfcResolver", "Failed to resolve intent - " + message + ".", error);
        }
    }

    public interface ResolveListener {
        void onSuccess(String message);
        void onError(String message);
    }

    public class InvalidIntentException extends IllegalArgumentException {
        public InvalidIntentException(String message) {
            super(message);
        }
    }
}
