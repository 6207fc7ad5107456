/*
 * Turns subtitle cues into Bundles and rebuilds AES-GCM-SIV and HMAC keys from protobuf
 * serializations, with the branch picked by the int id given to the constructor. Most interface
 * methods switch on that id, and any id that no case matches goes to the default branch. evaluate,
 * createPrimitive, accept, onCallback and onCanceled ignore the id. apply either wraps its
 * argument in an EventDispatcher or turns a subtitle cue into a Bundle holding text, custom spans,
 * layout fields and a PNG-encoded bitmap. parseKey checks the type URL, version and sizes before
 * it builds a key, and createPrimitive returns an AES-CMAC primitive only when the FIPS
 * compatibility check passes. The only state is the final id, so calls do not affect each other.
 */
package app.dispatch;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spanned;

import adBreakStartMillis.BoldSpan;
import adBreakStartMillis.CueCompat;
import adBreakStartMillis.ItalicSpan;
import adBreakStartMillis.SpanBundler;
import adBreakStartMillis.SpanWrapper;

import aead.AesGcmSivParameters;
import aead.AesGcmSivVariants;
import aead.KeyVariant;

import analytics.EventDispatcher;
import analytics.PlayerHandle;

import app.media.SampleQueueHolder;

import base.Invokable;

import chunk.ChunkExtractor;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import extractor.Extractor;
import extractor.ExtractorsFactory;

import holder.TypedValue;

import id3.ExtractorSource;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;

import key.HmacParametersBuilder;
import key.KeyBuilder;
import key.KeyObject;

import mac.AesCmacKey;
import mac.HmacKey;
import mac.HmacSerializer;
import mac.Variant;

import media.CharSequenceCallback;

import primitive.AesCmacPrimitive;

import proto.AesGcmSivKeyProto;
import proto.HmacKeyProto;
import proto.OutputPrefixType;

import riff.RiffExtractor;

import secret.SecretData;

import serialization.KeyManagerLookup;
import serialization.KeyParser;
import serialization.ProtoKeySerialization;

import session.CallbackListener;

import ts.HeaderExtractor;

import util.Assertions;
import util.Bundlable;
import util.Cancelable;
import util.Dispatchable;

public final class BundleKeyDispatcher implements OnCanceledListener, KeyParser, ExtractorsFactory, KeyManagerLookup, ExtractorSource, CallbackListener, Invokable, Dispatchable, Cancelable {
    /**
     * Picks the branch taken by apply, createExtractors, parseKey and invoke. An id that matches
     * no case goes to the default branch, so no id makes the switches themselves throw.
     */
    public final int id;

    public BundleKeyDispatcher(int id) {
        this.id = id;
    }

    /**
     * Does nothing with the callback, whatever the id.
     */
    @Override
    public final void onCallback(CharSequenceCallback callback) {
    }

    /**
     * Only reads the queue field. A null argument throws NullPointerException, and any other type
     * throws ClassCastException. Otherwise the call has no effect.
     */
    @Override
    public final void accept(Object obj) {
        ((SampleQueueHolder)obj).queue.getClass();
    }

    /**
     * For id 10 this returns an EventDispatcher built from the Bundlable argument. For every other
     * id the argument must be a CueCompat, and the result is a new Bundle that holds every field
     * of the cue.
     */
    @Override
    public final Object apply(Object obj) {
        switch (this.id) {
            case 10: {
                return new EventDispatcher((Bundlable)obj);
            }
            default: {
                CueCompat cue = (CueCompat)obj;
                // The bitmap is read first but encoded last, and only when it is non-null. A
                // text-only cue therefore has no FIELD_BITMAP_BYTES key.
                Bitmap bitmap = cue.bitmap;
                Bundle bundle = new Bundle();
                CharSequence charSequence = cue.text;
                // Null text leaves FIELD_TEXT and FIELD_CUSTOM_SPANS out of the bundle instead of
                // storing null. A reader must treat a missing key as meaning there is no text.
                if (charSequence != null) {
                    bundle.putCharSequence(CueCompat.FIELD_TEXT, charSequence);
                    // Spans are collected only from Spanned text. A plain CharSequence is stored
                    // as it is, with no span list.
                    if (charSequence instanceof Spanned) {
                        Spanned spanned = (Spanned)charSequence;
                        // Gathers one bundle per span across all three span kinds, in a fixed
                        // order: SpanWrapper spans tagged 1, then BoldSpan tagged 2, then
                        // ItalicSpan tagged 3. The tag is what bundleSpan receives to tell the
                        // kinds apart.
                        ArrayList arrayList = new ArrayList<>();
                        // Querying the range 0 to length covers the whole text, so no span of this
                        // kind is missed, wherever it sits.
                        for (SpanWrapper spanWrapper : spanned.getSpans(0, spanned.length(), SpanWrapper.class)) {
                            spanWrapper.getClass();
                            // Only the fields specific to this span go into spanBundle. bundleSpan
                            // gets the spanned text and the span object together with it.
                            Bundle spanBundle = new Bundle();
                            spanBundle.putString(SpanWrapper.FIELD_TEXT, spanWrapper.text);
                            spanBundle.putInt(SpanWrapper.FIELD_POSITION, spanWrapper.position);
                            arrayList.add(SpanBundler.bundleSpan(spanned, spanWrapper, 1, spanBundle));
                        }
                        for (BoldSpan boldSpan : spanned.getSpans(0, spanned.length(), BoldSpan.class)) {
                            boldSpan.getClass();
                            Bundle spanBundle = new Bundle();
                            spanBundle.putInt(BoldSpan.FIELD_MARK_SHAPE, boldSpan.markShape);
                            spanBundle.putInt(BoldSpan.FIELD_MARK_FILL, boldSpan.markFill);
                            spanBundle.putInt(BoldSpan.FIELD_POSITION, boldSpan.position);
                            arrayList.add(SpanBundler.bundleSpan(spanned, boldSpan, 2, spanBundle));
                        }
                        // Italic spans carry no extra fields, so null is passed where the other
                        // kinds pass a field bundle.
                        ItalicSpan[] italicSpans = spanned.getSpans(0, spanned.length(), ItalicSpan.class);
                        for (ItalicSpan italicSpan : italicSpans) {
                            arrayList.add(SpanBundler.bundleSpan(spanned, italicSpan, 3, null));
                        }
                        // An empty list is not stored. For example, Spanned text that has only
                        // unrelated spans produces no FIELD_CUSTOM_SPANS key at all.
                        if (!arrayList.isEmpty()) {
                            bundle.putParcelableArrayList(CueCompat.FIELD_CUSTOM_SPANS, arrayList);
                        }
                    }
                }
                // The layout fields are written whether or not text or bitmap is present, so every
                // bundle from this branch carries all of them. The two alignment values are stored
                // as Serializable.
                bundle.putSerializable(CueCompat.FIELD_TEXT_ALIGNMENT, cue.textAlignment);
                bundle.putSerializable(CueCompat.FIELD_MULTI_ROW_ALIGNMENT, cue.multiRowAlignment);
                bundle.putFloat(CueCompat.FIELD_LINE, cue.line);
                bundle.putInt(CueCompat.FIELD_LINE_TYPE, cue.lineType);
                bundle.putInt(CueCompat.FIELD_LINE_ANCHOR, cue.lineAnchor);
                bundle.putFloat(CueCompat.FIELD_POSITION, cue.position);
                bundle.putInt(CueCompat.FIELD_POSITION_ANCHOR, cue.positionAnchor);
                bundle.putInt(CueCompat.FIELD_TEXT_SIZE_TYPE, cue.textSizeType);
                bundle.putFloat(CueCompat.FIELD_TEXT_SIZE, cue.textSize);
                bundle.putFloat(CueCompat.FIELD_SIZE, cue.size);
                bundle.putFloat(CueCompat.FIELD_BITMAP_HEIGHT, cue.bitmapHeight);
                bundle.putBoolean(CueCompat.FIELD_WINDOW_COLOR_SET, cue.windowColorSet);
                bundle.putInt(CueCompat.FIELD_WINDOW_COLOR, cue.windowColor);
                bundle.putInt(CueCompat.FIELD_VERTICAL_TYPE, cue.verticalType);
                bundle.putFloat(CueCompat.FIELD_SHEAR_DEGREES, cue.shearDegrees);
                if (bitmap != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so Bitmap.compress ignores the quality argument 0.
                    // checkState rejects a false result from compress, so no partial byte array is
                    // stored.
                    Assertions.checkState(bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream));
                    bundle.putByteArray(CueCompat.FIELD_BITMAP_BYTES, byteArrayOutputStream.toByteArray());
                }
                return bundle;
            }
        }
    }

    // Accepts COMM frames and MLLT frames.
    @Override
    public final boolean evaluate(int majorVersion, int id0, int id1, int id2, int id3) {
        // When majorVersion is 2 the fourth id byte is not checked. Any id whose first three bytes
        // match either prefix is then accepted.
        return id0 == 67 && id1 == 79 && id2 == 77 && (id3 == 77 || majorVersion == 2)
                || id0 == 77 && id1 == 76 && id2 == 76 && (id3 == 84 || majorVersion == 2);
    }

    /**
     * Each call returns a new one-element array holding a new extractor, so callers never share an
     * instance. Id 4 gives HeaderExtractor, id 5 gives RiffExtractor, and any other id gives
     * ChunkExtractor.
     */
    @Override
    public final Extractor[] createExtractors() {
        switch (this.id) {
            case 4:
                return new Extractor[]{new HeaderExtractor()};
            case 5:
                return new Extractor[]{new RiffExtractor()};
            default:
                return new Extractor[]{new ChunkExtractor()};
        }
    }

    /**
     * Both branches follow the same order. They check the type URL, parse the proto value with an
     * empty extension registry, require version 0, build the parameters, and then build a key
     * bound to the serialization's ID requirement.
     */
    @Override
    public final KeyObject parseKey(ProtoKeySerialization keySerialization) throws GeneralSecurityException {
        switch (this.id) {
            case 2:
                // A wrong type URL throws IllegalArgumentException before the try block, so it is
                // not turned into a GeneralSecurityException.
                if (!((String) keySerialization.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesGcmSivKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesGcmSivParameters.parseParameters");
                }
                try {
                    AesGcmSivKeyProto keyProto = AesGcmSivKeyProto.parseFrom((ByteString) keySerialization.value,
                            ExtensionRegistryLite.getEmptyRegistry());
                    if (keyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    int size = keyProto.getKeyValue().size();
                    // Only 16 and 32 are accepted here. A 24-byte key, for example, throws
                    // InvalidAlgorithmParameterException, which the InvalidProtocolBufferException
                    // handler below does not catch.
                    if (size != 16 && size != 32) {
                        throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte and 32-byte AES keys are supported",
                                Integer.valueOf(size)));
                    }
                    // The output prefix type of the serialization decides the variant. The
                    // parameters then combine the checked size with that variant.
                    KeyVariant variant = AesGcmSivVariants.fromOutputPrefixType((OutputPrefixType) keySerialization.outputPrefixType);
                    AesGcmSivParameters parameters = new AesGcmSivParameters(size, variant);
                    KeyBuilder keyBuilder = new KeyBuilder(5);
                    keyBuilder.value = null;
                    keyBuilder.requirement = null;
                    keyBuilder.parameters = parameters;
                    // ByteString.toByteArray returns a new array holding the key bytes read from
                    // the proto.
                    byte[] keyBytes = keyProto.getKeyValue().toByteArray();
                    keyBuilder.value = new TypedValue(11, SecretData.copyOf(keyBytes));
                    // The ID requirement of the serialization is carried into the key without
                    // change.
                    keyBuilder.requirement = (Integer) keySerialization.idRequirement;
                    return keyBuilder.buildAesGcmSivKey();
                } catch (InvalidProtocolBufferException exception) {
                    throw new GeneralSecurityException("Parsing AesGcmSivKey failed");
                }
            default:
                // The default branch handles HMAC keys, following the same order as the
                // AES-GCM-SIV branch above.
                if (!((String) keySerialization.typeUrl).equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to HmacProtoSerialization.parseKey");
                }
                try {
                    HmacKeyProto keyProto = HmacKeyProto.parseFrom((ByteString) keySerialization.value,
                            ExtensionRegistryLite.getEmptyRegistry());
                    if (keyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    // The builder starts with the HMAC_DEFAULT variant. Every field is then set
                    // from the proto and the prefix type before build is called.
                    HmacParametersBuilder parametersBuilder = new HmacParametersBuilder();
                    parametersBuilder.keySizeBytes = null;
                    parametersBuilder.tagSizeBytes = null;
                    parametersBuilder.hashType = null;
                    parametersBuilder.variant = Variant.HMAC_DEFAULT;
                    // The key size comes from the length of the actual key bytes, so the
                    // parameters agree with the bytes stored in the key below.
                    parametersBuilder.keySizeBytes = keyProto.getKeyValue().size();
                    parametersBuilder.tagSizeBytes = keyProto.getParams().getTagSize();
                    parametersBuilder.hashType = HmacSerializer.toHashType(keyProto.getParams().getHash());
                    parametersBuilder.variant = HmacSerializer.toVariant((OutputPrefixType) keySerialization.outputPrefixType);
                    HmacKey parameters = parametersBuilder.build();
                    KeyBuilder keyBuilder = new KeyBuilder(22);
                    keyBuilder.value = null;
                    keyBuilder.requirement = null;
                    keyBuilder.parameters = parameters;
                    byte[] keyBytes = keyProto.getKeyValue().toByteArray();
                    keyBuilder.value = new TypedValue(11, SecretData.copyOf(keyBytes));
                    keyBuilder.requirement = (Integer) keySerialization.idRequirement;
                    return keyBuilder.buildHmacKey();
                } catch (InvalidProtocolBufferException | IllegalArgumentException exception) {
                    throw new GeneralSecurityException("Parsing HmacKey failed");
                }
        }
    }

    /**
     * The cast and the constructor run before the FIPS compatibility check. A wrong key type
     * therefore fails with ClassCastException before the check is reached.
     */
    @Override
    public final Object createPrimitive(KeyObject keyObject) throws GeneralSecurityException {
        Object compatibility = AesCmacPrimitive.FIPS_COMPATIBILITY;
        AesCmacKey aesCmacKey = (AesCmacKey)keyObject;
        AesCmacPrimitive aesCmacPrimitive = new AesCmacPrimitive(aesCmacKey);
        if (!AesCmacPrimitive.FIPS_COMPATIBILITY.isCompatible()) {
            throw new GeneralSecurityException("Can not use AES-CMAC in FIPS-mode.");
        }
        return aesCmacPrimitive;
    }

    /**
     * Every branch does the same thing: it casts to PlayerHandle and dereferences it. Another type
     * throws ClassCastException, null throws NullPointerException, and otherwise nothing happens.
     */
    @Override
    public final void invoke(Object object) {
        int id = this.id;
        object = (PlayerHandle)object;
        switch (id) {
            default: {
                object.getClass();
                break;
            }
            case 16: {
                object.getClass();
                break;
            }
            case 15: {
                object.getClass();
                break;
            }
            case 14: {
                object.getClass();
                break;
            }
            case 13: {
                object.getClass();
                break;
            }
            case 12: {
                object.getClass();
                break;
            }
        }
    }

    /**
     * Cancellation triggers no action.
     */
    @Override
    public final void onCanceled() {
    }
}
