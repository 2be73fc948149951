/*
 * Password-based OpenPGP encryption of byte arrays through Bouncy Castle. encrypt wraps the data
 * in a literal-data packet and encrypts that packet with a key derived from the pass phrase,
 * adding an integrity packet and optionally ASCII armor. decrypt reverses this: it reads the first
 * encrypted packet, unwraps the literal data, then verifies integrity. Both methods first require
 * the "BC" provider to be registered in java.security.Security, and fail with
 * NoSuchProviderException otherwise.
 */
package com.ralmetor.commons.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Date;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPBEEncryptedData;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.jcajce.JcaPGPObjectFactory;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePBEDataDecryptorFactoryBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePBEKeyEncryptionMethodGenerator;
import org.bouncycastle.openpgp.operator.jcajce.JcePGPDataEncryptorBuilder;
import org.bouncycastle.util.io.Streams;

/**
 * "bouncy" encryption of the passwords : OpenPGP password-based encryption
 */
public class EncryptionClass {

    /**
     * Security provider, registered by Config.loadConfig
     */
    private static final String PROVIDER = "BC";

    /**
     * Encrypts the data with the pass phrase
     *
     * @param clear
     *            data to encrypt
     * @param passPhrase
     * @param fileName
     *            name kept in the message, null for none
     * @param algorithm
     *            OpenPGP symmetric algorithm, one of SymmetricKeyAlgorithmTags
     * @param armor
     *            true for an ASCII armored message
     */
    public static byte[] encrypt(byte[] clear, char[] passPhrase, String fileName, int algorithm, boolean armor)
            throws IOException, PGPException, NoSuchProviderException {
        // Checked before building anything, since every builder below names PROVIDER and would
        // otherwise fail later with a less direct error.
        checkProvider();
        ByteArrayOutputStream literal = new ByteArrayOutputStream();
        // The literal packet is built in memory first so that its total size is known when the
        // encrypted packet is opened. A null fileName is stored as the CONSOLE name, and BINARY
        // keeps the bytes unchanged.
        OutputStream literalOut = new PGPLiteralDataGenerator().open(literal, PGPLiteralData.BINARY,
                fileName == null ? PGPLiteralData.CONSOLE : fileName, clear.length, new Date());
        literalOut.write(clear);
        // Closing ends the literal packet, so literal.size() afterwards counts its header as well
        // as the data.
        literalOut.close();

        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        OutputStream out = armor ? new ArmoredOutputStream(encrypted) : encrypted;
        // The integrity packet is what lets decrypt call data.verify(). A fresh SecureRandom
        // supplies the random session material for each call.
        PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(new JcePGPDataEncryptorBuilder(algorithm)
                .setWithIntegrityPacket(true).setSecureRandom(new SecureRandom()).setProvider(PROVIDER));
        // A single password method is added, so decrypt only needs the same pass phrase and reads
        // only entry 0 of the list.
        generator.addMethod(new JcePBEKeyEncryptionMethodGenerator(passPhrase).setProvider(PROVIDER));
        OutputStream encOut = generator.open(out, literal.size());
        encOut.write(literal.toByteArray());
        // Order matters: encOut is closed first to end the encrypted packet, and then out writes
        // the armor tail after it. When armor is false, out is the ByteArrayOutputStream itself.
        encOut.close();
        out.close();
        return encrypted.toByteArray();
    }

    /**
     * Decrypts data that encrypt made with the same pass phrase
     *
     * @param encrypted
     *            armored or binary message
     * @param passPhrase
     */
    public static byte[] decrypt(byte[] encrypted, char[] passPhrase) throws IOException, PGPException, NoSuchProviderException {
        checkProvider();
        // getDecoderStream recognises armored input and strips the armor, so both forms that
        // encrypt produces are accepted.
        JcaPGPObjectFactory factory = new JcaPGPObjectFactory(PGPUtil.getDecoderStream(new ByteArrayInputStream(encrypted)));
        // The casts here and below assume the layout that encrypt writes: an encrypted data list
        // first, holding a password-based entry.
        PGPEncryptedDataList list = (PGPEncryptedDataList) factory.nextObject();
        if (list == null) {
            throw new PGPException("no encrypted data");
        }
        PGPPBEEncryptedData data = (PGPPBEEncryptedData) list.get(0);
        JcePBEDataDecryptorFactoryBuilder builder = new JcePBEDataDecryptorFactoryBuilder(
                new JcaPGPDigestCalculatorProviderBuilder().setProvider(PROVIDER).build()).setProvider(PROVIDER);
        JcaPGPObjectFactory plain = new JcaPGPObjectFactory(data.getDataStream(builder.build(passPhrase)));
        // The whole content must be read before verify, because the integrity check covers the
        // data that passed through the stream.
        byte[] clear = Streams.readAll(((PGPLiteralData) plain.nextObject()).getInputStream());
        // A message without an integrity packet is returned unchecked. encrypt always adds one.
        if (data.isIntegrityProtected() && !data.verify()) {
            throw new PGPException("integrity check failed");
        }
        return clear;
    }

    /**
     * Throws NoSuchProviderException when the provider is not registered
     */
    private static void checkProvider() throws NoSuchProviderException {
        // Security.getProvider returns null when no provider of that name is registered.
        if (Security.getProvider(PROVIDER) == null) {
            throw new NoSuchProviderException(PROVIDER);
        }
    }
}
