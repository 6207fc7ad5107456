/*
 * Wraps a media period's track list, creates extractors (one of them loaded by reflection) and
 * rebuilds AES-GCM and XChaCha20-Poly1305 keys, with the branch picked by the id given to the
 * constructor. apply pairs a media period's track list with a CryptoKeyDispatcher of id 20.
 * getConstructor loads a MIDI extractor by reflection, and createExtractors builds one of four
 * extractor types. parseKey rebuilds AES-GCM keys for id 2 and XChaCha20-Poly1305 keys otherwise,
 * and createPrimitive returns an HMAC primitive only when the FIPS check passes. invoke reports a
 * player release timeout for id 11 and sets a PlayerHandle's state for id 15. The only state is
 * the final id.
 */
package app.dispatch;

import aead.AesGcmParameters;
import aead.AesGcmVariants;
import aead.KeyVariant;
import aead.XChaChaKeyFactory;
import aead.XChaChaVariants;

import analytics.ExtractorOptions;
import analytics.PlayerHandle;

import app.media.ExtractorError;
import app.media.ExtractorInput;
import app.media.MediaPeriod;

import base.Invokable;

import collect.ImmutableSequence;
import collect.NonNullSource;
import collect.NullSafeSource;
import collect.Sequence;
import collect.SequenceIterator;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import extractor.ConstructorSupplier;
import extractor.Extractor;
import extractor.ExtractorsFactory;

import holder.TypedValue;

import key.KeyBuilder;
import key.KeyObject;

import mac.HmacSecretKey;

import mapping.ExtractorEntry;

import media.ExoPlayerHolder;
import media.ListenerSet;

import mp4.ExtractorWrapper;

import payload.PayloadReaderFactory;

import playback.PlaybackError;

import primitive.HmacPrimitive;

import proto.AesGcmKeyProto;
import proto.OutputPrefixType;
import proto.XChaChaKeyProto;

import secret.SecretData;

import serialization.KeyManagerLookup;
import serialization.KeyParser;
import serialization.ProtoKeySerialization;

import stream.StreamExtractor;

import subtitle.SubtitleDecoderFactory;

import subtitleparser.SubtitleParserFactory;

import ts.FrameExtractor;
import ts.TransportStreamExtractor;

import util.Dispatchable;
import util.Releasable;
import util.TimestampAdjuster;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;

public final class CryptoExtractorDispatcher implements ConstructorSupplier, KeyParser, ExtractorsFactory, KeyManagerLookup, ExtractorEntry, Dispatchable, Releasable, Invokable {
    /**
     * Picks the branch taken by createExtractors, parseKey and invoke. Unmatched values go to each
     * default branch.
     */
    public final int id;

    public CryptoExtractorDispatcher(int id) {
        this.id = id;
    }

    /**
     * All arguments are discarded and the id is fixed at 15. Instances made this way take invoke's
     * id 15 branch, the default extractor and the XChaCha20-Poly1305 key parser.
     */
    public CryptoExtractorDispatcher(ExtractorOptions extractorOptions, ExtractorInput extractorInput, ExtractorError extractorError, IOException error, boolean wasCanceled) {
        this.id = 15;
    }

    /**
     * Only casts the event source to PlayerHandle. Another type throws ClassCastException, and
     * null passes with no effect.
     */
    @Override
    public final void onEventsFinished(Object obj, ListenerSet flags) {
        PlayerHandle playerHandle = (PlayerHandle) obj;
    }

    @Override
    public final Object apply(Object obj) {
        // tracks may be null. NonNullSource is used when it is present and NullSafeSource
        // otherwise, each paired with a CryptoKeyDispatcher of id 20, whose apply returns a
        // PlaybackState's status for that id.
        Sequence tracks = ((MediaPeriod) obj).getTrackInfo().tracks;
        CryptoKeyDispatcher cryptoKeyDispatcher = new CryptoKeyDispatcher(20);
        return ImmutableSequence.of(tracks != null ? new NonNullSource(tracks, cryptoKeyDispatcher) : new NullSafeSource(tracks, cryptoKeyDispatcher));
    }

    @Override
    public final Constructor getConstructor() throws ClassNotFoundException, NoSuchMethodException {
        // The class is found by name at run time, so the MIDI extension is only needed when this
        // method is called. A missing class throws ClassNotFoundException, and a class with no
        // no-argument constructor throws NoSuchMethodException.
        Class cls = Class.forName("androidx.media3.decoder.midi.MidiExtractor");
        // asSubclass throws ClassCastException if the loaded class is not an Extractor, before any
        // constructor lookup.
        return cls.asSubclass(Extractor.class).getConstructor(new Class[0]);
    }

    @Override
    public final Extractor[] createExtractors() {
        int id = this.id;
        // The default subtitle parser factory is used by both the transport stream branch (id 5)
        // and the default branch.
        SubtitleParserFactory subtitleParserFactory = SubtitleDecoderFactory.DEFAULT;
        switch (id) {
            case 4:
                return new Extractor[]{new FrameExtractor()};
            case 5: {
                // Each call makes a new TimestampAdjuster, so separate extractor arrays do not
                // share timing state.
                TimestampAdjuster timestampAdjuster = new TimestampAdjuster();
                SequenceIterator emptyIterator = ImmutableSequence.EMPTY_ITERATOR;
                Sequence emptySequence = Sequence.EMPTY;
                // The payload reader factory is built from the empty sequence.
                PayloadReaderFactory payloadReaderFactory = new PayloadReaderFactory(emptySequence);
                return new Extractor[]{new TransportStreamExtractor(1, subtitleParserFactory, timestampAdjuster, payloadReaderFactory)};
            }
            case 6:
                return new Extractor[]{new StreamExtractor()};
            default:
                // Any id other than 4, 5 or 6 gets an ExtractorWrapper that uses the default
                // subtitle parser factory.
                return new Extractor[]{new ExtractorWrapper(subtitleParserFactory, 16)};
        }
    }

    /**
     * The AES-GCM branch checks the type URL, version and key size in that order. The
     * XChaCha20-Poly1305 branch checks only the type URL and version.
     */
    @Override
    public final KeyObject parseKey(ProtoKeySerialization keySerialization) throws GeneralSecurityException {
        switch (this.id) {
            case 2:
                // A wrong type URL throws IllegalArgumentException outside the try, so the catch
                // below does not wrap it.
                if (!((String) keySerialization.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesGcmKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesGcmParameters.parseParameters");
                }
                try {
                    AesGcmKeyProto keyProto = AesGcmKeyProto.parseFrom((ByteString) keySerialization.value, ExtensionRegistryLite.getEmptyRegistry());
                    if (keyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    int size = keyProto.getKeyValue().size();
                    // AES-GCM also accepts 24-byte keys. A 20-byte key, for example, throws
                    // InvalidAlgorithmParameterException, which propagates without being
                    // rewrapped.
                    if (size != 16 && size != 24 && size != 32) {
                        throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", Integer.valueOf(size)));
                    }
                    KeyVariant variant = AesGcmVariants.fromOutputPrefixType((OutputPrefixType) keySerialization.outputPrefixType);
                    // The constants 12 and 16 are fixed here. Only the key size and the variant
                    // come from the serialization.
                    AesGcmParameters aesGcmParameters = new AesGcmParameters(size, 12, 16, variant);
                    KeyBuilder keyBuilder = new KeyBuilder(4);
                    keyBuilder.value = null;
                    keyBuilder.requirement = null;
                    keyBuilder.parameters = aesGcmParameters;
                    byte[] keyBytes = keyProto.getKeyValue().toByteArray();
                    keyBuilder.value = new TypedValue(11, SecretData.copyOf(keyBytes));
                    // The ID requirement of the serialization is bound to the key without change.
                    keyBuilder.requirement = (Integer) keySerialization.idRequirement;
                    return keyBuilder.buildAesGcmKey();
                } catch (InvalidProtocolBufferException exception) {
                    throw new GeneralSecurityException("Parsing AesGcmKey failed");
                }
            default:
                // The default branch handles XChaCha20-Poly1305 keys and does no size check of its
                // own.
                if (!((String) keySerialization.typeUrl).equals("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key")) {
                    throw new IllegalArgumentException("Wrong type URL in call to XChaCha20Poly1305Parameters.parseParameters");
                }
                try {
                    XChaChaKeyProto keyProto = XChaChaKeyProto.parseFrom((ByteString) keySerialization.value, ExtensionRegistryLite.getEmptyRegistry());
                    if (keyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    // The variant and a TypedValue holding the key bytes go straight to
                    // XChaChaKeyFactory.create, together with the ID requirement.
                    KeyVariant variant = XChaChaVariants.fromOutputPrefixType((OutputPrefixType) keySerialization.outputPrefixType);
                    byte[] keyBytes = keyProto.getKeyValue().toByteArray();
                    return XChaChaKeyFactory.create(variant, new TypedValue(11, SecretData.copyOf(keyBytes)), (Integer) keySerialization.idRequirement);
                } catch (InvalidProtocolBufferException exception) {
                    throw new GeneralSecurityException("Parsing XChaCha20Poly1305Key failed");
                }
        }
    }

    /**
     * A key that is not an HmacSecretKey fails with ClassCastException before the FIPS
     * compatibility check. When the check fails, GeneralSecurityException is thrown instead of
     * returning the primitive.
     */
    @Override
    public final Object createPrimitive(KeyObject keyObject) throws GeneralSecurityException {
        Object compatibility = HmacPrimitive.FIPS_COMPATIBILITY;
        HmacSecretKey hmacKey = (HmacSecretKey) keyObject;
        HmacPrimitive hmacPrimitive = new HmacPrimitive();
        if (!HmacPrimitive.FIPS_COMPATIBILITY.isCompatible()) {
            throw new GeneralSecurityException("Can not use HMAC in FIPS-mode, as BoringCrypto module is not available.");
        }
        return hmacPrimitive;
    }

    @Override
    public final void invoke(Object obj) {
        switch (this.id) {
            case 11: {
                // Id 11 reports a release timeout: it wraps the timeout exception in a
                // PlaybackError with the codes 2 and 1003 and passes it to onPlayerError.
                ExoPlayerHolder exoPlayerHolder = (ExoPlayerHolder) obj;
                androidx.fragment.app.x_2 timeoutException = new androidx.fragment.app.x_2("Player release timed out.");
                exoPlayerHolder.onPlayerError(new PlaybackError(2, timeoutException, 1003));
                return;
            }
            case 12: {
                ((PlayerHandle) obj).getClass();
                return;
            }
            case 14: {
                ((PlayerHandle) obj).getClass();
                return;
            }
            case 15: {
                // Id 15 is the only branch that changes anything: after the cast and the null
                // check through getClass, it sets the handle's state to 1.
                PlayerHandle playerHandle = (PlayerHandle) obj;
                playerHandle.getClass();
                playerHandle.state = 1;
                return;
            }
            case 16: {
                ((PlayerHandle) obj).getClass();
                return;
            }
            case 17: {
                ((PlayerHandle) obj).getClass();
                return;
            }
            // Every other id, like cases 12, 14, 16 and 17, only casts and dereferences the
            // argument, throwing on a wrong type or null.
            default: {
                ((PlayerHandle) obj).getClass();
                return;
            }
        }
    }
}
