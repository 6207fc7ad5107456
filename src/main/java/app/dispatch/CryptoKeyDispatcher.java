/*
 * Maps extractors and playback states, supplies extractors (FLAC only when its native library is
 * available) and rebuilds AES-EAX, ChaCha20-Poly1305 and AES-CMAC keys, with the branch picked by
 * the id given to the constructor. apply maps its argument by id: the simple class name of an
 * extractor's underlying implementation for 19, the same object cast to ProtoSerializer for 10,
 * and a PlaybackState's status otherwise. evaluate rejects every frame, and getConstructor offers
 * the FLAC extractor constructor only when its native library reports that it is available.
 * parseKey rebuilds AES-EAX keys for id 2, ChaCha20-Poly1305 keys for id 3 and AES-CMAC keys for
 * any other id. CryptoExtractorDispatcher.apply creates an instance with id 20, which takes
 * apply's default branch.
 */
package app.dispatch;

import aead.AesEaxParameters;
import aead.AesKeyVariants;
import aead.ChaChaKeyFactory;
import aead.ChaChaVariants;
import aead.KeyVariant;

import analytics.PlayerHandle;

import base.Invokable;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import container.ContainerExtractor;

import extractor.ConstructorSupplier;
import extractor.Extractor;
import extractor.ExtractorsFactory;

import holder.TypedValue;

import id3.ExtractorSource;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;

import key.KeyBuilder;
import key.KeyObject;

import mac.CmacParameters;
import mac.CmacVariantResolver;
import mac.Variant;

import media.ExoPlayerHolder;
import media.ListenerSet;
import media.PlaybackState;

import mp4.ProtoSerializer;

import playback.EmptyBuilder;

import proto.AesCmacKeyProto;
import proto.AesEaxKeyProto;
import proto.ChaChaKeyProto;
import proto.OutputPrefixType;

import secret.SecretData;

import serialization.KeyParser;
import serialization.ProtoKeySerialization;

import strings.StringUtil;

import ts.AdaptiveExtractorFactory;
import ts.SyncExtractor;

import util.Dispatchable;
import util.Releasable;

public final class CryptoKeyDispatcher implements ConstructorSupplier, KeyParser, ExtractorsFactory, ExtractorSource, Invokable, Releasable, Dispatchable {
    /**
     * Picks the branch taken by apply, createExtractors, parseKey and invoke. Unmatched values go
     * to each default branch.
     */
    public final int id;

    public CryptoKeyDispatcher(int id) {
        this.id = id;
    }

    /**
     * Only casts and dereferences the argument. Anything other than a non-null ExoPlayerHolder
     * throws.
     */
    @Override
    public void onEventsFinished(Object object, ListenerSet flags) {
        ((ExoPlayerHolder)object).getClass();
    }

    @Override
    public Object apply(Object object) {
        switch (this.id) {
            case 19: {
                // Returns the simple name of the object from getUnderlyingImplementation, not of
                // the extractor passed in.
                return ((Extractor)object).getUnderlyingImplementation().getClass().getSimpleName();
            }
            case 10: {
                // Only a cast: the same object comes back, or a ClassCastException is thrown.
                return (ProtoSerializer)object;
            }
            default: {
                // Id 20, the id CryptoExtractorDispatcher.apply uses, lands here and returns the
                // status field.
                return ((PlaybackState)object).status;
            }
        }
    }

    @Override
    public boolean evaluate(int majorVersion, int id0, int id1, int id2, int id3) {
        // Rejects every frame, whatever the version or id bytes.
        return false;
    }

    // The FLAC extractor is only offered when its native library is available.
    @Override
    public Constructor getConstructor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // isAvailable is found and called by reflection as a static method, with a null receiver.
        // Only a Boolean TRUE result counts, so FALSE or null makes this method return null.
        if (Boolean.TRUE.equals(Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable", null)
                .invoke(null, null))) {
            // The constructor looked up takes one int argument. Reflection failures propagate to
            // the caller, and a null return means no FLAC extractor is offered.
            return Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(Extractor.class)
                    .getConstructor(int.class);
        }
        return null;
    }

    @Override
    public Extractor[] createExtractors() {
        // Each call returns a new one-element array. Id 4 gives SyncExtractor, id 5 gives
        // AdaptiveExtractorFactory, and any other id gives ContainerExtractor.
        switch (this.id) {
            case 4:
                return new Extractor[]{new SyncExtractor()};
            case 5:
                return new Extractor[]{new AdaptiveExtractorFactory()};
            default:
                return new Extractor[]{new ContainerExtractor()};
        }
    }

    /**
     * All three branches check the type URL before the try, then parse the proto with an empty
     * extension registry and require version 0 before any size check or key building.
     */
    @Override
    public KeyObject parseKey(ProtoKeySerialization keySerialization) throws GeneralSecurityException {
        switch (this.id) {
            case 2:
                if (!((String) keySerialization.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesEaxKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesEaxParameters.parseParameters");
                }
                try {
                    AesEaxKeyProto keyProto = AesEaxKeyProto.parseFrom((ByteString) keySerialization.value, ExtensionRegistryLite.getEmptyRegistry());
                    if (keyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    int size = keyProto.getKeyValue().size();
                    // AES-EAX accepts 16, 24 or 32 bytes. A 20-byte key, for example, throws
                    // InvalidAlgorithmParameterException, which propagates without being
                    // rewrapped.
                    if (size != 16 && size != 24 && size != 32) {
                        throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported",
                                Integer.valueOf(size)));
                    }
                    // The IV size comes from the proto params and must be 12 or 16. An 8-byte IV,
                    // for example, throws GeneralSecurityException. The checked value is passed as
                    // the second argument to AesEaxParameters.
                    int ivSize = keyProto.getParams().getIvSize();
                    if (ivSize != 12 && ivSize != 16) {
                        throw new GeneralSecurityException(String.format("Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes",
                                Integer.valueOf(ivSize)));
                    }
                    KeyVariant variant = AesKeyVariants.fromOutputPrefixType((OutputPrefixType) keySerialization.outputPrefixType);
                    AesEaxParameters parameters = new AesEaxParameters(size, ivSize, 16, variant);
                    KeyBuilder keyBuilder = new KeyBuilder(3);
                    keyBuilder.value = null;
                    keyBuilder.requirement = null;
                    keyBuilder.parameters = parameters;
                    byte[] keyBytes = keyProto.getKeyValue().toByteArray();
                    keyBuilder.value = new TypedValue(11, SecretData.copyOf(keyBytes));
                    // The ID requirement of the serialization is bound to the key without change.
                    keyBuilder.requirement = (Integer) keySerialization.idRequirement;
                    return keyBuilder.buildAesEaxKey();
                } catch (InvalidProtocolBufferException exception) {
                    throw new GeneralSecurityException("Parsing AesEaxcKey failed");
                }
            // Id 3 handles ChaCha20-Poly1305 keys, with no size check in this method.
            case 3:
                if (!((String) keySerialization.typeUrl).equals("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key")) {
                    throw new IllegalArgumentException("Wrong type URL in call to ChaCha20Poly1305Parameters.parseParameters");
                }
                try {
                    ChaChaKeyProto keyProto = ChaChaKeyProto.parseFrom((ByteString) keySerialization.value, ExtensionRegistryLite.getEmptyRegistry());
                    if (keyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    // The variant from the prefix type, a TypedValue holding the key bytes and the
                    // ID requirement go straight to ChaChaKeyFactory.create.
                    KeyVariant variant = ChaChaVariants.fromOutputPrefixType((OutputPrefixType) keySerialization.outputPrefixType);
                    byte[] keyBytes = keyProto.getKeyValue().toByteArray();
                    return ChaChaKeyFactory.create(variant, new TypedValue(11, SecretData.copyOf(keyBytes)), (Integer) keySerialization.idRequirement);
                } catch (InvalidProtocolBufferException exception) {
                    throw new GeneralSecurityException("Parsing ChaCha20Poly1305Key failed");
                }
            // Any other id, including 11 and 20, handles AES-CMAC keys.
            default:
                if (!((String) keySerialization.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesCmacKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesCmacParameters.parseParameters");
                }
                try {
                    AesCmacKeyProto keyProto = AesCmacKeyProto.parseFrom((ByteString) keySerialization.value, ExtensionRegistryLite.getEmptyRegistry());
                    if (keyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    // A KeyBuilder with id 21 serves as the parameters builder. Its requirement
                    // starts at CMAC_DEFAULT, then the key size, the tag size (stored in value)
                    // and the variant (stored in requirement) are set before buildCmacParameters.
                    KeyBuilder parametersBuilder = new KeyBuilder(21);
                    parametersBuilder.parameters = null;
                    parametersBuilder.value = null;
                    parametersBuilder.requirement = Variant.CMAC_DEFAULT;
                    parametersBuilder.setKeySizeBytes(keyProto.getKeyValue().size());
                    int tagSize = keyProto.getParams().getTagSize();
                    // The tag size must lie between 10 and 16 inclusive. For example, 9 or 17
                    // throws GeneralSecurityException before any key is built.
                    if (tagSize < 10 || 16 < tagSize) {
                        throw new GeneralSecurityException(StringUtil.concat(tagSize, "Invalid tag size for AesCmacParameters: "));
                    }
                    parametersBuilder.value = tagSize;
                    parametersBuilder.requirement = CmacVariantResolver.fromOutputPrefixType((OutputPrefixType) keySerialization.outputPrefixType);
                    CmacParameters parameters = parametersBuilder.buildCmacParameters();
                    // A second KeyBuilder, with id 20, builds the key itself from the CMAC
                    // parameters, the key bytes and the ID requirement.
                    KeyBuilder keyBuilder = new KeyBuilder(20);
                    keyBuilder.value = null;
                    keyBuilder.requirement = null;
                    keyBuilder.parameters = parameters;
                    byte[] keyBytes = keyProto.getKeyValue().toByteArray();
                    keyBuilder.value = new TypedValue(11, SecretData.copyOf(keyBytes));
                    keyBuilder.requirement = (Integer) keySerialization.idRequirement;
                    return keyBuilder.buildAesCmacKey();
                } catch (InvalidProtocolBufferException | IllegalArgumentException exception) {
                    throw new GeneralSecurityException("Parsing AesCmacKey failed");
                }
        }
    }

    /**
     * Every branch only casts to PlayerHandle and dereferences it. A wrong type throws
     * ClassCastException, null throws NullPointerException, and otherwise nothing happens.
     */
    @Override
    public void invoke(Object object) {
        int id = this.id;
        object = (PlayerHandle)object;
        switch (id) {
            default: {
                object.getClass();
                break;
            }
            case 17: {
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
            // Case 12 is the last label, so it needs no break.
            case 12: {
                object.getClass();
            }
        }
    }

    /**
     * Ignores the builder and fixes the id at 11. That id takes the default branch of apply
     * (PlaybackState status), createExtractors (ContainerExtractor), parseKey (AES-CMAC) and
     * invoke.
     */
    public CryptoKeyDispatcher(EmptyBuilder emptyBuilder) {
        this.id = 11;
    }
}
